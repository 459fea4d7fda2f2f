/*
 * Shows two lists on a settings page: the server IPs reported by the HQ module and the
 * trade-server addresses read through the TradeSpeed module, each with the entry in use marked.
 * onPreCreated binds the views and applies theme colours. initAllData then loads each list and
 * only afterwards builds its adapter, because the adapters are built from the list and index
 * fields that the loaders fill. Both modules hand back JSON in a byte buffer that is sized by a
 * first call, filled by a second, and trimmed of trailing zero bytes before parsing. The current
 * trade entry is found by matching the logged-in user's "IP:Port" against the built address
 * strings.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;
import com.galrero.pbmobile.settings.adapter.PbSystemHQAddressListViewAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener {
    private static final String TAG2 = "PbSystemAddressActivity";

    private View headView;
    private TextView titleText;
    private ImageView backButton;
    private TextView hqAddressText;
    private TextView jyAddressText;
    private ListView hqListView;
    private ListView jyListView;
    private View rootLayout;

    private PbSystemHQAddressListViewAdapter hqAdapter;
    private PbSystemAddressListViewAdapter jyAdapter;

    private ArrayList<String> hqAddressList;
    private ArrayList<String> jyNameList;
    private ArrayList<String> jyAddressList;

    /**
     * Set by loadTradeServers before it calls readServerFile, which takes the TradeSpeed service
     * object from this field.
     */
    private PbModuleObject tradeSpeedModule;
    private String serverJson;

    /**
     * Whole parsed trade-server document; parseLoginTypes reads both the LoginType list and every
     * LoginType_<type> section from it.
     */
    private JSONObject jsonServer;
    private JSONArray loginTypeArray;

    private ArrayList<String> hqAddressTemp;

    /**
     * Stays 0 when no HQ group with servers supplies a Connected value; otherwise holds the value
     * from the last such group.
     */
    private int hqConnectedIndex=0;
    /**
     * Set to -1 by setupJyAdapter when the user's trade address matches no entry; when no user is
     * logged in it is never passed to the adapter.
     */
    private int jyCurrentIndex=0;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 805008;
        // messageHandler is an instance field, so it already exists when this runs and can be
        // handed to the base class here.
        mBaseHandler = messageHandler;

        setContentView(R.layout.pb_my_system_address_activity);
        updatePageName();
        applyThemeColors();
        initAllData();
    }

    private void updatePageName() {
        rootLayout= (View) findViewById(R.id.llayout_sys_addr);
        headView = (View) findViewById(R.id.ind_my_system_address_head);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_XiTongDiZhi);
        titleText.setVisibility(View.VISIBLE);
        hqAddressText = (TextView) findViewById(R.id.tv_sys_addr_hqdz);
        jyAddressText = (TextView) findViewById(R.id.tv_sys_addr_jydz);
        hqListView = (ListView) findViewById(R.id.lv_system_hq_address);
        jyListView = (ListView) findViewById(R.id.lv_system_jy_address);
    }

    private void applyThemeColors() {
        PbThemeManager mPbThemeManager = PbThemeManager.getInstance();
        mPbThemeManager.setBackgroundColor(rootLayout,"c_4_1");
        mPbThemeManager.setBackgroundColor(headView, "c_2_1");
        mPbThemeManager.setTextColor(titleText, "c_1_4");
        mPbThemeManager.setTextColor(hqAddressText, "c_1_6");
        mPbThemeManager.setTextColor(jyAddressText, "c_1_6");
    }

    private void initAllData() {
        // Each loader must run before its adapter: the adapters take the list fields, and
        // setupJyAdapter iterates jyAddressList, which is null until loadTradeServers creates it.
        loadHqServers();
        setupHqAdapter();
        loadTradeServers();
        setupJyAdapter();
    }

    private void setupHqAdapter() {
        hqAdapter = new PbSystemHQAddressListViewAdapter(this,hqAddressList);
        hqAdapter.setCurrentIndex(hqConnectedIndex);
        hqListView.setAdapter(hqAdapter);
    }
    private void setupJyAdapter() {
        jyAdapter= new PbSystemAddressListViewAdapter(this,jyNameList,jyAddressList);

        // With no current user, the adapter is attached without a current index being set.
        PbUser user= PbJYDataManager.getInstance().getCurrentUser();
        if(user!=null)
        {
            //获取交易当前信息
            String loginList = PbJYDataManager.getInstance().getLoginList();
            // The login list is expected to hold a Count number and an Accinfo array of accounts,
            // each with CID, ServiceIP and Port.
            if (!loginList.isEmpty()) {
                try {
                    JSONObject jsonAcount = (JSONObject) JSONValue.parse(loginList);
                    if (jsonAcount != null) {
                        int iCount = jsonAcount.getAsNumber("Count").intValue();
                        JSONArray jsonAcountArr = (JSONArray) jsonAcount.get("Accinfo");
                        if (iCount > 0 && jsonAcountArr != null && !jsonAcountArr.isEmpty()) {
                            for (int ai = 0; ai < jsonAcountArr.size(); ai++) {
                                JSONObject jsonLogin = (JSONObject) jsonAcountArr.get(ai);
                                int ai_cid = jsonLogin.getAsNumber("CID").intValue();
                                if (ai_cid == user.getCid()) {
                                    //获取当前IP:Port
                                    String strIP = jsonLogin.getAsString("ServiceIP");
                                    String strPort = jsonLogin.getAsString("Port");
                                    // strIP is a String, so the char ':' is joined as text rather
                                    // than added as a number.
                                    String strAddress=strIP+':'+strPort;
                                    user.setTradeServerIP(strAddress);
                                    break;
                                }
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // A parse or cast failure leaves the user's earlier trade server value in
                    // place; the match below still runs with it.
                    e.printStackTrace();
                }
            }

            String strCurrAddr=user.getTradeServerIP();
            // Reset to -1 so that an address missing from the list marks no row.
            jyCurrentIndex=-1;
            for(int ai = 0; ai < jyAddressList.size(); ai++)
            {
                String strAddress= jyAddressList.get(ai);
                // The comparison ignores case, so host names that differ only in letter case still
                // match.
                if (strCurrAddr.equalsIgnoreCase(strAddress)) {
                    jyCurrentIndex = ai;
                    break;
                }
            }
            jyAdapter.setCurrentIndex(jyCurrentIndex);
        }
        jyListView.setAdapter(jyAdapter);
    }

    /**
     * 从行情模块获取服务器地址列表
     */
    private void loadHqServers() {
        // The list is created once and never cleared, so a repeated call appends new entries after
        // the existing ones.
        if (hqAddressList == null) {
            hqAddressList = new ArrayList<>();
        }
        /*
         * "List": 组数据数组，每组包含:
         *   "Connected": 当前连接的服务器序号
         *   "Servers": 服务器数组，每项包含 "IP"、"Port*"、"PushPort*"
         */
        PbModuleObject module = new PbModuleObject();
        // queryModule fills module.mModuleObj, which is then used as the HQ service.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        PbHQService hqService = (PbHQService) module.mModuleObj;

        // The first call, with no buffer, only reports the byte length of the connection-info
        // JSON. A negative result skips loading, which leaves the list empty and hqConnectedIndex
        // at 0.
        int needLength = hqService.HQGetConnectionInfo(null, 1024);
        if (needLength >= 0) {
            // One byte beyond the reported length; the trim loop below drops it when it is zero.
            byte[] valueBuffer = new byte[needLength + 1];
            hqService.HQGetConnectionInfo(valueBuffer, needLength + 1);

            // Scans back from the end to the last non-zero byte. For a 6-byte buffer holding 5
            // text bytes and one zero, realLength becomes 5. If every byte is zero it stays 1, so
            // a single zero character is decoded.
            int realLength = 1;
            //实际长度，需要去除数量后尾部字符串'/0'的长度
            for (int valueIndex = valueBuffer.length - 1; valueIndex >= 0; valueIndex--) {
                if (valueBuffer[valueIndex] != 0) {
                    realLength = valueIndex + 1;
                    break;
                }
            }
            String listString = new String(valueBuffer, 0, realLength);

            PbLog.i(TAG2,listString);

            JSONObject mapList = (JSONObject) JSONValue.parse(listString);

            JSONArray groupArray = (JSONArray) mapList.get("List");
            // With no groups the method returns early, and the list is left with whatever it
            // already held.
            if (groupArray == null || groupArray.size() == 0) {
                return;
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int groupIndex = 0; groupIndex < groupArray.size(); groupIndex++) {
                JSONObject groupInfo = (JSONObject) groupArray.get(groupIndex);
                JSONArray serviceArray = (JSONArray) groupInfo.get("Servers");
                // Groups without servers are skipped entirely, so their Connected value is not
                // read either.
                if (serviceArray == null || serviceArray.size() == 0) {
                    continue;
                }
                for (int serviceIndex = 0; serviceIndex < serviceArray.size(); serviceIndex++) {
                    JSONObject serviceInfo = (JSONObject) serviceArray.get(serviceIndex);

                    //获取需要的数据
                    String ip = serviceInfo.getAsString("IP");
                    Set set=serviceInfo.keySet();
                    for(Iterator it=set.iterator();it.hasNext();)
                    {
                        String xx=(String)it.next();
                        if(xx.startsWith("Port"))
                        {
                            String yy=serviceInfo.getAsString(xx);
                        }
                        else if(xx.startsWith("PushPort"))
                        {
                            String yy=serviceInfo.getAsString(xx);
                        }
                    }
                    // The builder is reset for each server and only the IP is appended, so HQ
                    // entries carry no port, unlike the "address:port" trade entries.
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(ip);
                    hqAddressList.add(stringBuilder.toString());
                }
                // This is overwritten for every group that has servers. With several groups, the
                // adapter gets the last group's Connected value, while the list holds the servers
                // of all groups in order.
                hqConnectedIndex = PbSTD.StringToInt(groupInfo.getAsString("Connected"));
            }
        }
    }

    /**
     * 从TradeSpeed模块获取交易服务器地址
     */
    private void loadTradeServers() {
        // Fresh lists on every call, so trade entries never accumulate across calls.
        jyNameList = new ArrayList<>();
        jyAddressList = new ArrayList<>();
        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        serverJson = readServerFile();

        if (serverJson != null) {
            parseLoginTypes(serverJson);
        }
    }

    private String readServerFile() {
        byte[] valueBuffer = new byte[1024];
        // The first call, with a 1024-byte buffer, returns the size the data needs. When that is
        // positive, the buffer is reallocated one byte larger and filled again; a result of 0 or
        // less keeps the 1024-byte buffer from the first call.
        int needLength = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(1024, valueBuffer);
        if (needLength > 0) {
            valueBuffer = new byte[needLength + 1];
            ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(needLength + 1, valueBuffer);
        }
        if (valueBuffer == null || valueBuffer.length == 0) {
            return null;
        }

        // Same trailing-zero trim as in loadHqServers; with an all-zero buffer the result is one
        // zero character.
        int realLength = 1;
        //实际长度，需要去除数量后尾部字符串'/0'的长度
        for (int valueIndex = valueBuffer.length - 1; valueIndex >= 0; valueIndex--) {
            if (valueBuffer[valueIndex] != 0) {
                realLength = valueIndex + 1;
                break;
            }
        }
        return new String(valueBuffer, 0, realLength);
    }

    private void parseLoginTypes(String json) {
        // If parsing yields no object, loginTypeArray keeps its earlier value, which is null on
        // the first call, and the method returns below.
        jsonServer =(JSONObject) JSONValue.parse(json);
        if(jsonServer!=null)
        {
            JSONArray jsonType=(JSONArray)jsonServer.get("LoginType");
            ArrayList<Integer> indexList=new ArrayList<>();
            // Each LoginType element is cast to String; the positions of types that PbGlobalData
            // reports as unsupported are collected.
            for(int li=0;li<jsonType.size();li++)
            {
                String strType=(String)jsonType.get(li);
                // 根据配置决定是否显示此模块
                if(PbGlobalData.getInstance().isTradeSupport(strType)!=true)
                {
                    indexList.add(li);
                }
            }
            for(int li=0;li<indexList.size();li++)
            {
                jsonType.remove(indexList.get(li));
            }

            loginTypeArray=jsonType;

        }

        if (loginTypeArray == null) {
            return;
        }
        int typeCount = loginTypeArray.size();
        if (typeCount <= 0) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each type is checked with isTradeSupport again here, so only supported types add
        // entries, whatever the pass above left in the array.
        for (int typeIndex = 0; typeIndex < typeCount; typeIndex++) {
            String strType = (String)loginTypeArray.get(typeIndex);
            // 根据配置决定是否显示此模块
            if(PbGlobalData.getInstance().isTradeSupport(strType)!=true)
            {
                continue;
            }

            // Each type's settings sit under the key "LoginType_" plus the type string; a type
            // without that section adds nothing.
            JSONObject jsonTypeInfo=(JSONObject)jsonServer.get("LoginType_"+strType);
            if(jsonTypeInfo==null)
            {
                continue;
            }
            // Nodes are keyed from 1, "Node1" up to "Node<NodeCount>", and a missing node key is
            // skipped.
            int nodeCount = (Integer)jsonTypeInfo.get("NodeCount");
            for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {

                JSONObject jsonNode=(JSONObject)jsonTypeInfo.get("Node"+(nodeIndex + 1));
                if(jsonNode==null)
                {
                    continue;
                }
                String nodeName = jsonNode.getAsString("NodeName");
                int addressCount = jsonNode.getAsNumber("AddressCount").intValue();
                // Both lists grow together, so jyNameList and jyAddressList stay index-aligned. A
                // node named N with AddressCount 2 adds N twice, paired with the Address1:Port1
                // and Address2:Port2 values.
                for (int addressIndex = 0; addressIndex < addressCount; addressIndex++) {
                    String address = jsonNode.getAsString(String.format("Address%d", addressIndex + 1));
                    int port = jsonNode.getAsNumber(String.format("Port%d", addressIndex + 1)).intValue();
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(address);
                    stringBuilder.append(":");
                    stringBuilder.append(port);
                    jyNameList.add(nodeName);
                    jyAddressList.add(stringBuilder.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener, and it closes the page.
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
    /**
     * Registered with the base class in onPreCreated. A message is dropped when it has no Bundle
     * or when preHandleMessage returns false.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int iReservedId = bundle.getInt("reservId");
            int iFuncId = bundle.getInt("functionNO");
            //返回json格式的数据
            JSONObject jData = null;
            // jData stays null when the message carries no serializable jData entry; it is passed
            // on as null in that case.
            Object object = bundle.getSerializable("jData");
            if (object != null) {
                jData = (JSONObject) object;
            }
            switch (msg.what) {
                case 5000:
                    break;
                case 1002:
                    // Under message type 1002, only function number 56005 is acted on; it passes
                    // the data and reserved id to processPopWindow.
                    if (iFuncId == 56005) {
                        processPopWindow(jData, iReservedId);
                    }
                    break;


                default:
                    break;
            }

        }
    };
}
