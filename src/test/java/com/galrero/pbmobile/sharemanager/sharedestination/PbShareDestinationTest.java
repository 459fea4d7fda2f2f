/*
 * Checks each share destination class against the data bean it is given. The cases are a WeChat
 * share without the app, a QQ share before and after its package is installed, a QQ screenshot
 * share, and Weibo text and link shares. Packages are installed through Robolectric's package
 * manager. Results are read from static fields on Tencent and WeiboShareAPIImpl that hold the last
 * share parameters and request, and setUp clears them so each test sees only its own share.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareAPIImpl;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The share destinations: WeChat (real SDK), QQ and Weibo (stand-ins), and the screenshot. */
@RunWith(RobolectricTestRunner.class)
public class PbShareDestinationTest {

    /**
     * Built fresh for each test and used as the context of every bean.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PbActivityStack.getInstance().addActivity(activity);
        // Cleared so that assertNull and later reads of these fields reflect only this test's
        // share.
        Tencent.lastShareParams = null;
        WeiboShareAPIImpl.lastRequest = null;
    }

    /**
     * A PackageInfo holding only the package name is enough to replace the missing-app toast with
     * a share.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The QQ bean shared by the link and screenshot tests; only the content type differs.
     */
    private PbShareDataInterface.QQDataBean qqBean(String contentType) {
        PbShareDataInterface.QQDataBean bean = new PbShareDataInterface.QQDataBean();
        bean.activity = activity;
        bean.appid = "1000000001";
        bean.title = "分享标题";
        bean.content = "分享内容";
        bean.shareUrl = "http://127.0.0.1/share.html";
        bean.contentType = contentType;
        return bean;
    }

    @Test
    public void weChatWithoutTheAppSaysSo() {
        PbShareDataInterface.WxDataBean bean = new PbShareDataInterface.WxDataBean();
        bean.activity = activity;
        bean.appid = "wxpbmobile";
        bean.desType = PbShareDataInterface.TYPE_DES_WX_TOFRIEND;
        bean.contentType = PbShareDataInterface.TYPE_CONTENT_URL;
        bean.webShareUrl = "http://127.0.0.1/share.html";

        // No WeChat package is installed in this test, so doShare only shows the toast.
        new PbTencentWXShare(bean).doShare();

        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSaysSoWithoutTheAppAndSharesALinkWithIt() {
        new PbTencentQQShare(qqBean(PbShareDataInterface.TYPE_CONTENT_URL)).doShare();
        assertEquals("请先安装QQ软件!", ShadowToast.getTextOfLatestToast());
        // Without the app, nothing is handed to Tencent.
        assertNull(Tencent.lastShareParams);

        install("com.tencent.mobileqq");
        new PbTencentQQShare(qqBean(PbShareDataInterface.TYPE_CONTENT_URL)).doShare();

        Bundle params = Tencent.lastShareParams;
        // A link share reaches Tencent as req_type 1, with title, summary and targetUrl taken from
        // the bean's title, content and shareUrl.
        assertEquals(1, params.getInt("req_type"));
        assertEquals("分享标题", params.getString("title"));
        assertEquals("分享内容", params.getString("summary"));
        assertEquals("http://127.0.0.1/share.html", params.getString("targetUrl"));
    }

    @Test
    public void anImageShareTakesAScreenshotFile() {
        install("com.tencent.mobileqq");

        new PbTencentQQShare(qqBean(PbShareDataInterface.TYPE_CONTENT_SCREENSHOT)).doShare();

        Bundle params = Tencent.lastShareParams;
        // A screenshot share uses req_type 5, and imageLocalUrl must point at an existing,
        // non-empty file.
        assertEquals(5, params.getInt("req_type"));
        File shot = new File(params.getString("imageLocalUrl"));
        assertTrue(shot.isFile() && shot.length() > 0);
    }

    @Test
    public void weiboTextAndLinkSharesBuildTheirRequest() throws Exception {
        install("com.sina.weibo");
        PbShareDataInterface.WeiboDataBean bean = new PbShareDataInterface.WeiboDataBean();
        bean.context = activity;
        bean.appid = "1000000001";
        bean.title = "分享标题";
        bean.content = "分享内容";
        // Type 1 gives a text share whose text is the bean's content, not its title.
        bean.type = 1;
        new PbWeiBoShare(bean).doShare();
        TextObject text = (TextObject) ((SendMessageToWeiboRequest) WeiboShareAPIImpl.lastRequest).message.mediaObject;
        assertEquals("分享内容", text.text);

        // A real 200 by 200 PNG is written to the cache directory to serve as the link's
        // thumbnail.
        File thumb = new File(activity.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Type 0 with a URL and an image path gives a webpage object, with actionUrl from
        // shareUrl, the bean's title and non-empty thumbData.
        bean.type = 0;
        bean.shareUrl = "http://127.0.0.1/share.html";
        bean.imageLocalPath = new ArrayList<String>();
        bean.imageLocalPath.add(thumb.getAbsolutePath());
        new PbWeiBoShare(bean).doShare();
        WebpageObject page = (WebpageObject) ((SendMessageToWeiboRequest) WeiboShareAPIImpl.lastRequest).message.mediaObject;
        assertEquals("http://127.0.0.1/share.html", page.actionUrl);
        assertEquals("分享标题", page.title);
        assertTrue(page.thumbData.length > 0);
    }
}
