/*
 * Tests the WebView long-press menus, the text-selection JavaScript bridge and downloads a page
 * starts. longPress fakes a hit test of a given type and extra, then fires the WebView's
 * long-click listener, and pick chooses a numbered row of the AlertDialog that appears. Each hit
 * type has its own row order, and the tests pin those orders down. Results are read back from the
 * clipboard, the last loaded URL, the current window tag, files under App.Folder or Downloads, the
 * database and the server.
 */
package com.torvarex.main;

import static android.webkit.WebView.HitTestResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;

import api.StringControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class PageMenuTest extends AppTestBase {
    /**
     * Base URL under which files registered with server.putFile are served.
     */
    private static final String FILES = "https://m.browser-service.example/files/";

    private static void longPress(int type, String extra) {
        shadowOf(page()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(page()).getOnLongClickListener().onLongClick(page());
    }

    /**
     * Calls idle() after clicking so the chosen row's action has run before the caller asserts.
     */
    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Reads the text of the first item in the primary clip, which holds whatever the last copy
     * action put there.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String loaded() {
        return shadowOf(page()).getLastLoadedUrl();
    }

    @Test
    public void linkMenuOpensInNewWindowOrCopiesWithoutPrefix() {
        String url = "https://news.sample.example/a";
        // The link target carries a newtab: prefix. Copy (row 1) must strip it, and open in new
        // window (row 0) must load the plain URL in WEB-1.
        longPress(SRC_ANCHOR_TYPE, "newtab:" + url);
        pick(1);
        assertEquals(url, clip());
        assertEquals("复制成功", toast());
        longPress(IMAGE_TYPE, FILES + "cat.png");
        pick(3);
        assertEquals(FILES + "cat.png", clip());
        longPress(SRC_ANCHOR_TYPE, "newtab:" + url);
        pick(0);
        assertEquals("WEB-1", MainActivity.manage.getCurrTag());
        assertEquals(url, loaded());
    }

    @Test
    public void imageMenusOpenDownloadAndCopy() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(App.Folder).mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("cat.png", png.toByteArray());
        server.putFile("dog.png", png.toByteArray());
        String cat = FILES + "cat.png", dog = FILES + "dog.png";

        // Image rows: 0 opens in the current window, 1 opens in a new window, 2 downloads into
        // App.Folder under the URL's file name, and 3 copies the URL.
        longPress(IMAGE_TYPE, cat);
        pick(3);
        assertEquals(cat, clip());
        longPress(IMAGE_TYPE, cat);
        pick(0);
        assertEquals(cat, loaded());
        longPress(IMAGE_TYPE, cat);
        pick(2);
        await(() -> new File(App.Folder, "cat.png").length() > 0);
        // A served file that will not decode as an image must end with the download-failure toast.
        server.putFile("note.png", "not an image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // undecodable data gives null, as on a device
        longPress(IMAGE_TYPE, FILES + "note.png");
        pick(2);
        await(() -> "图片下载失败".equals(toast()));

        // The image-inside-link menu has one row fewer: 0 opens, 1 downloads and 2 copies.
        longPress(SRC_IMAGE_ANCHOR_TYPE, dog);
        pick(2);
        assertEquals(dog, clip());
        longPress(SRC_IMAGE_ANCHOR_TYPE, dog);
        pick(0);
        assertEquals(dog, loaded());
        longPress(SRC_IMAGE_ANCHOR_TYPE, dog);
        pick(1);
        await(() -> new File(App.Folder, "dog.png").length() > 0);

        // The new-window row runs last because it makes WEB-1 current, which changes the page that
        // page() and loaded() refer to.
        longPress(IMAGE_TYPE, cat);
        pick(1);
        assertEquals("WEB-1", MainActivity.manage.getCurrTag());
        assertEquals(cat, loaded());
    }

    @Test
    public void selectionMenuCopiesSearchesSavesAndShares() throws Exception {
        // The page's selection script calls the bridge registered under the name StringControl,
        // and this test calls its methods directly.
        StringControl bridge = (StringControl) shadowOf(page()).getJavascriptInterface("StringControl");
        // An empty selection copies nothing and shows a toast asking the user to select again.
        bridge.ActionSelecCopy("");
        idle();
        assertEquals("请重新选择文字", toast());
        bridge.ActionSelecCopy("hello");
        idle();
        assertEquals("复制成功", toast());
        assertEquals("hello", clip());

        // Without a search preference, the query goes into the default engine's URL in the current
        // window. With the preference set to 'google', the dogs search ends up in window WEB-2.
        bridge.ActionSearch("cats");
        idle();
        assertEquals("https://www.baidu.com/s?ie=UTF-8&wd=cats", loaded());
        App.sh.edit().putString("search", "google").commit();
        bridge.ActionSearch("dogs");
        idle();
        assertEquals("WEB-2", MainActivity.manage.getCurrTag());
        assertEquals("https://www.google.com.hk/search?q=dogs", loaded());

        // Saving needs a login. After login(5), the Jiaonang row with uid '5' is written at once,
        // and the server's capsule list for uid 5 and the success toast follow asynchronously.
        bridge.ActionJianbao("remember");
        idle();
        assertEquals("请先登录再保存您的记忆", toast());
        login(5);
        bridge.ActionJianbao("remember");
        assertEquals("remember", DatabaseUtils.stringForQuery(App.db, "select content from Jiaonang where uid='5'", null));
        await(() -> server.capsules(5).equals(Arrays.asList("remember")));
        await(() -> "胶囊保存成功".equals(toast()));

        // Share must start a chooser that wraps an ACTION_SEND intent of type text/plain carrying
        // the selected text.
        bridge.ActionShare("some text");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("some text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageDownloadSavesServedFileWithProgress() throws Exception {
        // The 50000 identical bytes let the saved file be compared byte for byte with what the
        // server sent.
        byte[] bytes = new byte[50000];
        Arrays.fill(bytes, (byte) 7);
        server.putFile("report.pdf", bytes);
        // Firing the download listener must record a download row and start DownloadActivity. The
        // row's title is /report_ plus digits, followed by the URL's .pdf extension.
        shadowOf(page()).getDownloadListener().onDownloadStart(FILES + "report.pdf", "UA", "", "application/pdf", bytes.length);
        String title = DatabaseUtils.stringForQuery(App.db, "select title from download where url=?", new String[]{FILES + "report.pdf"});
        assertTrue(title.startsWith("/report_") && title.endsWith(".pdf"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        // Once DownloadActivity is set up from that intent, the file must appear under the stored
        // title in the public Downloads folder by the time the TBA log shows 100%.
        assertFalse(Robolectric.buildActivity(DownloadActivity.class, started).setup().get().isFinishing());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title);
        await(() -> ShadowLog.getLogsForTag("TBA").stream().anyMatch(l -> l.msg.equals("100%")));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A URL without an extension gets a title of /report_ and digits with no suffix.
        shadowOf(page()).getDownloadListener().onDownloadStart(FILES + "report", "UA", "", "application/pdf", bytes.length);
        assertTrue(DatabaseUtils.stringForQuery(App.db, "select title from download where url=?", new String[]{FILES + "report"}).matches("/report_\\d+"));
    }
}
