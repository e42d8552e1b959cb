/*
 * Calls the browser's WebChromeClient and WebViewClient callbacks directly on shadowed WebViews,
 * and also tests the Cookies helper. The chrome callbacks drive the progress bar, the title, the
 * full-screen video box, geolocation and the file chooser. Page-finished writes the window's
 * Window row, a history row and the host's cookies, and page-started puts those cookies back into
 * CookieManager. Callbacks from a window that is not current update only that window's rows and
 * leave the visible title and progress alone. The last test follows the consent dialog's link into
 * ShowWebActivity.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.TextView;

import browser.Cookies;
import browser.WebChromeClient;
import browser.WebViewModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PageTest extends AppTestBase {
    /**
     * Only the mode differs between the tests; the other getters return empty or null values.
     */
    private static FileChooserParams params(int mode) {
        return new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Answers the chooser the page started; returns the intent it wraps. */
    private Intent answer(int result, Intent data) {
        // The request code must be 51426, and the chooser test's last step reuses that code to
        // deliver a result that has no pending chooser.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(51426, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, result, data);
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Returns the first column of the first row of a query that takes no arguments.
     */
    private static String one(String sql) {
        return DatabaseUtils.stringForQuery(App.db, sql, null);
    }

    @Test
    public void fileChooserAnswersThePageOnceForEachPick() {
        android.webkit.WebChromeClient chrome = shadowOf(page()).getWebChromeClient();
        List<Object> got = new ArrayList<>();
        Uri a = Uri.parse("content://media/a"), b = Uri.parse("content://media/b");
        // Single mode: the chooser must not allow multiple picks, and the callback receives a
        // one-element Uri array built from the result's data.
        chrome.onShowFileChooser(page(), got::add, params(FileChooserParams.MODE_OPEN));
        assertFalse(answer(Activity.RESULT_OK, new Intent().setData(a)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        assertArrayEquals(new Uri[]{a}, (Uri[]) got.get(0));

        // Multiple mode: the picks arrive as ClipData and reach the callback in item order.
        chrome.onShowFileChooser(page(), got::add, params(FileChooserParams.MODE_OPEN_MULTIPLE));
        ClipData clip = new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a));
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        assertTrue(answer(Activity.RESULT_OK, several).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertArrayEquals(new Uri[]{a, b}, (Uri[]) got.get(1));

        // A cancelled chooser still answers the callback, with null, so the page is not left
        // waiting for an answer.
        chrome.onShowFileChooser(page(), got::add, params(FileChooserParams.MODE_OPEN));
        answer(Activity.RESULT_CANCELED, null);
        assertNull(got.get(2));

        ((WebChromeClient) chrome).openFileChooser(got::add, "image/*", "");
        // openFileChooser hands the callback a single Uri rather than an array.
        answer(Activity.RESULT_OK, new Intent().setData(b));
        assertEquals(b, got.get(3));
        // A result that arrives with no chooser pending must reach no callback, so got keeps
        // exactly four entries.
        activity.onActivityResult(51426, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals(4, got.size());
    }

    @Test
    public void pageCallbacksShowProgressTitleVideoAndKeepHistoryAndCookies() throws Exception {
        WebViewModule w = page();
        android.webkit.WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // Any progress below 100 shows the bar, and 100 hides it.
        chrome.onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, MainActivity.progressBar.getVisibility());
        chrome.onProgressChanged(w, 100);
        assertEquals(View.GONE, MainActivity.progressBar.getVisibility());
        // A received title goes both to the navigation bar and to WEB-0's Window row.
        chrome.onReceivedTitle(w, "News");
        assertEquals("News", MainActivity.nav_title.getText().toString());
        assertEquals("News", one("select title from Window where parenttag='WEB-0'"));

        View video = new View(activity);
        boolean[] seen = new boolean[2];
        // A custom view replaces the controls with the full-screen box. Hiding it empties the box,
        // restores the controls and runs the view's callback.
        chrome.onShowCustomView(video, () -> seen[0] = true);
        assertSame(video, MainActivity.VideoFullScreen.getChildAt(0));
        assertEquals(View.GONE, MainActivity.WebviewControlBox.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, MainActivity.VideoFullScreen.getChildCount());
        assertEquals(View.VISIBLE, MainActivity.WebviewControlBox.getVisibility());
        assertTrue(seen[0]);
        // Geolocation prompts are answered with allow.
        chrome.onGeolocationPermissionsShowPrompt("https://news.sample.example", (o, allow, retain) -> seen[1] = allow);
        assertTrue(seen[1]);

        String url = "https://news.sample.example/a";
        // With a cookie set for the host, onPageFinished must store the url, title and capture
        // path in the Window row, add a history row of type 0, and save the host's cookies.
        CookieManager.getInstance().setCookie("news.sample.example", "sid=42");
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        assertEquals(url, one("select url from Window where parenttag='WEB-0'"));
        assertEquals(w.getTitle(), one("select title from Window where parenttag='WEB-0'"));
        assertEquals(App.Folder + "/capture/WEB-0.jpg", one("select thumb from Window where parenttag='WEB-0'"));
        assertEquals(url + "|WEB-0|0", one("select url||'|'||currTag||'|'||type from history"));
        assertEquals("sid=42", one("select cookies from cookies where url='news.sample.example'"));

        // After CookieManager is cleared, onPageStarted must restore the stored cookie for the
        // host.
        CookieManager.getInstance().removeAllCookies(null);
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        assertEquals("sid=42", CookieManager.getInstance().getCookie("news.sample.example"));
    }

    @Test
    public void hiddenWindowsPageKeepsToItsOwnWindow() {
        // btnZoom creates WEB-1 and btnHome returns to WEB-0, which leaves WEB-1 hidden; its
        // callbacks are then fired directly.
        activity.findViewById(R.id.btnZoom).performClick();
        idle();
        WebViewModule hidden = page();
        activity.findViewById(R.id.btnHome).performClick();
        idle();
        assertEquals("WEB-0", MainActivity.manage.getCurrTag());
        String title = MainActivity.nav_title.getText().toString(), url = "https://news.sample.example/b";
        int progress = MainActivity.progressBar.getProgress();
        android.webkit.WebChromeClient chrome = shadowOf(hidden).getWebChromeClient();
        chrome.onProgressChanged(hidden, 40);
        chrome.onReceivedTitle(hidden, "Hidden");
        assertEquals("Hidden", one("select title from Window where parenttag='WEB-1'"));
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, url);
        // The visible title and progress still show WEB-0's state, while WEB-1's Window row and
        // the history row take its url and thumbnail.
        assertEquals(title, MainActivity.nav_title.getText().toString());
        assertEquals(progress, MainActivity.progressBar.getProgress());
        assertEquals(url + "|" + App.Folder + "/capture/WEB-1.jpg", one("select url||'|'||thumb from Window where parenttag='WEB-1'"));
        assertEquals(App.DefaultUrl, one("select url from Window where parenttag='WEB-0'"));
        assertEquals(url + "|WEB-1", one("select url||'|'||currTag from history"));
    }

    @Test
    public void cookieSplittingAndStoredNull() throws Exception {
        CookieManager cm = CookieManager.getInstance();
        // The string is split on ';' and each part on '=', keeping the first two pieces. So a=b=c
        // becomes a=b, noeq (which has no '=') is dropped, and the result reads a=b; x=y.
        Cookies.SaveToPage("a=b=c;noeq;x=y", "r.sample.example");
        assertEquals("a=b; x=y", cm.getCookie("r.sample.example"));

        // Saving an empty string stores the four-character text null over the earlier value, and
        // restoring that entry sets no cookie at all.
        Cookies.SaveToDatabase("k=v", "e.sample.example");
        Cookies.SaveToDatabase("", "e.sample.example");
        assertEquals("null", one("select cookies from cookies where url='e.sample.example'"));
        Cookies.SaveToPage("", "e.sample.example");
        assertNull(cm.getCookie("e.sample.example"));
    }

    @Test
    public void consentLinkOpensShowWebActivity() {
        // The consent dialog's message holds a ClickableSpan. Clicking it starts ShowWebActivity
        // with the URL in the url extra, and that activity must load the URL into its webview.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowWebActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertEquals("https://www.example-portal.example/?app=m&func=ys&id=363", url);
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
