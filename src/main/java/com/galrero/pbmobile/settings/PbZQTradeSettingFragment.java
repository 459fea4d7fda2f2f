/*
 * Edits three default order settings kept in the "MySettingConfig" preferences: order quantity,
 * quantity step and order price mode. initView inflates the layout, attaches text watchers to the
 * two number fields and colors rows by theme color ids. initData then fills the fields from
 * preferences and builds the adapter for the price-mode pop window. The watchers save each
 * positive entry at once. A zero quantity, or a step of zero or less, opens a warning dialog whose
 * buttons both reset the field to 100. The price mode is stored as a base mode plus a separate
 * plus-one flag, and is mapped to and from the four list indexes.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbZQTradeSettingFragment extends PbBaseFragment implements View.OnClickListener {
    private View rootView;

    private EditText orderCountEdit;
    private EditText addNumEdit;
    private TextView orderPriceText;

    private PbMoreKLinePopWindow popWindow;

    /**
     * These are indexes into OrderPriceModeNames and the pop-window list, not stored mode values;
     * index 3 has no stored mode of its own.
     */
    public static final int ORDER_PRICE_MODE_DSJ_INDEX      = 0;
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX      = 1;
    public static final int ORDER_PRICE_MODE_GDJ_INDEX      = 2;
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX    = 3;

    public static String [] OrderPriceModeNames =  {"对手价","最新价","挂单价", "对手价超一"};

    private PbKLinePopWindowAdapter popAdapter;
    private int selectedPriceMode = ORDER_PRICE_MODE_DSJ_INDEX;
    /**
     * Kept in step with the stored plus-one flag by loadOrderPriceMode and saveOrderPriceMode.
     */
    private boolean chaoYiEnabled = false;//对手价超一


    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_zq_setting_fragment, null);
        beginPageMonitor();
        openAccountFallback();
        return rootView;
    }


    private void beginPageMonitor() {
        orderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        orderCountEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String amount = s.toString();
                        // Empty text is skipped, so clearing the field while typing neither saves
                        // nor warns.
                        if(amount.isEmpty()){
                            return;
                        }
                        int orderCount = PbSTD.StringToInt(amount.trim());
                        // Example: typing "200" saves 200, while a value of 0 saves nothing and
                        // opens the dialog.
                        if (orderCount > 0) {
                            saveOrderCount(orderCount);
                        }
                        if (orderCount  == 0 ) {
                            new PbAlertDialog(mActivity)
                                    .builder()
                                    .setTitle("警告")
                                    .setMsg("输入数值不符合规则,请重新输入")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Both buttons reset to 100; setText runs this watcher
                                            // again, which saves 100 a second time because it is
                                            // positive.
                                            saveOrderCount(100);
                                            orderCountEdit.setText("100");
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            saveOrderCount(100);
                                            orderCountEdit.setText("100");
                                        }
                                    })
                                    .show();

                        }
                    }
                });

        addNumEdit = (EditText)rootView.findViewById(R.id.et_my_defalut_order_count_add_num);

        addNumEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String amount = s.toString();
                        if(amount.isEmpty()){
                            return;
                        }
                        int addStep = PbSTD.StringToInt(amount.trim());
                        // Example: "5" saves a step of 5; a value of 0 or below saves nothing and
                        // opens the dialog.
                        if (addStep > 0) {
                            saveAddNum(addStep);
                        }
                        if (addStep  <= 0 ) {
                            new PbAlertDialog(mActivity)
                                    .builder()
                                    .setTitle("警告")
                                    .setMsg("输入数值不符合规则,请重新输入")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // As with the quantity, setText here re-enters this
                                            // watcher, which saves 100 again.
                                            saveAddNum(100);
                                            addNumEdit.setText("100");
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            saveAddNum(100);
                                            addNumEdit.setText("100");
                                        }
                                    })
                                    .show();

                        }
                    }
                });

        // Tapping the price row opens the mode list through onClick.
        orderPriceText = (TextView)rootView.findViewById(R.id.tv_my_default_order_price_set);
        orderPriceText.setOnClickListener(this);
    }

    private void openAccountFallback() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_gp_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_gp_order_num, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_gp_order_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_set, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_gp_order_num, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_gp_order_num_add, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_gp_order_num_add, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.et_my_defalut_order_count_add_num, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_gp_order_num_add, "c_4_14");


        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_gp_order_price, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_gp_order_price, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_my_default_order_price_set, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_gp_order_price, "c_4_14");
    }


    @Override
    public void initData() {
        super.initData();
        // setText fires the watchers from beginPageMonitor, which write the loaded value back
        // unchanged; the cursor is then put at the end of the text.
        orderCountEdit.setText(String.valueOf(getOrderCount()));
        orderCountEdit.setSelection(orderCountEdit.getText().toString().length());

        addNumEdit.setText(String.valueOf(getAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());

        // Must come before the label is set, since the label indexes OrderPriceModeNames with it.
        // The adapter shares that array, so list positions equal the index constants.
        selectedPriceMode = loadOrderPriceMode();
        orderPriceText.setText(OrderPriceModeNames[selectedPriceMode]);
        popAdapter = new PbKLinePopWindowAdapter(mActivity,OrderPriceModeNames);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_default_order_price_set:
                showPopWindow(orderPriceText, popWindowCallBack);
                break;
        }
    }

    private void showPopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        // A new window is built on each tap and uses popAdapter from initData, so initData must
        // have run before the row is tapped.
        popWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        popWindow.setContent(popAdapter);
        popWindow.setPopWindowCallback(callBack);
    }


    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int number) {
            // number is the chosen list position, used both as the name index and as the argument
            // to saveOrderPriceMode; e.g. picking position 3 shows the fourth name and stores mode
            // 0 with the flag set.
            orderPriceText.setText(OrderPriceModeNames[number]);
            selectedPriceMode = number;
            saveOrderPriceMode(selectedPriceMode);
        }
    };

    private void saveOrderCount(int count){
        // Read back by getOrderCount under the same file and key; the step uses its own key below.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_ZQ", count);
    }

    private int getOrderCount(){
        // Returns 100 when nothing has been saved yet, matching the reset value the warning dialog
        // uses.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);

    }
    private void saveAddNum(int count){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", count);
    }

    private int getAddNum(){
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);

    }

    // stored mode: 0 opposite price, 1 latest price, 2 pending price; index 3 is mode 0 with the plus-one flag
    private void saveOrderPriceMode(int index){
        int mode;
        // Example: index 1 stores mode 1 with flag false, and index 3 stores mode 0 with flag
        // true; both mode and flag are written on every call.
        switch (index) {
            case 0:
                mode = 0;
                chaoYiEnabled = false;
                break;
            case 1:
                mode = 1;
                chaoYiEnabled = false;
                break;
            case 2:
                mode = 2;
                chaoYiEnabled = false;
                break;
            case 3:
                mode = 0;
                chaoYiEnabled = true;
                break;
            default:
                mode = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_ZQ",mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ",chaoYiEnabled);

    }

    private int loadOrderPriceMode(){
        int index ;
        // Both reads have defaults, so an empty store gives mode 0, flag false and index 0.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ",0);
        chaoYiEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ",false);

        // The flag only matters for mode 0: mode 1 with the flag set still gives index 1, and any
        // unknown stored mode gives index 0.
        switch (mode){
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            case 0:
                index = (chaoYiEnabled)?ORDER_PRICE_MODE_DSJCY_INDEX:ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            default:
                index = ORDER_PRICE_MODE_DSJ_INDEX;
                break;
        }
        return index;

    }

}
