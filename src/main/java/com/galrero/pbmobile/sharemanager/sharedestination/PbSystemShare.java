/*
 * Shares the current screen through Android's chooser. doShare takes a new screenshot through
 * PbScreenUtils, inserts it into the media store under the bean's typeName and sends the returned
 * content URI with ACTION_SEND. Nothing happens when there is no activity or no screenshot; a
 * failed insert or start shows a toast.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;

/**
 * The system share sheet: a screenshot of the current page goes to the app the user picks.
 */
public class PbSystemShare implements PbShareInterface<PbShareDataInterface.SystemDataBean> {

    private PbShareDataInterface.SystemDataBean dataBean;

    public PbSystemShare(PbShareDataInterface.SystemDataBean data) {
        this.dataBean = data;
    }

    @Override
    public void doShare() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // Taken before the activity is checked; screenshot itself returns null when there is no
        // activity, so one check covers both.
        String path = PbScreenUtils.screenshot();
        if (activity == null || path == null) {
            return;
        }
        try {
            // Handed on through the media store, as other apps cannot open a file of this app.
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, dataBean.typeName, null);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            // The chooser asks the user for a target on every share, with typeName as its title.
            activity.startActivity(Intent.createChooser(intent, dataBean.typeName));
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public PbShareDataInterface.SystemDataBean getDataBean() {
        return dataBean;
    }
}
