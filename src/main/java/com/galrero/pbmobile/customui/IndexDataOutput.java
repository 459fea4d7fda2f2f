/*
 * Writes each indicator's computed values over a whole K-line series to its own UTF-8 text file
 * under external storage. dumpAll creates the output directory once. It then asks each indicator
 * for all of its series over the full range and writes one comma-separated row per record.
 */
package com.galrero.pbmobile.customui;

import android.os.Environment;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.indexgraph.IndexInterface;
import com.galrero.uimanager.data.PbKLineRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes the values of every indicator over a K-line series to the SD card
 * (/PbMobile/IndexLog/&lt;name&gt;_&lt;indicator&gt;.txt), one line per bar: date, time, close, values.
 */
public class IndexDataOutput {
    public static final String DIR = "/PbMobile/IndexLog";

    public static void dumpAll(String name, ArrayList<PbKLineRecord> records, ArrayList<IndexInterface> indexes) {
        // Null records or null indicators write nothing. An empty record list still creates the
        // directory and one empty file per indicator.
        if (records == null || indexes == null) return;
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            PbLog.e("IndexDataOutput", "cannot create " + dir);
            return;
        }
        for (IndexInterface impl : indexes) {
            // Requests the whole range from 0 to the record count; each inner array is one
            // indicator line, indexed by bar position.
            double[][] data = impl.getIndexData(0, records.size(), records, records.size());
            File f = new File(dir, name + "_" + impl.getIndexId() + ".txt");
            try {
                Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
                for (int i = 0; i < records.size(); i++) {
                    PbKLineRecord r = records.get(i);
                    StringBuilder sb = new StringBuilder();
                    sb.append(r.date).append(',').append(r.time).append(',').append(r.close);
                    for (double[] line : data) {
                        // A line shorter than the series gets NaN for the missing bars, so every
                        // row has the same column count; for example, 3 lines give 3 + 3 = 6
                        // fields per row.
                        sb.append(',').append(i < line.length ? line[i] : Double.NaN);
                    }
                    w.write(sb.append('\n').toString());
                }
                w.close();
            } catch (Exception e) {
                PbLog.e("IndexDataOutput", "dump failed: " + e);
            }
        }
    }
}
