package com.galrero.platform;

import android.content.Context;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stands in for the maker's native module platform (libPbPlatform): unpacks the config package,
 * starts the in-process module replacements (market data, trade, trade nodes, watchlist, upgrade,
 * cloud push) and hands them out by name. Modules answer on one worker thread through
 * the PbUICallbackInterface set with setUICallback (PbUIManager sets its PbMsgController).
 * Data files of the stand-ins are read from stubs/data (system property "pb.stubs.data").
 */
public class PbPlatMainController {
    private static PbPlatMainController instance;

    private Context mContext;
    private String mConfPath = "pbres/native";
    private PbUICallbackInterface mCallback;
    private final HashMap<String, Object> mModules = new HashMap<String, Object>();
    private final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();

    public static synchronized PbPlatMainController getInstance() {
        if (instance == null) {
            instance = new PbPlatMainController();
        }
        return instance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setUICallback(PbUICallbackInterface callback) {
        mCallback = callback;
    }

    public PbUICallbackInterface getUICallback() {
        return mCallback;
    }

    /**
     * Unzips the asset zipName into the files dir when forced, when the versions differ or when
     * nothing was unpacked yet. Returns true when it unpacked.
     */
    public boolean copyPbresConf(String nowVersion, String lastVersion, String zipName, boolean force) {
        if (mContext == null) {
            return false;
        }
        File filesDir = mContext.getFilesDir();
        boolean present = new File(filesDir, "pbres").isDirectory();
        if (!force && present && nowVersion != null && nowVersion.equals(lastVersion)) {
            return false;
        }
        try {
            InputStream in = mContext.getAssets().open(zipName);
            ZipInputStream zip = new ZipInputStream(in);
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(filesDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                int n;
                while ((n = zip.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                }
                fos.close();
            }
            zip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setModuleConfPath(String path) {
        mConfPath = path;
    }

    /** The config folder the modules read (files dir + module conf path). */
    public File getConfDir() {
        return new File(mContext == null ? new File(".") : mContext.getFilesDir(), mConfPath);
    }

    public synchronized void startModule() {
        if (!mModules.isEmpty()) {
            return;
        }
        mModules.put("PbModuleHQ", new PbHQService());
        mModules.put("PbModuleTrade", new PbTradeRequestService());
        mModules.put("PbModuleTradeSpeed", new PbTradeSpeedService());
        mModules.put("PbModuleSelfStock", new PbSelfStockService());
        mModules.put("PbModuleUpgrade", new PbUpdateService());
        mModules.put("PbModuleYunTZ", new PbYunTZRequestService());
    }

    /** Puts the module's service into obj.mModuleObj; 0 when found, -1 otherwise. */
    public synchronized int queryModule(String name, int version, PbModuleObject obj) {
        if (obj == null) {
            return -1;
        }
        obj.mModuleObj = mModules.get(name);
        return obj.mModuleObj == null ? -1 : 0;
    }

    /** Runs a module answer on the platform worker thread after delayMs. */
    public void post(Runnable r, long delayMs) {
        mWorker.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Folder of the stand-ins' data files. */
    public static File getStubDataDir() {
        return new File(System.getProperty("pb.stubs.data", "stubs/data"));
    }
    /** Writes s (UTF-8) into buf as a zero-terminated text; returns the full length of s. */
    public static int writeText(String s, byte[] buf, int len) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            return -1;
        }
        if (buf != null) {
            int n = Math.min(b.length, Math.min(len, buf.length) - 1);
            if (n >= 0) {
                System.arraycopy(b, 0, buf, 0, n);
                buf[n] = 0;
            }
        }
        return b.length;
    }
}
