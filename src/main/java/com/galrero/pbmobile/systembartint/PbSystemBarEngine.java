/*
 * Tints the activity's status bar, and picks quote colours from the sign of a price or volume
 * difference. Tinting goes through one lazily created PbSystemBarTintManager. The first tint call
 * sets the translucent-status window flag (API 19 and up), enables status and navigation tint and
 * starts transparent; later calls only change the colour. The status-bar height is read from the
 * platform dimension and cached for spacing views. The colour helpers compare a value with zero
 * and map positive, negative and zero to three theme colours, or to fixed RGB values in the BiaoDi
 * pair.
 */
package com.galrero.pbmobile.systembartint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbSystemBarEngine {

    private Context context;
    private Activity activity;
    /**
     * Null until ensureTintManager or setStatusBarTintColor creates it; the other tint paths call
     * ensureTintManager first.
     */
    private PbSystemBarTintManager tintManager;
    /**
     * Pixel height of the status bar. A value of 0 means it has not been loaded or was not found,
     * so the next user calls loadStatusBarHeight again.
     */
    private int statusBarHeight;

    /**
     * The context must be an Activity, because it is cast here and the window and content view are
     * taken from it.
     */
    public PbSystemBarEngine(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Only field id 5 with quote data is tinted by price direction; anything else gets the neutral
     * theme colour.
     */
    public void setDetailStatusBarTint(PbStockRecord stockRecord, int fieldId)
    {
        ensureTintManager();
        applyDetailStatusBarTint(stockRecord, fieldId);
    }

    private void applyDetailStatusBarTint(PbStockRecord stockRecord, int fieldId) {
        tintManager.setStatusBarTintColor(getColorByFieldBcgTinner(stockRecord, fieldId));
    }

    public void setDefaultStatusBarTint()
    {
        ensureTintManager();
        tintManager.setStatusBarTintColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    /**
     * Applies a transparent or a default tint. Then, when a placeholder view is given, it shows
     * that view at status-bar height or hides it. The placeholder's layout params are cast to
     * LinearLayout.LayoutParams, so it must sit in a LinearLayout.
     */
    public void setStatusBarTranslucentOrNot(boolean statusBarTranslucent, ImageView statusBarArea, boolean topLayoutVisiblity)
    {
        if (statusBarTranslucent)
        {
            setTransparentBarTint();
        }
        else
        {
            setDefaultStatusBarTint();
        }

        if (statusBarArea == null)
        {
            return;
        }

        if (topLayoutVisiblity)
        {
            statusBarArea.setVisibility(View.VISIBLE);
            if (statusBarHeight <= 0)
            {
                loadStatusBarHeight();
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarArea.getLayoutParams();
            lp.height = statusBarHeight;
        }
        else
        {
            statusBarArea.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other tint methods, this one always builds a fresh tint manager, replacing any
     * earlier one. A color of -1 returns without touching the window; because packed ARGB opaque
     * white is also -1, white passed here is skipped too.
     */
    public void setStatusBarTintColor(int color) {

        if(color == -1){
            return;
        }

        if (Build.VERSION.SDK_INT >= 19)
        {
            setWindowTranslucent(true);
        }

        tintManager = new PbSystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Errors while applying the colour are printed and swallowed, and the new manager stays in
        // place.
        try {
            tintManager.setStatusBarTintColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTransparentBarTint()
    {
        ensureTintManager();
        applyTransparentTint();
    }

    private void applyTransparentTint() {
        tintManager.setStatusBarTintResource(R.color.pb_transparent);
    }

    /** Lays the page's content out below the translucent status bar and its tint view. */
    public void setContentBelowStatusBar()
    {
        if (statusBarHeight <= 0)
        {
            loadStatusBarHeight();
        }
        // Sets the top padding to the cached height and resets the other three sides to 0. If the
        // height was never found, the top padding is 0 as well.
        activity.findViewById(android.R.id.content).setPadding(0, statusBarHeight, 0, 0);
    }

    //加载状态栏的高度
    private void loadStatusBarHeight()
    {
        // If the platform has no status_bar_height dimension, the identifier is 0 and
        // statusBarHeight keeps its current value.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
    }

    private void ensureTintManager()
    {
        if (tintManager != null)
        {
            return;
        }

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so on older versions the window flag is left
        // alone.
        if (Build.VERSION.SDK_INT >= 19)
        {
            setWindowTranslucent(true);
        }
        tintManager = new PbSystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // A new manager starts transparent, so callers that only need it to exist see no colour
        // until they set one.
        tintManager.setStatusBarTintResource(R.color.pb_transparent);
    }

    /**
     * Hiding only makes the tint transparent; the tint manager is created first if no earlier
     * call has done so.
     */
    public void setStatusBarVisible(boolean isShow)
    {
        if (!isShow)
        {
            ensureTintManager();
            tintManager.setStatusBarTintResource(R.color.pb_transparent);
        }
        else
        {
            setDefaultStatusBarTint();
        }
    }

    @SuppressLint("InlinedApi")
    private void setWindowTranslucent(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 状态栏背景颜色，按涨跌区分
     */
    public static int getColorByFieldBcgTinner(PbStockRecord stockRecord, int fieldId)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        // Guards a missing record or quote as well as any field id other than 5.
        if (fieldId != 5 || stockRecord == null || stockRecord.HQRecord == null)
        {
            return nColor;
        }

        // Change is measured against PbDataTools.getLastBasePrice. A last price of 0 is replaced
        // by that base, so the difference is 0 and the colour is c_2_5. Example: base 1000 and
        // last 1020 give +20 and c_2_4; last 980 gives -20 and c_2_3.
        int nYestclr = PbDataTools.getLastBasePrice(stockRecord);
        int nLastprice = stockRecord.HQRecord.nLastPrice == 0 ? nYestclr : stockRecord.HQRecord.nLastPrice;

        nColor = getColorBcgTinner(nLastprice - nYestclr, 0);
        return nColor;
    }

    /**
     * Callers pass a difference and 0. A greater nOld gives c_2_4, a smaller one c_2_3, and
     * equality c_2_5. The first branch yields the same c_2_5 as the default.
     */
    public static int getColorBcgTinner(int nOld, int nNew)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        if (nOld == 0 && nNew != 0)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        }
        else if (nOld > nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_4");
        }
        else if (nOld < nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return nColor;
    }

    /**
     * Same rule and colours as getColorByFieldBcgTinner, as instance methods; the XiaLa pair below
     * repeats it again.
     */
    public int getColorByFieldBcgMiddle(PbStockRecord stockRecord, int fieldId)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        if (fieldId != 5 || stockRecord == null || stockRecord.HQRecord == null)
        {
            return nColor;
        }

        int nYestclr = PbDataTools.getLastBasePrice(stockRecord);
        int nLastprice = stockRecord.HQRecord.nLastPrice == 0 ? nYestclr : stockRecord.HQRecord.nLastPrice;

        nColor = getColorBcgMiddle(nLastprice - nYestclr, 0);
        return nColor;
    }

    public int getColorBcgMiddle(int nOld, int nNew)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        if (nOld == 0 && nNew != 0)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        }
        else if (nOld > nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_4");
        }
        else if (nOld < nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return nColor;
    }

    public int getColorByFieldBcgXiaLa(PbStockRecord stockRecord, int fieldId)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        if (fieldId != 5 || stockRecord == null || stockRecord.HQRecord == null)
        {
            return nColor;
        }

        int nYestclr = PbDataTools.getLastBasePrice(stockRecord);
        int nLastprice = stockRecord.HQRecord.nLastPrice == 0 ? nYestclr : stockRecord.HQRecord.nLastPrice;

        nColor = getColorBcgXiala(nLastprice - nYestclr, 0);
        return nColor;
    }

    public int getColorBcgXiala(int nOld, int nNew)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        if (nOld == 0 && nNew != 0)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_5");
        }
        else if (nOld > nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_4");
        }
        else if (nOld < nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return nColor;
    }

    /**
     * 颜色不随着涨跌而改变
     */
    public int getColorByFieldBcgFontName(PbStockRecord stockRecord, int fieldId)
    {
        return PbThemeManager.getInstance().getColorById("c_1_11");
    }

    /**
     * Gives a text colour for the field id from the sign of a difference, through getColor:
     * positive is c_1_12, negative c_1_13, zero c_1_14. Ids that are not listed keep c_1_14.
     * stockRecord must not be null, because its HQRecord is read before any case; a null HQRecord
     * makes the last price 0.
     */
    public int getColorByFieldId(PbStockRecord stockRecord, int fieldID)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_1_14");
        int nYestclr;
        int nLastprice = stockRecord.HQRecord != null ? stockRecord.HQRecord.nLastPrice : 0;

        switch (fieldID)
        {
            case 17:
            case 23:
            case 24:
            case 32:

                nYestclr = PbDataTools.getLastBasePrice(stockRecord);
                // Here a last price of 0 is replaced by the value from PbViewTools.checkIfJHJJ,
                // not by the base itself.
                nLastprice = nLastprice == 0 ? PbViewTools.checkIfJHJJ(stockRecord, nYestclr) : nLastprice;
                nColor = getColor(nLastprice - nYestclr);

                break;
            case 2:
                // Ids 2, 3, 4 and 18 compare the open, high, low and average price with
                // nLastClear, not with getLastBasePrice.
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    nColor = getColor(stockRecord.HQRecord.nOpenPrice - stockRecord.HQRecord.nLastClear);
                }
                break;
            case 3:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    nColor = getColor(stockRecord.HQRecord.nHighPrice - stockRecord.HQRecord.nLastClear);
                }
                break;
            case 4:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    nColor = getColor(stockRecord.HQRecord.nLowPrice - stockRecord.HQRecord.nLastClear);
                }
                break;
            case 5:
                nYestclr = PbDataTools.getLastBasePrice(stockRecord);
                nLastprice = nLastprice == 0 ? nYestclr : nLastprice;
                nColor = getColor(nLastprice - nYestclr);

                break;
            case 18:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    nColor = getColor(stockRecord.HQRecord.nAveragePrice - stockRecord.HQRecord.nLastClear);
                }
                break;
            // Fixed results: getColor(1) gives c_1_12 and getColor(-1) gives c_1_13.
            case 70:
                nColor = getColor(1);
                break;
            case 71:
                nColor = getColor(-1);
                break;
            case 72:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    nYestclr = PbDataTools.getLastBasePrice(stockRecord);

                    // A first buy price of 0 maps to getColor(0), the neutral c_1_14, instead of
                    // being compared with the base.
                    if (stockRecord.HQRecord.buyPrice[0] == 0)
                    {
                        nColor = getColor(0);
                    }
                    else
                    {
                        int nBuyPrice1 = stockRecord.HQRecord.buyPrice[0] - nYestclr;
                        nColor = getColor(nBuyPrice1);
                    }
                }
                break;
            case 73:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {

                    nYestclr = PbDataTools.getLastBasePrice(stockRecord);

                    if (stockRecord.HQRecord.sellPrice[0] == 0)
                    {
                        nColor = getColor(0);
                    }
                    else
                    {
                        int nSellPrice1 = stockRecord.HQRecord.sellPrice[0] - nYestclr;
                        nColor = getColor(nSellPrice1);
                    }
                }
                break;
            case 40:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    long lVolumeA = 0;
                    long lVolumeB = 0;
                    long lCha = 0;
                    // Sums the first five bid and ask volumes, so both arrays need at least five
                    // entries. The long difference is cast to int before its sign is taken.
                    // Example: bids totalling 500 and asks totalling 300 give +200, so c_1_12.
                    for (int nIndex = 0; nIndex < 5; nIndex++)
                    {
                        lVolumeA = lVolumeA + stockRecord.HQRecord.buyVolume[nIndex];
                        lVolumeB = lVolumeB + stockRecord.HQRecord.sellVolume[nIndex];
                    }
                    lCha = lVolumeA - lVolumeB;
                    nColor = getColor((int) lCha);
                }
                break;
            case 41:
                if (stockRecord != null && stockRecord.HQRecord != null)
                {
                    long lVolumeA = 0;
                    long lVolumeB = 0;
                    long lCha = 0;
                    for (int nIndex = 0; nIndex < 5; nIndex++)
                    {
                        lVolumeA = lVolumeA + stockRecord.HQRecord.buyVolume[nIndex];
                        lVolumeB = lVolumeB + stockRecord.HQRecord.sellVolume[nIndex];
                    }
                    lCha = lVolumeA - lVolumeB;
                    nColor = getColor((int) lCha);
                }
                break;
            case 400:
                // A rate at or below 0 is replaced by 1 and written back into the caller's record.
                if (stockRecord.fShuiLv <= 0)
                {
                    stockRecord.fShuiLv = 1;
                }

                nYestclr = PbDataTools.getLastBasePrice(stockRecord);
                nLastprice = nLastprice == 0 ? nYestclr : nLastprice;
                // The last price is scaled by fShuiLv and truncated toward zero by the int cast.
                // Example: last 1000, rate 1.5 and base 1200 give 1500 − 1200 = +300, so c_1_12.
                int nBuyPrice = (int)(nLastprice * stockRecord.fShuiLv);
                int nBuyPrice1 = nBuyPrice - nYestclr;

                nColor = getColor(nBuyPrice1);

                break;
            case 401:
                if (stockRecord.fShuiLv <= 0)
                {
                    stockRecord.fShuiLv = 1;
                }

                nYestclr = PbDataTools.getLastBasePrice(stockRecord);
                // Id 401 scales the base price, not the last price, so only the rate decides the
                // sign. Example: base 1000 and rate 0.5 give 500 − 1000 = −500, so c_1_13; a rate
                // of 1 gives 0, so c_1_14.
                int nSellPrice = (int)(nYestclr * stockRecord.fShuiLv);
                int nSellPrice1 = nSellPrice - nYestclr;
                nColor = getColor(nSellPrice1);

                break;
        }

        return nColor;
    }

    public int getColor(int nOld)
    {
        return getColorBcgFontName(nOld, 0);
    }

    /**
     * A greater nOld gives c_1_12, a smaller one c_1_13, and equality c_1_14.
     */
    public int getColorBcgFontName(int nOld, int nNew)
    {
        int nColor = PbThemeManager.getInstance().getColorById("c_1_14");
        if (nOld == 0 && nNew != 0)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_1_14");
        }
        else if (nOld > nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_1_12");
        }
        else if (nOld < nNew)
        {
            nColor = PbThemeManager.getInstance().getColorById("c_1_13");
        }
        return nColor;
    }

    /**
     * Same field-5 rule as getColorByFieldBcgTinner, but with fixed RGB colours that ignore the
     * theme.
     */
    public int getColorByFieldBcgBiaoDi(PbStockRecord stockRecord, int fieldId)
    {
        int nColor = Color.rgb(128, 128, 134);
        if (fieldId != 5 || stockRecord == null || stockRecord.HQRecord == null)
        {
            return nColor;
        }

        int nYestclr = PbDataTools.getLastBasePrice(stockRecord);
        int nLastprice = stockRecord.HQRecord.nLastPrice == 0 ? nYestclr : stockRecord.HQRecord.nLastPrice;
        nColor = getColorBcgBiaoDi(nLastprice - nYestclr, 0);
        return nColor;
    }

    /**
     * A positive difference gives RGB(227, 77, 77), a negative one RGB(13, 153, 71), and zero
     * RGB(128, 128, 134).
     */
    public int getColorBcgBiaoDi(int nOld, int nNew)
    {
        int nColor = Color.rgb(128, 128, 134);
        if (nOld == 0 && nNew != 0)
        {
            nColor = Color.rgb(128, 128, 134);
        }
        else if (nOld > nNew)
        {
            nColor = Color.rgb(227, 77, 77);
        }
        else if (nOld < nNew)
        {
            nColor = Color.rgb(13, 153, 71);
        }
        return nColor;
    }
}
