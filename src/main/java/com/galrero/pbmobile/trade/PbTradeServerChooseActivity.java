/*
 * Server-node page built on PbTradeChooseBaseActivity: it reads NodeCount and the numbered Node
 * entries of the passed config into display names and sends back the tapped index under
 * LoginServerIndex.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;

import com.galrero.commutils.strbuf.PbSTD;

import java.io.Serializable;
import java.util.Map;

/**
 * Trade-server node picker of the trade login page (request 20): extras NodeList (the login
 * type's node config: NodeCount, Node1…NodeN with NodeName), CurrentLoginServerIndex (from 0),
 * InputNull; answers result 21 with LoginServerIndex (from 0).
 */
public class PbTradeServerChooseActivity extends PbTradeChooseBaseActivity {

    public static final int RESULT_LOGIN_SERVER = 21;

    @Override
    protected String getPageTitle() {
        return "交易服务器";
    }

    @Override
    protected void loadChoices(Intent intent) {
        Serializable nodeList = intent.getSerializableExtra("NodeList");
        if (nodeList instanceof Map) {
            Map<?, ?> config = (Map<?, ?>) nodeList;
            int count = PbSTD.StringToInt(String.valueOf(config.get("NodeCount")));
            // Node numbers start at 1 while list indexes start at 0, so Node1 is index 0.
            for (int i = 1; i <= count; i++) {
                Object node = config.get("Node" + i);
                // Entries that are missing or not maps are skipped, which shifts later rows: with
                // Node2 missing, Node3 is shown and returned as index 1.
                if (node instanceof Map) {
                    Object name = ((Map<?, ?>) node).get("NodeName");
                    mNames.add(name == null ? "" : String.valueOf(name));
                }
            }
        }
        mSelected = intent.getIntExtra("CurrentLoginServerIndex", -1);
    }

    @Override
    protected int getResultCode() {
        return RESULT_LOGIN_SERVER;
    }

    @Override
    protected String getResultKey() {
        return "LoginServerIndex";
    }
}
