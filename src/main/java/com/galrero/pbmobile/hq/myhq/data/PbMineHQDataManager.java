/*
 * Singleton that builds the selectable My quotes markets from the global market settings and keeps
 * the user's chosen subset in shared preferences. A context must be set first. Until then,
 * getMineHQUserSettingInfos returns the futures default and saves are dropped. Ids come from board
 * type and list position, so a saved choice is tied to the order of each setting list.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * The markets My quotes can show (one per group of each board's market setting, one per options
 * board) and the user's choice of them, kept in preferences "pb_mine_hq"/"user_setting" as ids
 * joined by ','. Without a saved choice the futures markets are shown.
 */
public class PbMineHQDataManager {

    /**
     * Board type codes. Each model id is the type times 1000 plus the model's index within that
     * type's list.
     */
    public static final int HQTYPE_GP = 0;
    public static final int HQTYPE_QH = 1;
    public static final int HQTYPE_QQ = 2;
    public static final int HQTYPE_WP = 3;
    public static final int HQTYPE_XH = 4;
    public static final int HQTYPE_GJS = 5;
    public static final int HQTYPE_QHQQ = 7;

    private static final String PREF_NAME = "pb_mine_hq";
    private static final String PREF_KEY = "user_setting";

    private static PbMineHQDataManager sInstance;
    private Context mContext;

    public static synchronized PbMineHQDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbMineHQDataManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        if (context != null) {
            // The application context is kept when there is one, so an activity that is passed in
            // is not held by the singleton. A null context keeps the previous one.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void setContextAndData(Context context) {
        setContext(context);
    }

    private static ArrayList<PbMineHQModel> fromMarkets(ArrayList<PbCUserMarket> markets, int hqType) {
        ArrayList<PbMineHQModel> models = new ArrayList<PbMineHQModel>();
        if (markets == null) {
            return models;
        }
        for (int i = 0; i < markets.size(); i++) {
            // Id example: the third futures market, at index 2, gets 1*1000+2 = 1002. Ids stay
            // distinct only while a list has fewer than 1000 markets.
            models.add(new PbMineHQModel(hqType * 1000 + i, hqType, markets.get(i).mName));
        }
        return models;
    }

    public ArrayList<PbMineHQModel> getDefaultMarketQH() {
        return fromMarkets(PbGlobalData.getInstance().getQHsettingList(), HQTYPE_QH);
    }

    public ArrayList<PbMineHQModel> getDefaultMarketWP() {
        return fromMarkets(PbGlobalData.getInstance().getWPsettingList(), HQTYPE_WP);
    }

    public ArrayList<PbMineHQModel> getDefaultMarketGJS() {
        return fromMarkets(PbGlobalData.getInstance().getGJSsettingList(), HQTYPE_GJS);
    }

    public ArrayList<PbMineHQModel> getDefaultMarketXH() {
        return fromMarkets(PbGlobalData.getInstance().getXHsettingList(), HQTYPE_XH);
    }

    public ArrayList<PbMineHQModel> getDefaultMarketGP() {
        return fromMarkets(PbGlobalData.getInstance().getGPsettingList(), HQTYPE_GP);
    }

    /**
     * Every market My quotes can show, board by board.
     */
    public ArrayList<PbMineHQModel> getAllMarkets() {
        ArrayList<PbMineHQModel> all = new ArrayList<PbMineHQModel>();
        // This order sets the order of the setting page: futures, stocks, stock options, foreign,
        // spot, precious metals, futures options.
        all.addAll(getDefaultMarketQH());
        all.addAll(getDefaultMarketGP());
        ArrayList<String> qq = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        if (qq != null && !qq.isEmpty()) {
            // All stock option markets form one entry, id 2000, which is added only when the main
            // config lists any. Futures options work the same way with id 7000.
            all.add(new PbMineHQModel(HQTYPE_QQ * 1000, HQTYPE_QQ, "股票期权"));
        }
        all.addAll(getDefaultMarketWP());
        all.addAll(getDefaultMarketXH());
        all.addAll(getDefaultMarketGJS());
        ArrayList<String> qhqq = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (qhqq != null && !qhqq.isEmpty()) {
            all.add(new PbMineHQModel(HQTYPE_QHQQ * 1000, HQTYPE_QHQQ, "期货期权"));
        }
        return all;
    }

    private SharedPreferences prefs() {
        return mContext == null ? null : mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The tabs the user chose, in the order chosen.
     */
    public ArrayList<PbMineHQModel> getMineHQUserSettingInfos() {
        ArrayList<PbMineHQModel> all = getAllMarkets();
        SharedPreferences sp = prefs();
        String saved = sp == null ? null : sp.getString(PREF_KEY, null);
        // Only a missing key gives the default futures list. An empty saved string gives no tabs.
        if (saved == null) {
            return getDefaultMarketQH();
        }
        ArrayList<PbMineHQModel> result = new ArrayList<PbMineHQModel>();
        // Ids keep their saved order. An id with no matching market is dropped, and an id saved
        // twice appears twice.
        for (String idStr : saved.split(",")) {
            if (idStr.isEmpty()) {
                continue;
            }
            int id = PbSTD.StringToInt(idStr);
            for (PbMineHQModel model : all) {
                if (model.id == id) {
                    result.add(model);
                    break;
                }
            }
        }
        return result;
    }

    public void saveMineHQUserSettingInfos(ArrayList<PbMineHQModel> models) {
        StringBuilder sb = new StringBuilder();
        for (PbMineHQModel model : models) {
            // For example, models 1000, 1002 and 2000 are stored as 1000,1002,2000.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(model.id);
        }
        SharedPreferences sp = prefs();
        if (sp != null) {
            // commit writes synchronously before it returns. Without a context nothing is stored.
            sp.edit().putString(PREF_KEY, sb.toString()).commit();
        }
    }
}
