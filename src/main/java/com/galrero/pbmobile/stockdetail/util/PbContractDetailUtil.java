/*
 * Merges runs of consecutive minute K-line records into wider bars, and returns drawable resource
 * ids that switch between a black-theme variant and a default one. The minute-data type code sets
 * the most input records one output bar may hold. PbKDateTools.same_trade_day keeps a bar from
 * spanning two trade days for the given stock. The theme getters read PbThemeManager on each call,
 * so they follow theme changes without keeping any state here.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbKDateTools;

import java.util.ArrayList;

public class PbContractDetailUtil {

    /**
     * Returns null when the list is null or empty or the stock is null; otherwise returns a new
     * list of merged bars in input order. Each bar keeps the open and the other copied fields of
     * its first record. It takes date, time, close, clearPrice, ccl, raiseNum and fallNum from its
     * last record, keeps the max high and the min low, and sums volume, volSell and amount.
     */
    public static ArrayList<PbKLineRecord> processHistoryMinutesKLine(ArrayList<PbKLineRecord> list, int entry_minute_data_type, PbStockRecord stock) {
        ArrayList<PbKLineRecord> array;
        PbKLineRecord next_kline;
        PbKLineRecord cur_kline;
        // Records per output bar. Any type code not tested below keeps 1, so each record becomes
        // its own bar.
        int max_num_day = 1;
        if (list != null && list.size() > 0 && stock != null) {
            //缺省为日交易分钟K线一天最多 1*(1分钟)*240=240
            //不做改变（缺省处理）
            //1、	日交易分钟K线一天最多 1*(1分钟)*240=240  （缺省处理）

            //如果是日交易分钟K线，则按照合约的交易时段进行K线打包
            //2、	当5分钟有一个时间段离散的时候，日交易分钟K线一天最多 3*(5分钟)*80=240
            if (entry_minute_data_type == 7 || entry_minute_data_type == 9) {
                max_num_day = 3;
            }
            //3、	当5分钟有两个时间段离散的时候，日交易分钟K线一天最多 6*(5分钟)*40=240
            else if (entry_minute_data_type == 10) {
                max_num_day = 6;
            }
            //4、	当15分钟有一个时间段离散的时候，日交易分钟K线一天最多 2*(15分钟)*80=240
            else if (entry_minute_data_type == 12) {
                max_num_day = 2;
            }
            //5、	当15分钟有两个时间段离散的时候，日交易分钟K线一天最多 4*(15分钟)*40=240
            else if (entry_minute_data_type == 13) {
                max_num_day = 4;
            }


            //数据重新打包
            array = new ArrayList<PbKLineRecord>();
            // The running bar starts as a copy of the first record with its totals zeroed. The
            // loop starts at index 0 and merges that same record in again, so zeroing keeps its
            // volume and amount from being counted twice.
            cur_kline = new PbKLineRecord();
            cur_kline.Copy(list.get(0));
            cur_kline.volume = 0;
            cur_kline.amount = 0;
            cur_kline.volSell = 0;
            int count = list.size();
            // Number of input records already merged into cur_kline.
            int num_day = 0;
            // Example with type 7 (three per bar) and five same-day records r0..r4: r0–r2 fill one
            // bar, r3 hits the limit and starts a second bar, r4 joins it, and the last-index
            // check emits it, giving two bars.
            for (int i = 0; i < count; i++) {
                next_kline = list.get(i);
                // 是否为同一天 && 是否匹配记录数
                if (PbKDateTools.same_trade_day(cur_kline, next_kline, stock) && num_day < max_num_day) {
                    num_day++;
                    cur_kline.date = next_kline.date;
                    cur_kline.time = next_kline.time;
                    cur_kline.close = next_kline.close;
                    cur_kline.clearPrice = next_kline.clearPrice;
                    cur_kline.ccl = next_kline.ccl;

                    cur_kline.high = Math.max(cur_kline.high, next_kline.high);
                    cur_kline.low = Math.min(cur_kline.low, next_kline.low);
                    cur_kline.volume += next_kline.volume;
                    cur_kline.volSell += next_kline.volSell;
                    cur_kline.amount += next_kline.amount;
                    cur_kline.raiseNum = next_kline.raiseNum;
                    cur_kline.fallNum = next_kline.fallNum;
                } else {
                    array.add(cur_kline);
                    // The new running bar is a copy of the input record, so later merges leave the
                    // caller's list element untouched; its volume and amount are kept rather
                    // than zeroed.
                    cur_kline = new PbKLineRecord();
                    cur_kline.Copy(next_kline);
                    num_day = 1;
                }
                // After the last record, the open bar has not yet been emitted by the else branch,
                // so it is added here whether that record was merged or started a new bar.
                if (i >= count - 1) {
                    array.add(cur_kline);
                }
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * Each getter below returns the _black drawable when the black theme is active and the plain
     * one otherwise, choosing at call time.
     */
    public static int getAddSelfBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_add_self_black : R.drawable.pb_detail_add_self;
    }

    public static int getMoreBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_bottom_more_black : R.drawable.pb_detail_bottom_more;
    }

    public static int getDeleteSelfBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_button_delete_btn_black : R.drawable.pb_detail_button_delete_btn;
    }

    public static int getTradeBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_jy_icon_black : R.drawable.pb_detail_jy_icon;
    }

    public static int getShareBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_share_button_black : R.drawable.pb_hq_detail_share_button;
    }

    public static int getMoreAddSelfBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_bottom_pop_delete_self_black : R.drawable.pb_detail_bottom_pop_delete_self;
    }

    public static int getMoreTJDBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_tiaojiandan_selector_black : R.drawable.pb_hq_detail_tiaojiandan_selector;
    }

    public static int getMoreAlertBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_yujing_selector_black : R.drawable.pb_hq_detail_yujing_selector;
    }

    public static int getMoreBackgroundResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_bottom_menu_bg_black : R.drawable.pb_bottom_menu_bg;
    }

    public static int getLandscapeAddSelfBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_landscape_add_self_black : R.drawable.pb_hq_detail_landscape_add_self;
    }

    public static int getLandscapeDeleteSelfBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_landscape_delete_self_black : R.drawable.pb_hq_detail_landscape_delete_self;
    }

    public static int getLandscapeTradeBtnResId() {
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_hq_detail_landscape_trade_black : R.drawable.pb_hq_detail_landscape_trade ;
    }

    public static int getKMKMPopItemResId(){
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_quick_trade_btn_selector_black : R.drawable.pb_quick_trade_btn_selector;
    }

    public static int getQiIconResId(){
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_position_qi_black : R.drawable.pb_position_qi;
    }

    public static int getBaoIconResId(){
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_position_bao_black : R.drawable.pb_position_bao;
    }

    public static int getBeiIconResId(){
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_position_bei_black : R.drawable.pb_position_bei;
    }

}
