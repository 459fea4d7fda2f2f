/*
 * Turns a contract record's integer quote values into display text and theme colours, and draws
 * them on a Canvas. Prices pass through toReal and fixed, and volumes and amounts through scaled.
 * getStringByFieldID and getColorByFieldID pick the value for each field id and measure changes
 * from PbDataTools.getLastBasePrice. The Draw methods combine these texts and colours with font
 * metrics so that y is the top of the text rather than its baseline. A zero usually marks missing
 * data and yields "----" or the no-data colour.
 */
package com.galrero.uimanager.data.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Text and colours of quote values. Prices are ints: real price = value / PRICE_SCALE / PriceRate.
 * Field ids of getStringByFieldID (as the header settings and detail pages use them):
 * 1 previous close, 2 open, 3 high, 4 low, 5 last, 6 volume, 7 current volume, 8 open interest,
 * 9 open-interest change, 10 code, 11 average, 12 settlement, 13 previous settlement, 14 amount,
 * 15 turnover rate, 16 P/E, 17 and 32 change, 22 name, 23 and 24 change %, 25 amplitude, 26 P/B,
 * 40 order ratio, 60 bid volume, 61 ask volume, 62 inner volume, 70 upper limit, 71 lower limit,
 * 72 bid price, 73 ask price, 75 outer volume, 85 market value, 308 option expiry date.
 */
public class PbViewTools {
    public static final int PRICE_SCALE = 10000;
    public static final String NO_DATA = "----";

    // ---------------------------------------------------------------- numbers

    private static double toReal(long value, int rate) {
        // e.g. 125000 with rate 1 is 12.5 and with rate 10 is 1.25; a rate of 0 or below counts as
        // 1, so the divisor is never 0.
        return value / (double) PRICE_SCALE / (rate <= 0 ? 1 : rate);
    }

    private static String fixed(double v, int decimals) {
        if (decimals < 0) {
            decimals = 0;
        }
        // Rounds half up; toPlainString keeps large and small values out of exponent form.
        return new BigDecimal(v).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Price text with dec decimals; "----" when flag (the value's validity, usually 1 or the last price) is 0. */
    public static String getStringByPrice(int price, int flag, int dec, int rate) {
        // Most callers pass the price itself as flag, so a zero price shows "----" rather than
        // 0.00.
        if (flag == 0) {
            return NO_DATA;
        }
        // price 125000, rate 1, dec 2 gives "12.50".
        return fixed(toReal(price, rate), dec);
    }

    /** Change percent of diff against base: "1.25%" (withPercent), "+1.25%" (withSign on a rise). */
    public static String getZDF(int diff, int base, int flag, boolean withPercent, boolean withSign) {
        // A base of 0 would divide by zero, so it yields "----" as well.
        if (flag == 0 || base == 0) {
            return NO_DATA;
        }
        double pct = diff * 100.0 / base;
        String s = fixed(pct, 2);
        // Only a rise gets "+"; a fall keeps the number's own minus: diff 150 on base 10000 is
        // 1.5, giving "+1.50%".
        if (withSign && diff > 0) {
            s = "+" + s;
        }
        return withPercent ? s + "%" : s;
    }

    /** In 万/亿 with at most two decimals (the charts pass 6 digits, the quote cells 2). */
    private static String scaled(double v, int digits) {
        double a = Math.abs(v);
        if (a >= 100000000.0) {
            return fixed(v / 100000000.0, Math.min(digits, 2)) + "亿";
        }
        // The 万 form starts at 100000, not 10000, so 99999 prints whole while 123456 prints as
        // 12.35万; values below that show no decimals.
        if (a >= 100000.0) {
            return fixed(v / 10000.0, Math.min(digits, 2)) + "万";
        }
        return fixed(v, 0);
    }

    /** Volume in lots (volume / volUnit) with 万/亿 for large numbers; "----" for 0 when zeroAsNoData. */
    public static String getStringByVolume(long volume, short market, int volUnit, int digits, boolean zeroAsNoData, boolean withUnit) {
        if (zeroAsNoData && volume == 0) {
            return NO_DATA;
        }
        // e.g. volume 2500000 with volUnit 100 is 25000 lots, printed "25000"; a volUnit of 0 or
        // below counts as 1.
        double v = volume / (double) (volUnit <= 0 ? 1 : volUnit);
        String s = scaled(v, digits);
        return withUnit ? s + "手" : s;
    }

    public static String getStringByAmount(long amount, short market, int unit, int digits, boolean zeroAsNoData, boolean withUnit) {
        return getStringByAmount((double) amount, market, unit, digits, zeroAsNoData, withUnit);
    }

    /** Amount with 万/亿 for large numbers; withUnit appends 元. */
    public static String getStringByAmount(double amount, short market, int unit, int digits, boolean zeroAsNoData, boolean withUnit) {
        if (zeroAsNoData && amount == 0) {
            return NO_DATA;
        }
        // Same scaling as volumes, after dividing by unit (0 or below counts as 1).
        double v = amount / (unit <= 0 ? 1 : unit);
        String s = scaled(v, digits);
        return withUnit ? s + "元" : s;
    }

    /** Turnover rate: volume over tradable shares, "0.52%". */
    public static String getHSL(long volume, double flowCapital, boolean withPercent) {
        if (flowCapital <= 0) {
            return NO_DATA;
        }
        // volume 5200 over flowCapital 1000000 gives 0.52.
        String s = fixed(volume * 100.0 / flowCapital, 2);
        return withPercent ? s + "%" : s;
    }

    /** The price text moved by one step up or down (the over-price, 超一价), with dot decimals. */
    public static String getPriceByStep(String price, float step, boolean up, int dot) {
        double p;
        try {
            // Unparsable text, and a null price (its trim throws inside the try), are returned
            // unchanged.
            p = Double.parseDouble(price.trim());
        } catch (Exception e) {
            return price;
        }
        if (step > 0) {
            // BigDecimals built from decimal strings keep the sum exact, e.g. 2.2 + 0.2 is 2.4
            // rather than a binary approximation; a step of 0 or below only reformats to dot
            // decimals.
            BigDecimal bs = new BigDecimal(String.valueOf(step));
            BigDecimal bp = new BigDecimal(String.valueOf(p));
            p = (up ? bp.add(bs) : bp.subtract(bs)).doubleValue();
        }
        return fixed(p, dot);
    }

    // ---------------------------------------------------------------- colours

    /** Up colour above base, down colour below, plain colour when equal. */
    public static int getColor(int value, int base) {
        return getColor(value - base);
    }

    public static int getColor(int diff) {
        PbThemeManager tm = PbThemeManager.getInstance();
        if (diff > 0) {
            return tm.getUpColor();
        } else if (diff < 0) {
            return tm.getDownColor();
        }
        return tm.getEqualColor();
    }

    public static int getPopColor(int value, int base) {
        // A zero value is missing data and gets the no-data colour rather than the down colour it
        // would get against a positive base.
        if (value == 0) {
            return PbThemeManager.getInstance().getNoDataColor();
        }
        return getColor(value, base);
    }

    // ---------------------------------------------------------------- fields

    /** Text of a quote field of record (ids in the class comment); "----" for missing data. */
    public static String getStringByFieldID(PbStockRecord record, int fieldId) {
        return getStringByFieldID(record, fieldId, null);
    }

    /** As getStringByFieldID; underlying (an option's underlying record) may be null. */
    public static String getStringByFieldID(PbStockRecord record, int fieldId, PbStockRecord underlying) {
        if (record == null) {
            return NO_DATA;
        }
        // Without a quote record, a fresh PbHQRecord is read instead, so the cases below need no
        // null checks.
        PbHQRecord hq = record.HQRecord != null ? record.HQRecord : new PbHQRecord();
        int dec = record.PriceDecimal;
        int rate = record.PriceRate;
        // The previous settlement or the previous close, chosen by market type and shared by the
        // change, change % and amplitude fields.
        int base = PbDataTools.getLastBasePrice(record);
        int last = hq.nLastPrice;
        short m = record.MarketID;
        switch (fieldId) {
            case 1:
                // With a close, flag 1 forces it to show; without one, the previous settlement is
                // shown and also serves as flag, so both zero shows "----".
                return getStringByPrice(hq.nLastClose != 0 ? hq.nLastClose : hq.nLastClear, hq.nLastClose != 0 ? 1 : hq.nLastClear, dec, rate);
            case 2:
                return getStringByPrice(hq.nOpenPrice, hq.nOpenPrice, dec, rate);
            case 3:
                return getStringByPrice(hq.nHighPrice, hq.nHighPrice, dec, rate);
            case 4:
                return getStringByPrice(hq.nLowPrice, hq.nLowPrice, dec, rate);
            case 5:
                return getStringByPrice(last, last, dec, rate);
            case 6:
                return getStringByVolume((long) hq.volume, m, record.VolUnit, 2, true, false);
            case 7:
                return getStringByVolume((long) hq.currentCJ, m, record.VolUnit, 2, true, false);
            case 8:
                return getStringByVolume((long) hq.dOpenInterest, m, 1, 2, true, false);
            case 9:
                // Open interest minus the previous day's, in whole units; no current interest
                // gives "----".
                return hq.dOpenInterest == 0 ? NO_DATA : fixed(hq.dOpenInterest - hq.dLastOpenInterest, 0);
            case 10:
                return record.ContractID == null ? "" : record.ContractID;
            case 11:
                return getStringByPrice(hq.nAveragePrice, hq.nAveragePrice, dec, rate);
            case 12:
                return getStringByPrice(hq.nClearPrice, hq.nClearPrice, dec, rate);
            case 13:
                return getStringByPrice(hq.nLastClear, hq.nLastClear, dec, rate);
            case 14:
                return getStringByAmount(hq.amount, m, 1, 2, true, false);
            case 15:
                // Turnover rate needs base data this method does not receive;
                // getStringByFieldIDAllMarket answers it.
                return NO_DATA;
            case 17:
            case 32:
                if (last == 0 || base == 0) {
                    return NO_DATA;
                }
                // flag 1 keeps an unchanged price shown as zero at dec decimals; a fall carries
                // its own minus.
                return (last > base ? "+" : "") + getStringByPrice(last - base, 1, dec, rate);
            case 22:
                return record.ContractName == null ? "" : record.ContractName;
            case 23:
            case 24:
                if (last == 0) {
                    return NO_DATA;
                }
                // A base of 0 gives "----" inside getZDF.
                return getZDF(last - base, base, 1, true, true);
            case 25:
                if (hq.nHighPrice == 0 || base == 0) {
                    return NO_DATA;
                }
                // Amplitude is high minus low over the base, shown without a sign.
                return getZDF(hq.nHighPrice - hq.nLowPrice, base, 1, true, false);
            case 40: {
                double b = 0;
                double s = 0;
                // Order ratio over five levels: bid total 300 and ask total 100 give (300 - 100) *
                // 100 / 400 = 50.00%.
                for (int i = 0; i < 5; i++) {
                    b += hq.buyVolume[i];
                    s += hq.sellVolume[i];
                }
                if (b + s == 0) {
                    return NO_DATA;
                }
                return fixed((b - s) * 100.0 / (b + s), 2) + "%";
            }
            case 60:
                return getStringByVolume((long) hq.buyVolume[0], m, record.VolUnit, 2, true, false);
            case 61:
                return getStringByVolume((long) hq.sellVolume[0], m, record.VolUnit, 2, true, false);
            case 70:
                return getStringByPrice(hq.nUpperLimit, hq.nUpperLimit, dec, rate);
            case 71:
                return getStringByPrice(hq.nLowerLimit, hq.nLowerLimit, dec, rate);
            case 72:
                return getStringByPrice(hq.buyPrice[0], hq.buyPrice[0], dec, rate);
            case 73:
                return getStringByPrice(hq.sellPrice[0], hq.sellPrice[0], dec, rate);
            case 308:
                if (record.OptionRecord == null || record.OptionRecord.StrikeDate == 0) {
                    return NO_DATA;
                }
                return String.valueOf(record.OptionRecord.StrikeDate);
            default:
                return NO_DATA;
        }
    }

    /** As getStringByFieldID, also for the fields that need the stock's base data (15 turnover rate). */
    public static String getStringByFieldIDAllMarket(PbStockRecord record, int fieldId, PbStockRecord underlying,
                                                     PbStockBaseInfoRecord baseInfo) {
        // Only field 15 with a quote and base data is answered here; every other case, including
        // field 15 without base data, falls to getStringByFieldID.
        if (fieldId == 15 && record != null && record.HQRecord != null && baseInfo != null) {
            return getHSL((long) record.HQRecord.volume, baseInfo.FlowCapital, true);
        }
        return getStringByFieldID(record, fieldId, underlying);
    }

    /** Colour of a quote field: prices and changes against the base price, other fields plain. */
    public static int getColorByFieldID(PbStockRecord record, int fieldId) {
        if (record == null || record.HQRecord == null) {
            return PbThemeManager.getInstance().getNoDataColor();
        }
        PbHQRecord hq = record.HQRecord;
        int base = PbDataTools.getLastBasePrice(record);
        switch (fieldId) {
            case 2:
                return getPopColor(hq.nOpenPrice, base);
            case 3:
                return getPopColor(hq.nHighPrice, base);
            case 4:
                return getPopColor(hq.nLowPrice, base);
            case 5:
            case 17:
            case 23:
            case 24:
            case 32:
                // The change fields take the last price's colour, since change and last price
                // share a sign against the base.
                return getPopColor(hq.nLastPrice, base);
            case 11:
                return getPopColor(hq.nAveragePrice, base);
            case 12:
                return getPopColor(hq.nClearPrice, base);
            case 70:
                return getPopColor(hq.nUpperLimit, base);
            case 71:
                return getPopColor(hq.nLowerLimit, base);
            case 72:
                return getPopColor(hq.buyPrice[0], base);
            case 73:
                return getPopColor(hq.sellPrice[0], base);
            default:
                return PbThemeManager.getInstance().getGeneralTextColor();
        }
    }

    /**
     * The price to show while a contract has no last price: in the call auction (bid and ask
     * matched at one price) that price, else base.
     */
    public static int checkIfJHJJ(PbStockRecord record, int base) {
        if (record != null && record.HQRecord != null) {
            int bid = record.HQRecord.buyPrice[0];
            // A non-zero bid equal to the ask is taken as the auction's matched price.
            if (bid != 0 && bid == record.HQRecord.sellPrice[0]) {
                return bid;
            }
        }
        return base;
    }

    /** Order status name of the trade server's status code (field 156). */
    public static String getWtztName(String status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case "0":
                return "已报";
            case "1":
                return "部分成交";
            case "2":
                return "全部成交";
            case "3":
                return "已撤单";
            case "4":
                return "部成部撤";
            case "5":
                return "废单";
            case "6":
                return "待报";
            default:
                // Unknown codes are shown as the raw code.
                return status;
        }
    }

    /** K-line view types of the detail page (2 is the trend, 20 the five-day trend). */
    public static boolean isKLineViewType(int viewType) {
        // 2 and 20 are the trend views; every other type from 3 up counts as a K-line.
        return viewType >= 3 && viewType != 20;
    }

    /** Whole days from today to the date yyyymmdd (negative when past). */
    public static int getDaysDruationFromToday(int date) {
        Calendar target = Calendar.getInstance();
        target.clear();
        // clear() leaves both ends at midnight, so only whole dates are compared.
        target.set(date / 10000, date / 100 % 100 - 1, date % 100);
        Calendar today = Calendar.getInstance();
        Calendar t0 = Calendar.getInstance();
        t0.clear();
        t0.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Rounding absorbs a day of 23 or 25 hours around a daylight-saving change, so the span
        // still counts in whole days.
        return (int) Math.round((target.getTimeInMillis() - t0.getTimeInMillis()) / 86400000.0);
    }

    // ---------------------------------------------------------------- drawing and sizes

    public static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // An Activity reports its window's display; other contexts copy the resources' metrics
        // with setTo, so the returned object belongs to the caller.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    public static DisplayMetrics getScreenSize(Activity activity) {
        // The cast sends the call to the Context overload; without it this method would call
        // itself.
        return getScreenSize((Context) activity);
    }

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // +0.5 rounds to the nearest value when px is positive: 100 px at density 3 is 33.3,
        // giving 33.
        return (int) (px / scale + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /** Draws text in the box, placed by the paint's alignment and centred vertically; with no bottom (0), its top at top. */
    public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline: with top 0, bottom 40, ascent -30 and descent 8 it is (0 + 40 + 30 - 8) / 2 =
        // 31, centring the glyph box; a bottom at or above top puts the ascent line at top.
        float y = bottom <= top ? top - fm.ascent : (top + bottom - fm.ascent - fm.descent) / 2;
        float x;
        Paint.Align align = paint.getTextAlign();
        // drawText anchors at x according to the paint's alignment, so x is taken from the
        // matching edge or the centre of the box.
        if (align == Paint.Align.CENTER) {
            x = (left + right) / 2f;
        } else if (align == Paint.Align.RIGHT) {
            x = right;
        } else {
            x = left;
        }
        canvas.drawText(text, x, y, paint);
    }

    /** Draws the price text at x with its top at y; colorByBase colours it against base. */
    public static void DrawPrice(Canvas canvas, int x, int y, int price, int flag, int base, int dec, int rate,
                                 Paint paint, boolean colorByBase) {
        if (colorByBase) {
            // flag 0 forces the no-data colour whatever the price and base are.
            paint.setColor(flag == 0 ? PbThemeManager.getInstance().getNoDataColor() : getColor(price, base));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Subtracting the negative ascent moves the baseline down, so y is the top of the text.
        canvas.drawText(getStringByPrice(price, flag, dec, rate), x, y - fm.ascent, paint);
    }

    public static void DrawPrice_ZQ(Canvas canvas, int x, int y, int price, int flag, int base, int dec, int rate,
                                    Paint paint, boolean colorByBase) {
        DrawPrice(canvas, x, y, price, flag, base, dec, rate, paint, colorByBase);
    }

    /** Draws the change percent of diff against base ending at x (the charts' right scale) with its top at y. */
    public static void DrawZDF_ZQ(Canvas canvas, int x, int y, int diff, int flag, int base, boolean withPercent,
                                  boolean withSign, Paint paint, boolean colorBySign) {
        if (colorBySign) {
            paint.setColor(getColor(diff));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        String text = getZDF(diff, base, flag, withPercent, withSign);
        Paint.Align align = paint.getTextAlign();
        // Subtracting the part of the text that lies right of the anchor (none for right, half for
        // centre, all for left) makes the text end at x in every alignment.
        float width = align == Paint.Align.RIGHT ? 0 : align == Paint.Align.CENTER ? paint.measureText(text) / 2 : paint.measureText(text);
        canvas.drawText(text, x - width, y - fm.ascent, paint);
    }
}
