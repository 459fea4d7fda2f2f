/*
 * Shares a WxDataBean's payload to WeChat through the OpenSDK. doShare registers the app once per
 * process because the API object is static, and shows a toast if WeChat is missing. Otherwise it
 * maps the bean's destination code to a scene, and sendMessage builds a link, screenshot or text
 * message. The message is sent with the current time in milliseconds as its transaction id.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class PbTencentWXShare implements PbShareInterface<PbShareDataInterface.WxDataBean> {

    /**
     * Thumbnail edge in pixels; every source is squashed to 150x150 whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private PbShareDataInterface.WxDataBean dataBean;
    // IWXAPI 是第三方app和微信通信的openapi接口


    private static IWXAPI api;
    /**
     * Starts at 0 and keeps the last value doShare set, so an unrecognised desType leaves the
     * previous scene in place.
     */
    private int scene = 0;

    public PbTencentWXShare(PbShareDataInterface.WxDataBean data) {
        this.dataBean = data;
    }


    @Override
    public void doShare() {
        registerApp(dataBean.activity);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(dataBean.activity, "请先安装微信!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // desType must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (dataBean.desType) {
                case PbShareDataInterface.TYPE_DES_WX_CONNECTION: //朋友圈
                    scene = 1;
                    break;
                case PbShareDataInterface.TYPE_DES_WX_TOFRIEND: //微信好友  微信会话
                    scene = 0;
                    break;
            }
            sendMessage();
        }
    }

    @Override
    public PbShareDataInterface.WxDataBean getDataBean() {
        return dataBean;
    }

    /**
     * The api field is static, so the first module that shares fixes the app id for the whole
     * process, and the appid of any later bean is not read here.
     */
    private void registerApp(Activity context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, dataBean.appid, true);
            //将应用的appid注册到微信
            api.registerApp(dataBean.appid);
        }
    }

    /**
     * Each early return in this method ends the share without sending any request.
     */
    private void sendMessage() {
        WXMediaMessage msg = new WXMediaMessage();
        // contentType must be non-null. "0" builds a link, "3" builds plain text, and "1" or any
        // other code reaches the screenshot case.
        switch (dataBean.contentType) {
            case PbShareDataInterface.TYPE_CONTENT_URL://网页
            {
                if (TextUtils.isEmpty(dataBean.webShareUrl)) {
                    Toast.makeText(dataBean.activity, "网页连接不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = dataBean.webShareUrl;
                msg.mediaObject = webpage;
                // An empty title falls back to the link itself, and empty content falls back to a
                // fixed prompt.
                msg.title = TextUtils.isEmpty(dataBean.title) ? dataBean.webShareUrl : dataBean.title;
                msg.description = TextUtils.isEmpty(dataBean.content) ? "点击查看" : dataBean.content;
                // The app icon becomes the link thumbnail; the full-size decode is recycled once
                // the scaled copy exists, and bmpToByteArray recycles that copy.
                Bitmap thumb = BitmapFactory.decodeResource(dataBean.activity.getResources(), R.drawable.pb_icon);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                thumb.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);

            }
            break;
            case PbShareDataInterface.TYPE_CONTENT_SCREENSHOT://截图
            default:
            {
                // A new screenshot is decoded from the file path that screenshot() returns, and a
                // failed decode ends the share with no message.
                Bitmap bmp = BitmapFactory.decodeFile(PbScreenUtils.screenshot());

                if (bmp == null)
                    return;

                WXImageObject imgObj = new WXImageObject(bmp);
                msg.mediaObject = imgObj;
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumb, true);
                int fileSize = msg.thumbData.length;
            }
            break;
            case PbShareDataInterface.TYPE_CONTENT_WORD:
                // Text messages carry no thumbnail, and the content serves as both the text and
                // the description.
                WXTextObject textObj = new WXTextObject();
                textObj.text = dataBean.content;
                msg.mediaObject = textObj;
                msg.description = dataBean.content;
                break;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        // Only a false return from sendReq is acted on, with a retry toast.
        if (!api.sendReq(req)) {
            Toast.makeText(dataBean.activity, "分享失败，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Compresses to JPEG at quality 50. When needRecycle is true the bitmap is freed after
     * compression, so the caller must not draw it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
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
