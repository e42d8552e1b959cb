/*
 * Checks the helper layer under Robolectric: the SQLite schema and its upgrade from version 1,
 * Base64 conversion of bitmaps and files, the string utilities, and the HTTP client against the
 * stub server. Schemas are compared by listing column names in declaration order, so adding,
 * removing or reordering a column breaks the expected strings. The class does not extend
 * AppTestBase, so its HTTP test starts the shared server itself if no earlier test has done so.
 */
package com.torvarex.main;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import api.Base64_Module;
import api.Database;
import api.HttpUtils;
import api.String_Module;
import okhttp3.FormBody;
import okhttp3.Response;
import server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static String columns(SQLiteDatabase db, String table) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getString(1));
        }
        return s.toString();
    }

    @Test
    public void databaseSchemaAndCloseDatabase() {
        assertEquals("id,parenttag,title,url,thumb", columns(App.db, "Window"));
        assertEquals("id,title,url,currTag,prevTag,parentid,Inputtime,type", columns(App.db, "history"));
        assertEquals("id,domain,url,yuanyin,updatetime,deletetag", columns(App.db, "black_list"));
        assertEquals("id,cookies,url", columns(App.db, "Cookies"));
        assertEquals("id,title,url,percent,Status", columns(App.db, "Download"));
        assertEquals("id,content,uid,cid,inputtime", columns(App.db, "Jiaonang"));
        assertEquals("id,nickname,content,uid,friendid,thumb,inputtime,istop,isHide", columns(App.db, "chatbox"));
        // The version must stay at 2, the same number the upgrade test below expects after
        // migrating.
        assertEquals(2, App.db.getVersion());
        // no open was counted, so the counter never reaches zero and the database stays open
        App.database.closeDatabase();
        assertTrue(App.db.isOpen());
    }

    @Test
    public void upgradeFromVersion1AddsIsHide() {
        // The helper's connection is closed before the file is deleted. Then a version-1 database
        // is built by hand, whose chatbox has no isHide column and holds one row.
        App.database.close();
        File path = App.AppContext.getDatabasePath("qapp.db");
        App.AppContext.deleteDatabase("qapp.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE chatbox(id INTEGER PRIMARY KEY AUTOINCREMENT,nickname TEXT,content TEXT,uid TEXT,friendid TEXT,thumb TEXT,inputtime INTEGER,istop INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO chatbox(nickname) VALUES('a')");
        old.setVersion(1);
        old.close();
        // A fresh Database helper opens the old file and upgrades it to 2. The existing row must
        // survive, and it reads 0 in the new isHide column.
        SQLiteDatabase db = new Database(App.AppContext).getWritableDatabase();
        assertEquals(2, db.getVersion());
        try (Cursor c = db.rawQuery("select nickname,isHide from chatbox", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        db.close();
    }

    @Test
    public void base64RoundTripAndDataUri() throws Exception {
        // A 3 by 2 bitmap with two coloured corners shows whether width, height and pixel
        // positions survive the round trip.
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.RED);
        bmp.setPixel(2, 1, Color.BLUE);
        String b64 = Base64_Module.bitmapToBase64(bmp);
        // The decoder is fed a data URI followed by another comma-separated field and must still
        // decode. A bare Base64 string with no comma is expected to throw
        // ArrayIndexOutOfBoundsException instead.
        Bitmap back = Base64_Module.base64ToBitmap("data:image/png;base64," + b64 + ",ignored");
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        assertEquals(Color.RED, back.getPixel(0, 0));
        assertEquals(Color.BLUE, back.getPixel(2, 1));
        // A null bitmap and a missing file both give null rather than an exception.
        assertNull(Base64_Module.bitmapToBase64(null));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Base64_Module.base64ToBitmap(b64));
        File f = new File(App.AppContext.getCacheDir(), "f.bin");
        // Writing UTF-8 bytes of a CJK word checks that fileToBase64 encodes the raw bytes so that
        // Base64.DEFAULT decodes them back.
        Files.write(f.toPath(), "浏览器".getBytes("UTF-8"));
        assertEquals("浏览器", new String(Base64.decode(Base64_Module.fileToBase64(f), Base64.DEFAULT), "UTF-8"));
        assertNull(Base64_Module.fileToBase64(new File(f.getPath() + ".none")));
    }

    @Test
    public void stringModule() throws Exception {
        // The limit counts encoded bytes and never splits a character. Each CJK character takes 3
        // bytes in UTF-8, so 7 bytes fit 中文 (6) plus a, while 5 bytes fit only 中 (3).
        assertEquals("中文a", String_Module.substring("中文abc", 7, "UTF-8"));
        assertEquals("中", String_Module.substring("中文abc", 5, "UTF-8"));
        assertNull(String_Module.substring(null, 5, "UTF-8"));
        // Tags are removed, script and style bodies are removed, and all whitespace is removed,
        // including the space between Hi and there.
        assertEquals("Hithere你好", String_Module.delHtmlTags(
                "<p class=\"x\">Hi <b>there</b></p>\n<script type=\"t\">var a = 1;</script><style>p {}</style> 你好 "));
        // Each CJK character counts as one word and each Latin run counts as one, with punctuation
        // separating runs. Hello, world, 你 and 好 make 4, and the apostrophe splits don't into 2.
        assertEquals(4, String_Module.wordCount("Hello, world! 你好。"));
        assertEquals(3, String_Module.wordCount("...hello 世界"));
        assertEquals(2, String_Module.wordCount("don't"));
        assertEquals(0, String_Module.wordCount(null));
    }

    @Test
    public void httpUtilsPostAndGet() throws Exception {
        // The server field is static in AppTestBase, so a server already started by another test
        // is reused rather than bound a second time.
        if (AppTestBase.server == null) AppTestBase.server = StubServer.start(443, 1);
        AppTestBase.server.putFile("lib.txt", "hello".getBytes());
        String json = HttpUtils.post(App.DefaultUrl + "/?data=content&file=qnet&func=get_version", new FormBody.Builder().build());
        assertTrue(json, json.startsWith("{\"code\":1,\"version\":1,"));
        try (Response r = HttpUtils.get(App.DefaultUrl + "/files/lib.txt")) {
            assertEquals("hello", r.body().string());
        }
        // A missing file comes back as a 404 response that the caller reads, not as an exception.
        try (Response r = HttpUtils.get(App.DefaultUrl + "/files/none")) {
            assertEquals(404, r.code());
        }
    }
}
