package com.galrero.updatemodule;

import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stands in for the maker's native upgrade module "PbModuleUpgrade" (module 90006) and its version
 * server: the version list is stubs/data/upgrade_versions.json ({"AppVersion",...,"VerList":[{"Type",
 * ...}]}; an empty VerList means nothing newer). Requests answer DataAllReturn(90006, ...) with that
 * list (version check) or {} (download, update, feedback steps). The resource version an update applied
 * (the newest of the downloaded type; a silent download's when the session ends) is kept in the module
 * conf folder: from then on it is the LocalVer answered and resource entries at or below it are no
 * longer offered.
 */
public class PbUpdateService {
    public static final int MODULE_ID = 90006;
    private static final String APPLIED_FILE = "upgrade_applied.txt";
    private int mRequestNo = 0;
    private int mStep = 0;
    private String mDownloaded = "";

    public int GetUpdateAppInfo(byte[] buf, int len, String params) {
        return PbPlatMainController.writeText(versions(), buf, len);
    }

    /** mode 0 starts a session (0 = ok); mode 1 returns the stored step. */
    public int BeginUpdate(int mode, String params) {
        return mode == 0 ? 0 : mStep;
    }

    /** Ends the session; a finished download above the applied version is applied (a silent one gets no update step). */
    public int EndUpdate(String params) {
        mStep = 0;
        return apply();
    }

    public int ResetUpdateStep(String params) {
        mStep = 0;
        return 0;
    }

    public int RequestVersionCheck(int owner, int recver, String params) {
        return answer(owner, recver, 1, versions());
    }

    public int RequestDownloadResource(int owner, int recver, String params) {
        JSONObject p = (JSONObject) JSONValue.parse(params);
        JSONObject o = (JSONObject) JSONValue.parse(versions());
        mDownloaded = "";
        for (Object e : o == null || p == null ? new JSONArray() : (JSONArray) o.get("VerList")) {
            String ver = ((JSONObject) e).getAsString("RemoteVer");
            if (p.getAsString("ResType").equals(((JSONObject) e).getAsString("Type")) && above(ver, mDownloaded)) {
                mDownloaded = ver;
            }
        }
        return answer(owner, recver, 2, "{}");
    }

    public int RequestUpdateResource(int owner, int recver, String params) {
        return apply() < 0 ? -1 : answer(owner, recver, 3, "{}");
    }

    /** Keeps the downloaded resource version as the applied one when it is above it; -1 when it cannot be kept. */
    private int apply() {
        if (above(mDownloaded, applied())) {
            try {
                File f = new File(PbPlatMainController.getInstance().getConfDir(), APPLIED_FILE);
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                out.write(mDownloaded.getBytes("UTF-8"));
                out.close();
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }

    public int RequestUpdateFeedback(int owner, int recver, String params) {
        JSONObject o = (JSONObject) JSONValue.parse(versions());
        JSONObject r = new JSONObject();
        r.put("LocalVer", o == null ? "" : o.getAsString("LocalVer"));
        return answer(owner, recver, 4, r.toJSONString());
    }

    private synchronized int answer(final int owner, final int recver, final int fn, final String s) {
        final int reqNo = ++mRequestNo;
        PbPlatMainController.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PbUICallbackInterface cb = PbPlatMainController.getInstance().getUICallback();
                if (cb != null) {
                    cb.DataAllReturn(MODULE_ID, 0, owner, recver, reqNo, fn, 0, 1, s.length(), s);
                }
            }
        }, 10);
        return reqNo;
    }

    /** The version file, with the applied resource version as LocalVer and no resource entry at or below it. */
    private static String versions() {
        String text = read(new File(PbPlatMainController.getStubDataDir(), "upgrade_versions.json"));
        JSONObject o = (JSONObject) JSONValue.parse(text == null ? "" : text);
        String applied = applied();
        if (o == null || applied.isEmpty()) {
            return text == null ? "{\"VerList\":[]}" : text;
        }
        JSONArray offered = new JSONArray();
        for (Object e : (JSONArray) o.get("VerList")) {
            if ("0".equals(((JSONObject) e).getAsString("Type")) || above(((JSONObject) e).getAsString("RemoteVer"), applied)) {
                offered.add(e);
            }
        }
        o.put("VerList", offered);
        o.put("LocalVer", applied);
        return o.toJSONString();
    }

    private static String applied() {
        String v = read(new File(PbPlatMainController.getInstance().getConfDir(), APPLIED_FILE));
        return v == null ? "" : v;
    }

    private static String read(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            int n = in.read(b);
            in.close();
            return new String(b, 0, Math.max(0, n), "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether dotted version a is above b, part by part as numbers ("" is below every version). */
    private static boolean above(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("[0-9]{1,9}") ? Integer.parseInt(parts[i]) : -1;
    }
}
