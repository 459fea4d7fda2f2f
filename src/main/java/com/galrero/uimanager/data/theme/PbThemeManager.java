/*
 * Gives each themed view its colours by id, taken from the theme chosen in the preferences. The
 * asset is parsed once into mThemes, either through init or on the first getColorById, and
 * getCurrentTheme reads the chosen theme from the preferences once and caches it. changeTheme
 * updates both the cache and the preferences, then broadcasts so that each PbThemeChangeReceiver
 * calls its view back to fetch colours again. The drawables and colour lists built here hold the
 * colours resolved when they were built, so after a theme change they have to be built again.
 */
package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme colours by id ("c_x_y") for the white and the black theme, read from the asset
 * PbThemeConfig.json ({"Theme_White": {"c_1_1": "#RRGGBB", ...}, "Theme_Black": {...}}). The chosen
 * theme is kept in the preferences; changeTheme broadcasts ACTION_CHANGE_THEME so every
 * PbThemeChangeReceiver repaints its view.
 */
public class PbThemeManager {
    public static final String ACTION_CHANGE_THEME = "com.galrero.pbmobile.action.CHANGE_THEME";
    public static final String THEME_WHITE = "Theme_White";
    public static final String THEME_BLACK = "Theme_Black";
    private static final String CONFIG_FILE = "PbThemeConfig.json";
    private static final String PREF_FILE = "com.galrero.preference.theme";
    private static final String PREF_KEY_THEME = "PbKey_Current_Theme";
    private static final String PREF_KEY_KLINE_HOLLOW = "PbKey_KLine_Hollow";

    private static PbThemeManager sInstance;

    /**
     * This holds the application context once init has run, or else the global context. It is used
     * to read the asset and to send the broadcast.
     */
    private Context mContext;
    private String mCurrentTheme;
    /**
     * Maps a theme name to its colour ids and their ARGB colours. It stays empty until the asset
     * loads, and once filled it is never reloaded.
     */
    private final Map<String, Map<String, Integer>> mThemes = new HashMap<String, Map<String, Integer>>();

    private PbThemeManager() {
    }

    public static synchronized PbThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbThemeManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (context != null) {
            // The application context is kept so the singleton holds no Activity. A context whose
            // getApplicationContext returns null is kept as it is.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        loadConfig();
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = PbGlobalData.getInstance().getContext();
        }
        return mContext;
    }

    private synchronized void loadConfig() {
        Context ctx = getContext();
        // A non-empty map means the asset is already loaded. If the asset was missing or couldn't
        // be parsed, the map stays empty and each later call reads the asset again.
        if (ctx == null || !mThemes.isEmpty()) {
            return;
        }
        String text = PbFileService.getFromAssets(ctx, CONFIG_FILE);
        Object parsed = text.isEmpty() ? null : JSONValue.parse(text);
        // Anything other than a JSON object at the top, including an empty file, leaves no themes,
        // and every id then comes back grey.
        if (!(parsed instanceof JSONObject)) {
            PbLog.e("PbThemeManager", "no theme config " + CONFIG_FILE);
            return;
        }
        JSONObject root = (JSONObject) parsed;
        for (String theme : root.keySet()) {
            Object colors = root.get(theme);
            if (!(colors instanceof JSONObject)) {
                // A theme whose value is not an object is skipped. That theme is then absent, so
                // getColorById falls back to the white theme.
                continue;
            }
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (Map.Entry<String, Object> e : ((JSONObject) colors).entrySet()) {
                try {
                    // parseColor takes "#RRGGBB" or "#AARRGGBB". For example, "#FF0000" becomes
                    // the opaque red 0xFFFF0000.
                    map.put(e.getKey(), Color.parseColor(String.valueOf(e.getValue())));
                } catch (IllegalArgumentException ex) {
                    // Only this colour is skipped; its id later resolves to grey.
                    PbLog.e("PbThemeManager", "bad colour " + e.getKey() + "=" + e.getValue());
                }
            }
            mThemes.put(theme, map);
        }
    }

    public String getCurrentTheme() {
        if (mCurrentTheme == null) {
            // The theme is read from the preferences once, with white as the default when nothing
            // was saved. Later calls use the cached value, which only changeTheme updates.
            mCurrentTheme = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY_THEME, THEME_WHITE);
        }
        return mCurrentTheme;
    }

    public boolean isBlackTheme() {
        return THEME_BLACK.equals(getCurrentTheme());
    }

    /** Switches to themeName (Theme_White / Theme_Black), saves it and tells every themed view. */
    public void changeTheme(String themeName) {
        // A null name or the current theme does nothing, so a repeat choice sends no broadcast. An
        // unknown name is saved and then shows the white colours.
        if (themeName == null || themeName.equals(getCurrentTheme())) {
            return;
        }
        // The field is updated before the broadcast, so receivers that ask for colours on the
        // broadcast already get the new theme.
        mCurrentTheme = themeName;
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY_THEME, themeName);
        Context ctx = getContext();
        if (ctx != null) {
            Intent intent = new Intent(ACTION_CHANGE_THEME);
            // The theme name also rides in the "theme" extra.
            intent.putExtra("theme", themeName);
            ctx.sendBroadcast(intent);
        }
    }

    /** The colour of id in the current theme; grey when the id is unknown. */
    public int getColorById(String colorId) {
        // This loads the asset if it isn't loaded yet, so colours work even when init was never
        // called.
        loadConfig();
        Map<String, Integer> colors = mThemes.get(getCurrentTheme());
        if (colors == null) {
            // Only a missing theme falls back to white; a known theme that lacks this id gives
            // grey. For example, if "c_1_2" is absent from Theme_Black, the result is Color.GRAY
            // even though Theme_White has it.
            colors = mThemes.get(THEME_WHITE);
        }
        Integer c = colors == null ? null : colors.get(colorId);
        return c == null ? Color.GRAY : c;
    }

    public int getUpColor() {
        return getColorById("c_1_2");
    }

    public int getDownColor() {
        return getColorById("c_1_3");
    }

    public int getEqualColor() {
        return getColorById("c_1_6");
    }

    public int getNoDataColor() {
        return getColorById("c_1_7");
    }

    /**
     * This uses the same id as getEqualColor, so general text and unchanged prices share one
     * colour.
     */
    public int getGeneralTextColor() {
        return getColorById("c_1_6");
    }

    public int getSelectedTextColor() {
        return getColorById("c_1_1");
    }

    public int getDefaultStatusBarAndNavBarColor() {
        return getColorById("c_3_1");
    }

    /** Whether rising candles are drawn hollow (a user setting, on by default). */
    public boolean isKlineHollow() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, PREF_KEY_KLINE_HOLLOW, true);
    }

    public void setTextColor(TextView view, String colorId) {
        if (view != null) {
            view.setTextColor(getColorById(colorId));
        }
    }

    public void setBackgroundColor(View view, String colorId) {
        if (view != null) {
            view.setBackgroundColor(getColorById(colorId));
        }
    }

    /**
     * A missing view, or one that is not a TextView, is ignored silently; the overloads below
     * behave the same way.
     */
    public void setTextColorByResIdWithPbColorId(View root, int resId, String colorId) {
        if (root != null) {
            View v = root.findViewById(resId);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(getColorById(colorId));
            }
        }
    }

    public void setTextColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        if (activity != null) {
            View v = activity.findViewById(resId);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(getColorById(colorId));
            }
        }
    }

    public void setBackgroundColorByResIdWithPbColorId(View root, int resId, String colorId) {
        if (root != null) {
            setBackgroundColor(root.findViewById(resId), colorId);
        }
    }

    public void setBackgroundColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        if (activity != null) {
            setBackgroundColor(activity.findViewById(resId), colorId);
        }
    }

    public void setEditTextHintColorByResIdWithPbColorId(View root, int resId, String colorId) {
        if (root != null) {
            View v = root.findViewById(resId);
            if (v instanceof EditText) {
                ((EditText) v).setHintTextColor(getColorById(colorId));
            }
        }
    }

    public void setEditTextHintColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        if (activity != null) {
            View v = activity.findViewById(resId);
            if (v instanceof EditText) {
                ((EditText) v).setHintTextColor(getColorById(colorId));
            }
        }
    }

    /** Text colours of a checkable tab: the accent colour when checked or selected, else the secondary text colour. */
    public ColorStateList createColorStateList() {
        return createColorStateList("c_1_1", "c_1_7");
    }

    /** Text colours of a checkable item: selectedColorId when checked, selected or pressed, else normalColorId. */
    public ColorStateList createColorStateList(String selectedColorId, String normalColorId) {
        int selected = getColorById(selectedColorId);
        int normal = getColorById(normalColorId);
        // The first matching state wins, so the empty set, which matches everything, has to stay
        // last. Checked, selected and pressed all show the selected colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{}};
        return new ColorStateList(states, new int[]{selected, selected, selected, normal});
    }

    /** A rounded rectangle (radius 3) filled with the panel colour and edged with the divider colour. */
    public ShapeDrawable createBackgroundRectShape() {
        return createBackgroundRectShape(3, "c_4_1", "c_4_14");
    }

    public ShapeDrawable createBackgroundRectShape(int radius, String fillColorId, String strokeColorId) {
        // There are eight values, an x and a y radius for each of the four corners, all equal
        // here.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        final int fill = getColorById(fillColorId);
        final int stroke = getColorById(strokeColorId);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null)) {
            @Override
            protected void onDraw(android.graphics.drawable.shapes.Shape shape, android.graphics.Canvas canvas, Paint paint) {
                // The same outline is drawn twice, first filled and then stroked 1 pixel wide, so
                // the edge colour frames the fill.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill);
                shape.draw(canvas, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(stroke);
                shape.draw(canvas, paint);
            }
        };
        return drawable;
    }

    /** Background of a quote list row: pressed colour while touched, else the list colour. */
    public Drawable getHQListItemPressBackgroundSelector() {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColorById("c_4_12")));
        // The default state goes last because a StateListDrawable also uses the first match; added
        // first, it would hide the pressed state.
        sld.addState(new int[]{}, new ColorDrawable(getColorById("c_4_1")));
        return sld;
    }
}
