package com.galrero.tradespeedunit;

import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Stands in for the maker's native trade-node module "PbModuleTradeSpeed": reads the trade-server
 * node file of the config (PbTradeSpeed.cfg in the module conf folder: {"LoginType":[..],
 * "LoginType_<t>":{"NodeCount":n,"Node1":{"NodeName","NodeId","Address1","Port1",..},..}}) and keeps the
 * chosen node per login type.
 */
public class PbTradeSpeedService {
    public static final String NODE_FILE = "PbTradeSpeed.cfg";
    private final HashMap<String, Integer> mCurrentNodes = new HashMap<String, Integer>();

    /** Copies the node file into buf; returns its length, -1 when missing. */
    public int TSP_GetServerFromFile(int len, byte[] buf) {
        File f = new File(PbPlatMainController.getInstance().getConfDir(), NODE_FILE);
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            if (buf != null) {
                int c = Math.min(n, Math.min(len, buf.length) - 1);
                if (c >= 0) {
                    System.arraycopy(b, 0, buf, 0, c);
                    buf[c] = 0;
                }
            }
            return n;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The chosen node (Node1 until one is set) of a login type from the node file; null when missing. */
    public JSONObject getCurrentNode(String loginType) {
        byte[] buf = new byte[64 * 1024];
        int n = TSP_GetServerFromFile(buf.length, buf);
        if (n <= 0) {
            return null;
        }
        Integer node;
        synchronized (mCurrentNodes) {
            node = mCurrentNodes.get(loginType);
        }
        try {
            JSONObject all = (JSONObject) JSONValue.parse(new String(buf, 0, Math.min(n, buf.length - 1), "UTF-8"));
            JSONObject type = (JSONObject) all.get("LoginType_" + loginType);
            return type == null ? null : (JSONObject) type.get("Node" + (node == null ? 1 : node));
        } catch (Exception e) {
            return null;
        }
    }

    public int TSP_SetCurrentNode(String loginType, int node) {
        return TSP_SetCurrentNode(loginType, node, false);
    }

    public int TSP_SetCurrentNode(String loginType, int node, boolean save) {
        synchronized (mCurrentNodes) {
            mCurrentNodes.put(loginType, node);
        }
        return 0;
    }
}
