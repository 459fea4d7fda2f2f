package cn.priderex.authsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priderex.authsdk.ui.ProcessDialog;

/**
 * Stands in for the Priderex auth SDK's base screen: the content under a title bar
 * (mActionLayout, with the title) and a progress dialog (processDialog).
 */
public class TemplatedActivity extends Activity {
    protected LinearLayout mActionLayout;
    protected ProcessDialog processDialog;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDialog = new ProcessDialog(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mActionLayout = new LinearLayout(this);
        mActionLayout.setGravity(Gravity.CENTER);
        mActionLayout.setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        mTitleView = new TextView(this);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(18);
        mTitleView.setText(getTitle());
        mActionLayout.addView(mTitleView);
        root.addView(mActionLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        super.onDestroy();
    }
}
