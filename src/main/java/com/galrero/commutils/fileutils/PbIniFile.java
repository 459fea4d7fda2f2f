/*
 * Parses an INI text into an ordered map of sections, each an ordered map of keys to trimmed
 * values. Lookups answer with a caller-supplied default when anything is missing. Both loaders
 * feed the whole file through PbFileService.readAll into parse, which replaces everything read
 * before. When loading fails the map stays empty, so every lookup returns its default.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file ("[section]" lines, "key=value" lines, ";" or "#" comments) read as UTF-8, either
 * from the assets (constructor with a name) or from the app's files dir (setFilePath /
 * setFilePathAndName with a path relative to it). Keys before the first section belong to "".
 */
public class PbIniFile {
    /**
     * Section name to its keys, both in file order; a section appears only once it holds at least
     * one key.
     */
    private final Map<String, Map<String, String>> mSections = new LinkedHashMap<String, Map<String, String>>();

    public PbIniFile() {
    }

    /** Reads the asset file fileName. */
    public PbIniFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            parse(PbFileService.readAll(in));
        } catch (IOException e) {
            // A missing asset is only logged, leaving an empty file.
            PbLog.d("PbIniFile", "no asset " + fileName);
        } finally {
            close(in);
        }
    }

    /** Reads fileName from the files dir. */
    public void setFilePath(Context context, String fileName) {
        loadFromFilesDir(context, fileName);
    }

    /** Reads a file given by its path relative to the files dir (e.g. "pbres/native/PbCommConfig.ini"). */
    public void setFilePathAndName(Context context, String filePath) {
        loadFromFilesDir(context, filePath);
    }

    private void loadFromFilesDir(Context context, String path) {
        // Cleared first, so a failed load never leaves an earlier file's keys behind.
        mSections.clear();
        if (context == null || path == null) {
            return;
        }
        File f = new File(path);
        // An absolute path is read as it stands; anything else is taken relative to the files dir.
        if (!f.isAbsolute()) {
            f = new File(context.getFilesDir(), path);
        }
        if (!f.exists()) {
            PbLog.d("PbIniFile", "no file " + f.getPath());
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            parse(PbFileService.readAll(in));
        } catch (IOException e) {
            PbLog.e("PbIniFile", "read " + f.getPath() + ": " + e);
        } finally {
            close(in);
        }
    }

    private void parse(String text) {
        mSections.clear();
        if (text == null) {
            return;
        }
        // A leading byte-order mark would otherwise become part of the first line and hide a
        // section header or key.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String section = "";
        // Splits on CRLF, LF or CR line ends.
        for (String raw : text.split("\r?\n|\r")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // Keys that follow go to this section; a repeated header adds to the section
                // already there.
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            // A line without '=' or with nothing before it (such as "=x") is ignored.
            if (eq <= 0) {
                continue;
            }
            Map<String, String> keys = mSections.get(section);
            if (keys == null) {
                keys = new LinkedHashMap<String, String>();
                mSections.put(section, keys);
            }
            // Splits at the first '=', so "url = a=b" gives key "url" and value "a=b"; a repeated
            // key keeps its last value.
            keys.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public String ReadString(String section, String key, String defValue) {
        Map<String, String> keys = mSections.get(section);
        if (keys == null) {
            return defValue;
        }
        String v = keys.get(key);
        return v == null ? defValue : v;
    }

    /** The key looked up in every section in file order (files with a single list of keys). */
    public String ReadString(String key, String defValue) {
        // Returns the value from the first section, in file order, that holds the key, including
        // the "" section of keys before any header.
        for (Map<String, String> keys : mSections.values()) {
            String v = keys.get(key);
            if (v != null) {
                return v;
            }
        }
        return defValue;
    }

    public int ReadInt(String section, String key, int defValue) {
        String v = ReadString(section, key, null);
        // An empty or non-numeric value, or one out of int range, yields defValue.
        if (v == null || v.isEmpty()) {
            return defValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
