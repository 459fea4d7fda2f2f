/*
 * Builds the shared market-tab shell. initView inflates the layout, finds the header, content host
 * and drawer views, wires their clicks and applies theme colours; only then does it call
 * addChildView, so a subclass can fill mflContent. The drawer list is rebuilt from
 * getHQTableItemMap() each time it opens. A drawer pick goes to slidingMenuItemChange, which
 * subclasses override after calling super. The title picker maps a chosen label back to its id in
 * sHQIds and hands it to the host.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the market tab's boards and of My quotes. It builds the header (market-type picker in
 * the middle, sub-group button on the left, refresh and search on the right), a content host
 * (mflContent) that the subclass fills in addChildView, and a left drawer whose list
 * (lv_sliding_menu) offers "全部" plus the sub-groups of getHQTableItemMap(); picking one calls
 * slidingMenuItemChange. sHQIds/sHQitems (filled by PbBaseMainActivity) are the market types the
 * picker offers; choosing one calls PbOnHQFragmentListener.switchHQFragment.
 */
public abstract class PbHQBaseFragment extends PbBaseFragment {

    /**
     * These are parallel lists: entry i of sHQitems is the label of the page type at entry i of
     * sHQIds, so lookups use indexOf on one list and get on the other.
     */
    public static ArrayList<Integer> sHQIds;
    public static ArrayList<String> sHQitems;

    public static final String ALL_GROUP = "全部";

    protected View mBaseRootView;
    public View incl_head_titlebar;
    protected FrameLayout mflContent;
    protected TextView tv_public_head_left;
    protected TextView tv_public_head_middle_name;
    protected ImageView img_public_head_right_update;
    protected ImageView img_public_head_right_search;
    protected ImageView mMineHQSettingBtn;
    protected ListView lv_sliding_menu;
    protected DrawerLayout mDrawerLayout;
    /**
     * Stays null when the host activity doesn't implement PbOnHQFragmentListener. Every use checks
     * for that, so the title falls back to "行情" and the picker does nothing.
     */
    protected PbOnHQFragmentListener mListener;

    /** Sub-group shown in the header (the drawer row last picked or set by the page). */
    protected String mCurrentItem = ALL_GROUP;
    /** Sub-group whose rows the list shows. */
    protected String mChosedGroup = ALL_GROUP;

    /**
     * Backing list of mSlidingAdapter. openSlidingMenu clears and refills it in place and then
     * notifies the adapter, so the adapter is never replaced.
     */
    private final ArrayList<String> mSlidingItems = new ArrayList<String>();
    private ArrayAdapter<String> mSlidingAdapter;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private ProgressDialog mProgress;

    /**
     * Called once at the end of initView, after every header view is found and coloured. A
     * subclass may therefore use those views, and it must add its content to mflContent.
     */
    public abstract void addChildView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PbOnHQFragmentListener) {
            mListener = (PbOnHQFragmentListener) activity;
        }
    }

    @Override
    public View initView() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        mBaseRootView = View.inflate(mActivity, R.layout.pb_hq_base_fragment, null);
        mDrawerLayout = (DrawerLayout) mBaseRootView.findViewById(R.id.drawer_layout_hq);
        incl_head_titlebar = mBaseRootView.findViewById(R.id.incl_head_titlebar);
        mflContent = (FrameLayout) mBaseRootView.findViewById(R.id.fl_hq_content);
        tv_public_head_left = (TextView) mBaseRootView.findViewById(R.id.tv_public_head_left);
        tv_public_head_middle_name = (TextView) mBaseRootView.findViewById(R.id.tv_public_head_middle_name);
        img_public_head_right_update = (ImageView) mBaseRootView.findViewById(R.id.img_public_head_right_update);
        img_public_head_right_search = (ImageView) mBaseRootView.findViewById(R.id.img_public_head_right_search);
        mMineHQSettingBtn = (ImageView) mBaseRootView.findViewById(R.id.img_public_head_right_myhq_setting);
        lv_sliding_menu = (ListView) mBaseRootView.findViewById(R.id.lv_sliding_menu);

        mSlidingAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mSlidingItems);
        lv_sliding_menu.setAdapter(mSlidingAdapter);
        lv_sliding_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                slidingMenuItemChange(mSlidingItems.get(position));
            }
        });
        // The left button starts on "全部"; subclasses replace the text as a sub-group is picked.
        tv_public_head_left.setText(ALL_GROUP);
        tv_public_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSlidingMenu();
            }
        });
        // The title is set only here; nothing in this class changes it afterwards.
        tv_public_head_middle_name.setText(getHQTypeName());
        tv_public_head_middle_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHQTypePicker();
            }
        });
        img_public_head_right_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens through the UI manager as command 801003 with an empty intent.
                PbUIManager.getInstance().execUICommand(new PbUICommand(801003, mActivity, new Intent(), false));
            }
        });
        initBaseViewColors();
        addChildView();
        return mBaseRootView;
    }

    /**
     * Maps the host's current page type to its label. With sHQIds [10, 14] and getHQPage() 14,
     * indexOf gives 1 and sHQitems.get(1) is returned. An unknown type, a missing list or a
     * shorter label list yields "行情".
     */
    private String getHQTypeName() {
        if (mListener != null && sHQIds != null && sHQitems != null) {
            int index = sHQIds.indexOf(mListener.getHQPage());
            if (index >= 0 && index < sHQitems.size()) {
                return sHQitems.get(index);
            }
        }
        return "行情";
    }

    /**
     * The market-type picker of the header title.
     */
    protected void showHQTypePicker() {
        // Without both lists and a host to switch, there is nothing to offer, so the title tap is
        // ignored.
        if (sHQIds == null || sHQitems == null || sHQitems.isEmpty() || mListener == null) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(sHQitems.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog lists sHQitems, so which is checked against sHQIds in case
                        // the two lists differ in length.
                        if (which < sHQIds.size()) {
                            mListener.switchHQFragment(sHQIds.get(which));
                        }
                    }
                }).show();
    }

    /**
     * Fills the drawer with "全部" and the sub-groups of the current market and opens it, when the
     * market has more than one sub-group.
     */
    public void openSlidingMenu() {
        // With no map or a single sub-group there is nothing to choose, so the drawer stays shut;
        // PbHQMarketBoardFragment hides the left button in the same case.
        HashMap<String, ArrayList<PbNameTableItem>> map = getHQTableItemMap();
        if (map == null || map.size() <= 1) {
            return;
        }
        mSlidingItems.clear();
        mSlidingItems.add(ALL_GROUP);
        // Keys come in the map's iteration order, which is insertion order for the LinkedHashMap
        // the boards return. A key equal to "全部" is skipped so that entry appears only once.
        for (String key : map.keySet()) {
            if (!ALL_GROUP.equals(key)) {
                mSlidingItems.add(key);
            }
        }
        mSlidingAdapter.notifyDataSetChanged();
        lv_sliding_menu.setVisibility(View.VISIBLE);
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * A sub-group was picked in the drawer: the drawer closes; subclasses show its rows.
     */
    public void slidingMenuItemChange(String chosedGroup) {
        // Only closes an open drawer; overriding methods call super first and then change the
        // rows.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Each view is null-checked, so calling this before initView has built the views does nothing
     * to them.
     */
    public void initBaseViewColors() {
        PbThemeManager theme = PbThemeManager.getInstance();
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setBackgroundColor(theme.getColorById("c_3_1"));
        }
        if (tv_public_head_middle_name != null) {
            tv_public_head_middle_name.setTextColor(theme.getColorById("c_1_4"));
        }
        if (tv_public_head_left != null) {
            tv_public_head_left.setTextColor(theme.getColorById("c_1_4"));
        }
        if (lv_sliding_menu != null) {
            lv_sliding_menu.setBackgroundColor(theme.getColorById("c_4_1"));
        }
    }

    /** Sub-groups of the market on screen, by name (null when the page has none). */
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // Returning null keeps openSlidingMenu from ever opening the drawer for pages without
        // sub-groups.
        return null;
    }

    /** Embedded in My quotes: the page tells its host the sub-group to show in the header. */
    protected void setMineHQMenuName(String name) {
    }

    /**
     * These My-quotes hooks do nothing here; PbHQMarketBoardFragment overrides them to store or
     * switch its group index.
     */
    public void setMineHQCurrentIndex(int index) {
    }

    public void showMineHQPageByIndex(int index) {
    }

    public void onMineHQTitleItemClick(int index) {
    }

    protected void showProgress() {
        if (mProgress == null && mActivity != null) {
            mProgress = new ProgressDialog(mActivity);
            mProgress.setMessage("加载中...");
        }
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    protected void closeProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
