/*
 * Process-wide singleton holding every indicator definition, keyed by IndexId in config order,
 * plus the main and sub selections. Loading is lazy: getters call ensureLoaded, which reads the
 * asset JSON once and then overlays the saved selections and user parameters from
 * SharedPreferences. Selections and parameters are written back as comma-joined strings.
 * createIndexImpl maps a bean to its calculator in PbIndexes. The getters return the live
 * selection lists, so changes made through the update methods show in them directly.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.constants.PbAppConstants;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Technical indicators: the definitions come from the asset PbIndexConfig.json (default parameters
 * from PbAppConstants where it names them); the selected main/sub indicators, the user parameters
 * and the indicators last shown are kept in the preference file "PbIndexConfig".
 */
public class PbIndexManager {
    private static final String TAG = "PbIndexManager";
    public static final String CONFIG_FILE = "PbIndexConfig.json";
    private static final String PREF_FILE = "PbIndexConfig";
    private static final String KEY_SELECTED_MAIN = "SelectedMain";
    private static final String KEY_SELECTED_SUB = "SelectedSub";
    private static final String KEY_PREVIOUS_MAIN = "PreviousMain";
    private static final String KEY_PREVIOUS_SUB = "PreviousSub";

    /**
     * Created on the first getInstance call; only getInstance is synchronized.
     */
    private static PbIndexManager instance;

    private LinkedHashMap<String, PbIndexBean> allIndexs = new LinkedHashMap<String, PbIndexBean>();
    private ArrayList<PbIndexBean> selectedMainIndexs = new ArrayList<PbIndexBean>();
    private ArrayList<PbIndexBean> selectedSubIndexs = new ArrayList<PbIndexBean>();
    private List<String> defaultMain = new ArrayList<String>();
    private List<String> defaultSub = new ArrayList<String>();
    private Context mContext;
    /**
     * Set only after the config has been parsed, so after a failed read the next ensureLoaded call
     * tries again.
     */
    private boolean loaded = false;

    public static synchronized PbIndexManager getInstance() {
        if (instance == null) {
            instance = new PbIndexManager();
        }
        return instance;
    }

    private void ensureLoaded() {
        // Without an application instance nothing loads, and the getters return the initial empty
        // lists.
        if (!loaded && PbMobileApplication.getInstance() != null) {
            initIndexFromFile(PbMobileApplication.getInstance());
            readUserIndicatorsFromLocal(PbMobileApplication.getInstance());
        }
    }

    /** reads the indicator definitions from the config file in the assets */
    public void initIndexFromFile(Context context) {
        // Keeps the application context for the preference helpers that take no context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            JSONObject config = (JSONObject) JSONValue.parse(out.toString("UTF-8"));
            // Cleared so that a second load replaces the definitions instead of adding to them.
            allIndexs.clear();
            JSONArray list = (JSONArray) config.get("Index");
            for (Object o : list) {
                PbIndexBean bean = parseBean((JSONObject) o);
                // A repeated IndexId replaces the earlier bean but keeps the first position, since
                // LinkedHashMap keeps insertion order when a key is put again.
                allIndexs.put(bean.IndexId, bean);
            }
            // SelectedMain and SelectedSub in the config give the default selection, used whenever
            // no selection has been saved.
            defaultMain = toList(config.get(KEY_SELECTED_MAIN));
            defaultSub = toList(config.get(KEY_SELECTED_SUB));
            loaded = true;
            fillSelected(defaultMain, defaultSub);
        } catch (Exception e) {
            // Any read or parse failure, such as a missing Index array, only logs and leaves
            // loaded false.
            PbLog.e(TAG, "indicator config not read: " + e);
        }
    }

    private static List<String> toList(Object o) {
        ArrayList<String> ret = new ArrayList<String>();
        // A value that is not a list gives an empty list; each element is turned into its string
        // form, so JSON numbers become strings.
        if (o instanceof List) {
            for (Object s : (List<?>) o) ret.add(String.valueOf(s));
        }
        return ret;
    }

    private PbIndexBean parseBean(JSONObject jo) {
        PbIndexBean bean = new PbIndexBean();
        bean.IndexId = jo.getAsString("IndexId");
        bean.Type = jo.getAsNumber("Type").intValue();
        bean.OutputType = toList(jo.get("OutputType"));
        bean.LineNames = toList(jo.get("LineNames"));
        bean.DefaultParams = toList(jo.get("DefaultParams"));
        // Defaults from PbAppConstants win over the config's DefaultParams; a comma-separated
        // constant with three values gives three default strings.
        String constants = defaultParamsOf(bean.IndexId);
        if (constants != null) {
            bean.DefaultParams = new ArrayList<String>(Arrays.asList(constants.split(",")));
        }
        // User parameters start as a copy of the defaults, so the defaults apply until saved
        // values are restored.
        bean.UserParams = new ArrayList<String>(bean.DefaultParams);
        bean.PrevHint = toList(jo.get("PrevHint"));
        bean.NextHint = toList(jo.get("NextHint"));
        bean.ParamMin = toList(jo.get("ParamMin"));
        bean.ParamMax = toList(jo.get("ParamMax"));
        bean.HorizontalLines = toList(jo.get("HorizontalLines"));
        return bean;
    }

    /** default parameters PbAppConstants holds for an indicator, or null */
    private static String defaultParamsOf(String id) {
        if ("MA".equals(id)) return PbAppConstants.PREF_NUM_MA;
        if ("MACD".equals(id)) return PbAppConstants.PREF_NUM_MACD;
        if ("KDJ".equals(id)) return PbAppConstants.PREF_NUM_KDJ;
        if ("RSI".equals(id)) return PbAppConstants.PREF_NUM_RSI;
        if ("WR".equals(id)) return PbAppConstants.PREF_NUM_WR;
        if ("BIAS".equals(id)) return PbAppConstants.PREF_NUM_BIAS;
        if ("ATR".equals(id)) return PbAppConstants.PREF_NUM_ATR;
        if ("DMI".equals(id)) return PbAppConstants.PREF_NUM_DMI;
        return null;
    }

    private void fillSelected(List<String> main, List<String> sub) {
        selectedMainIndexs.clear();
        selectedSubIndexs.clear();
        for (String id : main) {
            PbIndexBean b = allIndexs.get(id);
            // Ids that are unknown or of the other Type are dropped; the order follows the id
            // list.
            if (b != null && b.Type == 0) selectedMainIndexs.add(b);
        }
        for (String id : sub) {
            PbIndexBean b = allIndexs.get(id);
            if (b != null && b.Type == 1) selectedSubIndexs.add(b);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        ensureLoaded();
        return mContext == null ? null : prefs(mContext);
    }

    /** restores the selected indicators and the user parameters saved before */
    public void readUserIndicatorsFromLocal(Context context) {
        // The definitions must exist before saved values can be laid over them.
        if (!loaded) initIndexFromFile(context);
        SharedPreferences sp = prefs(context);
        String main = sp.getString(KEY_SELECTED_MAIN, null);
        String sub = sp.getString(KEY_SELECTED_SUB, null);
        // A saved string, even an empty one that selects nothing, overrides the config defaults;
        // only a missing key falls back to them.
        fillSelected(main == null ? defaultMain : split(main), sub == null ? defaultSub : split(sub));
        for (PbIndexBean bean : allIndexs.values()) {
            String user = sp.getString("UserParams_" + bean.IndexId, null);
            // Saved parameters are used only when their count matches the defaults; for example,
            // two saved values for an indicator with three defaults are ignored.
            if (user != null && split(user).size() == bean.DefaultParams.size()) {
                bean.UserParams = split(user);
            }
        }
    }

    /** saves the user parameters of every indicator */
    public void writeUserIndicatorsToLocal(Context context) {
        // Writes every indicator, including untouched ones, each under the key UserParams_
        // followed by its IndexId.
        SharedPreferences.Editor ed = prefs(context).edit();
        for (PbIndexBean bean : allIndexs.values()) {
            ed.putString("UserParams_" + bean.IndexId, join(bean.UserParams));
        }
        ed.apply();
    }

    public void updateMainIndicatorSelected(Context context, ArrayList<PbIndexBean> selected) {
        saveSelected(context, KEY_SELECTED_MAIN, selected, selectedMainIndexs);
    }

    public void updateSubIndicatorSelected(Context context, ArrayList<PbIndexBean> selected) {
        saveSelected(context, KEY_SELECTED_SUB, selected, selectedSubIndexs);
    }

    private void saveSelected(Context context, String key, ArrayList<PbIndexBean> selected, ArrayList<PbIndexBean> mine) {
        // The caller may pass the live list itself; clearing it and then calling addAll with the
        // same list would leave it empty, hence the identity check.
        if (selected != mine) {
            mine.clear();
            mine.addAll(selected);
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (PbIndexBean b : selected) ids.add(b.IndexId);
        prefs(context).edit().putString(key, join(ids)).apply();
    }

    private static ArrayList<String> split(String s) {
        ArrayList<String> ret = new ArrayList<String>();
        // Items are trimmed and blanks dropped, so "MA, ,BOLL" reads back as MA and BOLL.
        for (String p : s.split(",")) {
            if (p.trim().length() > 0) ret.add(p.trim());
        }
        return ret;
    }

    private static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (String s : l) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    public ArrayList<PbIndexBean> getSelectedMainIndexs() {
        ensureLoaded();
        return selectedMainIndexs;
    }

    public ArrayList<PbIndexBean> getSelectedSubIndex() {
        ensureLoaded();
        return selectedSubIndexs;
    }

    public ArrayList<PbIndexBean> getUnSelectedMainIndexs() {
        return unselected(0, getSelectedMainIndexs());
    }

    public ArrayList<PbIndexBean> getUnSelectedSubIndexs() {
        return unselected(1, getSelectedSubIndex());
    }

    private ArrayList<PbIndexBean> unselected(int type, ArrayList<PbIndexBean> selected) {
        ArrayList<PbIndexBean> ret = new ArrayList<PbIndexBean>();
        for (PbIndexBean b : allIndexs.values()) {
            // contains compares by identity, since PbIndexBean does not override equals; the
            // result follows config order.
            if (b.Type == type && !selected.contains(b)) ret.add(b);
        }
        return ret;
    }

    public PbIndexBean getIndexByID(String id) {
        ensureLoaded();
        // The id is upper-cased before lookup, so it matches only ids stored in upper case in the
        // config.
        return id == null ? null : allIndexs.get(id.toUpperCase());
    }

    public String getPreviousMainIndicatorId() {
        // Null while no definitions have been loaded with a context.
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(KEY_PREVIOUS_MAIN, null);
    }

    public String getPreviousSubIndicatorId() {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(KEY_PREVIOUS_SUB, null);
    }

    public void savePreviousMainIndicatorId(String id) {
        SharedPreferences sp = prefs();
        if (sp != null) sp.edit().putString(KEY_PREVIOUS_MAIN, id).apply();
    }

    public void savePreviousSubIndicatorId(String id) {
        SharedPreferences sp = prefs();
        if (sp != null) sp.edit().putString(KEY_PREVIOUS_SUB, id).apply();
    }

    /** the calculator of an indicator, null for an unknown id */
    public IndexInterface createIndexImpl(PbIndexBean bean) {
        // A null bean, a bean without an id, or an id not listed here gives null;
        // getAllCheckInterface skips those.
        if (bean == null || bean.IndexId == null) return null;
        switch (bean.IndexId) {
            case "MA": return new PbIndexes.MA(bean);
            case "EXPMA": return new PbIndexes.EXPMA(bean);
            case "BOLL": return new PbIndexes.BOLL(bean);
            case "VOL": return new PbIndexes.VOL(bean);
            case "MACD": return new PbIndexes.MACD(bean);
            case "KDJ": return new PbIndexes.KDJ(bean);
            case "RSI": return new PbIndexes.RSI(bean);
            case "WR": return new PbIndexes.WR(bean);
            case "BIAS": return new PbIndexes.BIAS(bean);
            case "ATR": return new PbIndexes.ATR(bean);
            case "DMI": return new PbIndexes.DMI(bean);
            default: return null;
        }
    }

    /** a calculator of every indicator (for the data dump) */
    public ArrayList<IndexInterface> getAllCheckInterface() {
        ensureLoaded();
        ArrayList<IndexInterface> ret = new ArrayList<IndexInterface>();
        // Each call builds new calculators, which share the beans held here.
        for (PbIndexBean b : allIndexs.values()) {
            IndexInterface impl = createIndexImpl(b);
            if (impl != null) ret.add(impl);
        }
        return ret;
    }
}
