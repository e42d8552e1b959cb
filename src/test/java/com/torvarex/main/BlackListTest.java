/*
 * Drives the domain block list through its entry points: the main menu button, a link's long-press
 * menu, the open JavaScript bridge and the WebViewClient page-start hook. After each step the
 * tests compare the local black_list table with the server's copy. The helpers log a member in,
 * open the menu, tick boxes in the reason dialog, and read or seed rows straight in SQL.
 * updatetime works as a grace deadline in epoch seconds: while it lies in the future, isBlack
 * returns null, and once it has passed, isBlack returns the stored yuanyin.
 */
package com.torvarex.main;

import static browser.Module_Browser_BlackList.isBlack;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import api.Dialog;
import api.HttpUtils;
import api.Net;
import open.open_js;
import okhttp3.FormBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class BlackListTest extends AppTestBase {
    /**
     * Opens the main menu, then clicks the item with the given id; an id of 0 only opens the menu
     * and chooses nothing.
     */
    private void menu(int id) {
        activity.findViewById(R.id.btnMenu).performClick();
        if (id != 0) activity.findViewById(id).performClick();
    }

    private void member(int uid) {
        login(uid);
        App.sh.edit().putString("image_small", "AA==").commit(); // SetMember stores an avatar with each login
    }

    /**
     * Matches the domain column exactly, so a row for a parent domain does not count for a
     * subdomain, or the other way round.
     */
    private static boolean listed(String domain) {
        return DatabaseUtils.queryNumEntries(App.db, "black_list", "domain=?", new String[]{domain}) > 0;
    }

    /**
     * Writes the row locally only, bypassing the server, with updatetime 0; a deadline of 0 has
     * already passed, so isBlack reports the domain as blocked with yuanyin 'r'.
     */
    private static void list(String domain) {
        App.db.execSQL("insert into black_list(domain,yuanyin,deletetag,updatetime) values(?,'r',0,0)", new Object[]{domain});
    }

    /**
     * Expects updatetime to be now plus 3600 seconds, within 5 seconds of slack for test latency;
     * at epoch second 1000, for example, any value from 4595 to 4605 passes. The grace period must
     * also make isBlack return null.
     */
    private static void assertAnHourOn(String domain) {
        long until = DatabaseUtils.longForQuery(App.db, "select updatetime from black_list where domain=?", new String[]{domain});
        assertEquals(System.currentTimeMillis() / 1000 + 3600, until, 5);
        assertNull(isBlack(domain));
    }

    /**
     * Reads the URL last passed to loadUrl on whichever WebView MainActivity holds as current, as
     * Robolectric's shadow records it.
     */
    private static String lastUrl() {
        return shadowOf(MainActivity.CurrWebView).getLastLoadedUrl();
    }

    /**
     * Ticks one checkbox of the latest Dialog by index, then confirms, so callers that need
     * several boxes tick the others first.
     */
    private static void pick(int box) {
        Dialog.checkBoxList.get(box).setChecked(true);
        Dialog.btnConfirm.performClick();
    }

    @Test
    public void blockCurrentPageWithReasonThenUnblockIt() throws Exception {
        // Without a login the block entry does nothing but show a toast asking the user to log in.
        menu(R.id.btnToBlack);
        idle();
        assertEquals("请先登录", toast());
        // The app's own default site is refused: a toast appears, the dialog closes and no row is
        // written for its domain.
        member(5502);
        menu(R.id.btnToBlack);
        pick(0);
        idle();
        assertEquals("无法屏蔽温度系列网站", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(listed(Net.getDomain(App.DefaultUrl)));
        String domain = "news.menu-test.example";
        // Loading a third-party page makes it the current page, which the menu entry then offers
        // to block.
        page().loadUrl("https://" + domain + "/a");
        menu(R.id.btnToBlack);
        // Confirming with no box ticked must keep the dialog open and show a toast asking for at
        // least one reason.
        Dialog.btnConfirm.performClick();
        idle();
        assertEquals("请选择一个或一个以上屏蔽原因", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Boxes 1 and 2 are both ticked, and the expected yuanyin joins their two labels with <BR>
        // in box order.
        Dialog.checkBoxList.get(1).setChecked(true);
        pick(2);
        // The save finishes asynchronously, so the wait covers both the new row and the dialog
        // closing.
        await(() -> listed(domain) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("广告太多<BR>内容质量太差", server.blackList().get(domain));
        assertEquals(server.blackList().get(domain), DatabaseUtils.stringForQuery(App.db, "select yuanyin from black_list where domain=?", new String[]{domain}));
        // Blanking the caption lets the wait below see it reset to 屏蔽网站, which proves the second
        // click took the unblock path rather than the block path.
        MainActivity.BlackText.setText("");
        menu(R.id.btnToBlack);
        await(() -> !listed(domain) && "屏蔽网站".equals(MainActivity.BlackText.getText().toString()));
        assertFalse(server.blackList().containsKey(domain));
    }

    @Test
    public void linkMenuBlocksItsDomainAndSettingsPageDeletesIt() throws Exception {
        member(5503);
        menu(0);
        String domain = "link.menu-test.example";
        // The long press is faked on an anchor so that the link menu opens; its row 2 leads to the
        // same reason dialog, which is used here for the link's domain.
        shadowOf(page()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://" + domain + "/x"));
        shadowOf(page()).getOnLongClickListener().onLongClick(page());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        pick(0);
        await(() -> listed(domain));
        assertTrue(server.blackList().containsKey(domain));
        open_js js = (open_js) shadowOf(page()).getJavascriptInterface("open");
        // A delete through the open bridge removes the row on both sides and navigates the current
        // WebView to the bare domain string.
        js.delete_blacklist_time(domain);
        await(() -> !listed(domain) && domain.equals(lastUrl()));
        assertFalse(server.blackList().containsKey(domain));
        // Deleting a domain that is no longer listed must fail with a toast starting 删除失败.
        js.delete_blacklist_time(domain);
        await(() -> toast() != null && toast().startsWith("删除失败"));
    }

    @Test
    public void listedDomainWarnsAndEachAnswerActs() throws Exception {
        // The domain is registered on the server through the save endpoint and also inserted
        // locally, so the final removal can be checked in both places.
        String domain = "warn.menu-test.example", url = "https://" + domain + "/p";
        HttpUtils.post(App.DefaultUrl + "/?data=content&file=qnet&func=save_blacklist",
                new FormBody.Builder().add("domain", domain).add("yuanyin", "r").add("uid", "1").build());
        list(domain);
        page().loadUrl("https://other.menu-test.example/");
        WebViewClient client = shadowOf(page()).getWebViewClient();
        // Calling onPageStarted directly stands for a navigation; for a listed domain it must
        // raise the warning dialog while the same window stays current.
        client.onPageStarted(page(), url, null);
        assertSame(page(), MainActivity.CurrWebView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancel sends the window back to App.DefaultUrl, and Confirm, after a fresh warning,
        // loads the listed URL.
        Dialog.btnCancel.performClick();
        assertEquals(App.DefaultUrl, lastUrl());
        client.onPageStarted(page(), App.DefaultUrl, null);
        client.onPageStarted(page(), url, null);
        Dialog.btnConfirm.performClick();
        assertEquals(url, lastUrl());
        // Straight after a Confirm, the next start of the same URL passes without a dialog, but
        // the start after that warns again.
        client.onPageStarted(page(), url, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        client.onPageStarted(page(), url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Option 0 loads the page and pushes updatetime an hour ahead, so the next start shows no
        // warning.
        pick(0);
        assertEquals(url, lastUrl());
        client.onPageStarted(page(), url, null);
        await(() -> isBlack(domain) == null);
        assertAnHourOn(domain);
        // Setting updatetime back to 0 ends the grace period and brings the warning back; the last
        // option then deletes the block locally and on the server.
        App.db.execSQL("update black_list set updatetime=0 where domain=?", new Object[]{domain});
        client.onPageStarted(page(), url, null);
        pick(Dialog.checkBoxList.size() - 1);
        await(() -> !listed(domain));
        assertFalse(server.blackList().containsKey(domain));
    }

    @Test
    public void isBlackHoldsOffForTheHourOfGrace() throws Exception {
        String domain = "rule.menu-test.example";
        assertNull(isBlack(domain));
        list(domain);
        assertEquals("r", isBlack(domain));
        // isBlack also matches exact domains only, so a subdomain of a listed domain is not
        // blocked.
        assertNull(isBlack("sub." + domain));
        // Opening the menu first makes sure the page's open bridge is available;
        // update_blacklist_time grants the hour of grace and loads the domain.
        menu(0);
        ((open_js) shadowOf(page()).getJavascriptInterface("open")).update_blacklist_time(domain);
        assertAnHourOn(domain);
        idle();
        assertEquals(domain, lastUrl());
        // A deadline one second in the past counts as expired, so the stored yuanyin is returned
        // again.
        App.db.execSQL("update black_list set updatetime=? where domain=?", new Object[]{System.currentTimeMillis() / 1000 - 1, domain});
        assertEquals("r", isBlack(domain));
    }
}
