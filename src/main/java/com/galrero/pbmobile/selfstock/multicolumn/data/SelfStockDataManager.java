/*
 * Builds the watchlist rows for the multi-column screen and drives their market data. getSelfStock
 * must run first: it reads the saved watchlist, looks up each code's name-table entry and quote
 * records, fills selfList with display beans, and fills selfStockNametTable with the entries
 * passing the type filter. requestHQPush subscribes to live quotes from that name table,
 * requestTrendLine sends one trend query per selfList row, and onTrendDataReturn routes each reply
 * back to its row by request id. refreshHQ reloads every existing row's quote record in place.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.selfstock.multicolumn.Utils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class SelfStockDataManager {
    //当前列表类型
    private int selfStockType = 100;
    /**
     * Entries that pass the selfStockType filter in getSelfStock; requestHQPush builds its
     * subscription from this list, so it has nothing to send before getSelfStock runs.
     */
    public List<PbNameTableItem> selfStockNametTable; //自选股列表
    private List<PbCodeInfo> codeInfoList;
    private List<PbCodeInfo> pendingCodeInfoList;
    private PbHQService hqService;
    /**
     * Trend request ids in the order they were sent; an id's position here is the index used into
     * trendDataList and selfList by onTrendDataReturn.
     */
    private List<Integer> trendRequestIds;
    private List<TrendDataBean> trendDataList;
    /**
     * Display rows rebuilt by getSelfStock; requestTrendLine, onTrendDataReturn and refreshHQ do
     * nothing or return null while it is null or empty.
     */
    public List<BasicInfoBean> selfList;


    public SelfStockDataManager() {
        // The quote service is looked up once by module name, and every subscription and trend
        // query goes through it.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }


    public synchronized List<BasicInfoBean> getSelfStock() {
        List<PbCodeInfo> pbCodeInfoList = PbSelfStockManager.getInstance().getSelfStockList();
        // When the watchlist is empty, null is returned before selfList and selfStockNametTable
        // are touched, so they keep the previous call's contents.
        if (Utils.isEmpty(pbCodeInfoList)) {
            return null;
        }
        // The loop runs over a copy, so changes to the manager's list during this pass do not
        // affect it.
        List<PbCodeInfo> pendingStock = new ArrayList<>(pbCodeInfoList.size());
        pendingStock.addAll(pbCodeInfoList);
        // Both lists are replaced on each non-empty call; callers still holding the old lists keep
        // the old rows.
        selfStockNametTable = new ArrayList<>(pbCodeInfoList.size());
        selfList = new ArrayList<>(pbCodeInfoList.size());
        for (PbCodeInfo pbCodeInfo : pendingStock) {
            if (pbCodeInfo == null) {
                continue;
            }
            PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable(pbCodeInfo.MarketID);
            // A code whose market has no name table gets neither a name-table entry nor a row.
            if (pbNameTable == null) {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            pbNameTable.getItemData(item, pbCodeInfo.MarketID, pbCodeInfo.ContractID);
            boolean appendToList = false;
            // Type 100 and any unknown value keep every entry; 101 to 106 keep only the codes that
            // pass the matching PbDataTools market-kind check.
            switch (selfStockType) {
                case 100:
                    appendToList = true;
                    break;
                case 101:
                    //股票
                    appendToList = PbDataTools.isStockZQ(item.MarketID, item.GroupFlag);
                    break;
                case 102:
                    //期货
                    appendToList = PbDataTools.isStockQH(item.MarketID, item.GroupFlag)
                            || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
                    break;
                case 103:
                    appendToList = PbDataTools.isStockQiQuan(item.MarketID);
                    break;
                case 104:
                    //现货
                    appendToList = PbDataTools.isStockXH(item.MarketID, item.GroupFlag);
                    break;
                case 105:
                    //贵金属
                    appendToList = PbDataTools.isStockGJSXH(item.MarketID, item.GroupFlag);
                    break;
                case 106:
                    //外汇
                    appendToList = PbDataTools.isStockWH(item.MarketID, item.GroupFlag);
                    break;
                default:
                    appendToList = true;
                    break;
            }
            // The filter only decides membership in selfStockNametTable; a row is built below for
            // every entry either way.
            if (appendToList) {
                selfStockNametTable.add(item);
            }
            BasicInfoBean selfStockBasicInfo = new BasicInfoBean();
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord objectRecord = new PbStockRecord();
            PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
            //基本信息对象赋值
            if (PbDataTools.isStockQiQuan(item.MarketID))//期权
            {
                // Option quotes come from the option store, and the underlying is looked up into
                // objectRecord; without an OptionRecord it stays a blank record here.
                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);

                // 标的
                if (stockRecord.OptionRecord != null) {
                    PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(objectRecord, stockRecord.OptionRecord.StockMarket,
                            stockRecord.OptionRecord.StockCode);
                }

            } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);

                // 标的
                if (stockRecord.OptionRecord != null) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(objectRecord, stockRecord.OptionRecord.StockMarket,
                            stockRecord.OptionRecord.StockCode);
                } else {
                    // In this branch a futures option without an OptionRecord passes a null
                    // underlying to the field formatters below.
                    objectRecord = null;
                }
            } else {
                // Only this branch fills stockBaseInfo; for both option kinds it stays a blank
                // record.
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
                //获取基本信息
                PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfo, item.MarketID, item.ContractID);
            }

            selfStockBasicInfo.contractInfo = stockRecord;
            selfStockBasicInfo.objectInfo = objectRecord;
            String contractName;
            String contractId;
            //期权 需要拆分成多条
            if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
                    || PbDataTools.isStockQiQuan(item.MarketID)) {
                contractName = item.ContractName;
                contractId = PbViewTools.getStringByFieldID(stockRecord, 10);
                ArrayList<String> cLists = new ArrayList<>();
                // When the name splits, its first part becomes line one and its second part
                // replaces the field-10 string as line two.
                if (PbDataTools.separateStringByGouGuorCP(contractName, cLists)) {
                    contractName = cLists.get(0);
                    contractId = cLists.get(1);
                }
            } else {
                contractName = item.ContractName;
                contractId = PbViewTools.getStringByFieldID(stockRecord, 10);
            }
            //期权跟其他名称code格式不一样
            selfStockBasicInfo.contractId = contractId;
            selfStockBasicInfo.contractName = contractName;
            selfStockBasicInfo.GroupFlag = item.GroupFlag;
            // A hyphen moves the name's tail, hyphen included, to line two: "ABC-123" gives line
            // one "ABC" and line two "-123".
            if (!TextUtils.isEmpty(contractName)&&contractName.contains("-")) {
                int endIndex = contractName.indexOf("-");
                int strLen = contractName.length();
                String contractNameLine1 =contractName.substring(0,endIndex);
                String contractNameLine2 = contractName.substring(endIndex,strLen);
                contractName = contractNameLine1;
                contractId = contractNameLine2;
            }
            selfStockBasicInfo.marketId = item.MarketID;
            // contractId ends up as the raw item.ContractID; the derived code shows only as
            // contractNameLine02, and marketId with contractId are what refreshHQ reloads by.
            selfStockBasicInfo.contractId = item.ContractID;
            //多条合约名称
            selfStockBasicInfo.contractNameLine01 = contractName;
            selfStockBasicInfo.contractNameLine02 = contractId;
            //涨跌
            selfStockBasicInfo.incrementNum = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 17, objectRecord, stockBaseInfo);
            //涨跌幅
            selfStockBasicInfo.incrementPercentage = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 23, objectRecord, stockBaseInfo);
            //当前价格
            selfStockBasicInfo.currentPrice = PbViewTools.getStringByFieldIDAllMarket(stockRecord, 5, objectRecord, stockBaseInfo);
            int cPrice = 0;
            if (stockRecord.HQRecord != null) {
                cPrice = stockRecord.HQRecord.nLastPrice;
            }
            int refer = cPrice - PbDataTools.getLastBasePrice(stockRecord);
            // The colour follows last price minus base price; with no HQRecord the last price
            // counts as 0, so a base of 1000 gives refer -1000.
            selfStockBasicInfo.currentPriceColor = PbViewTools.getColor(refer);
            selfList.add(selfStockBasicInfo);
        }
        return selfList;
    }

    /**
     * 请求行情推送
     */
    public int requestHQPush() {
        // Returns -1 without sending anything when getSelfStock has not filled
        // selfStockNametTable.
        if (selfStockNametTable == null || selfStockNametTable.size() < 1) {
            return -1;
        }
        PbJSONArray ja = new PbJSONArray();
        int size = selfStockNametTable.size();
        for (int i = 0; i < size; i++) {
            PbNameTableItem item = selfStockNametTable.get(i);
            if (item == null) {
                continue;
            }
            PbStockRecord stockRecord1 = new PbStockRecord();
            //自选股里如果有期权 标的也需要注册行情
            boolean b = false;
            if (PbDataTools.isStockQiQuan(item.MarketID)) {
                boolean bOK = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord1, item.MarketID, item.ContractID, false);
                //期权 标的也需要注册行情
                if (bOK && stockRecord1.OptionRecord != null) {
                    PbStockRecord objectRecord = new PbStockRecord();
                    b = PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(objectRecord, stockRecord1.OptionRecord.StockMarket,
                            stockRecord1.OptionRecord.StockCode);
                    if (b) {
                        PbJSONObject jo = new PbJSONObject();
                        // Each code is a JSON string with key 2 holding the market id and key 3
                        // holding the contract code.
                        jo.put("2", PbSTD.IntToString(objectRecord.MarketID), false);
                        jo.put("3", objectRecord.ContractID, false);
                        ja.add(jo.getString());
                    }
                }

            } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                boolean bOK = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord1, item.MarketID, item.ContractID, false);
                //期权 标的也需要注册行情
                if (bOK && stockRecord1.OptionRecord != null) {
                    PbStockRecord objectRecord = new PbStockRecord();
                    b = PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(objectRecord, stockRecord1.OptionRecord.StockMarket,
                            stockRecord1.OptionRecord.StockCode);
                    if (b) {
                        PbJSONObject jo = new PbJSONObject();
                        jo.put("2", PbSTD.IntToString(objectRecord.MarketID), false);
                        jo.put("3", objectRecord.ContractID, false);
                        ja.add(jo.getString());
                    }
                }
            }

            //自选股列表代码
            PbJSONObject jo = new PbJSONObject();
            jo.put("2", PbSTD.IntToString(item.MarketID), false);
            jo.put("3", item.ContractID, false);
            ja.add(jo.getString());

        }
        PbJSONObject jo = new PbJSONObject();
        jo.put("1", ja.getString(), true);
        String jsonStr = jo.toJSONString();
        // The code strings sit under key 1; the id from HQSubscribe is returned to the caller.
        int requestId = hqService.HQSubscribe(803002, 803002,
                0, jsonStr);
        return requestId;
    }

    /**
     * 请求分时图
     */
    @WorkerThread
    public void requestTrendLine() {
        if (selfList == null || selfList.size() < 1) {
            return;
        }
        // Both lists are replaced here, so replies whose ids exist only in an earlier list are
        // ignored by onTrendDataReturn.
        trendRequestIds = new ArrayList<>(selfList.size());
        trendDataList = new ArrayList<>(selfList.size());
        for (BasicInfoBean b : selfList) {
            if (b == null) {
                continue;
            }
            //请求分时
            PbJSONObject jo = new PbJSONObject();
            jo.put("4", "0", false);
            jo.put("5", "0", false);
            // Each row queries its own contract's trend; the returned id is stored, and an empty
            // TrendDataBean holds the row's slot until the reply arrives.
            int trendRequestId = hqService.HQQueryTrend(803002, 803002,
                    b.contractInfo.MarketID, b.contractInfo.ContractID, jo.toJSONString());
            trendRequestIds.add(trendRequestId);
            TrendDataBean trendDataBean = new TrendDataBean();
            trendDataList.add(trendDataBean);
        }

    }

    /**
     * 分时数据返回
     */
    @WorkerThread
    public synchronized TrendRequestReturn onTrendDataReturn(JSONObject jo, int requestId) {
        if (trendRequestIds == null || trendRequestIds.size() < 1) {
            return null;
        }
        // The id's position picks both the TrendDataBean and the selfList row; an unknown id
        // returns null.
        Integer requestIndex = trendRequestIds.indexOf(requestId);
        if (requestIndex == -1) {
            return null;
        }
        TrendRequestReturn trr = new TrendRequestReturn();
        TrendDataBean tdb = trendDataList.get(requestIndex);
        PbStockRecord stockRecord = selfList.get(requestIndex).contractInfo;
        // A row without a contract record parses its trend against the underlying's record.
        if (stockRecord == null) {
            stockRecord = selfList.get(requestIndex).objectInfo;
        }

        tdb.trend = PbHQDataManager.getInstance().parseHQTrendData(jo, stockRecord);
        // The whole trend list is returned along with the index that just changed, so the caller
        // can redraw that one item.
        trr.trend = trendDataList;
        trr.index = requestIndex;
        return trr;
    }

    @WorkerThread
    public List<BasicInfoBean> refreshHQ() {
        if (selfList == null || selfList.size() < 1) {
            return null;
        }
        for (BasicInfoBean bean : selfList) {
            PbStockRecord stockRecord = new PbStockRecord();
            // Each row is reloaded by marketId and contractId, and on failure it keeps its
            // previous record; the texts and colour set by getSelfStock are not recomputed.
            boolean b = PbHQDataManager.getInstance().getHQData(stockRecord, bean.marketId, bean.contractId, false);
            if (b) {
                bean.contractInfo = stockRecord;
            }
        }
        return selfList;
    }


}
