/*
 * A process-wide singleton holding one Context, through which it reads and writes values in named
 * private SharedPreferences files. Each getter or setter opens the named file, so callers keep one
 * fileName per group of settings. Before init, getters return their defaults and setters do
 * nothing.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name and key. init(context) must run once (PbGlobal.init).
 */
public class PbPreferenceEngine {
    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    private static PbPreferenceEngine sInstance;
    private Context mContext;

    private PbPreferenceEngine() {
    }

    public static synchronized PbPreferenceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new PbPreferenceEngine();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context when there is one, so the singleton doesn't hold an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences getPrefs(String fileName) {
        // Null before init, which callers answer with the default or by skipping the write.
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String fileName, String key, String defValue) {
        SharedPreferences sp = getPrefs(fileName);
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void saveString(String fileName, String key, String value) {
        SharedPreferences sp = getPrefs(fileName);
        if (sp != null) {
            // commit() writes synchronously on the calling thread, and its result is dropped.
            sp.edit().putString(key, value).commit();
        }
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        SharedPreferences sp = getPrefs(fileName);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        SharedPreferences sp = getPrefs(fileName);
        if (sp != null) {
            sp.edit().putBoolean(key, value).commit();
        }
    }

    public int getInt(String fileName, String key, int defValue) {
        SharedPreferences sp = getPrefs(fileName);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public void saveInt(String fileName, String key, int value) {
        SharedPreferences sp = getPrefs(fileName);
        if (sp != null) {
            sp.edit().putInt(key, value).commit();
        }
    }
}
