/*
 * Reads the asset named txtName plus ".txt" in one read sized by available() and decodes it as
 * UTF-8. On an IOException it prints the trace and returns a fixed error message instead of
 * throwing.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class PbFileUtils {
    /**
     * 读取txt文本，返回字符串
     * @param context
     * @param txtName
     * @return
     */
    public static String readAssetsTxt(Context context, String txtName) {
        try {
            InputStream is = context.getAssets().open(txtName+".txt");

            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "读取错误，请检查文件名";
    }
}
