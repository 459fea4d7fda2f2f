/*
 * Drives an order-entry screen. It looks up views from the inflated drawer layout on first use and
 * colours them from PbThemeManager ids. It writes quotes, account funds, position-based button
 * labels and available quantities into them. Nearly all order state lives in the shared
 * TradeOrderManager: option data, price mode, key mode, position status and cached JSON lists.
 * These methods both read and write that state, so call order matters. delayedInit must assign the
 * core views before setTradeKeysMode runs, initZJConfigData must run before updateZJView, and
 * updateOrderPriceBtn computes the position status that updateKMSLView then reads.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the click listener, the checked-change listener for the bottom-bar and open/close type
 * groups, and the theme listener all at once. Callbacks from several views therefore arrive in
 * onClick and onCheckedChanged, which tell them apart by comparing the source view or group with
 * the cached fields.
 */
public class PbTradeOrderViewHolder extends BaseViewHolder<PbBaseActivity> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    private TextView equityTag;
    public View bottomDivider;
    private TextView equity;
    private TextView availableFundTag;
    private TextView availableFund;
    /**
     * Quantity and price editors. etTradePrice is read through the field in both
     * getPriceEditContent overloads, so getTradePrice or setInitPriceAndVolume must have looked it
     * up before those run.
     */
    public EditText etTradeAmount;
    public EditText etTradePrice;
    /**
     * Created on the first drop-menu click and kept afterwards. Its content view is a RadioGroup,
     * which onCheckedChanged clears whenever one of the four bottom-bar radios is chosen, so a
     * bottom-bar choice removes the pop-up selection.
     */
    public PopupWindow extraRadiosPopWindow;
    private TextView riskRateTag;
    private TextView riskRate;
    /**
     * Filled by initZJConfigData in the order equity, available fund, risk rate. updateZJView
     * pairs index i of both arrays with entry i of orderManager.m_ZJDataList.
     */
    private TextView[] zjTitleViews;
    private TextView[] zjValueViews;
    public ImageView ivAddAmount;
    public ImageView ivAddPrice;
    public ImageView ivBack;
    public ImageView ivClearContract;
    public ImageView ivExtraRadiosBar;
    public ImageView ivFokFak;
    public ImageView ivMenu;
    public ImageView ivMenuOpenIndicator;
    public ImageView ivReduceAmount;
    public ImageView ivReducePrice;
    public ImageView ivRefresh;
    public ImageView ivSwitchAccountDropdown;
    private LinearLayout contractNameWrapper;
    private FrameLayout fragContainer;
    private DrawerLayout drawer;
    public LinearLayout llAccountContainer;
    public LinearLayout llAccountStatus;
    private Pb_trade_drawer_menu tradeMenu;
    private ViewGroup extraViewGroup;
    private RadioButton[] extraRadioButtons;
    public OnBottomViewChangedListener onBottomViewChangedListener;
    private View transTypeDivider1;
    private View transTypeDivider2;
    public RadioButton rbCloseToday;
    public RadioGroup rgBottomViewRadios;
    public RadioGroup rgExtraOptions;
    public RadioGroup rgTransType;
    public View rightDivider;
    public RelativeLayout rlAvailableQuantityWrapper;
    public RelativeLayout rlAvailableTradeQuantity2KeysWrapper;
    public RelativeLayout rlAvailableTradeQuantity3KeysWrapper;
    public RelativeLayout rlBtnBuy;
    public RelativeLayout rlBtnClose;
    public RelativeLayout rlBtnSell;
    public RelativeLayout rlPriceAndQuantityWrapper;
    public RelativeLayout rlSelfDropDownMenu;
    public RelativeLayout rlTransactionDirection;
    public TextView tv2KeysBuyOrOffsetAmount;
    public TextView tv2KeysBuyOrOffsetAmountTag;
    public TextView tv2KeysSellOrOffsetAmount;
    public TextView tv2KeysSellOrOffsetAmountTag;
    public TextView tv3keysBuyAmount;
    public TextView tv3keysOffsetAmount;
    public TextView tv3keysSellAmount;
    public TextView tvAccountName;
    public TextView tvBuyPrice;
    public TextView tvBuyPriceOnTheBtn;
    public TextView tvBuyQuantity;
    public TextView tvClosePriceOnTheBtn;
    public PbAutoCompleteTextView tvContractName;
    public TextView tvExtraRadiosTag;
    public TextView tvNewPrice;
    public TextView tvNewPriceFloating;
    public TextView tvSellPrice;
    public TextView tvSellPriceOnTheBtn;
    public TextView tvSellQuantity;
    /**
     * Border drawable placed behind the contract-name wrapper in key mode 1 and removed in every
     * other mode. It is loaded once in delayedInit, so setTradeKeysMode needs delayedInit to have
     * run first.
     */
    public Drawable tvTextViewBorder;
    public TextView tvTradeMethodBuyBtn;
    public TextView tvTradeMethodCloseBtn;
    public TextView tvTradeMethodSellBtn;
    /**
     * Shared order state read and written by almost every method here. The one-argument
     * constructor leaves it null, and methods that dereference it would then fail.
     */
    TradeOrderManager orderManager;
    /**
     * Last non-negative id reported by onCheckedChanged or by a real tap in the pop-up menu, with
     * -1 meaning none yet. checkSelectedRadio uses it to restore the pop-up selection each time
     * the pop-up opens.
     */
    @IdRes
    private int selectedRadioId = -1;

    /**
     * Leaves orderManager null, so only methods that never touch the manager, such as
     * initViewColors, can be used on an instance made this way.
     */
    public PbTradeOrderViewHolder(PbBaseActivity context) {
        super(context);
    }

    public PbTradeOrderViewHolder(PbBaseActivity context, TradeOrderManager orderManager) {
        super(context);
        this.orderManager = orderManager;
    }

    public void setOnBottomViewChangedListener(OnBottomViewChangedListener listener) {
        this.onBottomViewChangedListener = listener;
    }

    /**
     * Finds the drawer menu view on first use and caches it. assignViews,
     * invalidateByCurrentKeysMode and onThemeChanged all reach the menu through here.
     */
    private Pb_trade_drawer_menu getTradeMenu() {
        if (this.tradeMenu == null) {
            this.tradeMenu = (Pb_trade_drawer_menu) findViewById(R.id.pb_newtrade_menu_view);
        }
        return this.tradeMenu;
    }

    @Override
    protected void assignViews(View mKeyboardHelperView) {
        getTradeMenu().setTradeMenuListener(new Pb_trade_drawer_menu.TradeMenuInterface() {
            @Override
            public void onTradeStyelSelected(int nStyle) {
                PbTradeOrderViewHolder.this.setTradeKeysMode(nStyle);
            }
        });
        initViewColors();
    }

    /**
     * Colours every themed view by looking it up fresh with findViewById rather than through the
     * cached fields, so it works before delayedInit or any lazy getter has run. The string keys
     * are PbThemeManager colour ids, and views with the same role share an id; for example, every
     * divider takes c_6_6. It runs from assignViews and again from onThemeChanged.
     */
    public void initViewColors() {
        findViewById(R.id.rl_newtrade_parent).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        findViewById(R.id.rl_pb_trade_titlebar).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_pb_trade_account_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));
        findViewById(R.id.rl_account_status).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_5"));
        ((TextView) findViewById(R.id.tv_equity_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        ((TextView) findViewById(R.id.tv_equity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        ((TextView) findViewById(R.id.tv_avaliable_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        ((TextView) findViewById(R.id.tv_avaliable)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        ((TextView) findViewById(R.id.tv_risk_rate_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        ((TextView) findViewById(R.id.tv_risk_rate)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        findViewById(R.id.divider_account_status).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.rl_contract_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        ((TextView) findViewById(R.id.tv_contract_name)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        ((TextView) findViewById(R.id.tv_contract_name)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        findViewById(R.id.v_contranct_name_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_contract_name_bottom_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        // The three open/close radios need backgrounds and text colours that follow their checked
        // and enabled state, not single colours, so they are built separately in
        // initRadioBackgrounds.
        initRadioBackgrounds();
        findViewById(R.id.transtype_div_1).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.transtype_div_2).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_transaction_type_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_desc_new)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_new_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_16"));
        ((TextView) findViewById(R.id.tv_new_floating)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_16"));
        ((TextView) findViewById(R.id.tv_desc_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_sell_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_3"));
        ((TextView) findViewById(R.id.tv_sell_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_3"));
        ((TextView) findViewById(R.id.tv_desc_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_buy_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        ((TextView) findViewById(R.id.tv_buy_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
        findViewById(R.id.divider_contract_info).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.ll_set_price_and_quantity).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        ((EditText) findViewById(R.id.edit_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_price)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        ((EditText) findViewById(R.id.edit_quantity)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_15"));
        ((EditText) findViewById(R.id.edit_quantity)).setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_8"));
        findViewById(R.id.v_price_left_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_price_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_quantity_left_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_quantity_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.h_price_quantity_center_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        findViewById(R.id.v_price_quantity_right_divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_6"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        ((TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        findViewById(R.id.rl_btn_buy).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_1"));
        ((TextView) findViewById(R.id.tv_btn_buy_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_buy)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        findViewById(R.id.rl_btn_sell).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_2"));
        ((TextView) findViewById(R.id.tv_btn_sell_price)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_sell)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        findViewById(R.id.rl_btn_close).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_3"));
        ((TextView) findViewById(R.id.tv_btn_close)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        ((TextView) findViewById(R.id.tv_trade_method_close)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        findViewById(R.id.ll_radios_wrapper).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_2"));
        // One ColorStateList is shared by the four bottom-bar radios and the extra-menu tag, so
        // all of them change text colour with their own state. The tag's colour is later
        // overridden directly by onCheckedChanged and by the pop-up listener.
        ColorStateList stl = PbThemeManager.getInstance().createColorStateList();
        ((RadioButton) findViewById(R.id.rb_newtrade_position)).setTextColor(stl);
        ((RadioButton) findViewById(R.id.rb_newtrade_cancellable)).setTextColor(stl);
        ((RadioButton) findViewById(R.id.rb_newtrade_entrust)).setTextColor(stl);
        ((RadioButton) findViewById(R.id.rb_newtrade_deal)).setTextColor(stl);
        ((TextView) findViewById(R.id.tv_extra_radios)).setTextColor(stl);
        findViewById(R.id.fl_fragment_container).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
    }

    /**
     * Builds a separate StateListDrawable for each radio, because a Drawable keeps its own state.
     * One instance shared by three buttons would draw the checked state of whichever button
     * updated it last. The text ColorStateList is immutable, so one instance is shared.
     */
    private void initRadioBackgrounds() {
        StateListDrawable d_open = createRadioBackground();
        StateListDrawable d_close = createRadioBackground();
        StateListDrawable d_close_today = createRadioBackground();
        ((RadioButton) findViewById(R.id.rb_open_pos)).setBackground(d_open);
        ((RadioButton) findViewById(R.id.rb_close_pos)).setBackground(d_close);
        ((RadioButton) findViewById(R.id.rb_close_pos_today)).setBackground(d_close_today);
        ColorStateList csl_text = createRadioTextColors();
        ((RadioButton) findViewById(R.id.rb_open_pos)).setTextColor(csl_text);
        ((RadioButton) findViewById(R.id.rb_close_pos)).setTextColor(csl_text);
        ((RadioButton) findViewById(R.id.rb_close_pos_today)).setTextColor(csl_text);
    }

    private ColorStateList createRadioTextColors() {
        // State sets are matched in order and the first match wins. 16842912 and 16842910 are the
        // platform ids android.R.attr.state_checked and state_enabled, and a negated id matches
        // when that state is absent. A checked, enabled radio gets c_1_5, an unchecked enabled one
        // c_1_7, and any disabled radio c_1_9, as happens after setTransTypeEnabled(false) in auto
        // mode.
        int[][] states = {new int[]{16842912, 16842910}, new int[]{-16842912, 16842910}, new int[]{-16842910}};
        int[] colors = {PbThemeManager.getInstance().getColorById("c_1_5"), PbThemeManager.getInstance().getColorById("c_1_7"), PbThemeManager.getInstance().getColorById("c_1_9")};
        return new ColorStateList(states, colors);
    }

    /**
     * Checked radios get a c_6_3 fill and unchecked ones c_6_4. The two entries exclude each
     * other, so their order does not change the result. Called once per radio by
     * initRadioBackgrounds.
     */
    private StateListDrawable createRadioBackground() {
        StateListDrawable background = new StateListDrawable();
        ColorDrawable dCheckedBackgroud = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_3"));
        ColorDrawable dUnCheckedBackgroud = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_6_4"));
        background.addState(new int[]{16842912}, dCheckedBackgroud);
        background.addState(new int[]{-16842912}, dUnCheckedBackgroud);
        return background;
    }

    /**
     * Looks up the views that setTradeKeysMode, setTransTypeChecked and the quantity code later
     * use through the fields directly, so it must run before them. Each lookup is guarded by a
     * null check, so repeated calls keep existing references. The registrations at the end are not
     * guarded: the type-group and clear-button listeners are set again, and one more drawer
     * listener is added on every call.
     */
    public void delayedInit() {
        if (this.rlTransactionDirection == null) {
            this.rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }
        if (this.rightDivider == null) {
            this.rightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }
        if (this.bottomDivider == null) {
            this.bottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }
        if (this.tvContractName == null) {
            this.tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        if (this.tvTextViewBorder == null) {
            this.tvTextViewBorder = this.mActivity.getResources().getDrawable(R.drawable.pb_newtrade_textview_border);
        }
        if (this.rlPriceAndQuantityWrapper == null) {
            this.rlPriceAndQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_2key_price_quantity_wrapper);
        }
        if (this.rlAvailableQuantityWrapper == null) {
            this.rlAvailableQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities);
        }
        if (this.rlAvailableTradeQuantity2KeysWrapper == null) {
            this.rlAvailableTradeQuantity2KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_2keys_wrapper);
        }
        if (this.rlAvailableTradeQuantity3KeysWrapper == null) {
            this.rlAvailableTradeQuantity3KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_3keys_wrapper);
        }
        if (this.rgTransType == null) {
            this.rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        // The bottom-bar listener is attached only when this block does the lookup. If
        // getBottomViewRadios cached the group earlier, this block is skipped and no listener is
        // attached here.
        if (this.rgBottomViewRadios == null) {
            this.rgBottomViewRadios = (RadioGroup) findViewById(R.id.rg_bottom_view);
            RadioGroup radioGroup = this.rgBottomViewRadios;
            radioGroup.setOnCheckedChangeListener(this);
        }
        if (this.rlSelfDropDownMenu == null) {
            this.rlSelfDropDownMenu = (RelativeLayout) findViewById(R.id.pb_newtrade_self_drop_menu);
            this.rlSelfDropDownMenu.setOnClickListener(this);
        }
        getRgTransType().setOnCheckedChangeListener(this);
        getClearTextBtn().setOnClickListener(this);
        // While the drawer slides open (any positive offset), and once it is fully open, the three
        // order buttons are forced out of the pressed state. A touch that began on a button and
        // became a drawer swipe therefore does not leave that button drawn as pressed.
        getDrawer().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset <= 0.0f) {
                    return;
                }
                PbTradeOrderViewHolder.this.getBuyBtn().setPressed(false);
                PbTradeOrderViewHolder.this.getSellBtn().setPressed(false);
                PbTradeOrderViewHolder.this.getCloseBtn().setPressed(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                PbTradeOrderViewHolder.this.getBuyBtn().setPressed(false);
                PbTradeOrderViewHolder.this.getSellBtn().setPressed(false);
                PbTradeOrderViewHolder.this.getCloseBtn().setPressed(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private ImageView getExtraRadiosBar() {
        if (this.ivExtraRadiosBar == null) {
            this.ivExtraRadiosBar = (ImageView) findViewById(R.id.iv_newtrade_extra_radios_checkedbar);
        }
        return this.ivExtraRadiosBar;
    }

    @Override
    public void onClick(View v) {
        // Handles two sources: the self drop menu opens the extra pop-up, and the clear button
        // resets the contract. Any other view routed here is ignored.
        if (v == this.rlSelfDropDownMenu) {
            // The indicator must be found before the pop-up is created, because the pop-up's
            // dismiss listener writes into it. Finding it here, ahead of
            // createExtraRadiosPopWindow, keeps that listener from seeing null.
            if (this.ivMenuOpenIndicator == null) {
                this.ivMenuOpenIndicator = (ImageView) findViewById(R.id.iv_extra_radios);
            }
            this.rgBottomViewRadios = getBottomViewRadios();
            if (this.extraRadiosPopWindow == null) {
                createExtraRadiosPopWindow();
            }
            // The indicator switches to the drawback image while the pop-up is open. The dismiss
            // listener in createExtraRadiosPopWindow restores the dropdown image, whether the
            // pop-up closes by selection, outside touch or back key.
            this.ivMenuOpenIndicator.setImageResource(R.drawable.pb_newtrade_self_drawback);
            RadioGroup rgMenues = (RadioGroup) this.extraRadiosPopWindow.getContentView();
            this.extraRadiosPopWindow.showAsDropDown(this.rlSelfDropDownMenu);
            this.extraRadiosPopWindow.update();
            // The selection is restored with setChecked after showing. Those changes are not
            // pressed, so the pop-up's own listener returns early, and reopening the menu never
            // switches the bottom view by itself.
            checkSelectedRadio(rgMenues);
        } else if (v == getClearTextBtn()) {
            // Clearing the contract drops the manager's option data, so later updateOrderPriceBtn
            // and updateKMSLView calls show placeholders or return early. It also forces the open
            // type 201 (ignored in auto mode) and disables ordering and both steppers until a
            // contract is chosen again.
            getContractName().setText("");
            this.orderManager.mOptionData = null;
            setTransTypeChecked(201);
            setOrderBtnEnable(false);
            setPriceAddAndMinusBtnEnable(false);
            setAmountAddAndMinusBtnEnable(false);
        }
    }

    private RadioGroup getBottomViewRadios() {
        if (this.rgBottomViewRadios == null) {
            this.rgBottomViewRadios = (RadioGroup) findViewById(R.id.rg_bottom_view);
        }
        return this.rgBottomViewRadios;
    }

    /**
     * Builds the pop-up once. Its size is wrap content in both directions (-2 is
     * ViewGroup.LayoutParams.WRAP_CONTENT), its content is inflated from a layout whose root is
     * cast to RadioGroup, it gets a listener that maps its three items to bottom views 4, 5 and 6,
     * and it dismisses on outside touches.
     */
    private void createExtraRadiosPopWindow() {
        this.extraRadiosPopWindow = new PopupWindow(this.mActivity);
        this.extraRadiosPopWindow.setWidth(-2);
        this.extraRadiosPopWindow.setHeight(-2);
        View contentView = View.inflate(this.mActivity, R.layout.pb_newtrade_extra_radio_group_popdown_menu, null);
        this.extraRadiosPopWindow.setContentView(contentView);
        RadioGroup rgOption = (RadioGroup) this.extraRadiosPopWindow.getContentView();
        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // -1 arrives when the group is cleared, for example by clearRadioGroup after a
                // bottom-bar choice. The pressed check then filters out programmatic setChecked
                // calls such as those from checkSelectedRadio, so only a real tap switches the
                // bottom view.
                if (checkedId == -1) {
                    return;
                }
                if (!group.findViewById(checkedId).isPressed()) {
                    return;
                }
                // Clearing the bottom bar fires the main onCheckedChanged with -1, which resets
                // the tag to the general colour and returns. The selected colour is applied only
                // after that call, so this order must stay. Each radio's drawable state is
                // refreshed so the cleared bar redraws at once.
                PbTradeOrderViewHolder.this.rgBottomViewRadios.clearCheck();
                for (int i = 0; i < PbTradeOrderViewHolder.this.rgBottomViewRadios.getChildCount(); i++) {
                    View child = PbTradeOrderViewHolder.this.rgBottomViewRadios.getChildAt(i);
                    if (child instanceof RadioButton) {
                        RadioButton rb = (RadioButton) child;
                        rb.refreshDrawableState();
                    }
                }
                PbTradeOrderViewHolder.this.getExtraRadiosBar().setVisibility(View.VISIBLE);
                PbTradeOrderViewHolder.this.getExtraRadiosTag().setTextColor(PbThemeManager.getInstance().getSelectedTextColor());
                PbTradeOrderViewHolder.this.selectedRadioId = checkedId;
                // The tag keeps its current text unless the id matches one of the three known
                // items. For example, tapping rb_newtrade_detail sets the tag to 明细 and sends 5 to
                // the listener, and the pop-up then closes.
                String title = PbTradeOrderViewHolder.this.getExtraRadiosTag().getText().toString();
                if (checkedId == R.id.rb_newtrade_self) {
                    title = "自选";
                    if (PbTradeOrderViewHolder.this.onBottomViewChangedListener != null) {
                        PbTradeOrderViewHolder.this.onBottomViewChangedListener.onRadioChecked(4);
                    }
                } else if (checkedId == R.id.rb_newtrade_detail) {
                    title = "明细";
                    if (PbTradeOrderViewHolder.this.onBottomViewChangedListener != null) {
                        PbTradeOrderViewHolder.this.onBottomViewChangedListener.onRadioChecked(5);
                    }
                } else if (checkedId == R.id.rb_newtrade_trend) {
                    title = "走势";
                    if (PbTradeOrderViewHolder.this.onBottomViewChangedListener != null) {
                        PbTradeOrderViewHolder.this.onBottomViewChangedListener.onRadioChecked(6);
                    }
                }
                PbTradeOrderViewHolder.this.getExtraRadiosTag().setText(title);
                PbTradeOrderViewHolder.this.extraRadiosPopWindow.dismiss();
            }
        });
        // A background drawable is set together with setOutsideTouchable, because PopupWindow's
        // dismissal on outside touches relies on the window having a background.
        this.extraRadiosPopWindow.setBackgroundDrawable(new BitmapDrawable());
        this.extraRadiosPopWindow.setOutsideTouchable(true);
        this.extraRadiosPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PbTradeOrderViewHolder.this.ivMenuOpenIndicator.setImageResource(R.drawable.pb_newtrade_self_dropdown);
            }
        });
        // Focusable lets the pop-up receive touches and the back key. The interceptor also
        // dismisses on action 4, MotionEvent.ACTION_OUTSIDE, and consumes that event; every other
        // event returns false and reaches the radios normally.
        this.extraRadiosPopWindow.setFocusable(true);
        this.extraRadiosPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 4) {
                    PbTradeOrderViewHolder.this.extraRadiosPopWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        applyExtraRadiosTheme();
    }

    /**
     * Does nothing until the pop-up exists, so a theme change before the first drop-menu click
     * repaints only the main views, and the pop-up is themed when it is created. It applies a
     * shape from createBackgroundRectShape with the arguments 3, c_4_3 and c_4_14, checked and
     * unchecked text colours to every RadioButton child, and the c_4_14 colour to the two
     * dividers.
     */
    private void applyExtraRadiosTheme() {
        if (this.extraRadiosPopWindow == null) {
            return;
        }
        ShapeDrawable drawable = PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_3", "c_4_14");
        RadioGroup rg = (RadioGroup) this.extraRadiosPopWindow.getContentView();
        rg.setBackground(drawable);
        ColorStateList csl = PbThemeManager.getInstance().createColorStateList("c_1_6", "c_1_7");
        for (int i = 0; i < rg.getChildCount(); i++) {
            View child = rg.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                rb.setTextColor(csl);
            }
        }
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rg, R.id.divider_extra_1, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rg, R.id.divider_extra_2, "c_4_14");
    }

    /**
     * Restores the pop-up selection from selectedRadioId: the child whose id equals it is checked
     * and every other RadioButton is unchecked. If selectedRadioId holds a bottom-bar or
     * open/close type id, no child matches and every pop-up radio ends unchecked. A null group, or
     * an id of -1, leaves the group as it is.
     */
    private void checkSelectedRadio(RadioGroup group) {
        if (group == null || this.selectedRadioId == -1) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                rb.setChecked(child.getId() == this.selectedRadioId);
            }
        }
    }

    /**
     * Clears the group and refreshes each radio's drawable state so the unchecked look shows at
     * once. A null group is ignored.
     */
    private void clearRadioGroup(RadioGroup group) {
        if (group == null) {
            return;
        }
        group.clearCheck();
        refreshRadioStates(group);
    }

    /**
     * Only RadioButton children are refreshed; dividers and other children of the group are
     * skipped.
     */
    private void refreshRadioStates(RadioGroup group) {
        if (group == null) {
            return;
        }
        if (group.getChildCount() < 0) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                rb.refreshDrawableState();
            }
        }
    }

    private TextView getExtraRadiosTag() {
        if (this.tvExtraRadiosTag == null) {
            this.tvExtraRadiosTag = (TextView) findViewById(R.id.tv_extra_radios);
        }
        return this.tvExtraRadiosTag;
    }

    /**
     * Returns the container's resource id, not the view, for callers that place fragments by id.
     * getFragContainer returns the view itself.
     */
    public int getFragmentContainer() {
        return R.id.fl_fragment_container;
    }

    /**
     * Replaces whatever the container holds with the given view, so at most one bottom content
     * view is attached at a time. addView throws if the view already has another parent, so
     * callers must detach it first.
     */
    public void switchBottomView(View contentView) {
        if (getFragContainer().getChildCount() > 0) {
            getFragContainer().removeAllViews();
        }
        getFragContainer().addView(contentView);
    }

    public FrameLayout getFragContainer() {
        if (this.fragContainer == null) {
            this.fragContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        }
        return this.fragContainer;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids from both groups are recorded, so after an open/close change selectedRadioId holds a
        // type id. The next time the pop-up opens, checkSelectedRadio then leaves all pop-up items
        // unchecked.
        if (checkedId != -1) {
            this.selectedRadioId = checkedId;
        }
        getExtraRadiosTag().setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        if (group == this.rgBottomViewRadios) {
            // -1 arrives when the pop-up listener clears this group. Returning here keeps that
            // clear from switching the bottom view back.
            if (checkedId == -1) {
                return;
            }
            // The four bottom-bar radios map to bottom views 0 to 3 in layout order. Each hides
            // the pop-up indicator bar and clears the pop-up group, so at most one selection shows
            // across both groups.
            if (checkedId == R.id.rb_newtrade_position) {
                getExtraRadiosBar().setVisibility(View.GONE);
                if (this.onBottomViewChangedListener != null) {
                    this.onBottomViewChangedListener.onRadioChecked(0);
                }
                if (this.extraRadiosPopWindow != null) {
                    RadioGroup rgMenues = (RadioGroup) this.extraRadiosPopWindow.getContentView();
                    clearRadioGroup(rgMenues);
                }
            } else if (checkedId == R.id.rb_newtrade_cancellable) {
                getExtraRadiosBar().setVisibility(View.GONE);
                if (this.onBottomViewChangedListener != null) {
                    this.onBottomViewChangedListener.onRadioChecked(1);
                }
                if (this.extraRadiosPopWindow != null) {
                    RadioGroup rgMenues2 = (RadioGroup) this.extraRadiosPopWindow.getContentView();
                    clearRadioGroup(rgMenues2);
                }
            } else if (checkedId == R.id.rb_newtrade_entrust) {
                getExtraRadiosBar().setVisibility(View.GONE);
                if (this.onBottomViewChangedListener != null) {
                    this.onBottomViewChangedListener.onRadioChecked(2);
                }
                if (this.extraRadiosPopWindow != null) {
                    RadioGroup rgMenues3 = (RadioGroup) this.extraRadiosPopWindow.getContentView();
                    clearRadioGroup(rgMenues3);
                }
            } else if (checkedId == R.id.rb_newtrade_deal) {
                getExtraRadiosBar().setVisibility(View.GONE);
                if (this.onBottomViewChangedListener != null) {
                    this.onBottomViewChangedListener.onRadioChecked(3);
                }
                if (this.extraRadiosPopWindow != null) {
                    RadioGroup rgMenues4 = (RadioGroup) this.extraRadiosPopWindow.getContentView();
                    clearRadioGroup(rgMenues4);
                }
            }
        } else if (group == this.rgTransType) {
            if (checkedId == R.id.rb_open_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.VISIBLE);
                this.orderManager.m2Key3CheckModule = 201;
                updateKMSLView(this.orderManager.mKMSL);
            } else if (checkedId == R.id.rb_close_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.GONE);
                this.orderManager.m2Key3CheckModule = 202;
                updateKMSLView(this.orderManager.mKMSL);
            } else if (checkedId == R.id.rb_close_pos_today) {
                getTransTypeDivider1().setVisibility(View.VISIBLE);
                getTransTypeDivider2().setVisibility(View.GONE);
                this.orderManager.m2Key3CheckModule = 203;
                updateKMSLView(this.orderManager.mKMSL);
            }
        }
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. setTradeManagementMode calls this with true in auto
     * mode, where no type radio is checked.
     */
    public void setAllTransTypeDividerShown(boolean show) {
        int visible = show ? 0 : 8;
        getTransTypeDivider1().setVisibility(visible);
        getTransTypeDivider2().setVisibility(visible);
    }

    /**
     * Writes the equity text, finding the view on first use. It shares the cached field with
     * getEquity, which initZJConfigData places in zjValueViews.
     */
    public void setEquity(String equity) {
        if (this.equity == null) {
            this.equity = (TextView) findViewById(R.id.tv_equity);
        }
        this.equity.setText(equity);
    }

    public void setAvailableFund(String availableFund) {
        if (this.availableFund == null) {
            this.availableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        this.availableFund.setText(availableFund);
    }

    public void setRiskRate(String riskRate) {
        if (this.riskRate == null) {
            this.riskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        this.riskRate.setText(riskRate);
    }

    public void setContractName(String name) {
        getContractName().setText(name);
    }

    public void setNewPrice(String newPrice) {
        if (this.tvNewPrice == null) {
            this.tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        this.tvNewPrice.setText(newPrice);
    }

    public void setNewPriceFloating(String floating) {
        if (this.tvNewPriceFloating == null) {
            this.tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        this.tvNewPriceFloating.setText(floating);
    }

    public void setSellPrice(String sellPriceString) {
        if (this.tvSellPrice == null) {
            this.tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        this.tvSellPrice.setText(sellPriceString);
    }

    public void setSellQuantity(String sellQuantity) {
        if (this.tvSellQuantity == null) {
            this.tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        this.tvSellQuantity.setText(sellQuantity);
    }

    public void setBuyQuantity(String buyQuantity) {
        if (this.tvBuyQuantity == null) {
            this.tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        this.tvBuyQuantity.setText(buyQuantity);
    }

    /**
     * Mode 1 is the three-key layout: the contract box gets the border, the open/close type row is
     * hidden, and the close button and three-line quantity area appear. Any other mode shows the
     * type row and the two-column quantity area and hides the close button. The weights are
     * identical in both branches, so the wrappers keep their proportions. Fields from delayedInit
     * are used directly, and rlBtnClose must already be cached by getCloseBtn or
     * updateOrderPriceBtn.
     */
    public void setTradeKeysMode(int mode) {
        // The mode is stored first, because updateOrderPriceBtn and updateKMSLView, reached at the
        // end, read it to choose labels and the quantity layout.
        this.orderManager.mKeysMode = mode;
        LinearLayout.LayoutParams paramsPrice = (LinearLayout.LayoutParams) this.rlPriceAndQuantityWrapper.getLayoutParams();
        LinearLayout.LayoutParams paramsAmount = (LinearLayout.LayoutParams) this.rlAvailableQuantityWrapper.getLayoutParams();
        if (mode == 1) {
            getContractNameWrapper().setBackground(this.tvTextViewBorder);
            this.rightDivider.setVisibility(View.GONE);
            this.bottomDivider.setVisibility(View.GONE);
            this.rlTransactionDirection.setVisibility(View.GONE);
            this.rlBtnClose.setVisibility(View.VISIBLE);
            this.rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);
            this.rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
            paramsPrice.weight = 825.0f;
            paramsAmount.weight = 255.0f;
            this.rlPriceAndQuantityWrapper.setLayoutParams(paramsPrice);
            this.rlAvailableQuantityWrapper.setLayoutParams(paramsAmount);
        } else {
            getContractNameWrapper().setBackground(null);
            this.rightDivider.setVisibility(View.VISIBLE);
            this.bottomDivider.setVisibility(View.VISIBLE);
            this.rlBtnClose.setVisibility(View.GONE);
            this.rlTransactionDirection.setVisibility(View.VISIBLE);
            this.rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            this.rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            paramsPrice.weight = 825.0f;
            paramsAmount.weight = 255.0f;
            this.rlPriceAndQuantityWrapper.setLayoutParams(paramsPrice);
            this.rlAvailableQuantityWrapper.setLayoutParams(paramsAmount);
        }
        // Re-applies the stored open/close mode, which checks the matching radio unless auto mode
        // is on. It then recomputes position status and button labels; false makes
        // updateOrderPriceBtn rescan positions and re-enable the buttons when a contract is
        // loaded.
        setTradeManagementMode(this.orderManager.m2Key3CheckModule);
        updateOrderPriceBtn(false);
    }

    /**
     * Rebuilds the panel for the key mode already stored in the manager and refreshes the drawer
     * menu, for example after settings change outside this holder.
     */
    public void invalidateByCurrentKeysMode() {
        setTradeKeysMode(this.orderManager.mKeysMode);
        getTradeMenu().refreshView();
    }

    /**
     * Uses the field directly, so tvContractName must already be looked up by delayedInit or
     * getContractName.
     */
    public void setContractNameDropdownMenuWidth(int width) {
        this.tvContractName.setDropDownWidth(width);
    }

    /**
     * Returns the measured width of the account-status row, which is 0 until that row has been
     * laid out.
     */
    public int getTopViewHireachyWidth() {
        if (this.llAccountStatus == null) {
            this.llAccountStatus = (LinearLayout) findViewById(R.id.rl_account_status);
        }
        return this.llAccountStatus.getWidth();
    }

    /**
     * In auto mode no type can be selected: the group is cleared, the row and each radio are
     * disabled, both dividers are shown, and the manager's stored mode is left untouched.
     * Otherwise the radio for 201, 202 or 203 is checked, any other value checks open, and the row
     * and radios are enabled.
     */
    public void setTradeManagementMode(int mode) {
        if (this.rlTransactionDirection == null) {
            this.rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }
        if (this.orderManager.mbTradeModeAuto) {
            clearRadioGroup(this.rgTransType);
            this.rlTransactionDirection.setEnabled(false);
            this.rlTransactionDirection.setClickable(false);
            setAllTransTypeDividerShown(true);
            setTransTypeEnabled(false);
            return;
        }
        if (mode == 201) {
            // check() fires onCheckedChanged when the selection actually changes, and that
            // listener also writes m2Key3CheckModule and redraws the available quantities.
            this.rgTransType.check(R.id.rb_open_pos);
            this.rlTransactionDirection.setEnabled(true);
            this.rlTransactionDirection.setClickable(true);
            setTransTypeEnabled(true);
        } else if (mode == 202) {
            this.rgTransType.check(R.id.rb_close_pos);
            this.rlTransactionDirection.setEnabled(true);
            this.rlTransactionDirection.setClickable(true);
            setTransTypeEnabled(true);
        } else if (mode == 203) {
            this.rgTransType.check(R.id.rb_close_pos_today);
            this.rlTransactionDirection.setEnabled(true);
            this.rlTransactionDirection.setClickable(true);
            setTransTypeEnabled(true);
        } else {
            this.rgTransType.check(R.id.rb_open_pos);
            this.rlTransactionDirection.setEnabled(true);
            this.rlTransactionDirection.setClickable(true);
            setTransTypeEnabled(true);
        }
        // Written last, so the stored mode is always the value passed in, even where the listener
        // above wrote a different code. For a value outside 201 to 203, the open radio is checked
        // while the manager keeps the given number.
        this.orderManager.m2Key3CheckModule = mode;
    }

    /**
     * The getter call makes sure rgTransType is looked up before the loop reads the field. Each
     * child is enabled or disabled, which also switches its text colour through
     * createRadioTextColors.
     */
    private void setTransTypeEnabled(boolean enabled) {
        getRgTransType();
        for (int i = 0; i < this.rgTransType.getChildCount(); i++) {
            this.rgTransType.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Ignored in auto mode, and any unknown mode falls back to 201. The manager is written here as
     * well as in the listener, because check() on an id that is already checked fires no change
     * event, so the listener would not run.
     */
    public void setTransTypeChecked(int mode) {
        if (this.orderManager.mbTradeModeAuto) {
            return;
        }
        if (mode == 201) {
            this.rgTransType.check(R.id.rb_open_pos);
            this.orderManager.m2Key3CheckModule = 201;
        } else if (mode == 202) {
            this.rgTransType.check(R.id.rb_close_pos);
            this.orderManager.m2Key3CheckModule = 202;
        } else if (mode == 203) {
            this.rgTransType.check(R.id.rb_close_pos_today);
            this.orderManager.m2Key3CheckModule = 203;
        } else {
            this.rgTransType.check(R.id.rb_open_pos);
            this.orderManager.m2Key3CheckModule = 201;
        }
    }

    /**
     * Enabled and clickable are changed together, so a disabled button neither draws as active nor
     * accepts clicks.
     */
    public void setOrderBtnEnable(boolean enable) {
        getBuyBtn().setEnabled(enable);
        getBuyBtn().setClickable(enable);
        getSellBtn().setEnabled(enable);
        getSellBtn().setClickable(enable);
        getCloseBtn().setEnabled(enable);
        getCloseBtn().setClickable(enable);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_newtrade_drawerlayout;
    }

    /**
     * Takes a radio view id, not a bottom view index. Checking a different id fires
     * onCheckedChanged, which forwards the matching index 0 to 3 to the listener.
     */
    public void setBottomViewChecked(int mode) {
        this.rgBottomViewRadios.check(mode);
    }

    public LinearLayout getContractNameWrapper() {
        if (this.contractNameWrapper == null) {
            this.contractNameWrapper = (LinearLayout) findViewById(R.id.ll_contract_name_wrapper);
        }
        return this.contractNameWrapper;
    }

    public void setBuyPrice(String buyPrice) {
        if (this.tvBuyPrice == null) {
            this.tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        this.tvBuyPrice.setText(buyPrice);
    }

    /**
     * The anchor, zero offset and dropdown width are applied only when this getter does the
     * lookup. If delayedInit assigned tvContractName first, this block is skipped and those
     * settings are not applied here.
     */
    public PbAutoCompleteTextView getContractName() {
        if (this.tvContractName == null) {
            this.tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
            this.tvContractName.setDropDownAnchor(R.id.rl_contract_name_container);
            this.tvContractName.setPopOffsetTo0();
            this.tvContractName.setDropDownWidth((int) getResources().getDimension(R.dimen.pb_trade_search_result_total_width));
        }
        return this.tvContractName;
    }

    /**
     * Uses the field directly, so getContractName or delayedInit must have run first.
     */
    public void addOnOptionChooseTextChangeListener(TextWatcher listener) {
        this.tvContractName.addTextChangedListener(listener);
    }

    public ImageView getClearTextBtn() {
        if (this.ivClearContract == null) {
            this.ivClearContract = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return this.ivClearContract;
    }

    /**
     * Replaces the system keyboard for contract input with the given custom keyboard. The listener
     * is set on the field directly, so the contract view must already be looked up.
     */
    public void setContractNameOnTouchListener(final PbNewQHStockZMKeyBoard keyBoard, final Activity activity) {
        this.tvContractName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP, so setup happens when the finger lifts. The
                // dropdown reopens only when there is text and the view's complete flag is set.
                // Threshold 1 lets one character trigger suggestions, undoing the 100 set in
                // updateHQView. Input type 0 and hiding the soft input leave the custom keyboard,
                // shown at the bottom centre (81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
                // as the only input.
                if (event.getAction() == 1) {
                    if (PbTradeOrderViewHolder.this.tvContractName.getText().length() != 0 && PbTradeOrderViewHolder.this.tvContractName.getCompleteBooleanFlag()) {
                        PbTradeOrderViewHolder.this.tvContractName.showDropDown();
                    }
                    PbTradeOrderViewHolder.this.tvContractName.setThreshold(1);
                    PbTradeOrderViewHolder.this.tvContractName.setInputType(0);
                    PbTradeDetailUtils.hideSoftInputMethod(PbTradeOrderViewHolder.this.tvContractName, activity);
                    keyBoard.ResetKeyboard(PbTradeOrderViewHolder.this.tvContractName);
                    PbTradeOrderViewHolder.this.orderManager.mSelfSearch = false;
                    keyBoard.setOutsideTouchable(true);
                    keyBoard.setFocusable(false);
                    keyBoard.showAtLocation(PbTradeOrderViewHolder.this.findViewById(R.id.rl_newtrade_parent), 81, 0, 0);
                }
                // Returning false lets the text view still handle the touch itself, such as
                // placing the cursor.
                return false;
            }
        });
    }

    /**
     * Resets the panel to its no-contract state: quote fields show IDS_QH_NULL in the no-data
     * colour, the type returns to open, and ordering and the steppers are disabled. Quantities,
     * the price editor, the selected position row and the deal and trend data are also cleared.
     * The view arguments may be null, and null ones are skipped.
     */
    public void clearOptionViews(PbQhCCView ccView, PbTradeOrderCodePriceKeyBoard keyBoard, PbQhMxView dealView, PbTrendLineView trendView) {
        String strNone = getResources().getString(R.string.IDS_QH_NULL);
        setNewPrice(strNone);
        this.tvNewPrice.setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setNewPriceFloating(strNone);
        this.tvNewPriceFloating.setTextColor(PbThemeManager.getInstance().getNoDataColor());
        setBuyPrice(strNone);
        setBuyQuantity(strNone);
        setSellPrice(strNone);
        setSellQuantity(strNone);
        setTransTypeChecked(201);
        setOrderBtnEnable(false);
        setPriceAddAndMinusBtnEnable(false);
        setAmountAddAndMinusBtnEnable(false);
        // The quantity counters are zeroed and their placeholders written. updateKMSLView, called
        // right after, returns at once when no contract is loaded, so the placeholders stay in
        // that case.
        initKMSLAmount();
        updateKMSLView(this.orderManager.mKMSL);
        // A step of 0.01 and 2 decimals serve as defaults for later price stepping, until
        // updateHQView reads the decimals from a new contract's record.
        this.orderManager.mMinPriceStep = 0.01f;
        this.orderManager.mPriceDotLen = 2;
        // Runs after the defaults, so the price editor and the button prices are rebuilt with
        // them.
        setInitPriceAndVolume(keyBoard);
        this.orderManager.mCCSelectedIndex = -1;
        if (ccView != null) {
            ccView.resetCurrentIndex();
        }
        clearDealViews(dealView);
        clearTrendView(trendView);
    }

    /**
     * Empties both deal arrays in the manager. The view is handed the now-empty mCJDataArray, so
     * it redraws blank.
     */
    private void clearDealViews(PbQhMxView dealView) {
        this.orderManager.mDealDataArray.clear();
        this.orderManager.mCJDataArray.clear();
        if (dealView != null) {
            dealView.updateData(this.orderManager.mCJDataArray);
        }
    }

    /**
     * Empties the trend data the trend view reads, then asks the view to redraw everything.
     */
    private void clearTrendView(PbTrendLineView trendView) {
        this.orderManager.mTrendDataArray.clear();
        if (trendView != null) {
            trendView.updateAllView();
        }
    }

    /**
     * Computes what the order buttons show. With no contract, every button shows ---- and the
     * plain 买/卖/平 labels. Otherwise, unless refreshOnly is set, it enables the controls, scans
     * positions to set mStatusInCC, mIsJC and mStatusPC, and relabels the buttons. In every case
     * it then writes the buy, sell and close prices for the current price mode. refreshOnly keeps
     * status and labels and refreshes prices only.
     */
    public void updateOrderPriceBtn(boolean refreshOnly) {
        if (this.tvBuyPriceOnTheBtn == null) {
            this.tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        if (this.tvSellPriceOnTheBtn == null) {
            this.tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        if (this.tvClosePriceOnTheBtn == null) {
            this.tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }
        if (this.tvTradeMethodBuyBtn == null) {
            this.tvTradeMethodBuyBtn = (TextView) findViewById(R.id.tv_trade_method_buy);
        }
        if (this.tvTradeMethodSellBtn == null) {
            this.tvTradeMethodSellBtn = (TextView) findViewById(R.id.tv_trade_method_sell);
        }
        if (this.tvTradeMethodCloseBtn == null) {
            this.tvTradeMethodCloseBtn = (TextView) findViewById(R.id.tv_trade_method_close);
        }
        // The six text views are looked up above so that this early return, and every later
        // branch, can write them without null checks.
        if (this.orderManager.mOptionData == null) {
            this.tvBuyPriceOnTheBtn.setText("----");
            this.tvSellPriceOnTheBtn.setText("----");
            this.tvClosePriceOnTheBtn.setText("----");
            this.tvTradeMethodBuyBtn.setText("买");
            this.tvTradeMethodSellBtn.setText("卖");
            this.tvTradeMethodCloseBtn.setText("平");
            return;
        }
        // Position scan. mStatusInCC records which kinds of rows exist for this contract: a row
        // whose field 112 is zero counts 1 and any other row counts 2. A status of 1 or 2 means
        // one kind and 3 means both; adding 12 below gives 13 or 14 when the single kind has mixed
        // close modes.
        if (!refreshOnly) {
            setOrderBtnEnable(true);
            setPriceAddAndMinusBtnEnable(true);
            setAmountAddAndMinusBtnEnable(true);
            this.orderManager.mStatusInCC = 0;
            // mListData_CC may lack a data array, in which case the scan is skipped and the status
            // stays 0.
            JSONArray ccData = (JSONArray) this.orderManager.mListData_CC.get("data");
            // close mode of the matching positions: -1 none, 0 normal, 1 today, 2 mixed
            int nStatusDR = -1;
            if (ccData != null) {
                for (int index = 0; index < ccData.size(); index++) {
                    JSONObject ccRow = (JSONObject) ccData.get(index);
                    String strCode = ccRow.getAsString("63");
                    String strMarket = ccRow.getAsString("54");
                    StringBuffer newContractID = new StringBuffer();
                    // Each row's trade market and code are converted to a quote market id and
                    // contract id, so they can be compared with the loaded option record. Only
                    // rows of the loaded contract take part.
                    int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strCode, newContractID, null);
                    if (market == this.orderManager.mOptionData.MarketID && newContractID.toString().equalsIgnoreCase(this.orderManager.mOptionData.ContractID)) {
                        boolean bHasPC;
                        // bHasPC is true when field 112 parses to zero. Field 503 is read only for
                        // markets that support PingJin, and its first character becomes the close
                        // mode; otherwise the mode stays '2'.
                        if (PbSTD.StringToValue(ccRow.getAsString("112")) != 0.0f) {
                            bHasPC = false;
                        } else {
                            bHasPC = true;
                        }
                        char jcmode = '2';
                        String strValue;
                        if (PbTradeData.IsTradeMarketSupportPingJin(strMarket) && (strValue = ccRow.getAsString("503")) != null) {
                            jcmode = strValue.charAt(0);
                        }
                        // On the first matching row, its kind sets mStatusInCC to 1 or 2, and its
                        // close mode sets nStatusDR to 1 for '1' and to 0 for any other character.
                        if (this.orderManager.mStatusInCC == 0) {
                            if (bHasPC) {
                                this.orderManager.mStatusInCC++;
                            } else {
                                this.orderManager.mStatusInCC += 2;
                            }
                            if (jcmode == '2' || jcmode != '1') {
                                nStatusDR = 0;
                            } else {
                                nStatusDR = 1;
                            }
                        } else {
                            // On later rows, a row of the other kind raises the status to 3 and
                            // ends the scan. A row of the same kind moves nStatusDR to 2 when its
                            // close mode differs from the one seen so far, for example 1 followed
                            // by '2' or 0 followed by '1'. Once nStatusDR is 2 it stays 2.
                            if (this.orderManager.mStatusInCC == 2) {
                                if (bHasPC) {
                                    this.orderManager.mStatusInCC++;
                                } else if (nStatusDR != 0) {
                                    if (nStatusDR == 1) {
                                        if (jcmode == '2') {
                                            nStatusDR = 2;
                                        } else if (jcmode == '1') {
                                            nStatusDR = 1;
                                        }
                                    }
                                } else if (jcmode != '2') {
                                    if (jcmode == '1') {
                                        nStatusDR = 2;
                                    }
                                } else {
                                    nStatusDR = 0;
                                }
                            } else if (this.orderManager.mStatusInCC == 1) {
                                if (!bHasPC) {
                                    this.orderManager.mStatusInCC += 2;
                                } else if (nStatusDR != 0) {
                                    if (nStatusDR == 1) {
                                        if (jcmode == '2') {
                                            nStatusDR = 2;
                                        } else if (jcmode == '1') {
                                            nStatusDR = 1;
                                        }
                                    }
                                } else if (jcmode != '2') {
                                    if (jcmode == '1') {
                                        nStatusDR = 2;
                                    }
                                } else {
                                    nStatusDR = 0;
                                }
                            }
                            if (this.orderManager.mStatusInCC == 3) {
                                break;
                            }
                        }
                    }
                }
            }
            // Example: two rows of the contract, both with 112 equal to 0, close modes '1' then
            // '2'. The first row sets status 1 and nStatusDR 1, the second moves nStatusDR to 2,
            // so the status here becomes 13. mIsJC keeps its earlier value, because only nStatusDR
            // 0 or 1 changes it.
            if (nStatusDR == 2 && (this.orderManager.mStatusInCC == 1 || this.orderManager.mStatusInCC == 2)) {
                this.orderManager.mStatusInCC += 12;
            }
            if (nStatusDR == 1) {
                this.orderManager.mIsJC = true;
            } else if (nStatusDR == 0) {
                this.orderManager.mIsJC = false;
            }
            // Maps position status to the close side: 0 gives mStatusPC 0, 1 gives 2, 2 gives 1,
            // and 3, 13 and 14 give 3. In key mode 0 the buy and sell labels stay 买/卖. In other
            // modes, statuses 1 and 13 show 加多/锁仓, 2 and 14 show 锁仓/加空, and 3 shows 加多/加空. The
            // close label is 平 in every case.
            int nStatusInfo = this.orderManager.mStatusInCC;
            switch (nStatusInfo) {
                case 0:
                    this.orderManager.mStatusPC = 0;
                    this.tvTradeMethodBuyBtn.setText("买");
                    this.tvTradeMethodSellBtn.setText("卖");
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                case 1:
                    this.orderManager.mStatusPC = 2;
                    if (this.orderManager.mKeysMode == 0) {
                        this.tvTradeMethodBuyBtn.setText("买");
                        this.tvTradeMethodSellBtn.setText("卖");
                    } else {
                        this.tvTradeMethodBuyBtn.setText("加多");
                        this.tvTradeMethodSellBtn.setText("锁仓");
                    }
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                case 2:
                    this.orderManager.mStatusPC = 1;
                    if (this.orderManager.mKeysMode == 0) {
                        this.tvTradeMethodBuyBtn.setText("买");
                        this.tvTradeMethodSellBtn.setText("卖");
                    } else {
                        this.tvTradeMethodBuyBtn.setText("锁仓");
                        this.tvTradeMethodSellBtn.setText("加空");
                    }
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                case 3:
                    this.orderManager.mStatusPC = 3;
                    if (this.orderManager.mKeysMode == 0) {
                        this.tvTradeMethodBuyBtn.setText("买");
                        this.tvTradeMethodSellBtn.setText("卖");
                    } else {
                        this.tvTradeMethodBuyBtn.setText("加多");
                        this.tvTradeMethodSellBtn.setText("加空");
                    }
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                case 13:
                    this.orderManager.mStatusPC = 3;
                    if (this.orderManager.mKeysMode == 0) {
                        this.tvTradeMethodBuyBtn.setText("买");
                        this.tvTradeMethodSellBtn.setText("卖");
                    } else {
                        this.tvTradeMethodBuyBtn.setText("加多");
                        this.tvTradeMethodSellBtn.setText("锁仓");
                    }
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                case 14:
                    this.orderManager.mStatusPC = 3;
                    if (this.orderManager.mKeysMode == 0) {
                        this.tvTradeMethodBuyBtn.setText("买");
                        this.tvTradeMethodSellBtn.setText("卖");
                    } else {
                        this.tvTradeMethodBuyBtn.setText("锁仓");
                        this.tvTradeMethodSellBtn.setText("加空");
                    }
                    this.tvTradeMethodCloseBtn.setText("平");
                    break;
                default:
                    break;
            }
            // A row selected in the position list overrides the scan. Its field 112 sets mStatusPC
            // (2 when zero, 1 otherwise), and its own close mode sets mIsJC. The index counts rows
            // of the whole list, not only this contract's rows, and is used only when the scan
            // found at least one matching row.
            if (this.orderManager.mCCSelectedIndex >= 0 && ccData != null && this.orderManager.mCCSelectedIndex < ccData.size() && this.orderManager.mStatusInCC != 0) {
                JSONObject ccRow2 = (JSONObject) ccData.get(this.orderManager.mCCSelectedIndex);
                boolean bKC;
                if (PbSTD.StringToValue(ccRow2.getAsString("112")) == 0.0f) {
                    bKC = true;
                } else {
                    bKC = false;
                }
                char jcmode2 = '2';
                String strMarket2 = ccRow2.getAsString("54");
                String strValue2;
                if (PbTradeData.IsTradeMarketSupportPingJin(strMarket2) && (strValue2 = ccRow2.getAsString("503")) != null) {
                    jcmode2 = strValue2.charAt(0);
                }
                this.orderManager.mIsJC = jcmode2 != '2' && jcmode2 == '1';
                if (bKC) {
                    this.orderManager.mStatusPC = 2;
                } else {
                    this.orderManager.mStatusPC = 1;
                }
            }
            // With no matching position, the close-today flag is always cleared, whatever the
            // earlier state.
            if (this.orderManager.mStatusInCC == 0) {
                this.orderManager.mIsJC = false;
            }
        }
        // Button prices depend on mSellWTPriceMode, with mbIsChaoYiUse taking precedence. Mode 0
        // without it (the last else) shows the ask on buy and the bid on sell. Mode 1 shows field
        // 5 on both. Mode 2 shows the bid on buy and the ask on sell. With mbIsChaoYiUse, the same
        // fields are moved by one step. Any other mode shows the getPriceEditContent price on all
        // three buttons.
        if (this.orderManager.mSellWTPriceMode != 0 || this.orderManager.mbIsChaoYiUse) {
            if (this.orderManager.mSellWTPriceMode == 1 && !this.orderManager.mbIsChaoYiUse) {
                String strBuyPrice5 = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                String strSellPrice5 = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                String btnBuyPrice = this.tvBuyPriceOnTheBtn.getText().toString();
                String btnSellPrice = this.tvSellPriceOnTheBtn.getText().toString();
                // Each button is rewritten only when its text differs, so a quote tick with an
                // unchanged price leaves the view's text alone.
                if (!btnBuyPrice.equalsIgnoreCase(strBuyPrice5)) {
                    this.tvBuyPriceOnTheBtn.setText(strBuyPrice5);
                }
                if (!btnSellPrice.equalsIgnoreCase(strSellPrice5)) {
                    this.tvSellPriceOnTheBtn.setText(strSellPrice5);
                }
                // Outside refreshOnly, the close button first shows 锁仓 for mStatusPC 3 and 无仓位
                // otherwise. For mStatusPC 1 and 2 the lines below overwrite it with a price, so a
                // refresh changes the close button only in those two cases.
                if (!refreshOnly) {
                    if (this.orderManager.mStatusPC == 3) {
                        this.tvClosePriceOnTheBtn.setText("锁仓");
                    } else {
                        this.tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                // mStatusPC 1 puts the buy-side price on the close button and 2 puts the sell-side
                // price there; 0 and 3 keep the label set above.
                if (this.orderManager.mStatusPC == 1) {
                    this.tvClosePriceOnTheBtn.setText(strBuyPrice5);
                } else if (this.orderManager.mStatusPC == 2) {
                    this.tvClosePriceOnTheBtn.setText(strSellPrice5);
                }
            } else if (this.orderManager.mSellWTPriceMode == 2 && !this.orderManager.mbIsChaoYiUse) {
                String strBuyPrice72 = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                String strSellPrice73 = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                String btnBuyPrice2 = this.tvBuyPriceOnTheBtn.getText().toString();
                String btnSellPrice2 = this.tvSellPriceOnTheBtn.getText().toString();
                if (!btnBuyPrice2.equalsIgnoreCase(strBuyPrice72)) {
                    this.tvBuyPriceOnTheBtn.setText(strBuyPrice72);
                }
                if (!btnSellPrice2.equalsIgnoreCase(strSellPrice73)) {
                    this.tvSellPriceOnTheBtn.setText(strSellPrice73);
                }
                if (!refreshOnly) {
                    if (this.orderManager.mStatusPC == 3) {
                        this.tvClosePriceOnTheBtn.setText("锁仓");
                    } else {
                        this.tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                if (this.orderManager.mStatusPC == 1) {
                    this.tvClosePriceOnTheBtn.setText(strBuyPrice72);
                } else if (this.orderManager.mStatusPC == 2) {
                    this.tvClosePriceOnTheBtn.setText(strSellPrice73);
                }
            } else if (this.orderManager.mbIsChaoYiUse) {
                // With mbIsChaoYiUse, empty field values become --, the ---- placeholder passes
                // through unchanged, and any other value is moved one mMinPriceStep, up for buy
                // and down for sell, then formatted with mPriceDotLen decimals. Modes other than 0
                // to 2 leave both prices empty, so both buttons show --.
                String strBuyPrice = "";
                String strSellPrice = "";
                if (this.orderManager.mSellWTPriceMode == 0) {
                    strBuyPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                    strSellPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                } else if (this.orderManager.mSellWTPriceMode == 1) {
                    strBuyPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                    strSellPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                } else if (this.orderManager.mSellWTPriceMode == 2) {
                    strBuyPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                    strSellPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                }
                if (strBuyPrice.isEmpty()) {
                    strBuyPrice = "--";
                } else if (!strBuyPrice.equalsIgnoreCase("----")) {
                    strBuyPrice = PbViewTools.getPriceByStep(strBuyPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                }
                if (strSellPrice.isEmpty()) {
                    strSellPrice = "--";
                } else if (!strSellPrice.equalsIgnoreCase("----")) {
                    strSellPrice = PbViewTools.getPriceByStep(strSellPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                }
                String btnBuyPrice3 = this.tvBuyPriceOnTheBtn.getText().toString();
                String btnSellPrice3 = this.tvSellPriceOnTheBtn.getText().toString();
                if (!btnBuyPrice3.equalsIgnoreCase(strBuyPrice)) {
                    this.tvBuyPriceOnTheBtn.setText(strBuyPrice);
                }
                if (!btnSellPrice3.equalsIgnoreCase(strSellPrice)) {
                    this.tvSellPriceOnTheBtn.setText(strSellPrice);
                }
                if (!refreshOnly) {
                    if (this.orderManager.mStatusPC == 3) {
                        this.tvClosePriceOnTheBtn.setText("锁仓");
                    } else {
                        this.tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                if (this.orderManager.mStatusPC == 1) {
                    this.tvClosePriceOnTheBtn.setText(strBuyPrice);
                } else if (this.orderManager.mStatusPC == 2) {
                    this.tvClosePriceOnTheBtn.setText(strSellPrice);
                }
            } else {
                // Any other price mode shows the mMMLB-side result of getPriceEditContent on the
                // buy and sell buttons, with an empty result shown as --. The close button takes
                // the same price when mStatusPC is 1 or 2.
                String priceFinal = getPriceEditContent(this.orderManager.mMMLB);
                if (priceFinal.isEmpty()) {
                    priceFinal = "--";
                }
                this.tvBuyPriceOnTheBtn.setText(priceFinal);
                this.tvSellPriceOnTheBtn.setText(priceFinal);
                if (!refreshOnly) {
                    if (this.orderManager.mStatusPC == 3) {
                        this.tvClosePriceOnTheBtn.setText("锁仓");
                    } else {
                        this.tvClosePriceOnTheBtn.setText("无仓位");
                    }
                }
                if (this.orderManager.mStatusPC == 1 || this.orderManager.mStatusPC == 2) {
                    this.tvClosePriceOnTheBtn.setText(priceFinal);
                }
            }
        } else {
            // Mode 0 without mbIsChaoYiUse: the buy button shows the ask (73) and the sell button
            // the bid (72). The close button mirrors the side given by mStatusPC.
            String strAskPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
            String strBidPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
            String btnBuyPrice4 = this.tvBuyPriceOnTheBtn.getText().toString();
            String btnSellPrice4 = this.tvSellPriceOnTheBtn.getText().toString();
            if (!btnBuyPrice4.equalsIgnoreCase(strAskPrice)) {
                this.tvBuyPriceOnTheBtn.setText(strAskPrice);
            }
            if (!btnSellPrice4.equalsIgnoreCase(strBidPrice)) {
                this.tvSellPriceOnTheBtn.setText(strBidPrice);
            }
            if (!refreshOnly) {
                if (this.orderManager.mStatusPC == 3) {
                    this.tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    this.tvClosePriceOnTheBtn.setText("无仓位");
                }
            }
            if (this.orderManager.mStatusPC == 1) {
                this.tvClosePriceOnTheBtn.setText(strAskPrice);
            } else if (this.orderManager.mStatusPC == 2) {
                this.tvClosePriceOnTheBtn.setText(strBidPrice);
            }
        }
        // The close button is enabled only when the scan found a position in this contract;
        // refreshOnly calls leave its earlier state.
        if (this.rlBtnClose == null) {
            this.rlBtnClose = (RelativeLayout) findViewById(R.id.rl_btn_close);
        }
        if (!refreshOnly) {
            this.rlBtnClose.setEnabled(this.orderManager.mStatusInCC != 0);
            this.rlBtnClose.setClickable(this.orderManager.mStatusInCC != 0);
        }
        if (refreshOnly) {
            return;
        }
        // Only the full path redraws available quantities, because they depend on the status
        // computed above.
        updateKMSLView(this.orderManager.mKMSL);
    }

    /**
     * Returns the order price for one side, with bJC true being the buy side as the comments below
     * use it. It returns an empty string when no contract is loaded, for modes 5 to 7 and for
     * unknown modes. Without mbIsChaoYiUse, mode 0 takes the ask for a buy and the bid for a sell,
     * mode 1 field 5, and modes 3 and 4 fields 70 and 71. Mode -1 without mbIsChaoYiUse returns
     * the editor text.
     */
    public String getPriceEditContent(char mmlb, boolean bJC) {
        String priceFinal = "";
        if (this.orderManager.mOptionData == null) {
            return "";
        }
        // In modes 0, 1 and 2, an empty field falls back to the other side of the book, or to the
        // ask for mode 1, so a one-sided quote still yields a price.
        if (this.orderManager.mSellWTPriceMode != -1 && !this.orderManager.mbIsChaoYiUse) {
            switch (this.orderManager.mSellWTPriceMode) {
                case 0:
                    this.etTradePrice.getText().toString();
                    if (bJC) {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        if (priceFinal.isEmpty()) {
                            priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        }
                    } else {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        if (priceFinal.isEmpty()) {
                            priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        }
                    }
                    break;
                case 2:
                    // Queue price: a buy waits at the bid (72), a sell at the ask (73).
                    if (bJC) {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        if (priceFinal.isEmpty()) {
                            priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        }
                    } else {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        if (priceFinal.isEmpty()) {
                            priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        }
                    }
                    break;
                case 1:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                    if (priceFinal.isEmpty()) {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                    }
                    break;
                case 3:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 70);
                    break;
                case 4:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 71);
                    break;
                case 5:
                case 6:
                case 7:
                    break;
                default:
                    break;
            }
        } else if (this.orderManager.mbIsChaoYiUse) {
            if (this.orderManager.mSellWTPriceMode == 2) {
                // Queue price plus one step: a buy steps up from the bid (72), a sell down from
                // the ask (73).
                String strQueuePrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, bJC ? 72 : 73);
                if (strQueuePrice.isEmpty()) {
                    strQueuePrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, bJC ? 73 : 72);
                }
                priceFinal = PbViewTools.getPriceByStep(strQueuePrice, this.orderManager.mMinPriceStep, bJC, this.orderManager.mPriceDotLen);
            } else if (this.orderManager.mSellWTPriceMode == 0) {
                if (bJC) {
                    String strAskPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                    if (strAskPrice.isEmpty()) {
                        strAskPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                    }
                    priceFinal = PbViewTools.getPriceByStep(strAskPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                } else {
                    String strBidPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                    if (strBidPrice.isEmpty()) {
                        strBidPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                    }
                    priceFinal = PbViewTools.getPriceByStep(strBidPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                }
            } else if (this.orderManager.mSellWTPriceMode == 1) {
                // Mode 1 with mbIsChaoYiUse: the field-5 price, or the ask when that is empty,
                // stepped up for a buy and down for a sell. Modes 3 and 4 have no branch here and
                // return an empty string.
                String strLastPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                if (strLastPrice.isEmpty()) {
                    strLastPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                }
                if (bJC) {
                    priceFinal = PbViewTools.getPriceByStep(strLastPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                } else {
                    priceFinal = PbViewTools.getPriceByStep(strLastPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                }
            }
        } else {
            // With the price mode -1 and mbIsChaoYiUse off, whatever the user typed is used
            // unchanged.
            priceFinal = this.etTradePrice.getText().toString();
        }
        return priceFinal;
    }

    /**
     * Single-argument variant keyed by contentId: '1' takes one side and any other character the
     * other. With mbIsChaoYiUse it returns "0" when the chosen field is null, empty or ----, and
     * otherwise the field moved one step. Mode 0 gives the bid stepped down for '1' and the ask
     * stepped up otherwise. Mode 1 gives field 5 down for '1' and up otherwise. Mode 2 gives the
     * ask down for '1' and the bid up otherwise.
     */
    public String getPriceEditContent(char contentId) {
        String priceFinal = "";
        if (this.orderManager.mOptionData == null) {
            return "";
        }
        if (this.orderManager.mSellWTPriceMode == -1 || this.orderManager.mbIsChaoYiUse) {
            if (this.orderManager.mbIsChaoYiUse) {
                if (this.orderManager.mSellWTPriceMode == 0) {
                    if (contentId == '1') {
                        String strBidPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        if (strBidPrice == null || strBidPrice.isEmpty() || strBidPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strBidPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                    } else {
                        String strAskPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        if (strAskPrice == null || strAskPrice.isEmpty() || strAskPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strAskPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                    }
                } else if (this.orderManager.mSellWTPriceMode == 1) {
                    if (contentId == '1') {
                        String strLastPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                        if (strLastPrice == null || strLastPrice.isEmpty() || strLastPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strLastPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                    } else {
                        String strLastPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                        if (strLastPrice == null || strLastPrice.isEmpty() || strLastPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strLastPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                    }
                } else if (this.orderManager.mSellWTPriceMode == 2) {
                    if (contentId == '1') {
                        String strAskPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        if (strAskPrice == null || strAskPrice.isEmpty() || strAskPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strAskPrice, this.orderManager.mMinPriceStep, false, this.orderManager.mPriceDotLen);
                    } else {
                        String strBidPrice = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        if (strBidPrice == null || strBidPrice.isEmpty() || strBidPrice.equalsIgnoreCase("----")) {
                            return "0";
                        }
                        priceFinal = PbViewTools.getPriceByStep(strBidPrice, this.orderManager.mMinPriceStep, true, this.orderManager.mPriceDotLen);
                    }
                }
            } else {
                // Price mode -1 without mbIsChaoYiUse returns the editor's text as typed.
                priceFinal = this.etTradePrice.getText().toString();
            }
        } else {
            // Without mbIsChaoYiUse, raw fields are returned without stepping or any fallback when
            // empty. Mode 0 gives the bid for '1' and the ask otherwise, mode 2 the reverse, mode
            // 1 field 5 for both, and modes 3 and 4 fields 70 and 71. Any other mode returns the
            // IDS_QHShiJiaWeitTuo string. updateOrderPriceBtn passes mMMLB as contentId.
            switch (this.orderManager.mSellWTPriceMode) {
                case 0:
                    this.etTradePrice.getText().toString();
                    if (contentId != '1') {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        break;
                    } else {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        break;
                    }
                case 1:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 5);
                    break;
                case 2:
                    if (contentId != '1') {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 72);
                        break;
                    } else {
                        priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 73);
                        break;
                    }
                case 3:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 70);
                    break;
                case 4:
                    priceFinal = PbViewTools.getStringByFieldID(this.orderManager.mOptionData, 71);
                    break;
                default:
                    priceFinal = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
            }
        }
        return priceFinal;
    }

    /**
     * Only the enabled state changes, unlike setOrderBtnEnable, which also changes clickability.
     */
    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        getReducePriceBtn().setEnabled(enable);
        getAddPriceBtn().setEnabled(enable);
    }

    public void setAmountAddAndMinusBtnEnable(boolean enable) {
        getReduceAmountBtn().setEnabled(enable);
        getAddAmountBtn().setEnabled(enable);
    }

    /**
     * The two-key tag and number views serve both directions: updateKMSLView writes 可买开/可卖开 or
     * 可买平/可卖平 labels into them depending on the mode.
     */
    public TextView getTv2KeysBuyOrOffsetAmountTag() {
        if (this.tv2KeysBuyOrOffsetAmountTag == null) {
            this.tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return this.tv2KeysBuyOrOffsetAmountTag;
    }

    public TextView getTv2KeysBuyOrOffsetAmount() {
        if (this.tv2KeysBuyOrOffsetAmount == null) {
            this.tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        return this.tv2KeysBuyOrOffsetAmount;
    }

    private TextView getBuy3KeysAmount() {
        if (this.tv3keysBuyAmount == null) {
            this.tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        return this.tv3keysBuyAmount;
    }

    private TextView getSell3KeysAmount() {
        if (this.tv3keysSellAmount == null) {
            this.tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        return this.tv3keysSellAmount;
    }

    private TextView getOffset3KeysAmount() {
        if (this.tv3keysOffsetAmount == null) {
            this.tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        return this.tv3keysOffsetAmount;
    }

    private TextView getSell2KeysAmountTag() {
        if (this.tv2KeysSellOrOffsetAmountTag == null) {
            this.tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return this.tv2KeysSellOrOffsetAmountTag;
    }

    private TextView getSell2KeysAmount() {
        if (this.tv2KeysSellOrOffsetAmount == null) {
            this.tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        return this.tv2KeysSellOrOffsetAmount;
    }

    /**
     * Redraws the available-quantity texts. It first sums this contract's position amounts into
     * four buckets by field 112 and close mode. Which buckets or kmsl entries appear then depends
     * on key mode, auto mode, mStatusInCC, mStatusPC and m2Key3CheckModule. kmsl[0] is shown as
     * the buy-open limit and kmsl[2] as the sell-open limit, and a negative entry leaves its view
     * unchanged. Nothing happens when no contract is loaded.
     */
    public void updateKMSLView(int[] kmsl) {
        if (this.orderManager.mOptionData == null) {
            return;
        }
        JSONArray holdData = (JSONArray) this.orderManager.mHoldList.get("data");
        int nBuyOpen = 0;
        int nBuyOff = 0;
        int nSellOpen = 0;
        int nSellOff = 0;
        if (holdData != null) {
            // The loop walks a shallow clone of the data array rather than the manager's list
            // itself. Rows are matched to the loaded contract the same way as in
            // updateOrderPriceBtn.
            JSONArray subHoldData = (JSONArray) holdData.clone();
            for (int index = 0; index < subHoldData.size(); index++) {
                JSONObject holdRow = (JSONObject) subHoldData.get(index);
                String strCode = holdRow.getAsString("63");
                String strMarket = holdRow.getAsString("54");
                holdRow.getAsString("112");
                StringBuffer newContractID = new StringBuffer();
                int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strCode, newContractID, null);
                if (this.orderManager.mOptionData.ContractID.equalsIgnoreCase(newContractID.toString()) && this.orderManager.mOptionData.MarketID == market) {
                    // nKC is 1 when field 112 parses to zero, and those rows go to the sell
                    // buckets; all other rows go to the buy buckets.
                    int nKC;
                    if (PbSTD.StringToValue(holdRow.getAsString("112")) != 0.0f) {
                        nKC = 0;
                    } else {
                        nKC = 1;
                    }
                    String strAmount = holdRow.getAsString("137");
                    // nPC is the close mode. It is 1 only when field 503 parses to 1 on a PingJin
                    // market, and 2 in every other case, including a missing 503 or a market
                    // without PingJin. Mode-2 amounts go to the Open buckets and mode-1 amounts to
                    // the Off buckets, which the close-today texts display.
                    int nPC = 2;
                    if (PbTradeData.IsTradeMarketSupportPingJin(strMarket)) {
                        String strValue = holdRow.getAsString("503");
                        if (strValue != null) {
                            nPC = (int) PbSTD.StringToValue(strValue);
                        }
                        if (nPC != 2 && nPC == 1) {
                            nPC = 1;
                        } else {
                            nPC = 2;
                        }
                    }
                    // When field 137 holds the -99999999 marker, the amount is recomputed as field
                    // 135 minus the count returned by GetDJSL (close mode 2) or GetJCDJSL (close
                    // mode 1), floored at zero. Example: 135 equal to 10 with a returned 3 gives
                    // 7; a returned 12 gives -2, shown as 0.
                    if (strAmount != null && strAmount.equalsIgnoreCase("-99999999")) {
                        String strCount2 = holdRow.getAsString("135");
                        int curCount = (int) PbSTD.StringToValue(strCount2);
                        if (nPC == 2) {
                            int nKm = curCount - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strMarket, nKC != 0, 0);
                            curCount = nKm < 0 ? 0 : nKm;
                        } else {
                            int nKm2 = curCount - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strMarket, nKC != 0, 0);
                            curCount = nKm2 < 0 ? 0 : nKm2;
                        }
                        strAmount = PbSTD.IntToString(curCount);
                    }
                    if (nKC == 0) {
                        if (nPC == 2) {
                            nBuyOpen += (int) PbSTD.StringToValue(strAmount);
                        } else {
                            nBuyOff += (int) PbSTD.StringToValue(strAmount);
                        }
                    } else if (nPC == 2) {
                        nSellOpen += (int) PbSTD.StringToValue(strAmount);
                    } else {
                        nSellOff += (int) PbSTD.StringToValue(strAmount);
                    }
                }
            }
        }
        // Key mode 1 uses the three-line area. It shows the buy-open and sell-open limits from
        // kmsl and, when a position exists, the closable amount for the side in mStatusPC, using
        // the Off bucket when mIsJC is set. mStatusPC 0 or 3 shows 可平 ---- on the offset line.
        if (this.orderManager.getKeyMode() == 1) {
            this.rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
            this.rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);
            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
            getSell2KeysAmountTag().setVisibility(View.GONE);
            getSell2KeysAmount().setVisibility(View.GONE);
            getBuy3KeysAmount().setVisibility(View.VISIBLE);
            getSell3KeysAmount().setVisibility(View.VISIBLE);
            getOffset3KeysAmount().setVisibility(View.VISIBLE);
            // With no position (mStatusInCC 0), the offset line keeps whatever text it had, such
            // as the placeholder from initKMSLAmount.
            if (this.orderManager.mStatusInCC == 0) {
                if (kmsl[0] >= 0) {
                    getBuy3KeysAmount().setVisibility(View.VISIBLE);
                    String strKMBuyOpenAmount = PbSTD.IntToString(kmsl[0]);
                    getBuy3KeysAmount().setText("可买开<=" + strKMBuyOpenAmount);
                }
                if (kmsl[2] >= 0) {
                    getSell3KeysAmount().setVisibility(View.VISIBLE);
                    String strKMSellOpenAmount2 = PbSTD.IntToString(kmsl[2]);
                    getSell3KeysAmount().setText("可卖开<=" + strKMSellOpenAmount2);
                }
            } else {
                if (kmsl[0] >= 0) {
                    getBuy3KeysAmount().setVisibility(View.VISIBLE);
                    String strKMBuyOpenAmount2 = PbSTD.IntToString(kmsl[0]);
                    getBuy3KeysAmount().setText("可买开<=" + strKMBuyOpenAmount2);
                }
                if (kmsl[2] >= 0) {
                    getSell3KeysAmount().setVisibility(View.VISIBLE);
                    String strKMSellOpenAmount3 = PbSTD.IntToString(kmsl[2]);
                    getSell3KeysAmount().setText("可卖开<=" + strKMSellOpenAmount3);
                }
                // Example: mStatusPC 2 with mIsJC false and sell-bucket amounts of 3 and 4 on two
                // rows shows 可卖平 7. With mIsJC true, the Off bucket is shown instead.
                if (this.orderManager.mStatusPC == 3 || this.orderManager.mStatusPC == 0) {
                    getOffset3KeysAmount().setText("可平 ----");
                } else if (this.orderManager.mStatusPC == 1) {
                    if (this.orderManager.mIsJC) {
                        getOffset3KeysAmount().setText("可买平今 " + PbSTD.IntToString(nBuyOff));
                    } else {
                        getOffset3KeysAmount().setText("可买平 " + PbSTD.IntToString(nBuyOpen));
                    }
                } else if (this.orderManager.mStatusPC == 2) {
                    if (this.orderManager.mIsJC) {
                        getOffset3KeysAmount().setText("可卖平今 " + PbSTD.IntToString(nSellOff));
                    } else {
                        getOffset3KeysAmount().setText("可卖平 " + PbSTD.IntToString(nSellOpen));
                    }
                } else {
                    getOffset3KeysAmount().setText("可平 ----");
                }
            }
        } else {
            this.rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            this.rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            getBuy3KeysAmount().setVisibility(View.GONE);
            getSell3KeysAmount().setVisibility(View.GONE);
            getOffset3KeysAmount().setVisibility(View.GONE);
            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
            getSell2KeysAmountTag().setVisibility(View.VISIBLE);
            getSell2KeysAmount().setVisibility(View.VISIBLE);
            // Two-key auto mode. With no position, both columns show open limits. Status 3 shows
            // both close totals, each side's two buckets summed. Status 1 or 13 hides the buy
            // column and shows the sell close total. Status 2 or 14 shows only the buy close
            // total.
            if (this.orderManager.mbTradeModeAuto) {
                if (this.orderManager.mStatusInCC == 0) {
                    if (kmsl[0] >= 0) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                        String strKMBuyOpenAmount3 = PbSTD.IntToString(kmsl[0]);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                        getTv2KeysBuyOrOffsetAmount().setText(strKMBuyOpenAmount3);
                    }
                    if (kmsl[2] >= 0) {
                        getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                        getSell2KeysAmount().setVisibility(View.VISIBLE);
                        String strKMSellOpenAmount4 = PbSTD.IntToString(kmsl[2]);
                        getSell2KeysAmountTag().setText("可卖开<=");
                        getSell2KeysAmount().setText(strKMSellOpenAmount4);
                    }
                } else if (this.orderManager.mStatusInCC == 3) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                    getSell2KeysAmount().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nBuyOpen + nBuyOff));
                    getSell2KeysAmountTag().setText("可卖平");
                    getSell2KeysAmount().setText(PbSTD.IntToString(nSellOpen + nSellOff));
                } else if (this.orderManager.mStatusInCC == 1 || this.orderManager.mStatusInCC == 13) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
                    getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                    getSell2KeysAmount().setVisibility(View.VISIBLE);
                    getSell2KeysAmountTag().setText("可卖平");
                    getSell2KeysAmount().setText(PbSTD.IntToString(nSellOpen + nSellOff));
                } else if (this.orderManager.mStatusInCC == 2 || this.orderManager.mStatusInCC == 14) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getSell2KeysAmountTag().setVisibility(View.GONE);
                    getSell2KeysAmount().setVisibility(View.GONE);
                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nBuyOpen + nBuyOff));
                }
            } else if (this.orderManager.m2Key3CheckModule == 201) {
                if (kmsl[0] >= 0) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    String strKMBuyOpenAmount4 = PbSTD.IntToString(kmsl[0]);
                    getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                    getTv2KeysBuyOrOffsetAmount().setText(strKMBuyOpenAmount4);
                }
                if (kmsl[2] >= 0) {
                    getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                    getSell2KeysAmount().setVisibility(View.VISIBLE);
                    String strKMSellOpenAmount5 = PbSTD.IntToString(kmsl[2]);
                    getSell2KeysAmountTag().setText("可卖开<=");
                    getSell2KeysAmount().setText(strKMSellOpenAmount5);
                }
            } else if (this.orderManager.m2Key3CheckModule == 202) {
                getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                getSell2KeysAmount().setVisibility(View.VISIBLE);
                getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nBuyOpen));
                getSell2KeysAmountTag().setText("可卖平");
                getSell2KeysAmount().setText(PbSTD.IntToString(nSellOpen));
            } else if (this.orderManager.m2Key3CheckModule == 203) {
                getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                getSell2KeysAmountTag().setVisibility(View.VISIBLE);
                getSell2KeysAmount().setVisibility(View.VISIBLE);
                getTv2KeysBuyOrOffsetAmountTag().setText("可买平今");
                getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nBuyOff));
                getSell2KeysAmountTag().setText("可卖平今");
                getSell2KeysAmount().setText(PbSTD.IntToString(nSellOff));
            }
        }
    }

    /**
     * Zeroes the first four entries of mKMSL, which must hold at least four when it is not null.
     * It then finds all seven quantity views and writes IDS_QH_NULL placeholders, so both layouts
     * read as open limits with no value.
     */
    public void initKMSLAmount() {
        if (this.orderManager.mKMSL != null) {
            this.orderManager.mKMSL[0] = 0;
            this.orderManager.mKMSL[1] = 0;
            this.orderManager.mKMSL[2] = 0;
            this.orderManager.mKMSL[3] = 0;
        }
        if (this.tv2KeysBuyOrOffsetAmountTag == null) {
            this.tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        if (this.tv2KeysBuyOrOffsetAmount == null) {
            this.tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        if (this.tv2KeysSellOrOffsetAmountTag == null) {
            this.tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        if (this.tv2KeysSellOrOffsetAmount == null) {
            this.tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        if (this.tv3keysBuyAmount == null) {
            this.tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        if (this.tv3keysSellAmount == null) {
            this.tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        if (this.tv3keysOffsetAmount == null) {
            this.tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        String strNone = getResources().getString(R.string.IDS_QH_NULL);
        this.tv2KeysBuyOrOffsetAmountTag.setText("可买开<=");
        this.tv2KeysSellOrOffsetAmountTag.setText("可卖开<=");
        this.tv2KeysBuyOrOffsetAmount.setText(strNone);
        this.tv2KeysSellOrOffsetAmount.setText(strNone);
        this.tv3keysSellAmount.setText("可卖开<=" + strNone);
        this.tv3keysBuyAmount.setText("可买开<=" + strNone);
        this.tv3keysOffsetAmount.setText("可平  " + strNone);
    }

    /**
     * Applies a quote update for mOptionData; nothing happens when bUpdated is false. With
     * bPricesOnly false, the contract-change path sets the name, close-today availability, price
     * mode, volume and FOK. With bPricesOnly true, only the button prices are refreshed through
     * updateOrderPriceBtn(true). The quote fields are written in both cases.
     */
    public void updateHQView(boolean bUpdated, String strUpdatedVolume, boolean bPricesOnly, PbTradeOrderCodePriceKeyBoard keyBoard) {
        if (!bUpdated) {
            return;
        }
        PbStockRecord sor = this.orderManager.mOptionData;
        if (sor != null) {
            if (!bPricesOnly) {
                // The threshold is raised to 100 before setText, so setting the name in code does
                // not open the suggestion dropdown. The touch listener lowers it back to 1.
                getContractName().setThreshold(100);
                getContractName().setText(sor.ContractName);
                // Close today is offered only when the contract's trade market supports PingJin
                // and auto mode is off. If it cannot be offered while it is selected (203), the
                // type drops back to close (202).
                boolean bSupportPJ = PbTradeData.IsTradeMarketSupportPingJin(PbTradeData.GetTradeMarketFromHQMarket(sor.MarketID, sor.GroupFlag));
                if (bSupportPJ && !this.orderManager.mbTradeModeAuto) {
                    getCloseToday().setEnabled(true);
                } else {
                    getCloseToday().setEnabled(false);
                    if (this.orderManager.m2Key3CheckModule == 203) {
                        setTransTypeChecked(202);
                    }
                }
            }
        } else if (!bPricesOnly) {
            // With no record, a full update blanks the contract name under the same raised
            // threshold.
            getContractName().setThreshold(100);
            getContractName().setText("");
        }
        if (sor != null) {
            if (!bPricesOnly) {
                // setInitPriceAndVolume already runs updateOrderPriceBtn(false) and writes a
                // volume, which the lines below overwrite. strUpdatedVolume must not be null on
                // this path.
                setInitPriceAndVolume(keyBoard);
                // A volume passed in by the caller takes precedence over the saved default order
                // count, which falls back to 1 (100 for stocks).
                if (!strUpdatedVolume.isEmpty()) {
                    getTradeAmount().setText(strUpdatedVolume);
                } else {
                    int volume2 = this.orderManager.getDefaultOrderCount();
                    getTradeAmount().setText(String.valueOf(volume2));
                }
                // A contract change always starts with FOK off. showFOK also updates the
                // keyboard's FOK state when a keyboard is passed.
                this.orderManager.mbFok = false;
                showFOK(this.orderManager.mbFok, keyBoard);
            } else {
                updateOrderPriceBtn(bPricesOnly);
            }
        } else {
            updateOrderPriceBtn(bPricesOnly);
        }
        if (sor != null) {
            // The decimals used for later price stepping are taken from the record on every
            // update, price-only updates included.
            this.orderManager.mPriceDotLen = sor.PriceDecimal;
            String fieldValue5 = PbViewTools.getStringByFieldID(sor, 5);
            String fieldValue32 = PbViewTools.getStringByFieldID(sor, 32);
            // The latest price and its change are rewritten only when their text changes, and the
            // change takes the latest price's colour (field 5). Bid and ask prices and sizes
            // (72/60, 73/61) are set on every update without touching their colours.
            if (!getLatestPrice().getText().toString().equalsIgnoreCase(fieldValue5)) {
                getLatestPrice().setText(fieldValue5);
                getLatestPrice().setTextColor(PbViewTools.getColorByFieldID(sor, 5));
            }
            if (!getLatestPriceFloating().getText().toString().equalsIgnoreCase(fieldValue32)) {
                getLatestPriceFloating().setText(fieldValue32);
                getLatestPriceFloating().setTextColor(PbViewTools.getColorByFieldID(sor, 5));
            }
            getBuyPrice().setText(PbViewTools.getStringByFieldID(sor, 72));
            getBuyQuantity().setText(PbViewTools.getStringByFieldID(sor, 60));
            getSellPrice().setText(PbViewTools.getStringByFieldID(sor, 73));
            getSellQuantity().setText(PbViewTools.getStringByFieldID(sor, 61));
        }
    }

    public TextView getBuyPrice() {
        if (this.tvBuyPrice == null) {
            this.tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        return this.tvBuyPrice;
    }

    public TextView getSellPrice() {
        if (this.tvSellPrice == null) {
            this.tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        return this.tvSellPrice;
    }

    public TextView getBuyQuantity() {
        if (this.tvBuyQuantity == null) {
            this.tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        return this.tvBuyQuantity;
    }

    public TextView getSellQuantity() {
        if (this.tvSellQuantity == null) {
            this.tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        return this.tvSellQuantity;
    }

    public TextView getLatestPrice() {
        if (this.tvNewPrice == null) {
            this.tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        return this.tvNewPrice;
    }

    public TextView getLatestPriceFloating() {
        if (this.tvNewPriceFloating == null) {
            this.tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        return this.tvNewPriceFloating;
    }

    /**
     * Resolves resources through the activity held by the base holder.
     */
    public Resources getResources() {
        return this.mActivity.getResources();
    }

    public RadioGroup getRgTransType() {
        if (this.rgTransType == null) {
            this.rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        return this.rgTransType;
    }

    /**
     * The close-today radio, enabled or disabled by updateHQView according to market support and
     * auto mode.
     */
    public RadioButton getCloseToday() {
        if (this.rbCloseToday == null) {
            this.rbCloseToday = (RadioButton) findViewById(R.id.rb_close_pos_today);
        }
        return this.rbCloseToday;
    }

    public ImageView getAddPriceBtn() {
        if (this.ivAddPrice == null) {
            this.ivAddPrice = (ImageView) findViewById(R.id.iv_add_price);
        }
        return this.ivAddPrice;
    }

    public ImageView getReducePriceBtn() {
        if (this.ivReducePrice == null) {
            this.ivReducePrice = (ImageView) findViewById(R.id.iv_reduce_price);
        }
        return this.ivReducePrice;
    }

    public EditText getTradePrice() {
        if (this.etTradePrice == null) {
            this.etTradePrice = (EditText) findViewById(R.id.edit_price);
        }
        return this.etTradePrice;
    }

    public ImageView getAddAmountBtn() {
        if (this.ivAddAmount == null) {
            this.ivAddAmount = (ImageView) findViewById(R.id.iv_add_quantity);
        }
        return this.ivAddAmount;
    }

    public ImageView getReduceAmountBtn() {
        if (this.ivReduceAmount == null) {
            this.ivReduceAmount = (ImageView) findViewById(R.id.iv_reduce_quantity);
        }
        return this.ivReduceAmount;
    }

    public EditText getTradeAmount() {
        if (this.etTradeAmount == null) {
            this.etTradeAmount = (EditText) findViewById(R.id.edit_quantity);
        }
        return this.etTradeAmount;
    }

    public RelativeLayout getBuyBtn() {
        if (this.rlBtnBuy == null) {
            this.rlBtnBuy = (RelativeLayout) findViewById(R.id.rl_btn_buy);
        }
        return this.rlBtnBuy;
    }

    public RelativeLayout getSellBtn() {
        if (this.rlBtnSell == null) {
            this.rlBtnSell = (RelativeLayout) findViewById(R.id.rl_btn_sell);
        }
        return this.rlBtnSell;
    }

    public RelativeLayout getCloseBtn() {
        if (this.rlBtnClose == null) {
            this.rlBtnClose = (RelativeLayout) findViewById(R.id.rl_btn_close);
        }
        return this.rlBtnClose;
    }

    /**
     * One image view serves both FAK and FOK. showFAK and showFOK swap its image, so the most
     * recent call decides which marker is visible.
     */
    public ImageView getFakFokWrapper() {
        if (this.ivFokFak == null) {
            this.ivFokFak = (ImageView) findViewById(R.id.iv_fok_fak_container);
        }
        return this.ivFokFak;
    }

    /**
     * Shows the FAK image when on and hides the marker when off. A non-null keyboard is given the
     * same selection.
     */
    public void showFAK(boolean bFak, PbTradeOrderCodePriceKeyBoard keyBoard) {
        if (bFak) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fak);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
        if (keyBoard != null) {
            keyBoard.setFakSelected(bFak);
        }
    }

    public void showFOK(boolean bFok, PbTradeOrderCodePriceKeyBoard keyBoard) {
        if (bFok) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fok);
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
        if (keyBoard != null) {
            keyBoard.setFokSelected(bFok);
        }
    }

    /**
     * Changes visibility only and keeps whichever image was set last.
     */
    public void showFOKFAK(boolean bFakfok) {
        if (bFakfok) {
            getFakFokWrapper().setVisibility(View.VISIBLE);
        } else {
            getFakFokWrapper().setVisibility(View.GONE);
        }
    }

    public TextView getEquityTag() {
        if (this.equityTag == null) {
            this.equityTag = (TextView) findViewById(R.id.tv_equity_tag);
        }
        return this.equityTag;
    }

    public TextView getEquity() {
        if (this.equity == null) {
            this.equity = (TextView) findViewById(R.id.tv_equity);
        }
        return this.equity;
    }

    public TextView getRiskRateTag() {
        if (this.riskRateTag == null) {
            this.riskRateTag = (TextView) findViewById(R.id.tv_risk_rate_tag);
        }
        return this.riskRateTag;
    }

    public TextView getRiskRate() {
        if (this.riskRate == null) {
            this.riskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        return this.riskRate;
    }

    public TextView getTvAvailableFundTag() {
        if (this.availableFundTag == null) {
            this.availableFundTag = (TextView) findViewById(R.id.tv_avaliable_tag);
        }
        return this.availableFundTag;
    }

    /**
     * Builds the list of fund fields for the three account views. The view arrays are set first,
     * before the null check, so updateZJView can index them even without trade data. The list
     * stored in PbTradeData acts as a cache: when it already has entries, they are copied into the
     * manager and the config is not read again.
     */
    public void initZJConfigData() {
        this.zjTitleViews = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        this.zjValueViews = new TextView[]{getEquity(), getAvailableFund(), getRiskRate()};
        PbTradeData tdc = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tdc == null) {
            return;
        }
        this.orderManager.m_ZJDataList.clear();
        if (tdc.m_ZJDataList != null && tdc.m_ZJDataList.size() > 0) {
            this.orderManager.m_ZJDataList.addAll(tdc.m_ZJDataList);
            return;
        }
        // Otherwise entries come from section qh_money_wt of the trade config ini. icount gives
        // the number of keys item1 to itemN, each a comma-separated value whose position 1 is the
        // title and positions 2 and 3 are two field ids. For example, icount 2 reads item1 and
        // item2. An entry with an empty title is skipped, and a missing id leaves that slot as the
        // new record had it.
        PbIniFile pbIniFile = PbGlobalData.getInstance().getTradeCfgIni();
        int icount = pbIniFile.ReadInt("qh_money_wt", "icount", 0);
        for (int i = 0; i < icount; i++) {
            String key = String.format("item%d", Integer.valueOf(i + 1));
            String value = pbIniFile.ReadString("qh_money_wt", key, "");
            if (!value.isEmpty()) {
                String sValue = PbSTD.GetValue(value, 1, ',');
                if (!sValue.isEmpty()) {
                    PbTradeZJRecord tradeZJ = new PbTradeZJRecord();
                    tradeZJ.mTitle = sValue;
                    String sNameID1 = PbSTD.GetValue(value, 2, ',');
                    if (!sNameID1.isEmpty()) {
                        tradeZJ.mStepVaules[0] = PbSTD.StringToInt(sNameID1);
                        String sNameID2 = PbSTD.GetValue(value, 3, ',');
                        if (!sNameID2.isEmpty()) {
                            tradeZJ.mStepVaules[1] = PbSTD.StringToInt(sNameID2);
                            tdc.m_ZJDataList.add(tradeZJ);
                        } else {
                            tdc.m_ZJDataList.add(tradeZJ);
                        }
                    } else {
                        tdc.m_ZJDataList.add(tradeZJ);
                    }
                }
            }
        }
        // If the ini yields nothing, two built-in entries are used, titled 可用保证金 and 风险度, with
        // first ids 111 and 345 and second ids 0.
        if (tdc.m_ZJDataList.size() <= 0) {
            String[] sNameList = new String[2];
            sNameList[0] = "可用保证金";
            sNameList[1] = "风险度";
            int[] iValue1 = new int[2];
            iValue1[0] = 111;
            iValue1[1] = 345;
            int[] iValue2 = new int[2];
            iValue2[0] = 0;
            iValue2[1] = 0;
            for (int i2 = 0; i2 < 2; i2++) {
                PbTradeZJRecord tradeZJ2 = new PbTradeZJRecord();
                tradeZJ2.mTitle = sNameList[i2];
                tradeZJ2.mStepVaules[0] = iValue1[i2];
                tradeZJ2.mStepVaules[1] = iValue2[i2];
                tdc.m_ZJDataList.add(tradeZJ2);
            }
        }
        // The result ends up both in the trade-data cache, for later calls, and in the manager's
        // list, which updateZJView reads.
        this.orderManager.m_ZJDataList.addAll(tdc.m_ZJDataList);
    }

    private TextView getAvailableFund() {
        if (this.availableFund == null) {
            this.availableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        return this.availableFund;
    }

    /**
     * Fills the three account views from the first row of mMoney's data array. initZJConfigData
     * must have run, since it creates the view arrays. With no money object nothing changes;
     * without a data array the three values show --; an empty array changes nothing.
     */
    public void updateZJView() {
        if (this.orderManager.mMoney == null) {
            return;
        }
        JSONArray data = (JSONArray) this.orderManager.mMoney.get("data");
        if (data != null) {
            JSONObject moneyData = null;
            if (data.size() > 0) {
                moneyData = (JSONObject) data.get(0);
            }
            if (moneyData != null) {
                // The list is indexed by view position; views past its end are left blank. The
                // last view shows the raw value while the others are rounded.
                for (int i = 0; i < this.zjTitleViews.length; i++) {
                    if (i >= this.orderManager.m_ZJDataList.size()) {
                        this.zjTitleViews[i].setText("");
                        this.zjValueViews[i].setText("");
                        continue;
                    }
                    PbTradeZJRecord tradeZJ = this.orderManager.m_ZJDataList.get(i);
                    this.zjTitleViews[i].setText(tradeZJ.mTitle + ":");
                    // Both ids of the entry are handed to GetFieldValueStringWithBackup, so a
                    // second id of 0, as in the built-in entries, is passed through unchanged.
                    String value = PbTradeData.GetFieldValueStringWithBackup(tradeZJ.mStepVaules[0], tradeZJ.mStepVaules[1], moneyData);
                    if (!TextUtils.isEmpty(value) && this.zjValueViews[i] != null) {
                        if (i != this.zjValueViews.length - 1) {
                            this.zjValueViews[i].setText(PbTradeDetailUtils.roundDecimal(value));
                        } else {
                            this.zjValueViews[i].setText(value);
                        }
                    } else if (this.zjValueViews[i] != null) {
                        this.zjValueViews[i].setText("--");
                    } else {
                        return;
                    }
                }
                return;
            }
            return;
        }
        // A money object without a data array marks all three values as unavailable.
        getEquity().setText("--");
        getAvailableFund().setText("--");
        getRiskRate().setText("--");
    }

    /**
     * Resets the price side from saved settings. It clears the editor and reads the default price
     * mode and the mbIsChaoYiUse flag from preferences, with keys suffixed by mSettingSuffix and
     * defaults 0 and false. It then lets the manager fill the editor and recomputes the buttons.
     * The saved mode indexes PbQqSJPopWindow.sKjbjTypesSH, so it must be within that array's
     * bounds.
     */
    public void setInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard keyBoard) {
        getTradePrice().setText("");
        this.orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode" + this.orderManager.mSettingSuffix, 0);
        this.orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI" + this.orderManager.mSettingSuffix, false);
        this.orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[this.orderManager.mSellWTPriceMode], getTradePrice(), keyBoard, this);
        updateOrderPriceBtn(false);
        // Without a contract, both editors end empty; otherwise the quantity becomes the manager's
        // default order count.
        if (this.orderManager.mOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
            return;
        }
        int volume = this.orderManager.getDefaultOrderCount();
        getTradeAmount().setText(String.valueOf(volume));
    }

    /**
     * Shows IDS_QH_NULL in the six quote views: neutral colour for last price and change, up
     * colour for the bid side and down colour for the ask side. The three buttons show ----.
     * Button labels and manager state are not changed.
     */
    public void clearPrices() {
        getLatestPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getLatestPriceFloating().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));
        getLatestPrice().setTextColor(PbThemeManager.getInstance().getEqualColor());
        getLatestPriceFloating().setTextColor(PbThemeManager.getInstance().getEqualColor());
        getBuyPrice().setTextColor(PbThemeManager.getInstance().getUpColor());
        getBuyQuantity().setTextColor(PbThemeManager.getInstance().getUpColor());
        getSellPrice().setTextColor(PbThemeManager.getInstance().getDownColor());
        getSellQuantity().setTextColor(PbThemeManager.getInstance().getDownColor());
        getBuyPriceOnBtn().setText("----");
        getSellPriceOnBtn().setText("----");
        getClosePriceOnBtn().setText("----");
    }

    private TextView getBuyPriceOnBtn() {
        if (this.tvBuyPriceOnTheBtn == null) {
            this.tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        return this.tvBuyPriceOnTheBtn;
    }

    private TextView getSellPriceOnBtn() {
        if (this.tvSellPriceOnTheBtn == null) {
            this.tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        return this.tvSellPriceOnTheBtn;
    }

    private TextView getClosePriceOnBtn() {
        if (this.tvClosePriceOnTheBtn == null) {
            this.tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }
        return this.tvClosePriceOnTheBtn;
    }

    public ViewGroup getAccountNameContainer() {
        if (this.llAccountContainer == null) {
            this.llAccountContainer = (LinearLayout) findViewById(R.id.ll_account_name_container);
        }
        return this.llAccountContainer;
    }

    public View getIvBack() {
        if (this.ivBack == null) {
            this.ivBack = (ImageView) findViewById(R.id.iv_back);
        }
        return this.ivBack;
    }

    public View getIvMenu() {
        if (this.ivMenu == null) {
            this.ivMenu = (ImageView) findViewById(R.id.iv_menu);
        }
        return this.ivMenu;
    }

    public View getIvRefresh() {
        if (this.ivRefresh == null) {
            this.ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        }
        return this.ivRefresh;
    }

    public void setCurrentUser(String userName) {
        getAccountNameText().setText(userName);
    }

    private TextView getAccountNameText() {
        if (this.tvAccountName == null) {
            this.tvAccountName = (TextView) findViewById(R.id.tv_pb_trade_account_name);
        }
        return this.tvAccountName;
    }

    public DrawerLayout getDrawer() {
        if (this.drawer == null) {
            this.drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        return this.drawer;
    }

    public View getTransTypeDivider1() {
        if (this.transTypeDivider1 == null) {
            this.transTypeDivider1 = findViewById(R.id.transtype_div_1);
        }
        return this.transTypeDivider1;
    }

    public View getTransTypeDivider2() {
        if (this.transTypeDivider2 == null) {
            this.transTypeDivider2 = findViewById(R.id.transtype_div_2);
        }
        return this.transTypeDivider2;
    }

    /**
     * Limits the suggestion list to five visible rows of the dimen item height. Going through
     * getContractName also configures the dropdown anchor if this is the first lookup.
     */
    public void setupContractNameHeight() {
        int height = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractName().setMaxShowCount(5);
        getContractName().setItemHeight(height);
    }

    /**
     * True for any text in the price editor, including text that does not parse as a number.
     */
    public boolean hasTradePrice() {
        return getTradePrice().getText().length() > 0;
    }

    @Override
    public void onThemeChanged() {
        initViewColors();
        applyExtraRadiosTheme();
        getTradeMenu().onThemeChanged();
    }
}
