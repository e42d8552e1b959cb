/*
 * Covers how the main activity leaves windows and the app: the back key, the exit and reload
 * buttons, and pull-to-refresh. Window state is read through MainActivity.manage tags. WEB-0 is
 * the home window: the exit button refuses to close it, and back on it asks whether to quit. The
 * exit dialog's remembered answer goes to the exit_dialog preference, with 1 meaning quit and 2
 * meaning background, and later exits skip the dialog. The quit path calls System.exit, so
 * exitBlocked refuses each exit attempt and counts it, which lets the JVM running the tests carry
 * on.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.CookieManager;

import api.Dialog;
import browser.WebViewModule;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitTest extends AppTestBase {
    static String tag() { return MainActivity.manage.getCurrTag(); }

    /**
     * Calls idle() after the click so that the assertions which follow see the button's effects.
     */
    void click(int id) { activity.findViewById(id).performClick(); idle(); }

    /** Answers the exit dialog: quit (option 0) or background, remembered (option 1) or not. */
    static void answer(boolean quit, boolean remember) {
        assertEquals(2, Dialog.checkBoxList.size());
        Dialog.checkBoxList.get(0).setChecked(quit);
        Dialog.checkBoxList.get(1).setChecked(remember);
        Dialog.btnConfirm.performClick();
    }

    @Test
    public void backClosesMenuGoesBackSavingCookiesHidesWindowThenAsksAndRemembersBackground() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // btnZoom leaves a second window, WEB-1, current, and the opened menu is what the first
        // back press must close.
        click(R.id.btnZoom);
        click(R.id.btnMenu);
        activity.onBackPressed();
        assertEquals(View.GONE, MainActivity.Menu.getVisibility());
        assertEquals("WEB-1", tag());
        WebViewModule p = page();
        String next = "https://m.portal.example/news";
        p.loadUrl(next);
        // Two history entries give the WebView somewhere to go back to, so the next back press
        // must call goBack once and store the page's cookies under the bare host.
        shadowOf(p).pushEntryToHistory(App.DefaultUrl);
        shadowOf(p).pushEntryToHistory(next);
        CookieManager.getInstance().setCookie(next, "sid=42");
        activity.onBackPressed();
        assertEquals(1, shadowOf(p).getGoBackInvocations());
        assertEquals("sid=42", DatabaseUtils.stringForQuery(App.db, "select cookies from cookies where url='m.portal.example'", null));
        // With no history left, back hides WEB-1 and shows WEB-0 while keeping both windows.
        activity.onBackPressed();
        assertEquals("WEB-0", tag());
        assertEquals(2, MainActivity.manage.getCount());
        // On WEB-0, back asks. Choosing background with remember stores 2 and moves the task back,
        // and from then on back shows no dialog and the activity keeps running.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(false, true);
        assertEquals(2, App.sh.getInt("exit_dialog", 0));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
    }

    /**
     * Static, so that the anonymous SecurityManager and the wait condition read and write the same
     * counter.
     */
    static final AtomicInteger exits = new AtomicInteger();

    /** Runs the quit path with System.exit refused, until StartApp.Exit's timer has tried it n times. */
    @SuppressWarnings("removal")
    static void exitBlocked(int n, Runnable quit) throws Exception {
        // The previous manager is saved so that finally can restore it even if quit or the wait
        // throws; otherwise later tests in the JVM would keep refusing exit.
        SecurityManager old = System.getSecurityManager();
        exits.set(0);
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks are left empty, so exit is the only operation the test
            // manager refuses.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit refused in test");
            }
        });
        try {
            quit.run();
            await(() -> exits.get() >= n);
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void exitButtonClosesWindowButWebZeroThenQuitIsRemembered() throws Exception {
        // btnHome returns to WEB-0, where exit refuses with a toast and both windows remain.
        click(R.id.btnZoom);
        click(R.id.btnHome);
        click(R.id.btnExit);
        assertEquals("首页无需删除", toast());
        assertEquals(2, MainActivity.manage.getCount());
        // From WEB-1 the exit button closes that window and falls back to WEB-0, and a further
        // click then offers the quit dialog.
        MainActivity.manage.SwitchWindow("WEB-1");
        click(R.id.btnExit);
        assertEquals("WEB-0", tag());
        assertEquals(1, MainActivity.manage.getCount());
        click(R.id.btnExit);
        exitBlocked(2, () -> {
            // Quit with remember must finish the activity, empty the Window table and store 1 in
            // exit_dialog.
            answer(true, true);
            assertTrue(activity.isFinishing());
            assertEquals(0, DatabaseUtils.queryNumEntries(App.db, "Window"));
            assertEquals(1, App.sh.getInt("exit_dialog", 0));
            // Clearing the finishing flag lets the next click show that the remembered quit
            // finishes again without any new dialog.
            shadowOf(activity).resetIsFinishing();
            int shown = ShadowDialog.getShownDialogs().size();
            click(R.id.btnExit);
            assertTrue(activity.isFinishing());
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        });
    }

    @Test
    public void reloadButtonAndPullToRefreshReloadCurrentWindow() {
        // Reload acts on the current window only: after btnZoom the new window is current, and the
        // first window must record no reload.
        WebViewModule first = page();
        click(R.id.btnZoom);
        click(R.id.btnReload);
        assertEquals(1, shadowOf(page()).getReloadInvocations());
        // onRefresh is the pull-to-refresh callback; it reloads a second time and must also clear
        // the refreshing indicator.
        activity.onRefresh();
        assertEquals(2, shadowOf(page()).getReloadInvocations());
        assertFalse(MainActivity.mMainRefresh.isRefreshing());
        assertEquals(0, shadowOf(first).getReloadInvocations());
    }
}
