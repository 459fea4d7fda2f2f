/*
 * Shares a QQDataBean's payload to QQ through the Tencent SDK. doShare creates a Tencent instance
 * from the bean's app id and activity. It then checks the installed package list for the QQ client
 * and only after that builds the request in sendShare. Every request reports to one listener that
 * the module creates on first use.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

public class PbTencentQQShare implements PbShareInterface<PbShareDataInterface.QQDataBean> {

    /**
     * Created lazily by getUiListener, and its callbacks do nothing.
     */
    private IUiListener uiListener;
    private PbShareDataInterface.QQDataBean dataBean;

    public PbTencentQQShare(PbShareDataInterface.QQDataBean data) {
        this.dataBean = data;
    }

    @Override
    public
    void doShare() {
        // Set before the install check on every call, so the tencent field is ready whenever
        // sendShare runs.
        tencent = Tencent.createInstance(dataBean.appid, dataBean.activity);
        if (!isQQClientAvailable(dataBean.activity)) {
            Toast.makeText(dataBean.activity, "请先安装QQ软件!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            sendShare();
        }

    }

    private Tencent tencent;


    @Override
    public PbShareDataInterface.QQDataBean getDataBean() {
        return dataBean;
    }


    private void sendShare() {
        Bundle params = new Bundle();
        // Order matters: an empty shareUrl picks the image branch without reading contentType,
        // while a non-empty one needs a non-null contentType.
        if (TextUtils.isEmpty(dataBean.shareUrl) || !dataBean.contentType.equals(PbShareDataInterface.TYPE_CONTENT_URL)) {
            // Uses the SDK's image request type; a screenshot taken at send time is the local
            // image, not the bean's imageLocalPath.
            params.putInt("req_type", 5);
            params.putString("title", dataBean.title);
            params.putString("imageLocalUrl", PbScreenUtils.screenshot());
            params.putString("targetUrl", dataBean.shareUrl);
            params.putString("summary", dataBean.content);
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        } else
        {
            params.putInt("req_type", 1);
            params.putString("title", dataBean.title);
            params.putString("summary", dataBean.content);
            params.putString("targetUrl", dataBean.shareUrl);
            // The app name is read from string resources through the bean's activity.
            params.putString("appName", dataBean.activity.getResources().getString(R.string.IDS_APP_NAME));
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        }
    }

    /**
     * Sends to Qzone with the bean's local image paths as the image list, and needs tencent to be
     * already set by doShare.
     */
    private void sendShareWithImages() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", dataBean.title);
        params.putString("summary", dataBean.content);
        params.putString("targetUrl", dataBean.shareUrl);
        params.putStringArrayList("imageUrl", dataBean.imageLocalPath);
        tencent.shareToQzone(dataBean.activity, params, getUiListener());
    }

    /**
     * Scans every installed package for the exact QQ package name, and returns false when the
     * package manager gives no list.
     */
    public static boolean isQQClientAvailable(Context mContext) {
        final PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private IUiListener getUiListener() {
        if (uiListener == null) {
            uiListener = new IUiListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }
            };
        }
        return uiListener;
    }

    /**
     * Reports every activity result as handled without reading it.
     */
    public boolean doShareCallback(int i, int i1, Intent intent) {
        return true;
    }


}
