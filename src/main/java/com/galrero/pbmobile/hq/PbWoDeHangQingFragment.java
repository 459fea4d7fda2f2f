/*
 * Shows a row of market tabs chosen by the user and swaps a child board fragment under it to match
 * the tapped tab. On start, loadMenuData reloads the tabs from PbMineHQDataManager and appends a
 * footer entry that opens the settings screen; when visible, restoreSelection then picks a tab and
 * calls processTitleClick. processTitleClick maps the tab's hqType to one proc method, which finds
 * the tab's position in that type's default market list, creates or reuses the board, and shows it
 * through switchChildFragment. When the type changes, the old board is removed after the proc
 * method runs, and its cached field is cleared so a new one is built on the next visit.
 * selectedIndex and savedModel carry the tab choice across pause, hide and the settings screen.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.adapter.PbMineHQMenuListAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自选界面
 */
public class PbWoDeHangQingFragment extends PbHQBaseFragment implements View.OnClickListener, PbOnThemeChangedListener {

    /**
     * Fetched from getChildFragmentManager on first use by the replace, show and remove helpers,
     * then reused.
     */
    FragmentManager childFragmentManager;
    private FrameLayout childContainer;
    private PbHorizontalListView menuListView;               //标题栏对象
    private PbMineHQMenuListAdapter menuAdapter;             //listView适配器
    /**
     * Tabs shown in menuListView; when loadMenuData finds user tabs, a footer entry is the last
     * element.
     */
    private List<PbMineHQModel> mineHQModels;
    private View rootView;
    private ImageView addButton;

    /**
     * Position of the tapped tab in its type's default market list, handed to the board; 0 when
     * the id is not found, and always 0 for procQQ and procQHQQ.
     */
    private int currentMarketIndex = 0;     //子fragment初始化显示哪一个
    /**
     * Set only by replaceChildFragment and showChildFragment; the other methods read it to forward
     * calls to the board.
     */
    public Fragment mCurrentChildFragment;   //当前显示的fragment
    public PbQiHuoQiQuanFragment mQHQQFrag;
    public PbQiQuanFragment mQQFrag;
    /**
     * Position of the selected tab in mineHQModels; restoreSelection resets it to 0 when it would
     * reach the footer or run past the end.
     */
    private int selectedIndex = 0;
    /**
     * hqType of the last processed tab, -1 before any; a different hqType on the next click
     * triggers removal of the old board.
     */
    private int currentHqType = -1;
    /**
     * Tab that was selected when the user left through pause, hide or settings; restoreSelection
     * compares its id with the tab now at selectedIndex, then clears it.
     */
    private PbMineHQModel savedModel = null;
    private PbThemeChangeReceiver themeChangeReceiver;


    /**
     * One cached board per type; clearFragmentOfType nulls a field so the next visit of that type
     * builds a new instance.
     */
    private PbQiHuoFragment qiHuoFragment;              //期货
    private PbWaiPanFragment waiPanFragment;            //外盘
    private PbGuPiaoFragment guPiaoFragment;            //股票
    private PbGuiJinShuFragment guiJinShuFragment;      //贵金属
    private PbXianHuoFragment xianHuoFragment;          //现货

    public PbWoDeHangQingFragment() {
        super();
    }

    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_wodehangqing_fragment, null);
        initViews();
        mflContent.addView(rootView);
    }

    /**
     * Returns the entry at selectedIndex, or null when the list is null or empty.
     */
    public PbMineHQModel getCurrentItem() {
        if (mineHQModels != null && !mineHQModels.isEmpty()) {
            return mineHQModels.get(selectedIndex);
        }
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        //我的行情页面ID
        mPagerId = 801600;
        // The list is created once and later cleared and refilled in place by loadMenuData, not
        // replaced, so the adapter built on it in refreshMenu sees each reload.
        this.mineHQModels = new ArrayList<>();

    }

    @Override
    public void onClick(View v) {
        // The add button and the header settings button both open settings; the refresh press is
        // forwarded only when the shown board is a PbHQBaseFragment.
        int i = v.getId();
        if (i == R.id.iv_wdhq_add) {
            openSettings();

        } else if (i == R.id.img_public_head_right_myhq_setting) {
            openSettings();
        } else if (i == R.id.img_public_head_right_update && mCurrentChildFragment instanceof PbHQBaseFragment) {
            // the shown board refreshes as by its own refresh button (its title is hidden here)
            ((PbHQBaseFragment) mCurrentChildFragment).img_public_head_right_update.performClick();
        }
    }

    private void initViews() {
        menuListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        addButton = (ImageView) rootView.findViewById(R.id.iv_wdhq_add);
        childContainer = (FrameLayout) rootView.findViewById(R.id.fl_childfragment);
        addButton.setOnClickListener(this);
        // The header refresh button is routed to onClick so it can be passed on to the board on
        // screen.
        img_public_head_right_update.setOnClickListener(this);
        menuListView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
    }

    /**
     * 刷新数据到ListView
     */
    private void refreshMenu() {
        // Adapter and item listener are set up on the first call only; later calls just redraw and
        // recheck visibility.
        if (menuAdapter == null) {
            //listView适配器
            menuAdapter = new PbMineHQMenuListAdapter(mActivity, this.mineHQModels);
            this.menuListView.setAdapter(menuAdapter);

            //listView点击事件
            menuListView.setOnItemClickListener(itemClickListener);
        }
        menuAdapter.notifyDataSetChanged();
        updateVisibility();

    }

    private void updateVisibility() {
        // With no real tabs (empty or null list, or a footer in first place) only the add button
        // shows, and the tab row and board area are hidden.
        if (this.mineHQModels == null || this.mineHQModels.isEmpty() || this.mineHQModels.get(0).footer) {
            addButton.setVisibility(View.VISIBLE);
            menuListView.setVisibility(View.GONE);
            this.childContainer.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            menuListView.setVisibility(View.VISIBLE);
            this.childContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示隐藏我的行情头
     *
     * @param hide
     */
    public void setWDHQHead(boolean hide) {
        // Only the tab row changes; the add button and board area keep their current visibility.
        if (hide) {
            menuListView.setVisibility(View.GONE);
        } else {
            menuListView.setVisibility(View.VISIBLE);
        }
    }

    private void openSettings() {
        // The current tab is remembered before leaving, so on return restoreSelection can tell
        // whether it still sits at selectedIndex.
        if (menuAdapter != null) {
            savedModel = menuAdapter.getItem(selectedIndex);
        }
        Intent intent = new Intent(getActivity(), PbMyHqHeadSettingActivity.class);
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on the last entry opens settings when that entry is the footer; any other tap
            // marks the tab as selected in the adapter and shows its board.
            if ((menuAdapter.getCount() - 1 == position) && menuAdapter.getItem(position).footer) {
                openSettings();
            } else {
                menuAdapter.setSeclection(position);
                menuAdapter.notifyDataSetChanged();
                processTitleClick(position);
            }

        }
    };

    /**
     * Board of a different type that is being replaced; set in processTitleClick and consumed by
     * clearFragmentOfType.
     */
    Fragment previousChildFragment = null;
    private void clearFragmentOfType(int aType) {
        // Removes the previous board by its class-name tag and nulls the cached field for aType,
        // so the matching proc method creates a new instance next time; a type with no case only
        // removes the board, and with no previous board nothing happens.
        if (previousChildFragment != null) {
            removeChildFragment(previousChildFragment);
            previousChildFragment = null;
            switch (aType) {
                case 0:
                    this.guPiaoFragment = null;
                    break;
                case 3:
                    this.waiPanFragment = null;
                    break;
                case 4:
                    this.xianHuoFragment = null;
                    break;
                case 5:
                    //贵金属
                    this.guiJinShuFragment = null;
                    break;
                case 1:
                    this.qiHuoFragment = null;
                    break;
                case 2:
                    this.mQQFrag = null;
                    break;
                case 7:
                    this.mQHQQFrag = null;
                    break;
            }
        }
    }

    /**
     * 标题栏点击事件
     */
    public void processTitleClick(int aIndex) {
        //移出当前标题title
        tv_public_head_left.setVisibility(View.INVISIBLE);
        // selectedIndex is updated before the null and footer check, so it changes even when no
        // board is shown.
        selectedIndex = aIndex;
        PbMineHQModel model = menuAdapter.getItem(aIndex);
        if (model == null || model.footer) {
            return;
        }
        int aNewHqType = model.hqType;
        boolean removeOld = false;
        int oldType = -1;
        // A type change while a board is on screen marks that board for removal; e.g. shown type
        // 1, tap a type-0 tab: previousChildFragment = qiHuoFragment and oldType = 1, procGP
        // switches in the new board, then clearFragmentOfType(1) removes the old one and nulls
        // qiHuoFragment.
        if (aNewHqType != currentHqType && mCurrentChildFragment != null) {
            previousChildFragment = mCurrentChildFragment;
            removeOld = true;
            oldType = currentHqType;
        }
        // A type with no case here (e.g. 6) still becomes currentHqType but shows no board.
        currentHqType = aNewHqType;
        switch (currentHqType) {
            case 0:
                procGP(model);
                break;
            case 3:
                procWP(model);
                break;
            case 4:
                procXH(model);
                break;
            case 1:
                procQH(model);
                break;
            case 2:
                procQQ();
                break;
            case 7:
                procQHQQ();
                break;
            case 5:
                procGJS(model);  // 贵金属
                break;
        }
        // Removal runs after the proc call, so switchChildFragment still sees the old board as
        // mCurrentChildFragment and hides it while adding or showing the new one.
        if (removeOld) {
            clearFragmentOfType(oldType);
        }

    }

    public void procQH(PbMineHQModel model) {
        // A null or empty default list returns before anything is shown or changed, leaving
        // currentMarketIndex as it was.
        ArrayList<PbMineHQModel> defaultMarketQH = PbMineHQDataManager.getInstance().getDefaultMarketQH();
        if (defaultMarketQH == null || defaultMarketQH.isEmpty()) {
            return;
        }
        int index = 0;
        // Looks up the tab by id; e.g. default ids [11, 12, 13] and tab id 13 give index 2, and an
        // id not in the list keeps 0.
        for (int i = 0; i < defaultMarketQH.size(); i++) {
            if (model.id == defaultMarketQH.get(i).id) {
                index = i;
                break;
            }
        }
        currentMarketIndex = index;
        // A new board gets the index before it is attached; a visible board is told about the
        // click directly; a hidden one is moved to the page first and then switched in.
        if (qiHuoFragment == null) {
            qiHuoFragment = new PbQiHuoFragment();
            qiHuoFragment.setFromMyHQ(true, this);
            qiHuoFragment.setMineHQCurrentIndex(currentMarketIndex);
            switchChildFragment(qiHuoFragment);
        } else {
            if (!qiHuoFragment.isHidden()) {
                qiHuoFragment.onMineHQTitleItemClick(currentMarketIndex);
            } else {
                qiHuoFragment.showMineHQPageByIndex(currentMarketIndex);
                switchChildFragment(qiHuoFragment);
            }
        }
    }

    /**
     * 外盘
     * @param model
     */
    public void procWP(PbMineHQModel model) {
        // Same steps as procQH, using the default list for this type.
        ArrayList<PbMineHQModel> defaultMarketWP = PbMineHQDataManager.getInstance().getDefaultMarketWP();
        if (defaultMarketWP == null || defaultMarketWP.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < defaultMarketWP.size(); i++) {
            if (model.id == defaultMarketWP.get(i).id) {
                index = i;
                break;
            }
        }
        currentMarketIndex = index;
        if (waiPanFragment == null) {
            waiPanFragment = new PbWaiPanFragment();
            waiPanFragment.setFromMyHQ(true, this);
            waiPanFragment.setMineHQCurrentIndex(currentMarketIndex);
            switchChildFragment(waiPanFragment);
        } else {
            if (!waiPanFragment.isHidden()) {
                waiPanFragment.onMineHQTitleItemClick(currentMarketIndex);
            } else {
                waiPanFragment.showMineHQPageByIndex(currentMarketIndex);
                switchChildFragment(waiPanFragment);
            }
        }
    }

    /**
     * 贵金属
     * @param model
     */
    public void procGJS(PbMineHQModel model) {
        // Same steps as procQH, using the default list for this type; setFromMyHQ gets no
        // reference back to this fragment here.
        ArrayList<PbMineHQModel> defaultMarketGJS = PbMineHQDataManager.getInstance().getDefaultMarketGJS();
        if (defaultMarketGJS == null || defaultMarketGJS.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < defaultMarketGJS.size(); i++) {
            if (model.id == defaultMarketGJS.get(i).id) {
                index = i;
                break;
            }
        }
        currentMarketIndex = index;
        if (guiJinShuFragment == null) {
            guiJinShuFragment = new PbGuiJinShuFragment();
            guiJinShuFragment.setFromMyHQ(true);
            guiJinShuFragment.setMineHQCurrentIndex(currentMarketIndex);
            switchChildFragment(guiJinShuFragment);
        } else {
            if (!guiJinShuFragment.isHidden()) {
                guiJinShuFragment.onMineHQTitleItemClick(currentMarketIndex);
            } else {
                guiJinShuFragment.showMineHQPageByIndex(currentMarketIndex);
                switchChildFragment(guiJinShuFragment);
            }
        }
    }

    /**
     * 现货
     * @param model
     */
    public void procXH(PbMineHQModel model) {
        // Same steps as procQH, using the default list for this type; setFromMyHQ gets no
        // reference back to this fragment here.
        ArrayList<PbMineHQModel> defaultMarketXH = PbMineHQDataManager.getInstance().getDefaultMarketXH();
        if (defaultMarketXH == null || defaultMarketXH.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < defaultMarketXH.size(); i++) {
            if (model.id == defaultMarketXH.get(i).id) {
                index = i;
                break;
            }
        }
        currentMarketIndex = index;
        if (xianHuoFragment == null) {
            xianHuoFragment = new PbXianHuoFragment();
            xianHuoFragment.setFromMyHQ(true);
            xianHuoFragment.setMineHQCurrentIndex(currentMarketIndex);
            switchChildFragment(xianHuoFragment);
        } else {
            if (!xianHuoFragment.isHidden()) {
                xianHuoFragment.onMineHQTitleItemClick(currentMarketIndex);
            } else {
                xianHuoFragment.showMineHQPageByIndex(currentMarketIndex);
                switchChildFragment(xianHuoFragment);
            }
        }
    }

    /**
     * 股票
     * @param model
     */
    public void procGP(PbMineHQModel model) {
        // Same steps as procQH, using the default list for this type.
        ArrayList<PbMineHQModel> defaultMarketGP = PbMineHQDataManager.getInstance().getDefaultMarketGP();
        if (defaultMarketGP == null || defaultMarketGP.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < defaultMarketGP.size(); i++) {
            if (model.id == defaultMarketGP.get(i).id) {
                index = i;
                break;
            }
        }
        currentMarketIndex = index;
        if (guPiaoFragment == null) {
            guPiaoFragment = new PbGuPiaoFragment();
            guPiaoFragment.setFromMyHQ(true, this);
            guPiaoFragment.setMineHQCurrentIndex(currentMarketIndex);
            switchChildFragment(guPiaoFragment);
        } else {
            if (!guPiaoFragment.isHidden()) {
                guPiaoFragment.onMineHQTitleItemClick(currentMarketIndex);
            } else {
                guPiaoFragment.showMineHQPageByIndex(currentMarketIndex);
                switchChildFragment(guPiaoFragment);
            }
        }
    }

    public void procQQ() {
        // No market list lookup: the index is reset to 0, the single board is created once and
        // reused, and switchChildFragment does nothing if it is already on screen.
        currentMarketIndex = 0;
        if (mQQFrag == null) {
            mQQFrag = new PbQiQuanFragment();
            mQQFrag.setFromMyHQ(true);
        }
        switchChildFragment(mQQFrag);
    }

    public void procQHQQ() {
        currentMarketIndex = 0;
        // Same as procQQ for its own board.
        if (mQHQQFrag == null) {
            mQHQQFrag = new PbQiHuoQiQuanFragment();
            mQHQQFrag.setFromMyHQ(true);
        }
        switchChildFragment(mQHQQFrag);
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // Only three board types supply a table map; any other board, or none, yields an empty
        // map, which keeps the drawer locked in setMineHQMenuName.
        HashMap<String, ArrayList<PbNameTableItem>> hmHQTableList = new HashMap<String, ArrayList<PbNameTableItem>>();

        if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
                hmHQTableList = ((PbQiHuoFragment) mCurrentChildFragment).getHQTableItemMap();
        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
                hmHQTableList = ((PbWaiPanFragment) mCurrentChildFragment).getHQTableItemMap();
        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
                hmHQTableList = ((PbGuPiaoFragment) mCurrentChildFragment).getHQTableItemMap();
        }

        return hmHQTableList;
    }

    @Override
    public void slidingMenuItemChange(String aJsItem) {
        super.slidingMenuItemChange(aJsItem);

        // Forwarded only to the same three board types that supply getHQTableItemMap.
        if ( mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
            ((PbQiHuoFragment) mCurrentChildFragment).slidingMenuItemChange(aJsItem);
        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
            ((PbWaiPanFragment) mCurrentChildFragment).slidingMenuItemChange(aJsItem);
        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
            ((PbGuPiaoFragment) mCurrentChildFragment).slidingMenuItemChange(aJsItem);
        }

    }

    /**
     * 设置当前模块名称
     * @param aMenuString 当前模块名称
     */
    @Override
    protected void setMineHQMenuName(String aMenuString) {
        // A null or empty name leaves the header text and drawer lock unchanged.
        if(aMenuString==null || aMenuString.isEmpty()) {
            return;
        }

        // The side menu is offered only when the shown board has more than one table group, so a
        // single group keeps the title hidden and the drawer locked.
        if (mineHQModels != null && !mineHQModels.isEmpty() && getHQTableItemMap()!=null && getHQTableItemMap().size() > 1) {
            tv_public_head_left.setVisibility(View.VISIBLE);
            //设置侧滑可用
            mDrawerLayout.setDrawerLockMode(0);
        } else {
            tv_public_head_left.setVisibility(View.INVISIBLE);
            //设置侧滑锁定关闭
            mDrawerLayout.setDrawerLockMode(1);
        }


        tv_public_head_left.setText(aMenuString);
        // mCurrentItem keeps the name that was last shown.
        mCurrentItem = aMenuString;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tabs are reloaded on every start, so changes made in the settings screen show on
        // return.
        loadMenuData();
        // While hidden, selection is restored later by onHiddenChanged instead.
        if (!isHidden()) {
            //设置头部的设置按钮
            if (mMineHQSettingBtn != null) {
                this.mMineHQSettingBtn.setVisibility(View.VISIBLE);
                mMineHQSettingBtn.setOnClickListener(this);
            }
            restoreSelection();
        }
    }

    private void loadMenuData() {
        //加载我的行情数据
        this.mineHQModels.clear();
        // The data manager gets a context before the user settings are read.
        PbMineHQDataManager.getInstance().setContext(getContext());
        ArrayList<PbMineHQModel> mineHQUserSettingInfos = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
        this.mineHQModels.addAll(mineHQUserSettingInfos);
        // The footer is added only when there are user tabs, so an empty list stays empty and
        // updateVisibility shows the add button.
        if (!this.mineHQModels.isEmpty()) {
            PbMineHQModel addModel = new PbMineHQModel();
            addModel.footer = true;
            this.mineHQModels.add(addModel);
        }
    }

    /**
     * 恢复选中的tab，跳回用户设置，并且没有修改当前选中的tab的情况，直接选择上次选中的tab
     */
    private void restoreSelection() {
        refreshMenu();
        // An index at or past size - 1 would point at the footer or beyond; e.g. 3 tabs plus the
        // footer give size 4, so index 3 resets to 0.
        if (this.mineHQModels == null || this.mineHQModels.isEmpty() || this.selectedIndex >= this.mineHQModels.size() - 1) {
            this.selectedIndex = 0;
        }
        // If the same tab id still sits at selectedIndex, the board on screen is kept and
        // processTitleClick is skipped; otherwise the first tab is selected.
        if (savedModel != null && !mineHQModels.isEmpty()) {
            PbMineHQModel model = mineHQModels.get(this.selectedIndex);
            if (model != null) {
                if (savedModel.id == model.id) {
                    savedModel = null;
                    return;
                }
                //按照第一个
                this.selectedIndex = 0;
                if (this.menuAdapter != null) {
                    this.menuAdapter.setSeclection(this.selectedIndex);
                    this.menuAdapter.notifyDataSetChanged();
                }
            }
            savedModel = null;
        }
        // Reached on first entry, or when the saved tab no longer matches; an empty list shows no
        // board.
        if (this.mineHQModels != null && !this.mineHQModels.isEmpty()) {
            this.processTitleClick(this.selectedIndex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The child board's visibility follows this fragment's hidden state.
        if (mCurrentChildFragment != null) {
            if (hidden) {
                setFragmentVisible(false, mCurrentChildFragment);
            } else {
                setFragmentVisible(true, mCurrentChildFragment);
            }
        }

        // Hiding saves the selected tab and closes the drawer; showing again restores the
        // selection.
        if (hidden) {
            //存储当前已选择的隐藏
            if (this.menuAdapter != null) {
                savedModel = this.menuAdapter.getItem(this.selectedIndex);
            }
            closeDrawer();
        } else {
            restoreSelection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 存储当前已选择的隐藏
        if (this.menuAdapter != null) {
            // The selected tab is saved for restoreSelection in the next onStart.
            savedModel = this.menuAdapter.getItem(this.selectedIndex);
        }
        closeDrawer();
    }

    private void closeDrawer() {
        // Closes the left drawer only when it is open.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void switchChildFragment(Fragment targetFragment) {
        // The switch always starts from the board now on screen.
        replaceChildFragment(mCurrentChildFragment, targetFragment, R.id.fl_childfragment, null);
    }

    /**
     * 移除离开的页面，增加新的页面
     *
     * @param fromFragment
     * @param toFragment
     * @param containerViewId
     * @param fragmentArgs
     */
    private void replaceChildFragment(Fragment fromFragment, Fragment toFragment, int containerViewId, Bundle fragmentArgs) {
        // With no board on screen there is nothing to hide, so the target is shown directly.
        if (null == fromFragment) {
            showChildFragment(containerViewId, toFragment);
            mCurrentChildFragment = toFragment;
            return;
        }

        if(childFragmentManager==null) {
            childFragmentManager = getChildFragmentManager();
        }

        String fromFragmentName = fromFragment.getClass().getName();
        String toFragmentName = toFragment.getClass().getName();
        // The same class name means the target is the board already on screen, so nothing is
        // committed.
        if (fromFragmentName.equalsIgnoreCase(toFragmentName)) {    //已经显示了
            return;
        }
        // Merging args needs the target to already hold an arguments bundle; switchChildFragment
        // always passes null, so this is skipped.
        if (null != fragmentArgs && !fragmentArgs.isEmpty()) {
            toFragment.getArguments().putAll(fragmentArgs);
        }

        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Earlier commits are run now, so the isAdded check below sees their effect.
        childFragmentManager.executePendingTransactions();

        if (!toFragment.isAdded()) {    // 没有被添加过，则隐藏旧的，添加新的
            // The tag is the class name, which removeChildFragment later uses to find this board.
            transaction.hide(fromFragment).add(containerViewId, toFragment, toFragmentName);
        } else {//隐藏当前的，显示需要的页面
            transaction.hide(fromFragment).show(toFragment);
        }

        // The current board is updated before the commit, which runs asynchronously.
        mCurrentChildFragment = toFragment;
        transaction.commit();
    }

    private void showChildFragment(int containerViewId, Fragment targetFragment) {
        if(childFragmentManager==null) {
            childFragmentManager = getChildFragmentManager();
        }

        String toFragmentName = targetFragment.getClass().getName();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        // A board that is already attached is only shown, so it is never added twice.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(containerViewId, targetFragment, toFragmentName);
        }

        mCurrentChildFragment = targetFragment;
        transaction.commit();
    }

    private void removeChildFragment(Fragment aFragment) {
        if (aFragment == null) {
            return;
        }
        if(childFragmentManager==null) {
            childFragmentManager = getChildFragmentManager();
        }

        String fromFragmentName = aFragment.getClass().getName();

        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Found by class-name tag, matching the tag used when the board was added; an untagged or
        // missing board leaves the transaction empty.
        Fragment fragmentToRemove = childFragmentManager.findFragmentByTag(fromFragmentName);
        if (fragmentToRemove != null) {
            transaction.remove(fragmentToRemove);
        }
        transaction.commit();
    }

    private void setFragmentVisible(boolean aBVisible, Fragment aFragment) {
        // Boards that are not attached are left alone.
        if (aFragment == null || !aFragment.isAdded()) {
            return ;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if(fragmentManager==null) {
            return ;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (aBVisible) {
            transaction.show(aFragment);
        } else {
            transaction.hide(aFragment);
        }

        // Unlike the other helpers, this commit does not throw when the host's state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered on the application context for the theme-change action with
        // this fragment as its listener, from attach until detach.
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        getActivity().getApplicationContext().registerReceiver(themeChangeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach.
        getActivity().getApplicationContext().unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Recolors the base views, the tab row background and the tab items.
        initBaseViewColors();
        if (menuListView != null) {
            menuListView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }
}
