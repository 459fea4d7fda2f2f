/*
 * Keeps the in-memory list of self-selected contracts and forwards add, delete, update, sync and
 * configuration requests to the self-stock service module obtained from the platform controller.
 * Before each call to that service, the method makes sure moduleObject holds a module. If it is
 * still empty, the method queries the controller for it again and gives up when that lookup fails.
 * Requests are encoded as JSON strings of market and code pairs before being handed to the
 * service. Within this class the list is changed only by parseSelfStock, which rebuilds it from a
 * JSON reply and asks the service to delete entries that fail validation.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 自选数据
 */

public class PbSelfStockManager {
    private static final String TAG = "PbSelfStockManager";

    /**
     * Entries accepted by the last parseSelfStock call; it starts empty and is handed out by
     * reference from getSelfStockList.
     */
    private ArrayList<PbCodeInfo> selfStockList;
    /**
     * Holder whose mModuleObj the platform controller fills with the self-stock service; it stays
     * empty until a queryModule lookup succeeds.
     */
    private PbModuleObject moduleObject;
    /**
     * Shared instance created lazily by getInstance; the public constructor can still build
     * separate instances, each with its own list.
     */
    private static PbSelfStockManager instance;

    /**
     * Synchronized on the class, so concurrent first calls still produce a single shared instance.
     */
    public static final synchronized PbSelfStockManager getInstance() {
        if (instance == null) {
            instance = new PbSelfStockManager();
        }
        return instance;
    }

    public PbSelfStockManager() {
        if (selfStockList == null) {
            selfStockList = new ArrayList<PbCodeInfo>();
        }
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            // The module lookup is first tried here; if it fails, each service method retries it
            // before use.
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
    }

    /**
     * 获取自选数据
     *
     * @return
     */
    public synchronized ArrayList<PbCodeInfo> getSelfStockList() {
        // Returns the live list rather than a copy, so a later parseSelfStock call changes what
        // the caller holds.
        return selfStockList;
    }

    /**
     * 获取自选数量
     *
     * @return
     */
    public synchronized int getSelfStockNum() {
        if (selfStockList != null) {
            return selfStockList.size();
        }
        return 0;
    }

    /**
     * 获取自选合约
     *
     * @return
     */
    public synchronized PbCodeInfo getSelfStockByIndex(int index) {
        // Out-of-range indices return null instead of throwing; with three entries, index 3 or -1
        // gives null.
        if (index < 0 || index >= getSelfStockNum()) {
            return null;
        }
        return selfStockList.get(index);
    }


    /**
     * 修改自选的配置
     */
    public synchronized void modifySelfStockParam(boolean localOnly, String token, long userId) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        // Unlike the other service methods, a missing module makes this return silently instead of
        // reporting an error code.
        if (moduleObject.mModuleObj == null) {
            return;
        }
        // A null token is sent as an empty string, so the JSON always carries the token key.
        if (token == null) {
            token = "";
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        jsonObj.put("userid", PbSTD.LongtoString(userId));
        // localonly is sent as the text true or false, not as a JSON boolean.
        if (localOnly) {
            jsonObj.put("localonly", "true");
        } else {
            jsonObj.put("localonly", "false");
        }
        String jsonP = jsonObj.toJSONString();
        ((PbSelfStockService) moduleObject.mModuleObj).modifySelfStockParam(jsonP);
    }

    /**
     * Linear scan that compares the code text exactly and the market ID numerically; it stops at
     * the first match and returns false for an empty list.
     */
    public synchronized boolean isStockExist(String ContractID, int MarketID) {
        boolean bIsExist = false;
        int count = getSelfStockNum();
        for (int i = 0; i < count; i++) {
            if (selfStockList.get(i).ContractID.compareTo(ContractID) == 0
                    && selfStockList.get(i).MarketID == MarketID) {
                bIsExist = true;
                break;
            }
        }
        return bIsExist;
    }

    /**
     * 增加数据
     * @param datasource
     * @param sourceid
     * @param token 同步token
     * @param aryList 自选合约列表
     * @return
     */

    public int addSelfStock(int datasource, int sourceid, String token, ArrayList<PbCodeInfo> aryList) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            // Returns -1 when the service module cannot be obtained even after a fresh lookup.
            return -1;
        }
        // A null or empty list returns -2 without calling the service.
        if (aryList == null||aryList.size()<=0) {
            return -2;
        }
        int selfCount = aryList.size();
        // Builds an array with one object per contract, in list order, each holding a market key
        // (the market ID turned into a string by PbSTD) and a code key.
        JSONArray stockList = new JSONArray();
        for (int itor = 0; itor < selfCount; itor++) {
            PbCodeInfo info = aryList.get(itor);
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("market", PbSTD.IntToString(info.MarketID));
            jsonItem.put("code", info.ContractID);
            stockList.add(jsonItem);
        }
        String stocklist = stockList.toJSONString();
        // Once the request is handed over, the service's own result is returned unchanged.
        return ((PbSelfStockService) moduleObject.mModuleObj).addSelfStock(datasource, sourceid, token, stocklist);
    }


    /**
     * 删除数据
     *
     * @param datasource
     * @param sourceid
     * @param token      同步token
     * @param info
     */
    public int delSelfStock(int datasource, int sourceid, String token, PbCodeInfo info) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        // Uses the same -1 and -2 codes as addSelfStock; here -2 means info was null.
        if(info==null){
            return -2;
        }
        // Sends a single object rather than an array, with the market ID converted to a string.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("market", PbSTD.IntToString(info.MarketID));
        jsonObj.put("code", info.ContractID);
        String jsonP = jsonObj.toJSONString();
        return ((PbSelfStockService) moduleObject.mModuleObj).delSelfStock(datasource, sourceid, token, jsonP);
    }

    /**
     * 删除数据
     *
     * @param datasource
     * @param sourceid
     * @param token      同步token
     * @param market
     * @param code
     */
    public int delSelfStock(int datasource, int sourceid, String token, String market, String code) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        // A missing market or code gives -2; the market string is sent exactly as given, without
        // numeric conversion.
        if(market==null||code==null){
            return -2;
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("market", market);
        jsonObj.put("code", code);
        String jsonP = jsonObj.toJSONString();
        return ((PbSelfStockService) moduleObject.mModuleObj).delSelfStock(datasource, sourceid, token, jsonP);
    }


    /**
     * 修改自选数据
     *
     * @param datasource
     * @param sourceid
     * @param token
     * @param stockArray1  原列表
     * @param stockArray2  新列表
     * @return
     */
    public int updateSelfStock(int datasource, int sourceid, String token, ArrayList<PbNameTableItem> stockArray1, ArrayList<PbNameTableItem> stockArray2) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        // Because of these defaults, a null list is sent as an empty string, while an empty
        // non-null list is sent as an empty JSON array.
        String stickArray1 = "";
        String stickArray2 = "";
        if (stockArray1 != null) {
            int selfCount1 = stockArray1.size();
            JSONArray array1 = new JSONArray();
            for (int itor = 0; itor < selfCount1; itor++) {
                PbNameTableItem info = stockArray1.get(itor);
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("market", PbSTD.IntToString(info.MarketID));
                jsonItem.put("code", info.ContractID);
                array1.add(jsonItem);
            }
            stickArray1 = array1.toJSONString();
        }
        if (stockArray2 != null) {
            int selfCount2 = stockArray2.size();
            JSONArray array2 = new JSONArray();
            for (int itor = 0; itor < selfCount2; itor++) {
                PbNameTableItem info = stockArray2.get(itor);
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("market", PbSTD.IntToString(info.MarketID));
                jsonItem.put("code", info.ContractID);
                array2.add(jsonItem);
            }
            stickArray2 = array2.toJSONString();
        }
        // Both lists reach the service in the same market-and-code form that addSelfStock uses,
        // the original list first and the new one second.
        return ((PbSelfStockService) moduleObject.mModuleObj).updateSelfStock(datasource, sourceid, token, stickArray1, stickArray2);

    }


    /**
     * 更新本地自选到云端
     * @param datasource
     * @param sourceid
     * @param token
     * @return
     */
    public int updateLocaltoCloud(int datasource, int sourceid, String token) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        // Pass-through: returns -1 if the module is missing, otherwise the service's result.
        return ((PbSelfStockService) moduleObject.mModuleObj).updateLocaltoCloud(datasource, sourceid, token);
    }

    /**
     * 同步自选股到本地
     */
    public int sycSelfStock(int datasource, int sourceid) {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        // Pass-through like updateLocaltoCloud: returns -1 without a module, otherwise the
        // service's result.
        return ((PbSelfStockService) moduleObject.mModuleObj).sycSelfStock(datasource, sourceid);
    }

    /**
     * 解析自选股
     * @param jsonObject
     * @return
     */
    public synchronized boolean parseSelfStock(JSONObject jsonObject) {
        // Null input returns false. Every other input returns true, including a reply with no data
        // array, in which case the current list is left untouched.
        if (jsonObject == null) {
            return false;
        }
        int nCount = 0;
        jsonObject.getAsString("plateid");
        // The reply is expected to hold a data array of objects with market and code strings; a
        // data value of any other type fails this cast.
        JSONArray array = (JSONArray) jsonObject.get("data");
        if (array != null) {
            int count = array.size();
            // The list is cleared only once a data array is present, so contracts missing from the
            // reply drop out of the list.
            selfStockList.clear();
            for (int j = 0; j < count; j++) {
                JSONObject jsonItem = (JSONObject) array.get(j);
                if (jsonItem != null) {
                    PbCodeInfo info = new PbCodeInfo();
                    String market = jsonItem.getAsString("market");
                    String code = jsonItem.getAsString("code");
                    // The market number is narrowed to short before the check below; for example,
                    // 40000 wraps to -25536 and falls into the delete branch.
                    info.MarketID = (short) PbSTD.StringToInt(market);
                    info.ContractID = code;
                    if(info.MarketID<=0){
                        //*清除自选中market小于等于0的自选
                        delSelfStock(-1,-1,"3",market,code);
                    }else{
                        //*判断自选是否存在 不存在去掉自选
                        PbNameTable nameTab = null;
                        PbNameTableItem item = null;
                        boolean bCheckRet = false;
                        // Validation looks the code up in the quote name table of the entry's own
                        // market, and the group flag is copied from that lookup.
                        nameTab = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                        if (nameTab != null) {
                            item = new PbNameTableItem();
                            bCheckRet = nameTab.getItemData(item, info.MarketID, info.ContractID);
                        }
                        // An entry is kept only if the quote name table for its market knows the
                        // code. If the name table for that market is not loaded yet, the entry is
                        // kept without its group flag and is not deleted.
                        if (bCheckRet) {
                            info.GroupFlag = item.GroupFlag;
                            selfStockList.add(info);
                        } else if (nameTab == null) {
                            selfStockList.add(info);
                        }else{
                            //删除自选
                            delSelfStock(-1,-1,"3",info);
                        }
                    }
                }
            }
        }
        PbLog.e(TAG, "End parseOptionInfoData,nRecordCount=" + nCount);


        return true;
    }
}
