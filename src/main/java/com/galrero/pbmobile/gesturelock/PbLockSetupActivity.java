/*
 * Records a new gesture lock by asking the user to draw a pattern twice, and saves it only when
 * both drawings are equal. The pattern view reports each finished drawing to onPatternDetected.
 * That method stores or compares the cells, moves the stage field forward and calls
 * updatePageName, which applies the stage to the view and title. Every exit returns RESULT_SETLOCK
 * with an "ISLOCKEd" boolean extra, and the activity then finishes.
 */
package com.galrero.pbmobile.gesturelock;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PbLockSetupActivity extends PbBaseActivity implements View.OnClickListener,PbLockPatternView.OnPatternListener {

    private static final String TAG = "LockSetupActivity";

    private PbLockPatternView patternView;

    private TextView avoidView;

    private TextView lockTitleView;

    /**
     * DRAW and CONFIRM wait for input. DRAWN is passed straight through to CONFIRM inside
     * updatePageName. RESULT saves the pattern or rejects it, then ends the activity.
     */
    private static final int STAGE_DRAW = 1;//画一个密码
    private static final int STAGE_DRAWN = 2;//画一个有效的密码
    private static final int STAGE_CONFIRM = 3;//确认密码
    private static final int STAGE_RESULT = 4;//确认结果

    private int stage;

    //手势密码，结构为手势密码结构体list
    private List<PbLockPatternView.Cell> choosePattern;

    public static final int RESULT_SETLOCK = 101;

    private ImageView headerImage;

    private TextView middleNameView;
    /**
     * Set only by the second drawing and read only in STAGE_RESULT.
     */
    private boolean patternMatched = false;
    @Override
    public void onPreCreated() {
        setContentView(R.layout.pb_gesture_lock_setup_activity);
        patternView = (PbLockPatternView)findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        lockTitleView = (TextView)findViewById(R.id.tv_lock_title);
        lockTitleView.setText(getResources().getString(R.string.IDS_SheZhiShouShi));
        avoidView = (TextView)findViewById(R.id.tv_avoid);
        avoidView.setOnClickListener(this);
        middleNameView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        middleNameView.setVisibility(View.VISIBLE);
        middleNameView.setText(R.string.IDS_ShouShiMiMa);
        findViewById(R.id.img_public_head_left_back).setOnClickListener(this);
        stage = STAGE_DRAW;
        updatePageName();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back leaves only three ways out: the avoid text, the header back icon, or a
        // finished confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;      //拦截事件传递,从而屏蔽back键。
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * STAGE_DRAW nulls choosePattern, and that null is what makes onPatternDetected treat the next
     * drawing as the first one.
     */
    private void updatePageName(){
        switch (stage) {
            case STAGE_DRAW:
                choosePattern = null;
                patternMatched = false;
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case STAGE_DRAWN:
                patternView.disableInput();
                // The call recurses exactly once: DRAWN rewrites the stage to CONFIRM, which then
                // retitles the page and clears the grid for the second drawing.
                stage = STAGE_CONFIRM;
                updatePageName();
                break;
            case STAGE_CONFIRM:
                lockTitleView.setText(getResources().getString(R.string.IDS_QueRenShouShi));
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case STAGE_RESULT:
                Intent intent = new Intent();
                if(patternMatched){
                    patternView.disableInput();
                    //保存choosePattern
                    PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(),
                            "gesture_lock",PbLockPatternView.patternToString(choosePattern));
                    intent.putExtra("ISLOCKEd",true);
                    setResult(RESULT_SETLOCK,intent);
                    finish();
                }
                else{
                    // A mismatch does not return to drawing. The caller still receives false and
                    // the activity finishes right after the Wrong display is set.
                    patternView.setDisplayMode(PbLockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                    intent.putExtra("ISLOCKEd",false);
                    setResult(RESULT_SETLOCK,intent);
                    finish();
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.tv_avoid) {
            Intent intent = new Intent();
            intent.putExtra("ISLOCKEd",false);
            setResult(RESULT_SETLOCK,intent);
            finish();
        } else if (vID == R.id.img_public_head_left_back) {
            Intent intent = new Intent();
            intent.putExtra("ISLOCKEd",false);
            setResult(RESULT_SETLOCK,intent);
            finish();
        }
    }

    @Override
    public void onPatternStart() {
        PbLog.d(TAG,"onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        PbLog.d(TAG,"onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<PbLockPatternView.Cell> pattern) {
        PbLog.d(TAG,"onPatternCellAdded");
    }
    //接收手势密码
    @Override
    public void onPatternDetected(List<PbLockPatternView.Cell> pattern) {
        PbLog.d(TAG,"onPatternDetected");
        // A drawing of fewer than four cells is rejected without changing the stage or
        // choosePattern. For example, three cells show the toast and the same step waits for a
        // redraw.
        if(pattern.size()<4){
            Toast.makeText(PbLockSetupActivity.this,R.string.IDS_Lock_Recording_Incorrect_Too_Short,Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(PbLockPatternView.DisplayMode.Wrong);

            return;
        }
        if (choosePattern == null) {//第一次，保存手势密码
            // The cells are copied into a separate list, so the stored first pattern does not
            // share the list object passed in.
            choosePattern = new ArrayList<>(pattern);
            PbLog.d(TAG,"choosePattern = " + Arrays.toString(choosePattern.toArray()));
            stage = STAGE_DRAWN;
            updatePageName();
        } else {//第二次，二次校验
            PbLog.d(TAG,"choosePattern = " + Arrays.toString(choosePattern.toArray()));
            PbLog.d(TAG,"pattern = " + Arrays.toString(pattern.toArray()));
            // List.equals compares the size and then each element in order. The same cells drawn
            // in a different order therefore do not match.
            if(choosePattern.equals(pattern)){
                PbLog.d(TAG,"pattern = " + Arrays.toString(pattern.toArray()));
                patternMatched = true;
            }else{
                Toast.makeText(PbLockSetupActivity.this,R.string.IDS_Lock_Error,Toast.LENGTH_LONG).show();
                patternMatched = false;
            }
            stage = STAGE_RESULT;
            updatePageName();
        }
    }
}
