/*
 * Maps clock times onto a contract's trading sessions and groups bar dates for K-line aggregation.
 * IsInTradeTime tests one time against the sessions. TimeToPoint and PointToTime convert between a
 * time and a running count of trading minutes over the sessions in order. TimeToPoint checks each
 * session alone through the one-session copies that singleSession builds. tradeDay, same_week and
 * same_month decide whether two bars share a day, week or month, using the date-only Calendars
 * from toCalendar.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;
import java.util.Date;

/**
 * Trade-time and date arithmetic over a contract's sessions (Start[i]..End[i] as hhmm, a session
 * may run past midnight). Dates are yyyymmdd.
 */
public class PbKDateTools {

    private static int toMinutes(int hhmm) {
        // e.g. 2130 becomes 21 * 60 + 30 = 1290, so times compare as minutes of the day.
        return (hhmm / 100) * 60 + hhmm % 100;
    }

    /** Whether hhmm lies in one of the record's sessions (ends included). */
    public static boolean IsInTradeTime(int hhmm, PbStockRecord record) {
        if (record == null) {
            return false;
        }
        int t = toMinutes(hhmm);
        // Bounded by both the session count and the array length, so a TradeFields larger than the
        // array does not index past it.
        for (int i = 0; i < record.TradeFields && i < record.Start.length; i++) {
            int s = toMinutes(record.Start[i]);
            int e = toMinutes(record.End[i]);
            if (s <= e) {
                if (t >= s && t <= e) {
                    return true;
                }
            } else if (t >= s || t <= e) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1-based minute index of the trading day for the time hhmmss: a tick in the first minute of the
     * first session is point 1. A time between sessions counts as the end of the earlier one;
     * 0 when before the first session.
     */
    public static int TimeToPoint(int hhmmss, PbStockRecord record) {
        if (record == null) {
            return 0;
        }
        // Seconds are dropped; only the minute places the point.
        int hhmm = hhmmss / 100;
        int point = 0;
        for (int i = 0; i < record.TradeFields && i < record.Start.length; i++) {
            int len = PbSTD.getMinutes(record.Start[i], record.End[i]);
            int into = PbSTD.getMinutes(record.Start[i], hhmm);
            if (IsInTradeTime(hhmm, singleSession(record, i))) {
                // +1 makes the first minute point 1; the min keeps the session's end minute, which
                // IsInTradeTime also accepts, from going one past the session's length.
                return point + Math.min(into + 1, len);
            }
            // Leaving session i, its full length is added so the next session counts on from where
            // this one ended.
            point += len;
            // A time in the break after session i (not inside the next session, and sooner after
            // this end than the next start) maps to the last point of session i.
            if (i + 1 < record.TradeFields && !IsInTradeTime(hhmm, singleSession(record, i + 1))
                    && PbSTD.getMinutes(record.End[i], hhmm) < PbSTD.getMinutes(record.End[i], record.Start[i + 1])) {
                return point;
            }
        }
        int last = Math.min(record.TradeFields, record.Start.length) - 1;
        // Past every session: a time nearer the first start than the last end counts as before the
        // open and gives 0; otherwise it gets the full day's count.
        if (last >= 0 && PbSTD.getMinutes(hhmm, record.Start[0]) < PbSTD.getMinutes(record.End[last], hhmm)) {
            return 0;
        }
        return point;
    }

    private static PbStockRecord singleSession(PbStockRecord record, int i) {
        // A throwaway record holding session i in slot 0 with TradeFields 1, so IsInTradeTime
        // tests that one session alone.
        PbStockRecord r = new PbStockRecord();
        r.TradeFields = 1;
        r.Start[0] = record.Start[i];
        r.End[0] = record.End[i];
        return r;
    }

    /** hhmm reached after point trading minutes from the first session's start (sessions joined). */
    public static int PointToTime(int point, PbStockRecord record) {
        if (record == null || record.TradeFields <= 0) {
            return 0;
        }
        int left = point;
        for (int i = 0; i < record.TradeFields && i < record.Start.length; i++) {
            int len = PbSTD.getMinutes(record.Start[i], record.End[i]);
            // <= makes a point equal to the session length map to its end time, matching
            // TimeToPoint's cap; point 0 gives the first start.
            if (left <= len) {
                return PbSTD.getTimeWithAdd(record.Start[i], left);
            }
            left -= len;
        }
        int last = Math.min(record.TradeFields, record.End.length) - 1;
        // Points beyond the day's total clamp to the last session's end.
        return record.End[last];
    }

    /** The trade day a bar belongs to: night-session bars (from 18:00, or early morning on a Saturday) count to the next weekday. */
    private static int tradeDay(int date, int hhmm) {
        Calendar c = toCalendar(date);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Friday 2100 and Saturday 0100 both move on to Monday; a weekday daytime bar stays on its
        // own date.
        if (hhmm >= 1800 || dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
            do {
                c.add(Calendar.DAY_OF_MONTH, 1);
                dow = c.get(Calendar.DAY_OF_WEEK);
            } while (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
        }
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether two bars (time hhmmss) belong to the same trade day. */
    public static boolean same_trade_day(PbKLineRecord a, PbKLineRecord b, PbStockRecord record) {
        if (a == null || b == null) {
            return false;
        }
        // Bar times are hhmmss, so /100 gives the hhmm that tradeDay compares against 1800.
        return tradeDay(a.date, a.time / 100) == tradeDay(b.date, b.time / 100);
    }

    public static boolean same_week(int date1, int date2) {
        Calendar a = toCalendar(date1);
        Calendar b = toCalendar(date2);
        // Monday of each date's week
        a.add(Calendar.DAY_OF_MONTH, -((a.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (dow + 5) % 7 is 0 for Monday and 6 for
        // Sunday, the days to step back.
        b.add(Calendar.DAY_OF_MONTH, -((b.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // Comparing year and day of year of the two Mondays also holds for a week that straddles a
        // year end.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean same_month(int date1, int date2) {
        // Dropping the two day digits leaves yyyymm, so year and month must both match.
        return date1 / 100 == date2 / 100;
    }

    public static int getHour(Date date) {
        // Read in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MINUTE);
    }

    private static Calendar toCalendar(int date) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields so the Calendar is midnight of that date and comparisons
        // are by date only; months are 0-based, hence the -1.
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return c;
    }
}
