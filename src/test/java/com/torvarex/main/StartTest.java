package com.torvarex.main;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensHomePageInFirstWindow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("WEB-0", MainActivity.manage.getCurrTag());
        Cursor c = App.db.rawQuery("select parenttag,url from Window", null);
        assertTrue(c.moveToFirst());
        assertEquals("WEB-0", c.getString(0));
        assertEquals(App.DefaultUrl, c.getString(1));
        c.close();
    }
}
