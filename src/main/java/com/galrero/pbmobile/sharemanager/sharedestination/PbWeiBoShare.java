/*
 * Shares a WeiboDataBean's payload to Weibo through the Weibo share SDK. Each doShare creates a
 * new API object from the bean's context and app id, and registers the app when checkEnvironment
 * passes. If the client is missing, it registers a download listener that shows a toast on cancel.
 * The request is still built and sent after that step.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class PbWeiBoShare implements PbShareInterface<PbShareDataInterface.WeiboDataBean> {

    /**
     * Replaced with a new API object on every doShare call.
     */
    IWeiboShareAPI weiboApi;
    PbShareDataInterface.WeiboDataBean dataBean;
    Context context;
    private static final int THUMB_SIZE = 150;

    public PbWeiBoShare(PbShareDataInterface.WeiboDataBean data) {
        this.dataBean = data;
        // Copied once at construction, so a later change to data.context does not reach this
        // module.
        context = data.context;
    }

    @Override
    public void doShare() {
        // 通过WeiboShareSDK将应用注册到微博客户端
        weiboApi = WeiboShareSDK.createWeiboAPI(context, dataBean.appid);
        if (weiboApi.checkEnvironment(true)) {
            weiboApi.registerApp();
        }
        if (!weiboApi.isWeiboAppInstalled()) {
            weiboApi.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(context, "download WeiBo Please!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        SendMessageToWeiboRequest shareRequest = new SendMessageToWeiboRequest();
        shareRequest.transaction = String.valueOf(System.currentTimeMillis());
        WeiboMessage weiboMessage = new WeiboMessage();

        // A type of 0 without a URL goes to the screenshot branch, not to text: type 0 with an
        // empty shareUrl sends an image.
        if (dataBean.shareUrl != null && !dataBean.shareUrl.isEmpty() && dataBean.type == 0) {
            WebpageObject wpo = new WebpageObject();
            wpo.identify = Utility.generateGUID();
            wpo.title = dataBean.title;
            wpo.description = dataBean.content;

            // imageLocalPath must hold at least one readable image path. The first file is
            // decoded, squashed to 150x150, and then its full-size bitmap is recycled.
            Bitmap thumb = BitmapFactory.decodeFile(dataBean.imageLocalPath.get(0));
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            thumb.recycle();
            wpo.setThumbImage(thumbBmp);
            wpo.actionUrl = dataBean.shareUrl;
            wpo.defaultText = dataBean.title;
            weiboMessage.mediaObject = wpo;
        } else if (dataBean.type == 1) {
            TextObject textObject = new TextObject();
            textObject.text = dataBean.content;
            weiboMessage.mediaObject = textObject;
        } else {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapFactory.decodeFile(PbScreenUtils.screenshot()));
            weiboMessage.mediaObject = imageObject;
        }

        shareRequest.message = weiboMessage;
        // Sent whether or not the client is installed and whether or not registration ran.
        weiboApi.sendRequest(shareRequest);


    }


    @Override
    public PbShareDataInterface.WeiboDataBean getDataBean() {
        return dataBean;
    }

    /**
     * Compresses to PNG, which is lossless, so the value 100 has no effect. needRecycle frees the
     * bitmap after compression.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
