/*
 * Lets the user pick which markets appear as My quotes tabs. Every market from PbMineHQDataManager
 * is listed in a multiple-choice list, the saved ones are ticked, and on done the ticked ones are
 * written back.
 */
package com.galrero.pbmobile.hq.myhq;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.ArrayList;

/**
 * My-quotes header setting: every market My quotes can show, ticked when it is one of the user's
 * tabs. "完成" saves the ticked ones (in list order) and closes the page; My quotes reloads its
 * tabs when it starts again.
 */
public class PbMyHqHeadSettingActivity extends PbBaseActivity {

    private ArrayList<PbMineHQModel> mAllModels;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_myhq_head_setting_activity);
        // The manager needs a context before it can use preferences. Without one, the saved choice
        // is not found and saving writes nothing.
        PbMineHQDataManager.getInstance().setContext(this);
        mAllModels = PbMineHQDataManager.getInstance().getAllMarkets();
        ArrayList<String> names = new ArrayList<String>();
        for (PbMineHQModel model : mAllModels) {
            names.add(model.name);
        }
        mListView = (ListView) findViewById(R.id.lv_myhq_setting);
        // Checked state lives in the ListView. List positions equal mAllModels indexes, which save
        // relies on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<PbMineHQModel> chosen = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
        // Saved tabs are matched by id. A saved id that is no longer among the markets leaves
        // nothing ticked for it.
        for (int i = 0; i < mAllModels.size(); i++) {
            for (PbMineHQModel model : chosen) {
                if (model.id == mAllModels.get(i).id) {
                    mListView.setItemChecked(i, true);
                }
            }
        }
        findViewById(R.id.img_public_head_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the page without saving.
                finish();
            }
        });
        findViewById(R.id.tv_myhq_setting_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    /**
     * Tabs are saved in the order of all markets, not the order they were ticked. Ticking nothing
     * saves an empty string, which reads back as no tabs rather than the default.
     */
    public void save() {
        ArrayList<PbMineHQModel> chosen = new ArrayList<PbMineHQModel>();
        for (int i = 0; i < mAllModels.size(); i++) {
            if (mListView.isItemChecked(i)) {
                chosen.add(mAllModels.get(i));
            }
        }
        PbMineHQDataManager.getInstance().saveMineHQUserSettingInfos(chosen);
    }
}
