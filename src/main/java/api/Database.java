/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. onCreate builds every
 * table when qapp.db does not yet exist, and onUpgrade runs when an existing file carries a lower
 * version number. closeDatabase shares one atomic counter across callers and closes the
 * App.database instance only when that counter reaches exactly zero.
 */
package api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvarex.main.App;

import java.util.concurrent.atomic.AtomicInteger;

public class Database extends SQLiteOpenHelper {
    // 版本
    private static final int version = 2;
    // 数据库名
    private static final String DB_NAME = "qapp.db";
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public Database(Context context){
        // Passing version 2 here makes SQLiteOpenHelper call onUpgrade whenever it opens a file
        // stored with a lower version.
        super(context,DB_NAME,null,version);
    }

    /**
     * chatbox already gets isHide here, so new installs end with the same chatbox columns that
     * onUpgrade adds to older files.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //竖向窗口

        db.execSQL("CREATE TABLE Window(id INTEGER PRIMARY KEY AUTOINCREMENT,parenttag TEXT,title TEXT,url TEXT,thumb TEXT)");


        //历史表，window为三 type为0  标签类型 window为1 type为1
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url LONG,currTag TEXT,prevTag TEXT,parentid TEXT,Inputtime Long,type INTEGER)");

        //黑名单
        db.execSQL("CREATE TABLE black_list(id INTEGER PRIMARY KEY AUTOINCREMENT,domain TEXT,url TEXT,yuanyin TEXT,updatetime INTEGER,deletetag INTEGER)");

        //书签
        db.execSQL("CREATE TABLE bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT,classid INTEGER,title TEXT,domain TEXT,type INTEGER,icon TEXT,homepage INTEGER,deletetag INTEGER)");

        //广告过滤器表
        db.execSQL("CREATE TABLE model(id INTEGER PRIMARY KEY AUTOINCREMENT,classid INTEGER,prev_domain TEXT,domain TEXT,type INTEGER,deletetag INTEGER)");

        //下载列表
        db.execSQL("CREATE TABLE Download(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,percent INTEGER,Status INTEGER)");

        //APP表
        db.execSQL("CREATE TABLE App(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,url TEXT,icon TEXT,uid INTEGER)");
        //APP登陆状态
        db.execSQL("CREATE TABLE AppLogin(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,appid INTEGER)");
        //缓存龙聊
        db.execSQL("CREATE TABLE Jiaonang(id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT,uid INTEGER,cid INTEGER,inputtime INTEGER)");
        //Cookies缓存
        db.execSQL("CREATE TABLE Cookies(id INTEGER PRIMARY KEY AUTOINCREMENT,cookies TEXT,url TEXT)");

        //聊天缓存表
        db.execSQL("CREATE TABLE chatbox(id INTEGER PRIMARY KEY AUTOINCREMENT,nickname TEXT,content TEXT,uid TEXT,friendid TEXT,thumb TEXT,inputtime INTEGER,istop INTEGER DEFAULT 0,isHide INTEGER DEFAULT 0)");
        //聊天缓存
        db.execSQL("CREATE TABLE chat(id INTEGER PRIMARY KEY AUTOINCREMENT,nickname TEXT,content TEXT,uid INTEGER,friendid INTEGER,thumb TEXT,inputtime INTEGER,isRead INTEGER)");
        //聊天好友
        db.execSQL("CREATE TABLE friend(id INTEGER PRIMARY KEY AUTOINCREMENT,nickname TEXT,uid INTEGER,followid INTEGER,thumb TEXT)");


    }

    /**
     * With version 2, this is reached only for databases created at version 1, and it adds the one
     * column those lack.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE chatbox ADD COLUMN isHide INTEGER DEFAULT 0");
    }

    public synchronized void closeDatabase() {
        // The close happens only on the call that brings the counter to exactly 0, e.g. starting
        // from 2 the first call leaves 1 and the second one closes; synchronized keeps the check
        // and the close together.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            App.database.close();
        }
    }
}
