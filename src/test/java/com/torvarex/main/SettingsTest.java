/*
 * Robolectric tests for the settings page and its JavaScript bridge open_js. btnLogin loads the
 * bundled setting.html, and the tests then call bridge methods the way the page would. They check
 * user info, saved settings, login through SetMember and logout, history and cache clearing,
 * pull-to-refresh switching, and the update check against the stub server. Each bridge call goes
 * through js, which runs it on a separate looper thread named JavaBridge, waits for it, then idles
 * the main looper so that work the method posted to the UI has run before the asserts. Images are
 * real PNG bytes made with ImageIO, so upload and decode code sees valid data.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import api.Dialog;
import api.HttpUtils;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import open.open_js;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.StubServer;

public class SettingsTest extends AppTestBase {
    /** btnLogin opens the settings page; its bridge. */
    private open_js settings() {
        activity.findViewById(R.id.btnMenu).performClick();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("file:///android_asset/setting.html", shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.GONE, MainActivity.Menu.getVisibility());
        // The page's bridge is registered under the name open; the cast fails if an object of
        // another type sits there.
        return (open_js) shadowOf(page()).getJavascriptInterface("open");
    }

    /** Calls the bridge as a WebView does, on its JavaBridge (looper) thread, then runs what it posted. */
    static <T> T js(Callable<T> call) throws Exception {
        // Looper.prepare gives this thread a looper, as WebView's bridge thread has, so bridge
        // code that creates a Handler on its own thread does not throw.
        FutureTask<T> task = new FutureTask<>(() -> {
            Looper.prepare();
            return call.call();
        });
        Thread t = new Thread(task, "JavaBridge");
        t.start();
        // Joining before idling means the main looper runs only after the bridge method has
        // finished posting its work; task.get then rethrows any failure of the call, wrapped in an
        // ExecutionException.
        t.join();
        idle();
        return task.get();
    }

    /**
     * Overload for bridge methods with no return value; it goes through the Callable form and
     * discards the null.
     */
    static void js(Bridge call) throws Exception {
        js(() -> {
            call.run();
            return null;
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas that call bridge methods
     * need no try blocks.
     */
    interface Bridge {
        void run() throws Exception;
    }

    /**
     * The menu avatar is a RoundedDrawable; its source bitmap is the image before rounding, so its
     * width can be compared with the width that was uploaded.
     */
    private static Bitmap thumb() {
        return ((RoundedDrawable) MainActivity.thumb.getDrawable()).getSourceBitmap();
    }

    /**
     * Encodes an all-black square RGB image as PNG bytes; png(40), for example, yields a 40 by 40
     * image.
     */
    static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void userInfoAndSettings() throws Exception {
        open_js open = settings();
        // Before any login, the bridge reports the nickname 请登录.
        assertEquals("请登录", new JSONObject(js(() -> open.getUserInfo())).getString("nickname"));
        login(7);
        JSONObject user = new JSONObject(js(() -> open.getUserInfo()));
        assertEquals("tester", user.getString("nickname"));
        assertEquals(7, user.getInt("uid"));
        // Settings are saved one key at a time and read back together as one JSON object from
        // getSetting.
        js(() -> open.saveSetting("homepage", "https://home.example/"));
        js(() -> open.saveSetting("search", "google"));
        JSONObject s = new JSONObject(js(() -> open.getSetting()));
        assertEquals("https://home.example/", s.getString("homepage"));
        assertEquals("google", s.getString("search"));
        js(() -> open.ShowMessage("已保存"));
        idle();
        assertEquals("已保存", toast());
    }

    @Test
    public void setMemberLogsInAndLogoutClears() throws Exception {
        open_js open = settings();
        // Uploads the 40 by 40 PNG as a base64 data URL; the JSON answer names the stored small
        // image in image_small.
        String up = HttpUtils.post("https://m.portal.example/?data=content&file=upload&func=uploads_base64", new FormBody.Builder()
                .add("uid", "9").add("file", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(40))).build());
        String small = new JSONObject(up).getString("image_small");
        // SetMember takes the whole user record as one JSON string, in the form the page sends it.
        js(() -> open.SetMember(new JSONObject().put("nickname", "小明").put("uid", 9).put("sex", 1)
                .put("image_small", small).put("sign", "hi").toString()));
        idle();
        assertEquals(9, App.UID);
        assertEquals("小明", MainActivity.nickname.getText().toString());
        assertEquals(App.DefaultUrl, shadowOf(page()).getLastLoadedUrl());
        // The stored image_small decodes to an image 20 pixels wide, half the 40 pixels that were
        // uploaded.
        assertEquals(20, api.Base64_Module.base64ToBitmap("data:image/png;base64," + App.sh.getString("image_small", "")).getWidth());
        // image_url joins the server's user uploads path with the returned name.
        assertEquals("https://m.portal.example/uploads/user/" + small, App.sh.getString("image_url", ""));
        assertEquals(9, new JSONObject(js(() -> open.getUserInfo())).getInt("uid"));
        activity.findViewById(R.id.btnMenu).performClick();
        assertEquals(20, thumb().getWidth());

        // A cookie is placed both in the app's Cookies table and in CookieManager, so Logout is
        // checked to clear both stores.
        App.db.execSQL("insert into Cookies(url,cookies) values('m.portal.example','sid=1')");
        CookieManager.getInstance().setCookie("https://m.portal.example", "sid=1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame draws the menu's views
        // Logout sets UID back to 0, clears both cookie stores and image_small, puts back the
        // nothumb avatar, and shows the logged-out name and a toast.
        js(() -> open.Logout(""));
        idle();
        assertEquals(0, App.UID);
        assertEquals(0, DatabaseUtils.queryNumEntries(App.db, "Cookies"));
        assertNull(CookieManager.getInstance().getCookie("https://m.portal.example"));
        assertEquals("", App.sh.getString("image_small", "x"));
        assertTrue(thumb().sameAs(((BitmapDrawable) activity.getDrawable(R.drawable.nothumb)).getBitmap()));
        assertEquals("未登录", MainActivity.nickname.getText().toString());
        assertEquals("您已成功退出", toast());
    }

    @Test
    public void historyCacheAndRefresh() throws Exception {
        open_js open = settings();
        // Calling the WebViewClient's onPageFinished records each URL in history, as a finished
        // load would.
        android.webkit.WebViewClient client = shadowOf(page()).getWebViewClient();
        client.onPageFinished(page(), "https://a.example/");
        // Advancing the clock a second between the two loads lets the newest-first order be
        // checked: b.example first, then a.example.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        client.onPageFinished(page(), "https://b.example/");
        JSONArray h = new JSONArray(js(() -> open.get_history()));
        assertEquals(2, h.length());
        assertEquals("https://b.example/", h.getJSONObject(0).getString("url"));
        assertEquals("https://a.example/", h.getJSONObject(1).getString("url"));

        // A download row and a second window are set up, so DeleteCache is shown to empty the
        // download table as well as history, and to clear every window's WebView.
        App.db.execSQL("insert into download(title,url,status) values('f','https://a.example/f.zip',0)");
        activity.findViewById(R.id.btnZoom).performClick();
        idle();
        js(() -> open.DeleteCache());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Every fragment the manager holds is a window, and each one's WebView must have had
        // clearHistory called.
        for (androidx.fragment.app.Fragment f : MainActivity.manage.Manager.getFragments())
            assertTrue(shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.webview)).wasClearHistoryCalled());
        assertEquals(0, DatabaseUtils.queryNumEntries(App.db, "history"));
        assertEquals(0, DatabaseUtils.queryNumEntries(App.db, "download"));

        // With refresh off, scrolling down and back to the top leaves the pull-to-refresh layout
        // disabled; with it on, the same scroll enables it again.
        js(() -> open.setRefresh(false));
        page().scrollTo(0, 5);
        page().scrollTo(0, 0);
        assertFalse(MainActivity.mMainRefresh.isEnabled());
        js(() -> open.setRefresh(true));
        page().scrollTo(0, 5);
        page().scrollTo(0, 0);
        assertTrue(MainActivity.mMainRefresh.isEnabled());
    }

    @Test
    public void updateOffersNewerVersionOnly() throws Exception {
        open_js open = settings();
        byte[] apk = "apk-bytes".getBytes();
        // The server offers an APK at version 2; the finally puts version 1 back even if the
        // dialog never shows, which the second Update call below relies on.
        server.putFile("app.apk", apk);
        server.setVersion(2);
        try {
            js(() -> open.Update());
            // The version check answers asynchronously, so the test polls until the dialog's
            // confirm button reads 立即下载.
            await(() -> "立即下载".contentEquals(Dialog.btnConfirm.getText()));
            Dialog.btnConfirm.performClick();
        } finally {
            server.setVersion(1);
        }
        // Confirming starts DownloadActivity and records the APK URL in the download table; the
        // file then appears in the public Downloads folder with the APK's byte length.
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(StubServer.APK_URL, DatabaseUtils.stringForQuery(App.db, "select url from download", null));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        await(() -> downloads.listFiles() != null && downloads.listFiles().length == 1 && downloads.listFiles()[0].length() == apk.length);

        // With the version back at 1, the check only toasts that the app is current and adds no
        // second download row.
        js(() -> open.Update());
        await(() -> "当前已是最新版本".equals(toast()));
        assertEquals(1, DatabaseUtils.queryNumEntries(App.db, "download"));
    }
}
