package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.sharemanager.sharedestination.PbSystemShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentQQShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentWXShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbWeiBoShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance; the module list persists between show calls, and the popup while they
 * come from the same page.
 */
public class PbShareManager {


    public List<PbShareInterface> mShareModules = new ArrayList<>();


    private static final PbShareManager instance = new PbShareManager();

    private PbShareManager() {

    }

    public static PbShareManager getInstance() {
        return instance;
    }

    public PbShareManager setDatas(PbShareDataInterface... dataInterfaces) {
        // Clearing rather than replacing keeps the same list the popup holds, so a later show
        // displays the new set.
        this.mShareModules.clear();
        for (PbShareDataInterface data : dataInterfaces) {
            // The system share sheet needs no app id; each other destination does.
            if(data == null || (TextUtils.isEmpty(data.getAppId())
                    && !(data instanceof PbShareDataInterface.SystemDataBean))) {
                continue;
            }
            // A bean of none of the four types would add a null module.
            PbShareInterface module = null;
            if (data instanceof PbShareDataInterface.SystemDataBean) {
                module = new PbSystemShare((PbShareDataInterface.SystemDataBean) data);
            } else if (data instanceof PbShareDataInterface.WxDataBean) {
                module = new PbTencentWXShare((PbShareDataInterface.WxDataBean) data);
            } else if (data instanceof PbShareDataInterface.WeiboDataBean) {
                module = new PbWeiBoShare((PbShareDataInterface.WeiboDataBean) data);
            } else if (data instanceof PbShareDataInterface.QQDataBean) {
                module = new PbTencentQQShare((PbShareDataInterface.QQDataBean) data);
            }
            mShareModules.add(module);
        }

        return this;
    }

    private PbShareGridViewPopupWindow popupWindow;

    public void show(View parent, Context context) {
        // Nothing to share, so no popup is shown.
        if (mShareModules.size() == 0) {
            return;
        }
        // A popup built for another page is built anew, so it holds no closed page's context.
        if (popupWindow == null || popupWindow.getContentView().getContext() != context) {
            popupWindow = new PbShareGridViewPopupWindow(mShareModules, context);
        }
        else{
            // The same page's popup is kept; only its list is refreshed.
            popupWindow.notifyDatasetChanged();
        }
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public PbShareManager setCallback(PbShareGridViewPopupWindow.onItemClick callback) {
        // Has effect only after the first show, since the popup is built there.
        if (popupWindow != null) {
            popupWindow.setOnShareCallBack(callback);
        }
        return this;
    }

}
