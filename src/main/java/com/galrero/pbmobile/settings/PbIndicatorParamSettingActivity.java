/*
 * Shows and edits the parameters of one chart indicator, chosen by the "IndicatorId" extra of the
 * launching intent and looked up through PbIndexManager. loadParams turns the bean's default
 * values, user values and hint lists into one PbIndicatorParam per default value, and
 * PbIndicatorParamAdapter displays them. Leaving by the back button or the back key first asks the
 * adapter to commit the edits; only if that succeeds are the user indicators written to local
 * storage and the screen closed, otherwise an error dialog appears and the screen stays open. The
 * header's right button puts the default values back as the user values.
 */
package com.galrero.pbmobile.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.adapter.PbIndicatorParamAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PbIndicatorParamSettingActivity extends PbBaseActivity implements View.OnClickListener {
    private ListView paramListView;
    private ImageView backButton;
    private TextView rightButton;
    private TextView titleView;
    private TextView noParamsView;

    private PbIndicatorParamAdapter paramAdapter;
    private ArrayList<PbIndicatorParam> params;
    // keeps the error dialog from being shown twice
    private boolean dialogShowing = false;
    private PbIndexBean indexBean;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_indicator_param_setting_activity);
        // updatePageName must run first because initParamList writes the indicator name into
        // titleView, which is only looked up in updatePageName.
        updatePageName();
        initParamList();
        applyThemeColors();
    }

    private void updatePageName() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.tv_public_head_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getText(R.string.IDS_Indicator_Default));
        rightButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_indicator_param, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_indicator_param_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
    }

    private void initParamList() {

        paramListView = (ListView) findViewById(R.id.lv_indicator_params);
        noParamsView = (TextView) findViewById(R.id.tv_no_params);
        params = new ArrayList<PbIndicatorParam>();

        // getString is called on the extras bundle directly, so the launching intent has to carry
        // extras.
        String indicatorId = getIntent().getExtras().getString("IndicatorId");

        if (indicatorId != null) {
            indexBean = PbIndexManager.getInstance().getIndexByID(indicatorId);
            // An unknown id leaves the list without an adapter; commitParamEdits then reports
            // success, and going back simply saves and closes.
            if (indexBean == null) {
                return;
            }
            titleView.setText(indexBean.getIndexId());

            loadParams();
            // An indicator without default params shows the no-params text instead of the list.
            if (params == null || params.isEmpty()) {
                noParamsView.setVisibility(View.VISIBLE);
                paramListView.setVisibility(View.GONE);

                return;
            }

            noParamsView.setVisibility(View.GONE);
            paramListView.setVisibility(View.VISIBLE);

            paramAdapter = new PbIndicatorParamAdapter(this, params, indicatorId);
            paramListView.setAdapter(paramAdapter);
        }
    }

    private void loadParams() {
        if (indexBean != null) {
            String indId = indexBean.getIndexId();
            List<String> paramHit = indexBean.getPrevHint();
            List<String> prefixHit = indexBean.getNextHint();

            List<String> lstDefaultParams = indexBean.getDefaultParams();
            List<String> lstUserParams = indexBean.getUserParams();

            // Nothing is rebuilt when the bean has no default params, so params keeps whatever
            // entries it already had.
            if (lstDefaultParams != null && !lstDefaultParams.isEmpty()) {
                if (params == null) {
                    params = new ArrayList<PbIndicatorParam>();
                }
                // Cleared and refilled rather than replaced, so params stays the same list object
                // that was passed to the adapter.
                params.clear();

                // All four lists are read at the same index, so the hint lists and the user params
                // need at least as many entries as the defaults; one row is made per default
                // value.
                for (int iLoop = 0; iLoop < lstDefaultParams.size(); iLoop++) {
                    params.add(new PbIndicatorParam(indId, paramHit.get(iLoop), prefixHit.get(iLoop), lstDefaultParams.get(iLoop), lstUserParams.get(iLoop)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            handleBack();
        } else if (v.getId() == rightButton.getId()) {
            resetToDefaults();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning handleBack's result consumes the key while the params are invalid;
                // when they are valid, finish has already been called.
                return handleBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    // returns true when the back event is consumed because the params are invalid
    private boolean handleBack() {
        // Edits are committed into the bean before saving, so saveToLocal writes the values the
        // user entered.
        boolean valid = commitParamEdits();
        if (valid) {
            saveToLocal();
            finish();
        } else {
            if (!dialogShowing) {
                dialogShowing = true;
                showInvalidParamsDialog();
            }
        }

        return !valid;
    }

    private void showInvalidParamsDialog() {
        // The dialog can't be closed by back or by an outside tap, so its OK button is the only
        // place that clears dialogShowing again.
        new  PbAlertDialog(PbIndicatorParamSettingActivity.this).builder()
                .setTitle("提示")
                .setMsg("参数填写有错，注意参数的范围")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShowing = false;
                    }
                })
                .show();
    }

    // 保存失败则返回false，成功则返回true
    private boolean commitParamEdits() {
        if (paramAdapter != null) {
            return paramAdapter.updateIndicatorParam();
        }

        // With no adapter there are no edits to check, so leaving is allowed.
        return true;
    }

    private void resetToDefaults() {
        if (indexBean == null) {
            return;
        }
        // Sets the bean's default list as its user params, then rebuilds the rows from the bean;
        // nothing is written to local storage until back succeeds.
        indexBean.setUserParams(indexBean.getDefaultParams());
        loadParams();
        if (paramAdapter != null) {
            paramAdapter.notifyDataSetChanged();
        }
    }

    private void saveToLocal() {
        PbIndexManager.getInstance().writeUserIndicatorsToLocal(getApplicationContext());
    }
}
