package com.galrero.updatemodule;

import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.data.PbUICallbackInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;

/**
 * Stands in for the maker's native upgrade module "PbModuleUpgrade" (module 90006) and its version
 * server: the version list is stubs/data/upgrade_versions.json ({"AppVersion",...,"VerList":[{"Type",
 * ...}]}; an empty VerList means nothing newer). Requests answer DataAllReturn(90006, ...) with that
 * list (version check) or {} (download, update, feedback steps).
 */
public class PbUpdateService {
    public static final int MODULE_ID = 90006;
    private int mRequestNo = 0;
    private int mStep = 0;

    public int GetUpdateAppInfo(byte[] buf, int len, String params) {
        return PbPlatMainController.writeText(versions(), buf, len);
    }

    /** mode 0 starts a session (0 = ok); mode 1 returns the stored step. */
    public int BeginUpdate(int mode, String params) {
        return mode == 0 ? 0 : mStep;
    }

    public int EndUpdate(String params) {
        mStep = 0;
        return 0;
    }

    public int ResetUpdateStep(String params) {
        mStep = 0;
        return 0;
    }

    public int RequestVersionCheck(int owner, int recver, String params) {
        return answer(owner, recver, 1, versions());
    }

    public int RequestDownloadResource(int owner, int recver, String params) {
        return answer(owner, recver, 2, "{}");
    }

    public int RequestUpdateResource(int owner, int recver, String params) {
        return answer(owner, recver, 3, "{}");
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

    private static String versions() {
        File f = new File(PbPlatMainController.getStubDataDir(), "upgrade_versions.json");
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            int n = in.read(b);
            in.close();
            return new String(b, 0, Math.max(0, n), "UTF-8").trim();
        } catch (Exception e) {
            return "{\"VerList\":[]}";
        }
    }

}
