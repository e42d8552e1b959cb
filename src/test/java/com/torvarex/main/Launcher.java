package com.torvarex.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The start, not a test: with the stub server up, Robolectric creates App and then the manifest's launcher
 * activity through create/start/resume, as Android does, and this prints what the main screen then shows.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = StubServer.start(443, 1);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torvarex.main");
            Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Robolectric.buildActivity(main, launch).setup();
            for (int i = 0; i < 50 && DatabaseUtils.queryNumEntries(App.db, "black_list") == 0; i++) Thread.sleep(100);
            System.out.println("title: " + MainActivity.nav_title.getText());
            print("Window", App.db.rawQuery("select id,parenttag,url,title from Window", null));
            print("black_list", App.db.rawQuery("select domain,yuanyin from black_list", null));
        } finally {
            server.stop();
        }
    }

    private static void print(String table, Cursor cursor) {
        System.out.println(table + ":");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder("  ");
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
            System.out.println(row);
        }
        cursor.close();
    }
}
