/*
 * Keeps one shared manager that feeds the option position page from the current trading account's
 * holdings. requestMoneyAndStock queues the funds and holdings queries on a background thread.
 * Once holdings have arrived, refreshPositionData annotates each holding with quote data and
 * display fields, and calFloatingGain sums the floating gain that refreshPositionData wrote into
 * field "141". requestPositionHQPushData subscribes to quote pushes for the distinct held
 * contracts. Every request uses the owner and receiver ids, so setOwnerAndReceiver must be called
 * on the instance before any request.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDataManager {
    private ExecutorService executor;
    /**
     * volatile makes sure that another thread can't see the reference before the constructor has
     * finished, which double-checked locking in getInstance needs.
     */
    private volatile static OptionDataManager instance;
    private final PbHQService hqService;
    /**
     * Hold the values returned by the two request calls. They are written on the executor thread
     * and stay 0 until that task has run.
     */
    public int requestMoney;
    public int requestPosition;
    private Handler handler;


    /**
     * Passed to every funds, holdings and subscription request. They stay 0 until
     * setOwnerAndReceiver is called.
     */
    private int owner;
    private int receiver;


    private OptionDataManager(){
        // A single-thread executor runs the queued requests one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor();
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    /**
     * Returns this, so it can be chained with setHandler on getInstance().
     */
    public OptionDataManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public OptionDataManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * get instance of {@link OptionDataManager}
     */
    public static OptionDataManager getInstance(){
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (OptionDataManager.class) {
                if (instance == null) {
                    instance = new OptionDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * request yue chi
     */
    @WorkerThread
    public void requestMoneyAndStock(){
        // Only queues the work and returns at once. Both calls run in one task, so the funds
        // request is always sent before the holdings request.
        executor.execute(() -> {
            requestMoney = PbJYDataManager.getInstance().Request_Money(-1, owner, receiver);
            requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, owner, receiver,"","");
        });
    }

    /**
     * Synchronized on the instance, like refreshPositionData, so the sum never interleaves with a
     * refresh that is rewriting field "141". Returns "----" for empty data.
     */
    public synchronized String calFloatingGain(JSONArray data){
        OptionStockUtils.checkIfMainThread("calFloatingGain invoked in main thread");
        if (OptionStockUtils.isEmpty(data)) {
            return "----";
        }
        BigDecimal bigDecimal = BigDecimal.ZERO;
        BigDecimal temp;
        for (Object object : data) {
            JSONObject item = (JSONObject) object;
            // BigDecimal adds the decimal strings exactly, with no float rounding. For example,
            // "1.5" and "-0.25" give "1.25". A null or non-numeric value makes the constructor
            // throw.
            temp = new BigDecimal(item.getAsString("141"));
            bigDecimal = bigDecimal.add(temp);
        }
        return bigDecimal.toPlainString();
    }

    @WorkerThread
    public synchronized JSONArray refreshPositionData(){
        OptionStockUtils.checkIfMainThread("refreshPositionData invoked in main thread");
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject tempData = tradeData.GetHoldStock();
        if (tempData == null) {
            return null;
        }
        JSONArray holdList = (JSONArray) tempData.get("data");
        for (int i = 0,size = holdList.size(); i < size; i++) {
            JSONObject hold = (JSONObject) holdList.get(i);
            //bdbz
            float bdbz = PbSTD.StringToValue(hold.getAsString("125"));
            // A value of exactly 1 in field "125" selects the "bei" icon. Any other value selects
            // the "bao" icon.
            boolean isBei = bdbz == 1;
            int bdbzResId = isBei ? PbContractDetailUtil.getBeiIconResId() : PbContractDetailUtil.getBaoIconResId();
            hold.put("bdbz", bdbzResId);
            //mmbz
            String bdbmm = hold.getAsString("112");
            boolean isQuanli = PbSTD.StringToValue(bdbmm) == 0;//0: quan li
            // The covered case wins over the rights/obligation split: a covered holding always
            // gets the beidui icon, whatever its field "112" says.
            int mmbz = isBei?R.drawable.pb_position_beidui:isQuanli?R.drawable.pb_position_quanli:R.drawable.pb_position_yiwu;
            hold.put("mmbz", mmbz);
            //chi yue
            String cyString = hold.getAsString("135");
            // Casting to int drops any fraction, so "10.5" is shown as "10".
            int cy = (int) PbSTD.StringToValue(cyString);
            hold.put("currentNum", PbSTD.IntToString(cy));
            //set stock data
            PbStockRecord stockRecord = new PbStockRecord();
            //对应行情市场代码和证券代码
            String market = hold.getAsString("54");
            String marketCode = hold.getAsString("63");
            StringBuffer hqMarketCode = new StringBuffer();
            StringBuffer hqContractCode = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, marketCode, hqMarketCode,hqContractCode);
            String hqMarketStr = hqMarketCode.toString();
            String hqCodeStr = hqContractCode.toString();
            // Falls back to field "64" and then to field "63" when the conversion yields no code.
            // The trimmed result is written back to "64".
            if (TextUtils.isEmpty(hqCodeStr)) {
                hqCodeStr = hold.getAsString("64");
            }
            if (TextUtils.isEmpty(hqCodeStr)) {
                hqCodeStr = hold.getAsString("63");
            }
            hqCodeStr = hqCodeStr.trim();
            hold.put("64",hqCodeStr);
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) hqMarket, hqMarketStr,false);
            hold.put("reservedDecimal",stockRecord.PriceDecimal);
            //最新价
            String zxj = PbViewTools.getStringByFieldID(stockRecord, 5);
            // When quote field 5 is not numeric, the last base price is formatted with the
            // record's decimals and rate and used instead.
            if(!PbTradeDetailUtils.isNumeric(zxj)){
                int showPrice = PbDataTools.getLastBasePrice(stockRecord);
                zxj = PbViewTools.getStringByPrice(showPrice, showPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            }
            hold.put("138",zxj);
            //浮动盈亏
            String fdykStr = "0";
            // Without option details on the quote, the gain stays "0", because the strike unit
            // needed for the calculation comes from OptionRecord.
            if(stockRecord.OptionRecord!=null){
                fdykStr = PbTradeDetailUtils.calFloatingGain(isQuanli,zxj,hold.getAsString("136"),stockRecord.OptionRecord.StrikeUnit,cyString);
            }
            hold.put("141",fdykStr);
            //盈亏百分比
            String syflStr = "-";
            if(stockRecord.OptionRecord!=null && isQuanli) {
                String cbjStr = hold.getAsString("136");
                // The percentage is only computed for rights-side option holdings with a non-zero
                // cost price in field "136". Every other holding shows "-".
                if (PbSTD.StringToValue(cbjStr) != 0){
                    syflStr = PbTradeDetailUtils.calFloatingGainPercent(isQuanli,zxj, cbjStr);
                }
            }
            hold.put("1010", syflStr);
            //一系列期权的描述信息
            int optionType = PbContractDetailUtil.getQiIconResId();
            hold.put("optionType",optionType);
            String dueDate = "";
            if(stockRecord.OptionRecord!=null){
                dueDate = PbViewTools.getStringByFieldID(stockRecord,308);
            }
            hold.put("dueDate",dueDate);
            //可平
            String kyStr = hold.getAsString("137");
            // This sentinel value means the closable quantity must be derived: held minus frozen,
            // floored at 0. For example, held 10 and frozen 3 gives 7, while frozen 12 gives 0.
            if (kyStr.equalsIgnoreCase("-99999999")) {
                int frozenAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(marketCode, market, isQuanli, Integer.valueOf(hold.getAsString("125")));
                int ky = (int) PbSTD.StringToValue(hold.getAsString("135"))- frozenAmount;
                if (ky <0)
                    ky = 0;
                kyStr = PbSTD.IntToString(ky);
            }
            hold.put("137",kyStr);

            String bhkqStr = hold.getAsString("152");
            int daysLeft = 0;
            if (stockRecord.OptionRecord !=null) {
                // Stays 0 when there is no option record, which then leads to the 0-day branch
                // below.
                daysLeft = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
            }
            hold.put("daysLeft",daysLeft);
            String daysExpression;
            // A positive count reads "剩余N天". At 0, the rights side still reads "剩余0天" and the
            // obligation side reads as waiting for exercise. A negative count gives an empty
            // string.
            if (daysLeft > 0) {
                daysExpression = String.format("剩余%d天", daysLeft);
                hold.put("daysExpression",daysExpression);
            } else if (daysLeft ==0 ) {
                daysExpression = isQuanli?"剩余0天":"等待权利方行权";
                hold.put("daysExpression",daysExpression);
            }else {
                daysExpression = "";
                hold.put("daysExpression",daysExpression);
            }
            //手数描述信息
            bhkqStr = isBei?"":bhkqStr;
            hold.put("152",bhkqStr);


        }
        return holdList;
    }

    private void sendMessage(int what,Object obj){
        // Without a handler the message is dropped silently.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    @WorkerThread
    public int requestPositionHQPushData(){
        OptionStockUtils.checkIfMainThread("requestPositionHQPushData can not be called from main thread");
        if (hqService == null) {
            return -9;
        }
        ArrayList<PbCodeInfo> productCodeList = new ArrayList<>();
        //post request
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject jsonObject = tradeData.GetHoldStock();
        if (jsonObject != null) {
          JSONArray dataList = (JSONArray) jsonObject.get("data");
          if (dataList != null) {
              for (int i = 0, size = dataList.size(); i < size; i++) {
                  JSONObject object = (JSONObject) dataList.get(i);
                  String market = object.getAsString("54");
                  String contractCode = object.getAsString("63");
                  StringBuffer stringBuffer = new StringBuffer();
                  int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market,contractCode,stringBuffer,null);
                  boolean isContained = false;
                 // A linear scan drops duplicates, matching the market id exactly and the code
                 // case-insensitively. Two holdings of the same contract produce one subscription
                 // entry.
                 for (int j = 0; j < productCodeList.size(); j++) {
                      PbCodeInfo temp = productCodeList.get(j);
                     if (hqMarket == temp.MarketID && stringBuffer.toString().equalsIgnoreCase(temp.ContractID)) {
                         isContained = true;
                         break;
                     }
                 }
                  if (!isContained) {
                      productCodeList.add(new PbCodeInfo((short) hqMarket, stringBuffer.toString()));
                  }
              }
          }
        }
        // Builds a list of {"2": market id, "3": contract code} entries and nests it under key "1"
        // of the subscription parameters.
        PbJSONArray subJsonArray = new PbJSONArray();
        for (int i = 0; i < productCodeList.size(); i++) {
            PbCodeInfo temp = productCodeList.get(i);
            PbJSONObject jo = new PbJSONObject();
            jo.put("2", PbSTD.IntToString(temp.MarketID), false);
            jo.put("3", temp.ContractID, false);
            subJsonArray.add(jo.getString());
        }

        PbJSONObject subJsonObj = new PbJSONObject();
        subJsonObj.put("1", subJsonArray.getString(),true);

        String subParamsStr = subJsonObj.toJSONString();
        return hqService.HQSubscribe(owner,receiver,0,subParamsStr);
    }

}
