/*
 * Implements the two hooks of PbBaseTitleSettingFragment: loadTitleData picks the current and full
 * column lists from PbGlobalData by file name and gives the base class copies of them, and
 * saveTitleSetting writes the edited columns back under the same file name. titleFile is set in
 * loadTitleData and reused on save, so a save writes to whichever file the last load settled on,
 * or to the watchlist file if no load ran.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * The header-column editor for one quote list: the argument KEY_TITLE_FILE names the header
 * setting (PbSelfTitleSetting.xml for the watchlist, the default; PbQHTitleSetting.xml and the
 * other market files for the boards). It offers that list's columns and saves the chosen ones,
 * fixed columns first, through PbGlobalData.updateAllDZMyTitleSettings.
 */
public class PbMyTitleSettingFragment extends PbBaseTitleSettingFragment {
    public static final String KEY_TITLE_FILE = "TitleSettingFile";

    /**
     * Both the default and the fallback for names that match no branch below.
     */
    private String titleFile = "PbSelfTitleSetting.xml";

    @Override
    protected void loadTitleData() {
        Bundle args = getArguments();
        // A missing bundle or missing key keeps the default file.
        if (args != null && args.getString(KEY_TITLE_FILE) != null) {
            titleFile = args.getString(KEY_TITLE_FILE);
        }
        PbGlobalData globalData = PbGlobalData.getInstance();
        ArrayList<PbMyTitleSetting> current;
        ArrayList<PbMyTitleSetting> all;
        // Names are matched exactly and case-sensitively; any other name, for example "PbFoo.xml",
        // takes the last branch, which also resets titleFile so the save goes to the watchlist
        // file and not to the unknown name.
        if ("PbQHTitleSetting.xml".equals(titleFile)) {
            current = globalData.getQHTitleSettingArray_DZ();
            all = globalData.getQHTitleSettingArray_DZ_ALL();
        } else if ("PbQHQiQuanTitleSetting.xml".equals(titleFile)) {
            current = globalData.getQHQQTitleSettingArray_DZ();
            all = globalData.getQHQQTitleSettingArray_DZ_ALL();
        } else if ("PbWaiPanTitleSetting.xml".equals(titleFile)) {
            current = globalData.getWPTitleSettingArray_DZ();
            all = globalData.getWPTitleSettingArray_DZ_ALL();
        } else if ("PbQQTitleSetting.xml".equals(titleFile)) {
            current = globalData.getQQTitleSettingArray_DZ();
            all = globalData.getQQTitleSettingArray_DZ_ALL();
        } else if ("PbCashTitleSetting.xml".equals(titleFile)) {
            current = globalData.getXHTitleSettingArray_DZ();
            all = globalData.getXHTitleSettingArray_DZ_ALL();
        } else if ("PbStockAloneTitleSetting.xml".equals(titleFile)) {
            current = globalData.getGPTitleSettingArray_DZ();
            all = globalData.getGPTitleSettingArray_DZ_ALL();
        } else if ("PbStockZSTitleSetting.xml".equals(titleFile)) {
            current = globalData.getGPZSTitleSettingArray_DZ();
            all = globalData.getGPZSTitleSettingArray_DZ_ALL();
        } else if ("PbGoldTitleSetting.xml".equals(titleFile)) {
            current = globalData.getGJSTitleSettingArray_DZ();
            all = globalData.getGJSTitleSettingArray_DZ_ALL();
        } else {
            titleFile = "PbSelfTitleSetting.xml";
            current = globalData.getSELFTitleSettingArray_DZ();
            all = globalData.getSELFTitleSettingArray_DZ_ALL();
        }
        // Copies, so the editor's isChecked changes stay out of the stored lists until saved;
        // the shown columns are the checked ones.
        mMyTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        // current is iterated with no null check, unlike all below.
        for (PbMyTitleSetting setting : current) {
            PbMyTitleSetting copy = copyOf(setting);
            // Every current column is marked checked because the current list holds exactly the
            // columns now shown.
            copy.isChecked = true;
            mMyTitleSettingArray.add(copy);
        }
        mMyTitleSettingArray_DZ_ALL = new ArrayList<PbMyTitleSetting>();
        // A null full list leaves the editor with an empty list of all columns.
        if (all != null) {
            for (PbMyTitleSetting setting : all) {
                // These copies keep the stored isChecked values.
                mMyTitleSettingArray_DZ_ALL.add(copyOf(setting));
            }
        }
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settings) {
        // Fixed columns never enter the drag list, so they are put back in front.
        ArrayList<PbMyTitleSetting> saved = new ArrayList<PbMyTitleSetting>();
        // Fixed columns are taken from the loaded list in their loaded order and put before the
        // edited ones; for example fixed [name] and settings [price, change] save as [name, price,
        // change].
        for (PbMyTitleSetting setting : mMyTitleSettingArray) {
            if (setting.isFixed) {
                saved.add(setting);
            }
        }
        saved.addAll(settings);
        PbGlobalData.getInstance().updateAllDZMyTitleSettings(titleFile, saved);
    }

    /**
     * Field-by-field copy of the fields the editor works with; any field not copied here keeps the
     * value the PbMyTitleSetting constructor gives it.
     */
    private static PbMyTitleSetting copyOf(PbMyTitleSetting setting) {
        PbMyTitleSetting copy = new PbMyTitleSetting();
        copy.name = setting.name;
        copy.id = setting.id;
        copy.subID = setting.subID;
        copy.market = setting.market;
        copy.sortType = setting.sortType;
        copy.isFixed = setting.isFixed;
        copy.isChecked = setting.isChecked;
        return copy;
    }
}
