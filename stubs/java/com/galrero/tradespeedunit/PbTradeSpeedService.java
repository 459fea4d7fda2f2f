package com.galrero.tradespeedunit;

import com.galrero.platform.PbPlatMainController;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Stands in for the maker's native trade-node module "PbModuleTradeSpeed": reads the trade-server
 * node file of the config (PbTradeSpeed.cfg in the module conf folder: {"LoginType":[..],
 * "LoginType_<t>":{"Node1":{..},..}}) and keeps the chosen node per login type.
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
