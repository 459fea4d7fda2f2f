/*
 * Runs a trading screen in which the order area and every bottom tab listen on one
 * TradeDetailHandler. Module replies arrive through onDataAllReturn and onDataPush, are routed to
 * quote refresh, funds, positions or order results, and update TradeOrderManager and the view
 * holder. Choosing a contract, whether typed, picked from suggestions or taken from a position
 * row, loads its quote into orderManager.mOptionData, recomputes openable lots and subscribes to
 * quote pushes. Order buttons work out direction and offset from the key mode and the selected
 * position, optionally ask for confirmation, and record the request number. Bottom tabs either
 * host a fragment that shares the handler or show a view inside the activity.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易页：上半部是下单区（合约、行情、价格和数量、买卖/平仓按钮、可开可平数量、资金栏，侧滑抽屉菜单），
 * 下半部按登录类型放持仓、可撤、委托、成交（期权用期权的持仓/委托/成交页，股票用股票当日委托页），
 * 以及自选、明细、走势。页面号来自启动它的 "pageId"。
 */
public class PbTradeDetailActivity extends PbBaseActivity implements OnHandlerMsgListener, OnBottomViewChangedListener,
        View.OnClickListener, PbOnThemeChangedListener {

    /**
     * Function number sent by sendOrder. A reply with this number is handled only if its request
     * number is still in orderRequests.
     */
    private static final int FUNC_ORDER = 6021;

    private TradeDetailHandler mTradeHandler;
    private TradeOrderManager orderManager;
    private PbTradeOrderViewHolder viewHolder;
    private PbNewQHStockZMKeyBoard codeKeyboard;
    private PbTradeOrderCodePriceKeyBoard priceKeyboard;
    private PbQhCCView ccView;
    private PbQhMxView mxView;
    private PbQhSelfView selfView;
    private PbTrendLineView trendView;
    private Fragment currentFragment;
    /**
     * -1 until a tab is chosen. Indices 0-3 are positions, cancellable, orders and deals; 4-6 are
     * the self view, tick detail and trend (see onRadioChecked).
     */
    private int currentBottomIndex = -1;
    /**
     * Stays "8" when there is no user or the user has no login type. "0" and "5" count as stock
     * logins and "6" as option logins.
     */
    private String loginType = "8";
    /**
     * Request numbers of orders sent from this screen. Each number is removed when its reply or
     * its timeout arrives, so each order is handled once and order replies from other pages are
     * ignored.
     */
    private final HashSet<Integer> orderRequests = new HashSet<Integer>();
    /**
     * Raised while the view holder rewrites the contract field itself, so the text watcher does
     * not treat that write as typing and start a new search.
     */
    private boolean settingContractName = false;
    private ArrayAdapter<String> contractAdapter;
    private PbThemeChangeReceiver themeReceiver;

    public TradeDetailHandler getTradeHandler() {
        return mTradeHandler;
    }

    public TradeOrderManager getOrderManager() {
        return orderManager;
    }

    public PbTradeOrderViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is created and set as mBaseHandler before super.onCreate. Everything created
        // afterwards, including fragments that fetch it through getTradeHandler, therefore shares
        // this one handler.
        mTradeHandler = new TradeDetailHandler();
        mTradeHandler.addOnMsgListeners(this);
        mBaseHandler = mTradeHandler;
        super.onCreate(savedInstanceState);

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null && user.getLoginType() != null) {
            loginType = user.getLoginType();
        }
        // Without a "pageId" extra the page id follows the login type: "6" gives 802201, "0" or
        // "5" give 802101, and anything else gives 802301. Owner and receiver reuse the same
        // number.
        mPagerId = getIntent().getIntExtra("pageId", defaultPageId(loginType));
        mOwner = mPagerId;
        mReceiver = mPagerId;

        orderManager = new TradeOrderManager();
        // Stock logins use automatic open/close, which means no sell-open (see updateKMSL and
        // onOrderButton), and the "_ZQ" settings suffix. All other logins use "_QH".
        orderManager.mbTradeModeAuto = isStockLoginType();
        orderManager.mSettingSuffix = isStockLoginType() ? "_ZQ" : "_QH";
        viewHolder = new PbTradeOrderViewHolder(this, orderManager);
        setContentView(viewHolder.rootView);
        viewHolder.getContractName();
        viewHolder.delayedInit();
        viewHolder.setOnBottomViewChangedListener(this);
        viewHolder.setCurrentUser(user == null ? "" : user.getAccount());

        // Both keyboards wrap the contract and price fields, so they are built after the view
        // holder exists. initContractInput and initPriceAndQuantityInput rely on them already
        // being built.
        codeKeyboard = new PbNewQHStockZMKeyBoard(this, viewHolder.getContractName());
        priceKeyboard = new PbTradeOrderCodePriceKeyBoard(this, this, viewHolder.getTradePrice());
        initContractInput();
        initPriceAndQuantityInput();

        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);
        viewHolder.getAddPriceBtn().setOnClickListener(this);
        viewHolder.getReducePriceBtn().setOnClickListener(this);
        viewHolder.getAddAmountBtn().setOnClickListener(this);
        viewHolder.getReduceAmountBtn().setOnClickListener(this);
        viewHolder.getIvBack().setOnClickListener(this);
        viewHolder.getIvMenu().setOnClickListener(this);
        viewHolder.getIvRefresh().setOnClickListener(this);

        viewHolder.initZJConfigData();
        // The key mode comes from the saved order-UI style and is 0 if that style was never set.
        viewHolder.setTradeKeysMode(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0));
        viewHolder.clearOptionViews(null, priceKeyboard, null, null);
        viewHolder.updateZJView();

        themeReceiver = new PbThemeChangeReceiver(this);
        // Registered on the application context, and onDestroy unregisters it on that same
        // context.
        getApplicationContext().registerReceiver(themeReceiver, new IntentFilter(PbThemeManager.ACTION_CHANGE_THEME));

        // A preselected contract is used only while a trade session exists. The "buy" extra, true
        // by default, sets the direction before the contract is loaded.
        PbCodeInfo option = PbJYDataManager.getInstance().getCurrentTradeData() == null ? null
                : PbGlobalData.getInstance().getCurrentOption();
        if (option != null && option.ContractID != null && !option.ContractID.isEmpty()) {
            orderManager.mMMLB = getIntent().getBooleanExtra("buy", true) ? '0' : '1';
            selectContract(option.MarketID, option.ContractID);
        }
        ((RadioButton) findViewById(R.id.rb_newtrade_position)).setChecked(true);
    }

    private static int defaultPageId(String loginType) {
        if ("6".equals(loginType)) {
            return 802201;
        } else if ("0".equals(loginType) || "5".equals(loginType)) {
            return 802101;
        }
        return 802301;
    }

    private boolean isOptionLoginType() {
        return "6".equals(loginType);
    }

    private boolean isStockLoginType() {
        return "0".equals(loginType) || "5".equals(loginType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            // 明细页在 onResume 里再登记为顶层页面；它和下单区共用这个 handler。
            return;
        }
        // Trade data is re-requested on resume only while an in-activity view is showing.
        requestTradeData();
    }

    @Override
    protected void onDestroy() {
        if (themeReceiver != null) {
            getApplicationContext().unregisterReceiver(themeReceiver);
            themeReceiver = null;
        }
        // The keyboards are popups. They are dismissed here so they do not outlive the activity
        // window.
        if (codeKeyboard != null) {
            codeKeyboard.dismiss();
        }
        if (priceKeyboard != null) {
            priceKeyboard.dismiss();
        }
        // Unregistered before super.onDestroy, so no module message reaches the activity while it
        // is being torn down.
        mTradeHandler.removeMsgListeners(this);
        super.onDestroy();
    }

    /**
     * 持仓列表点了一行（或期权持仓页点了一行）后回到下单区：选中 PbGlobalData 的当前合约，底部切到 index 那一栏。
     */
    public void setOrderPageChecked(int index) {
        PbCodeInfo option = PbGlobalData.getInstance().getCurrentOption();
        if (option != null && option.ContractID != null && !option.ContractID.isEmpty()) {
            selectContract(option.MarketID, option.ContractID);
        }
        int[] radios = {R.id.rb_newtrade_position, R.id.rb_newtrade_cancellable, R.id.rb_newtrade_entrust, R.id.rb_newtrade_deal};
        // Indices outside 0-3, or the tab already showing, leave the bottom area as it is. For
        // example, index 2 checks the orders radio only when another tab is current.
        if (index >= 0 && index < radios.length && index != currentBottomIndex) {
            viewHolder.setBottomViewChecked(radios[index]);
        }
    }

    // ------------------------------------------------------------------ 合约输入

    private void initContractInput() {
        viewHolder.setupContractNameHeight();
        contractAdapter = new ArrayAdapter<String>(this, R.layout.pb_trade_contract_search_item, new ArrayList<String>());
        viewHolder.getContractName().setAdapter(contractAdapter);
        viewHolder.setContractNameOnTouchListener(codeKeyboard, this);
        viewHolder.addOnOptionChooseTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingContractName) {
                    return;
                }
                onContractTyped(s.toString().trim());
            }
        });
        viewHolder.getContractName().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Suggestion rows read "code name", so the text before the first space is the
                // code. A row whose code no longer matches exactly is ignored.
                PbNameTableItem found = findContract(item.split(" ")[0]);
                if (found != null) {
                    codeKeyboard.dismiss();
                    selectContract(found.MarketID, found.ContractID);
                }
            }
        });
    }

    /**
     * 输入的代码正好是一个合约时直接选中；否则按前缀列出候选合约。
     */
    private void onContractTyped(String text) {
        // Empty text returns early, so clearing the field leaves the old suggestions in the list.
        if (text.isEmpty()) {
            return;
        }
        // An exact code match is selected at once, even when longer codes share the same prefix.
        PbNameTableItem exact = findContract(text);
        if (exact != null) {
            codeKeyboard.dismiss();
            selectContract(exact.MarketID, exact.ContractID);
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (PbNameTableItem item : searchContracts(text)) {
            names.add(item.ContractID + " " + item.ContractName);
        }
        contractAdapter.clear();
        contractAdapter.addAll(names);
        contractAdapter.notifyDataSetChanged();
    }

    private PbNameTableItem findContract(String code) {
        for (PbNameTableItem item : searchContracts(code)) {
            // The prefix search runs first, then the first case-insensitive exact match in market
            // order is taken. If the same code exists in two markets, the earlier market's item
            // wins.
            if (item.ContractID.equalsIgnoreCase(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 本登录类型能交易的各市场码表里，代码以 prefix 开头（不分大小写）的合约。
     */
    private ArrayList<PbNameTableItem> searchContracts(String prefix) {
        ArrayList<PbNameTableItem> result = new ArrayList<PbNameTableItem>();
        // Both sides are lower-cased with Locale.US, so the match does not depend on the device
        // language.
        String lower = prefix.toLowerCase(Locale.US);
        for (PbMarketBasicInfo info : PbHQDataManager.getInstance().getMarketInfo().getItems()) {
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            if (table == null) {
                continue;
            }
            // Each market's name table is read by index up to its getNum count. Null items, and
            // items this login type does not trade, are skipped.
            int count = (int) table.getNum(info.MarketID);
            for (int i = 0; i < count; i++) {
                PbNameTableItem item = table.getItemData(i);
                if (item == null || !loginTypeServes(item)) {
                    continue;
                }
                if (item.ContractID.toLowerCase(Locale.US).startsWith(lower)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private boolean loginTypeServes(PbNameTableItem item) {
        // Stock logins accept only items whose trade login type is "0", so "0" and "5" logins see
        // the same contracts. Other logins need the item's type to equal loginType.
        String type = PbDataTools.getTradeLoginType(item.MarketID, item.GroupFlag);
        if (isStockLoginType()) {
            return "0".equals(type);
        }
        return loginType.equals(type) || ("8".equals(loginType) && "8".equals(type));
    }

    /**
     * 选定合约：取它的行情，价格精度和最小变动价位随合约，按设置填默认价格方式和数量，订阅行情推送。
     */
    private void selectContract(short market, String code) {
        PbStockRecord record = new PbStockRecord();
        // The record is filled from quote data. Name, group flag, decimals and multiplier are
        // patched from the name table only when the quote carries no contract name.
        PbHQDataManager.getInstance().getHQData(record, market, code, true);
        record.MarketID = market;
        record.ContractID = code;
        if (record.ContractName == null || record.ContractName.isEmpty()) {
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(market, code);
            if (item != null) {
                record.ContractName = item.ContractName;
                record.GroupFlag = item.GroupFlag;
                record.PriceDecimal = item.PriceDecimal;
                record.Multiplier = item.Multiplier;
            }
        }
        orderManager.mOptionData = record;
        // A contract chosen by code is not tied to a held position. onPositionSelected sets the
        // index again after this call.
        orderManager.mCCSelectedIndex = -1;
        if (ccView != null) {
            ccView.resetCurrentIndex();
        }
        // The tick is 10 to the power -PriceDecimal: 2 decimals give 0.01 and 0 decimals give 1.
        orderManager.mMinPriceStep = (float) Math.pow(10, -record.PriceDecimal);
        orderManager.mPriceDotLen = record.PriceDecimal;
        // updateHQView rewrites the contract field, and the flag keeps that write from running
        // onContractTyped.
        settingContractName = true;
        viewHolder.updateHQView(true, "", false, priceKeyboard);
        settingContractName = false;
        updateKMSL();
        subscribeQuote(record);
        // Tabs 4 and above show contract-specific data, so the current one is reopened to load
        // data for the new contract.
        if (currentBottomIndex >= 4) {
            onRadioChecked(currentBottomIndex);
        }
    }

    private PbHQService getHQService() {
        PbModuleObject obj = new PbModuleObject();
        // The quote module is looked up on every call. Callers check the result for null and skip
        // their request when it is missing.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, obj);
        return (PbHQService) obj.mModuleObj;
    }

    private void subscribeQuote(PbStockRecord record) {
        PbHQService service = getHQService();
        if (service == null) {
            return;
        }
        // The request body holds one code object (market as a string under "2", code under "3")
        // inside an array under "1".
        JSONObject code = new JSONObject();
        code.put("2", PbSTD.IntToString(record.MarketID));
        code.put("3", record.ContractID);
        JSONArray codes = new JSONArray();
        codes.add(code);
        JSONObject json = new JSONObject();
        json.put("1", codes);
        service.HQSubscribe(mOwner, mReceiver, 0, json.toJSONString());
    }

    private void refreshQuote() {
        PbStockRecord record = orderManager.mOptionData;
        if (record == null) {
            return;
        }
        // Quote data is re-read into the existing record, without the flag that selectContract
        // passes. The view and openable lots are then refreshed, with no new subscription.
        PbHQDataManager.getInstance().getHQData(record, record.MarketID, record.ContractID, false);
        viewHolder.updateHQView(true, "", true, priceKeyboard);
        updateKMSL();
    }

    // ------------------------------------------------------------------ 价格和数量

    private void initPriceAndQuantityInput() {
        // The amount field uses the same custom keyboard as the price field.
        attachPriceKeyboard(viewHolder.getTradePrice());
        attachPriceKeyboard(viewHolder.getTradeAmount());
        viewHolder.getTradePrice().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 键盘输入的数字就是手输价格。
                if (PbTradeDetailUtils.isNumeric(s.toString()) && orderManager.mSellWTPriceMode != -1) {
                    // -1 marks a typed price. Switching to it also turns off over-price, which
                    // only applies in preset price modes 0-2 (see btn_kb_cyj).
                    orderManager.mSellWTPriceMode = -1;
                    orderManager.mbIsChaoYiUse = false;
                    viewHolder.updateOrderPriceBtn(true);
                }
            }
        });
    }

    private void attachPriceKeyboard(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener acts on ACTION_UP and returns false, so the EditText still handles
                // the touch for focus and cursor. Meanwhile the system keyboard is hidden and the
                // custom one is shown.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PbTradeDetailUtils.hideSoftInputMethod(editText, PbTradeDetailActivity.this);
                    codeKeyboard.dismiss();
                    // ResetKeyboard points the popup at the touched field, so one keyboard edits
                    // both price and amount.
                    priceKeyboard.ResetKeyboard(editText);
                    priceKeyboard.showAtLocation((View) findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    private void stepPrice(boolean up) {
        PbStockRecord record = orderManager.mOptionData;
        if (record == null) {
            return;
        }
        // In a preset price mode the step starts from the price the view holder shows for the
        // current direction. If that text is not numeric, quote field 5 is used; if that is not
        // numeric either, nothing changes.
        String current = orderManager.mSellWTPriceMode == -1 ? viewHolder.getTradePrice().getText().toString()
                : viewHolder.getPriceEditContent(orderManager.mMMLB);
        if (!PbTradeDetailUtils.isNumeric(current)) {
            current = PbViewTools.getStringByFieldID(record, 5);
        }
        if (!PbTradeDetailUtils.isNumeric(current)) {
            return;
        }
        // The float tick passes through String.valueOf into BigDecimal, so 0.01f steps as 0.01
        // rather than its binary value. For example, 12.34 stepped up with 2 decimals gives 12.35.
        BigDecimal step = new BigDecimal(String.valueOf(orderManager.mMinPriceStep));
        BigDecimal price = new BigDecimal(current.trim());
        String next = (up ? price.add(step) : price.subtract(step)).setScale(orderManager.mPriceDotLen, BigDecimal.ROUND_HALF_UP).toPlainString();
        orderManager.mbIsChaoYiUse = false;
        orderManager.setPriceEditContent(next, viewHolder.getTradePrice(), priceKeyboard, viewHolder);
    }

    private void stepAmount(boolean up) {
        int amount = PbSTD.StringToInt(viewHolder.getTradeAmount().getText().toString().trim());
        // The amount moves by the manager's order-count step and never falls below 1. For example,
        // 1 stepped down by 1 gives 0, which is raised back to 1.
        amount = up ? amount + orderManager.getOrderCountStep() : amount - orderManager.getOrderCountStep();
        if (amount < 1) {
            amount = 1;
        }
        viewHolder.getTradeAmount().setText(PbSTD.IntToString(amount));
    }

    /**
     * 可开数量：可用资金能买开（按卖一价）和卖开（按买一价）的手数；股票不能卖开，可卖只来自持仓。
     */
    private void updateKMSL() {
        PbStockRecord record = orderManager.mOptionData;
        if (record == null) {
            return;
        }
        double available = availableFunds();
        // A missing or non-positive multiplier counts as 1, so the lot count divides by price
        // alone.
        double multiplier = record.Multiplier <= 0 ? 1 : record.Multiplier;
        // Index 0 holds buy-open lots and index 2 sell-open lots. Automatic mode (stock) forces
        // sell-open to 0. Index 1 is not written here.
        orderManager.mKMSL[0] = lots(available, PbViewTools.getStringByFieldID(record, 73), multiplier);
        orderManager.mKMSL[2] = orderManager.mbTradeModeAuto ? 0 : lots(available, PbViewTools.getStringByFieldID(record, 72), multiplier);
        viewHolder.updateKMSLView(orderManager.mKMSL);
    }

    private static int lots(double available, String price, double multiplier) {
        if (!PbTradeDetailUtils.isNumeric(price) || Double.parseDouble(price) <= 0 || available <= 0) {
            return 0;
        }
        // Lots are floored. For example, funds 100000 at price 3500 with multiplier 10 give
        // floor(100000 / 35000) = 2. A non-numeric or non-positive price, or no funds, gives 0.
        return (int) Math.floor(available / (Double.parseDouble(price) * multiplier));
    }

    /**
     * 资金栏里标题带"可用"的那一项的值；资金栏没有这一项时取字段 111。
     */
    private double availableFunds() {
        // With no money reply, or an empty data array, available funds are 0, so both openable
        // counts drop to 0.
        JSONObject row = firstMoneyRow();
        if (row == null) {
            return 0;
        }
        for (PbTradeZJRecord record : orderManager.m_ZJDataList) {
            if (record.mTitle != null && record.mTitle.contains("可用")) {
                // The first funds-bar entry whose title contains "可用" supplies the field id and
                // the backup id to read from the first money row.
                return PbSTD.StringToDouble(PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], row));
            }
        }
        return PbSTD.StringToDouble(PbTradeData.GetFieldValueStringWithBackup(111, 0, row));
    }

    private JSONObject firstMoneyRow() {
        if (orderManager.mMoney == null) {
            return null;
        }
        JSONArray data = (JSONArray) orderManager.mMoney.get("data");
        return data == null || data.isEmpty() ? null : (JSONObject) data.get(0);
    }

    // ------------------------------------------------------------------ 下单

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // On-screen buttons are matched by identity against the view holder. Price keyboard keys
        // further down are matched by view id.
        if (v == viewHolder.getBuyBtn()) {
            onOrderButton(0);
        } else if (v == viewHolder.getSellBtn()) {
            onOrderButton(1);
        } else if (v == viewHolder.getCloseBtn()) {
            onOrderButton(2);
        } else if (v == viewHolder.getAddPriceBtn()) {
            stepPrice(true);
        } else if (v == viewHolder.getReducePriceBtn()) {
            stepPrice(false);
        } else if (v == viewHolder.getAddAmountBtn()) {
            stepAmount(true);
        } else if (v == viewHolder.getReduceAmountBtn()) {
            stepAmount(false);
        } else if (v == viewHolder.getIvBack()) {
            finish();
        } else if (v == viewHolder.getIvMenu()) {
            viewHolder.invalidateByCurrentKeysMode();
            viewHolder.getDrawer().openDrawer(GravityCompat.END);
        } else if (v == viewHolder.getIvRefresh()) {
            // Refresh re-requests funds, positions and same-day orders, and re-subscribes the
            // current contract's quote.
            requestTradeData();
            if (orderManager.mOptionData != null) {
                subscribeQuote(orderManager.mOptionData);
            }
        } else if (id == R.id.btn_kb_dsj || id == R.id.btn_kb_zxj || id == R.id.btn_kb_pdj) {
            // The three preset price keys map to indices 0, 1 and 2 of
            // PbQqSJPopWindow.sKjbjTypesSH, and that entry is written into the price field.
            int mode = id == R.id.btn_kb_dsj ? 0 : (id == R.id.btn_kb_zxj ? 1 : 2);
            orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[mode], viewHolder.getTradePrice(), priceKeyboard, viewHolder);
        } else if (id == R.id.btn_kb_cyj) {
            // Over-price toggles only while preset mode 0, 1 or 2 is active. With a typed price
            // (-1) the key does nothing.
            if (orderManager.mSellWTPriceMode >= 0 && orderManager.mSellWTPriceMode <= 2) {
                orderManager.mbIsChaoYiUse = !orderManager.mbIsChaoYiUse;
                viewHolder.updateOrderPriceBtn(true);
            }
        } else if (id == R.id.btn_kb_fak) {
            // FAK and FOK exclude each other. Pressing one toggles it and always clears the other,
            // both on the manager and on the keyboard.
            orderManager.mbFak = !orderManager.mbFak;
            orderManager.mbFok = false;
            priceKeyboard.setFokSelected(false);
            viewHolder.showFAK(orderManager.mbFak, priceKeyboard);
        } else if (id == R.id.btn_kb_fok) {
            orderManager.mbFok = !orderManager.mbFok;
            orderManager.mbFak = false;
            priceKeyboard.setFakSelected(false);
            viewHolder.showFOK(orderManager.mbFok, priceKeyboard);
        } else if (id == R.id.btn_kb_confirm) {
            priceKeyboard.dismiss();
        }
    }

    /**
     * button 0 买，1 卖，2 平仓（三键模式）。两键模式的开平跟开平单选走；自动模式（股票）卖出平仓，买入有空头时平仓；
     * 三键模式买卖都是开仓，平仓按持仓方向买平或卖平（有平今时平今）。
     */
    private void onOrderButton(int button) {
        final PbStockRecord record = orderManager.mOptionData;
        if (record == null) {
            return;
        }
        final int direction;
        final int offset;
        if (button == 2) {
            // Closing needs mStatusPC to be 1 or 2. Status 1 closes by buying (direction 0) and
            // status 2 by selling. mIsJC picks offset 2 (close today) over offset 1.
            if (orderManager.mStatusPC != 1 && orderManager.mStatusPC != 2) {
                Toast.makeText(this, "请在持仓中选择要平仓的合约", Toast.LENGTH_SHORT).show();
                return;
            }
            direction = orderManager.mStatusPC == 1 ? 0 : 1;
            offset = orderManager.mIsJC ? 2 : 1;
        } else {
            direction = button;
            if (orderManager.mbTradeModeAuto) {
                // 自动开平（股票）：卖出总是平仓，买入有空头持仓时平仓，否则开仓。
                int status = orderManager.mStatusInCC;
                // mStatusInCC values 2, 3 and 14 count as a short holding. For example, a buy with
                // status 3 gets offset 1 (close), and a buy with any other status gets offset 0
                // (open).
                boolean hasShort = status == 2 || status == 3 || status == 14;
                offset = direction == 1 || hasShort ? 1 : 0;
            } else if (orderManager.mKeysMode == 1) {
                // In three-key mode, buy and sell always open; closing goes through button 2.
                offset = 0;
            } else {
                // Two-key mode reads the open/close radio: 202 gives 1 (close), 203 gives 2 (close
                // today), and anything else gives 0 (open).
                offset = orderManager.m2Key3CheckModule == 202 ? 1 : (orderManager.m2Key3CheckModule == 203 ? 2 : 0);
            }
        }
        // The price is read for the chosen direction, because a preset mode can show different
        // prices for buying and selling.
        String price = viewHolder.getPriceEditContent(direction == 0 ? '0' : '1');
        if (orderManager.mSellWTPriceMode == -1 && !PbTradeDetailUtils.isNumeric(price)) {
            Toast.makeText(this, "请输入委托价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // In a preset mode a non-numeric price is sent as "0". Only a typed price has to be
        // numeric.
        final String orderPrice = PbTradeDetailUtils.isNumeric(price) ? price : "0";
        final String amount = viewHolder.getTradeAmount().getText().toString().trim();
        if (PbSTD.StringToInt(amount) <= 0) {
            Toast.makeText(this, "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // With the confirmation setting off (it defaults to on), the order is sent at once.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            sendOrder(record, direction, offset, orderPrice, amount);
            return;
        }
        ArrayList<String> content = new ArrayList<String>();
        content.add("合约:");
        content.add(record.ContractName);
        content.add("方向:");
        // For example, direction 1 with offset 2 shows "卖平今".
        content.add((direction == 0 ? "买" : "卖") + (offset == 0 ? "开" : (offset == 2 ? "平今" : "平")));
        content.add("价格:");
        content.add(orderPrice);
        content.add("数量:");
        content.add(amount);
        // The values are captured as finals, so the confirmed order uses what was checked here
        // even if the fields change while the dialog is open.
        new PbAlertDialog(this).builder().setTitle("委托确认").setSelfDefinedTenTxt(content)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder(record, direction, offset, orderPrice, amount);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void sendOrder(PbStockRecord record, int direction, int offset, String price, String amount) {
        JSONObject json = new JSONObject();
        // The quote market is converted to a trade market using the group flag. Direction and
        // offset are sent as decimal strings.
        json.put("54", PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag));
        json.put("63", record.ContractID);
        json.put("112", PbSTD.IntToString(direction));
        json.put("117", PbSTD.IntToString(offset));
        json.put("129", price);
        json.put("130", amount);
        int requestNo = PbJYDataManager.getInstance().Request_ListQuery(FUNC_ORDER, mOwner, mReceiver, -1, json.toJSONString());
        orderRequests.add(requestNo);
    }

    private void requestTradeData() {
        // Without a trade session nothing is requested, and funds, positions and orders keep their
        // last values.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
        PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, "", "");
        PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    private void onMoneyReturned() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // The funds bar and the openable lots both read orderManager.mMoney, so it is set before
        // either one updates.
        orderManager.mMoney = tradeData.GetMoney();
        viewHolder.updateZJView();
        updateKMSL();
    }

    private void onPositionsReturned() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null || tradeData.GetHoldStock() == null) {
            return;
        }
        orderManager.mListData_CC = tradeData.GetHoldStock();
        // The position tab's view is refreshed only if it has been created. orderManager is
        // updated either way, for when the tab opens later.
        orderManager.mHoldList = tradeData.GetHoldStock();
        if (ccView != null) {
            ccView.updateData((JSONArray) orderManager.mListData_CC.get("data"));
        }
        viewHolder.updateOrderPriceBtn(false);
    }

    /**
     * 选中持仓的一行：下单区换成这个合约，两键模式切到平仓（平今市场有今仓时平今）。
     */
    private void onPositionSelected(int index) {
        // The index is checked against the current rows, so an index left over from an older list
        // returns without action.
        JSONArray rows = (JSONArray) orderManager.mListData_CC.get("data");
        if (rows == null || index < 0 || index >= rows.size()) {
            return;
        }
        JSONObject row = (JSONObject) rows.get(index);
        StringBuffer code = new StringBuffer();
        // The row's trade market and code are turned back into a quote market and code. A negative
        // result means no quote market, and the row is ignored.
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), code, null);
        if (market < 0) {
            return;
        }
        selectContract((short) market, code.toString());
        // Set after selectContract, which clears the index, so this selection survives.
        orderManager.mCCSelectedIndex = index;
        ccView.setCurrentIndex(index);
        // Only two-key mode (mKeysMode 0) outside automatic mode switches the radio to close
        // (202). It then moves to close today (203) when mIsJC is set and that option is enabled.
        if (!orderManager.mbTradeModeAuto && orderManager.mKeysMode == 0) {
            viewHolder.setTransTypeChecked(202);
        }
        viewHolder.updateOrderPriceBtn(false);
        if (orderManager.mIsJC && !orderManager.mbTradeModeAuto && orderManager.mKeysMode == 0 && viewHolder.getCloseToday().isEnabled()) {
            viewHolder.setTransTypeChecked(203);
        }
    }

    // ------------------------------------------------------------------ 底部区域

    @Override
    public void onRadioChecked(int index) {
        currentBottomIndex = index;
        switch (index) {
            case 0:
                // Option logins show the option positions fragment. Other logins reuse one
                // PbQhCCView filled from the last positions reply, then re-request trade data.
                if (isOptionLoginType()) {
                    showFragment(new PbQQTradeChiCangFragment());
                } else {
                    if (ccView == null) {
                        ccView = new PbQhCCView(this, mTradeHandler);
                    }
                    ccView.updateData((JSONArray) orderManager.mListData_CC.get("data"));
                    showView(ccView);
                    requestTradeData();
                }
                break;
            case 1:
            case 2:
                // Tabs 1 and 2 share one fragment class chosen by login type and differ only in
                // the "cancellable" argument, which PbTradeBaseFragment.shownOrders uses to filter
                // rows.
                Fragment orders = isStockLoginType() ? new PbZQTradeWTFragment() : new PbQQTradeWTFragment();
                Bundle args = new Bundle();
                args.putBoolean("cancellable", index == 1);
                orders.setArguments(args);
                showFragment(orders);
                break;
            case 3:
                // Deals always use the option deal fragment, whatever the login type.
                showFragment(new PbQQTradeChengJiaoFragment());
                break;
            case 4:
                // The views for tabs 4-6 are created once and then reused. Each opening refreshes
                // their data, and the detail and trend tabs also send a new query.
                if (selfView == null) {
                    selfView = new PbQhSelfView(this, mTradeHandler);
                    selfView.setupLayoutListener();
                }
                selfView.updateData();
                showView(selfView);
                break;
            case 5:
                if (mxView == null) {
                    mxView = new PbQhMxView(this, false);
                    mxView.setupLayoutListener();
                }
                showView(mxView);
                queryDetail();
                break;
            case 6:
                if (trendView == null) {
                    trendView = new PbTrendLineView(this, false, true, false, false);
                }
                trendView.updateData(orderManager.mOptionData, null);
                trendView.updateAllView();
                showView(trendView);
                queryTrend();
                break;
            default:
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        viewHolder.getFragContainer().removeAllViews();
        // The container is emptied first because showView may have placed a plain view in it.
        // commitNow puts the fragment in place before currentFragment records it.
        getSupportFragmentManager().beginTransaction().replace(viewHolder.getFragmentContainer(), fragment).commitNowAllowingStateLoss();
        currentFragment = fragment;
    }

    private void showView(View view) {
        // When leaving a fragment tab, the fragment is removed synchronously. This activity then
        // registers as top page again and points trade replies back at mBaseHandler, which the
        // fragment had been sharing.
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitNowAllowingStateLoss();
            currentFragment = null;
            // 明细页走了，下单区重新成为接收模块消息的顶层页面。
            PbUIManager.getInstance().registerTop(mPagerId);
            regHandler();
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
        }
        viewHolder.switchBottomView(view);
    }

    private void queryDetail() {
        PbStockRecord record = orderManager.mOptionData;
        PbHQService service = getHQService();
        if (record == null || service == null) {
            return;
        }
        // Detail and trend replies come back as functions 12 and 11 with this page as owner (see
        // onDataAllReturn).
        service.HQQueryTick(mOwner, mReceiver, record.MarketID, record.ContractID, "");
    }

    private void queryTrend() {
        PbStockRecord record = orderManager.mOptionData;
        PbHQService service = getHQService();
        if (record == null || service == null) {
            return;
        }
        service.HQQueryTrend(mOwner, mReceiver, record.MarketID, record.ContractID, "");
    }

    private void onDetailReturned(JSONObject jData) {
        ArrayList<PbDealRecord> deals = PbHQDataManager.getInstance().parseHQDetailData(jData);
        // The detail reply is dropped if the view was never created or no contract is chosen.
        if (deals == null || mxView == null || orderManager.mOptionData == null) {
            return;
        }
        PbStockRecord record = orderManager.mOptionData;
        // The raw deals are kept in their original order, while the list rows are built
        // newest-first by walking backwards.
        orderManager.mDealDataArray.clear();
        orderManager.mDealDataArray.addAll(deals);
        orderManager.mCJDataArray.clear();
        for (int i = deals.size() - 1; i >= 0; i--) {
            PbDealRecord deal = deals.get(i);
            PbCJListData item = new PbCJListData();
            // time is divided by 100, then split into hours and minutes. For example, 93512
            // becomes 935 and is shown as "09:35".
            int t = deal.time / 100;
            item.time = String.format(Locale.US, "%02d:%02d", t / 100, t % 100);
            item.price = PbViewTools.getStringByPrice(deal.now, deal.now, record.PriceDecimal, record.PriceRate);
            // The colour compares the deal price with PbDataTools' last base price. inoutflag 0 is
            // labelled buy and any other value sell.
            item.priceColor = PbViewTools.getColor(deal.now, PbDataTools.getLastBasePrice(record));
            item.volume = PbSTD.IntToString((int) deal.volume);
            item.ccChange = PbSTD.IntToString((int) deal.ccl);
            item.nature = deal.inoutflag == 0 ? "买" : "卖";
            orderManager.mCJDataArray.add(item);
        }
        mxView.updateData(orderManager.mCJDataArray);
    }

    private void onTrendReturned(JSONObject jData) {
        ArrayList<PbTrendRecord> trends = PbHQDataManager.getInstance().parseHQTrendData(jData, orderManager.mOptionData);
        // The trend is parsed against the current contract and dropped if the trend view was never
        // created.
        if (trends == null || trendView == null) {
            return;
        }
        orderManager.mTrendDataArray.clear();
        orderManager.mTrendDataArray.addAll(trends);
        trendView.updateData(orderManager.mOptionData, null);
        trendView.updateAllView();
    }

    // ------------------------------------------------------------------ 模块消息

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        return true;
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // From module 90000, only functions 12 and 11 owned by this page are detail and trend. Any
        // other reply from that module just refreshes the quote.
        if (moduleId == 90000) {
            if (functionNo == 12 && owner == mOwner) {
                onDetailReturned(jData);
            } else if (functionNo == 11 && owner == mOwner) {
                onTrendReturned(jData);
            } else {
                refreshQuote();
            }
            return;
        }
        if (moduleId != 90002) {
            return;
        }
        // An order reply whose request number is not in orderRequests is not handled as an order
        // result here.
        if (functionNo == FUNC_ORDER && orderRequests.remove(requestNo)) {
            onOrderReturned(jData, errorCode);
        } else if (functionNo == PbJYDataManager.FUNC_MONEY) {
            onMoneyReturned();
        } else if (functionNo == PbJYDataManager.FUNC_HOLDSTOCK) {
            onPositionsReturned();
        } else if (functionNo == PbJYDataManager.FUNC_DRWT) {
            // 未成交的平仓委托冻结持仓，可平数量随之变化。
            viewHolder.updateKMSLView(orderManager.mKMSL);
        }
    }

    private void onOrderReturned(JSONObject jData, int errorCode) {
        // Failure means a negative error code, no reply, or a negative value under "1". The dialog
        // shows the reply's "2" text, or a fixed text when there is no reply.
        if (errorCode < 0 || jData == null || PbSTD.StringToInt(jData.getAsString("1")) < 0) {
            String message = jData == null ? "委托失败" : jData.getAsString("2");
            new PbAlertDialog(this).builder().setTitle("委托").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        String wtbh = "";
        JSONArray data = (JSONArray) jData.get("data");
        if (data != null && !data.isEmpty()) {
            // On success, the first data row's "65" value is shown as the order number (empty when
            // there are no rows). Funds, positions and orders are then re-requested.
            wtbh = ((JSONObject) data.get(0)).getAsString("65");
        }
        Toast.makeText(this, String.format("委托编号：%s", wtbh), Toast.LENGTH_SHORT).show();
        requestTradeData();
    }

    @Override
    public void onDataRepReturn(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    @Override
    public void onDataPush(JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Quote pushes refresh the current contract. Module 90002 pushes with functions 56005 or
        // 56006 re-request funds, positions and orders.
        if (moduleId == 90000) {
            refreshQuote();
        } else if (moduleId == 90002 && (functionNo == 56005 || functionNo == 56006)) {
            requestTradeData();
        }
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // Only timeouts of this page's own orders are reported. The number is dropped, so a reply
        // arriving later is ignored.
        if (moduleId == 90002 && orderRequests.remove(requestNo)) {
            Toast.makeText(this, "委托超时", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int moduleId, int reservId, int functionNo, int owner, int requestNo, int errorCode) {
        // PbQhCCView reports a tapped position row as MSG_CC_SELECTED, with the row index in arg1.
        if (msg.what == PbQhCCView.MSG_CC_SELECTED) {
            onPositionSelected(msg.arg1);
        }
    }

    @Override
    public void onThemeChanged() {
        // Repaints the status bar, the order area, and the position and self views if they exist.
        // The detail and trend views are not updated here.
        initStatusBarColors();
        viewHolder.onThemeChanged();
        if (ccView != null) {
            ccView.initViewColors();
        }
        if (selfView != null) {
            selfView.initViewColors();
        }
    }
}
