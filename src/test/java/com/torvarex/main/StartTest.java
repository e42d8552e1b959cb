/*
 * Robolectric tests of app start. The first window, WEB-0, loads the default URL and is recorded
 * in the Window table. The blacklist is fetched from the stub server into black_list. The privacy
 * consent is stored when accepted and finishes the activity when refused. A logged-in nickname
 * shows in a freshly built MainActivity.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;

import api.Dialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

public class StartTest extends AppTestBase {
    @Test
    public void startOpensHomePageAndDownloadsBlackList() throws Exception {
        assertEquals("WEB-0", MainActivity.manage.getCurrTag());
        assertEquals(App.DefaultUrl, shadowOf(page()).getLastLoadedUrl());
        Cursor c = App.db.rawQuery("select parenttag,url from Window", null);
        assertTrue(c.moveToFirst());
        assertEquals("WEB-0", c.getString(0));
        assertEquals(App.DefaultUrl, c.getString(1));
        c.close();
        // Polled because the list arrives over the network; equal counts mean every server entry
        // was stored.
        await(() -> DatabaseUtils.queryNumEntries(App.db, "black_list") == server.blackList().size());
        // each row's lookup cursor is closed
        await(() -> ShadowCloseGuard.getErrors().stream().noneMatch(e -> Arrays.toString(e.getStackTrace()).contains("api.Sysn")));
    }

    @Test
    public void consentAgreeIsStoredAndRefuseFinishes() {
        // Confirming the consent dialog shown at start stores 1 under yingsizhengce; after a reset
        // to 0, refusing a fresh dialog finishes the activity and leaves 0.
        Dialog.btnConfirm.performClick();
        assertEquals(1, App.sh.getInt("yingsizhengce", 0));
        assertFalse(activity.isFinishing());
        App.sh.edit().putInt("yingsizhengce", 0).commit();
        api.StartApp.YingsiDialog(activity);
        Dialog.btnCancel.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, App.sh.getInt("yingsizhengce", 0));
    }

    @Test
    public void nicknameShownWhenLoggedIn() {
        login(7);
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("tester", MainActivity.nickname.getText().toString());
    }
}
