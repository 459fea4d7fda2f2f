/*
 * Defines what the share popup and share manager read from each share destination: a label, an
 * icon resource, a destination type code and an app id. It also holds the string codes for
 * destinations and content kinds. Four bean classes carry per-destination payloads as public
 * fields filled by the caller, and the modules in sharedestination read those fields when they
 * share.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public interface PbShareDataInterface {

    String WX_FRIEND ="朋友圈";

    String WX = "微信";

    String QQ = "QQ";

    /**
     * Destination codes returned by getDesType(); the WeChat module turns "1" into send scene 1
     * and "0" into scene 0.
     */
    String TYPE_DES_WX_CONNECTION = "1";

    String TYPE_DES_WX_TOFRIEND = "0";

    String TYPE_DES_QQ_TOFRIEND = "2";

    String TYPE_DES_WEIBO = "3";

    /**
     * Content-kind codes read from a bean's contentType field. The WeChat module sends "0" as a
     * link, "3" as text, and "1" or any other code as a screenshot. The QQ module sends a link
     * only for "0" with a non-empty URL.
     */
    String TYPE_CONTENT_URL = "0";

    String TYPE_CONTENT_SCREENSHOT = "1";

    String TYPE_CONTENT_WORD = "3";

    /**
     * The label shown under the icon in the share grid.
     */
    String getTypeName();

    /**
     * Drawn as the background of the grid item's image view.
     */
    int getTypeIconResId();

    /**
     * Passed to the popup's callback after a tap; the WeChat module also uses it to choose the
     * send scene.
     */
    String getDesType();

    /**
     * The share manager drops any bean but the system one whose app id is empty or null.
     */
    String getAppId();

    /**
     * The share manager wraps this bean in a PbSystemShare module.
     */
    class SystemDataBean implements PbShareDataInterface {

        public int type;                       //分享方式，含有的内容

        public String typeName;                //分享方式显示的名称

        private int typeIconRes;              //分享方式显示的图标

        public String desType;                 //分享目标的具体类型

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getTypeIconResId() {
            return typeIconRes;
        }

        @Override
        public String getDesType() {
            return desType;
        }

        @Override
        public String getAppId() {
            // The system share sheet has no app id; the share manager keeps this bean without one.
            return "";
        }

    }

    /**
     * Payload for PbWeiBoShare. A type of 0 with a non-empty shareUrl sends a link whose thumbnail
     * comes from the first imageLocalPath entry, type 1 sends the content as text, and any other
     * case sends a new screenshot.
     */
    class WeiboDataBean implements PbShareDataInterface {
        public Context context;
        public String appid;//第三方的id
        public String title;//分享标题
        public String content;//分享内容
        public ArrayList<String> imageLocalPath;//图片本地路径
        public String shareUrl;//分享的网络地址
        public int type;//分享的类型
        public String desType;//目的地类型
        public String typeName;                //分享方式显示的名称

        public int typeIconRes;               //分享方式显示的图标

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getTypeIconResId() {
            return typeIconRes;
        }


        @Override
        public String getAppId() {
            return appid;
        }

        @Override
        public String getDesType() {
            return desType;
        }
    }


    /**
     * Payload for PbTencentQQShare. The activity both creates the Tencent instance and hosts the
     * share, and a non-empty shareUrl with contentType "0" sends a link card instead of a
     * screenshot.
     */
    class QQDataBean implements PbShareDataInterface {
        public Activity activity;
        public String appid;
        public String title;
        public String content;
        public ArrayList<String> imageLocalPath;
        public String shareUrl;
        public String contentType;
        public String desType;
        public String typeName;                //分享方式显示的名称

        public int typeIconRes;              //分享方式显示的图标

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getTypeIconResId() {
            return typeIconRes;
        }


        @Override
        public String getAppId() {
            return appid;
        }

        @Override
        public String getDesType() {
            return desType;
        }
    }

    /**
     * Payload for PbTencentWXShare. The activity supplies resources and hosts toasts, and desType
     * picks send scene 0 or 1.
     */
    class WxDataBean implements PbShareDataInterface {
        public Activity activity;
        public String title;
        public String content;                //分享内容
        public ArrayList<String> imageLocalPath;
        public String webShareUrl;
        public String contentType;
        public String typeName;                //分享方式显示的名称
        public int iconRes;                   //分享方式显示的图标
        public String desType;                 //分享目标的具体类型
        public String appid;


        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getTypeIconResId() {
            return iconRes;
        }

        @Override
        public String getAppId() {
            return appid;
        }

        @Override
        public String getDesType() {
            return desType;
        }


    }
}
