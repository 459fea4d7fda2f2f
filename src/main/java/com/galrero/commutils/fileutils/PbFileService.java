/*
 * Reads and writes files in the app's private files directory, and reads UTF-8 text from the
 * assets. Every name or relative path is resolved against getFilesDir() by getFile. Writers create
 * missing parent directories before opening the file and answer with a boolean; readers answer
 * failure with -1, null or "" instead of throwing. Each stream opened here is closed in a finally
 * block through closeQuietly, and readAll also serves PbIniFile for whole-stream UTF-8 text.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's files dir (by name or by a path relative to it) and text files in the assets.
 */
public class PbFileService {
    /**
     * Only used for getFilesDir(); the static methods take their own Context.
     */
    private Context mContext;

    public PbFileService(Context context) {
        mContext = context;
    }

    /**
     * A name with slashes such as "a/b.txt" points into a subdirectory of the files dir.
     */
    private File getFile(String name) {
        return new File(mContext.getFilesDir(), name);
    }

    /** Size of the file in the files dir, -1 when it does not exist. */
    public int getFileSize(String fileName) {
        File f = getFile(fileName);
        // A directory of that name also counts as missing.
        if (!f.exists() || !f.isFile()) {
            return -1;
        }
        return (int) f.length();
    }

    public boolean saveToFile(String fileName, byte[] data, int len) {
        File f = getFile(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // Writes at most len bytes and never past the array, so a len larger than data.length
            // writes the whole array; the file is replaced, not appended to.
            out.write(data, 0, Math.min(len, data.length));
            out.flush();
            return true;
        } catch (IOException e) {
            PbLog.e("PbFileService", "saveToFile " + fileName + ": " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Reads the file into data; returns the bytes read, -1 when it cannot be read. */
    public int readFile(String fileName, byte[] data) {
        File f = getFile(fileName);
        if (!f.exists()) {
            return -1;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int total = 0;
            int n;
            // Stops when the buffer is full or the stream ends, so a file longer than data gives
            // only its first data.length bytes; an empty buffer or an empty file gives 0.
            while (total < data.length && (n = in.read(data, total, data.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly(in);
        }
    }

    public boolean deleteFile(String fileName) {
        return getFile(fileName).delete();
    }

    public boolean copyFile(InputStream in, String fileName) {
        File f = getFile(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            // Copies until the stream ends; in is left open for the caller.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Text of a file given by a path relative to the files dir; null when missing. */
    public String readFileWithPath(String path) {
        File f = getFile(path);
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public boolean saveFileWithPath(String path, String content) {
        byte[] data;
        try {
            data = content.getBytes("UTF-8");
        } catch (IOException e) {
            return false;
        }
        // Passing the full length writes the whole encoded text, replacing any earlier file.
        return saveToFile(path, data, data.length);
    }

    /** Text of an asset file; "" when it cannot be read. */
    public static String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return readAll(in);
        } catch (IOException e) {
            // A missing asset and a read error both give the empty string.
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static String getSDCardDirectory() {
        File dir = Environment.getExternalStorageDirectory();
        // Gives "" when the platform returns no external storage directory.
        return dir == null ? "" : dir.getAbsolutePath();
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        // Bytes are joined before decoding, so a multi-byte UTF-8 character split across two
        // 8192-byte reads still decodes correctly.
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Null is allowed, so finally blocks can call this when opening the stream failed; close
     * errors are dropped.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
