/*
 * Robolectric tests for the share and bookmark items of the main menu. They send the current page
 * to WeChat chat and timeline and to Weibo for a result, copy its address, and bookmark it on the
 * server. The share SDKs only act when their client app looks installed. So the WeChat and Weibo
 * tests first register a package or service in the shadow package manager that passes the SDK's
 * check, then assert on the intent the SDK starts. The menu helper opens the menu before each
 * click, because the items live inside it.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.view.View;

import com.sina.weibo.sdk.api.WebpageObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {
    private void menu(int id) {
        activity.findViewById(R.id.btnMenu).performClick();
        activity.findViewById(id).performClick();
    }

    @Test
    public void wechatSessionAndTimelineSendThePage() throws Exception {
        // WeChat counts as installed when com.tencent.mm carries the signature the SDK checks.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wx);
        int[] buttons = {R.id.mShareWechat, R.id.mShareWechatTimeLine};
        // Scene 0 is the chat button and 1 the timeline button; each request must carry its scene
        // number along with the page title and URL.
        for (int scene = 0; scene < 2; scene++) {
            menu(buttons[scene]);
            // The send is polled for, since the started activity only shows up on the application
            // some time after the click.
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent req = shadowOf(app()).getNextStartedActivity();
            assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", req.getComponent().getClassName());
            assertEquals(page().getTitle(), req.getStringExtra("_wxobject_title"));
            assertEquals(page().getUrl(), req.getStringExtra("_wxwebpageobject_webpageUrl"));
            assertEquals(scene, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        }
    }

    @Test
    public void weiboSharesThePageForResultAndToastsTheAnswer() {
        // The Weibo client counts as installed when a service answers its sdkidentity action.
        ResolveInfo weibo = new ResolveInfo();
        weibo.serviceInfo = new ServiceInfo();
        weibo.serviceInfo.packageName = "com.sina.weibo";
        weibo.serviceInfo.name = "com.sina.weibo.SdkService";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.sina.weibo.action.sdkidentity").addCategory(Intent.CATEGORY_DEFAULT), weibo);
        menu(R.id.mShareWebo);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The Weibo request is started for a result with request code 10001, and carries the page
        // as a WebpageObject.
        assertEquals(10001, share.requestCode);
        WebpageObject page = share.intent.getParcelableExtra("_weibo_message_media");
        assertEquals(page().getTitle(), page.title);
        assertEquals(page().getUrl(), page.actionUrl);
        String[] answers = {"分享成功", "分享取消", "分享失败"};
        // Error codes 0, 1 and 2 map to the success, cancel and failure toasts; startsWith allows
        // more text after each answer.
        for (int code = 0; code < 3; code++) {
            shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", code));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(answers[code]));
        }
    }

    @Test
    public void copyLinkPutsThePageUrlOnTheClipboard() {
        menu(R.id.mShareLine);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the page URL; the toast appears only once the main
        // looper idles, and the menu is closed by then.
        assertEquals(page().getUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        idle();
        assertEquals("成功复制地址", toast());
        assertEquals(View.GONE, MainActivity.Menu.getVisibility());
    }

    @Test
    public void bookmarkNeedsLoginThenIsAddedOnce() throws Exception {
        // Without a login, the bookmark item only toasts 请先登录.
        menu(R.id.btnToBookmark);
        idle();
        assertEquals("请先登录", toast());
        login(5501);
        App.sh.edit().putString("image_small", "AA==").commit(); // SetMember stores an avatar with each login
        menu(R.id.btnToBookmark);
        // The add goes through the server, so the toast is polled for; the server then maps the
        // page URL to its title under uid 5501.
        await(() -> "加入书签成功".equals(toast()));
        assertEquals(page().getTitle(), server.bookmarks(5501).get(page().getUrl()));
        // A second add of the same URL is refused with a toast and leaves the server with one
        // bookmark.
        menu(R.id.btnToBookmark);
        await(() -> "书签已存在，无需再次添加".equals(toast()));
        assertEquals(1, server.bookmarks(5501).size());
    }
}
