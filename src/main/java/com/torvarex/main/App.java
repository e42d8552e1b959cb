/*
 * Application startup fills the static fields that the rest of the app reads, so none of them is
 * set before onCreate runs. In order, it sets the context, the settings preferences, one shared
 * writable database, the external storage folder, a Chrome-style user agent and the saved user id.
 * The Weibo SDK is initialized last.
 */
package com.torvarex.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import api.Database;
import api.Weibo;

/**
 * 应用入口：准备各处共用的静态数据（上下文、设置、数据库、目录、UA、首页地址、用户UID）
 */
public class App extends Application {
    public static final String TAG = "TBA";
    // 首页，同时是黑名单下载等接口的地址
    public static final String DefaultUrl = "https://m.browser-service.example";
    public static Context AppContext;
    public static SharedPreferences sh;
    public static Database database;
    public static SQLiteDatabase db;
    public static String Folder;
    public static String MOBILE_MODEL;
    // 0 表示未登录
    public static int UID = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = getApplicationContext();
        sh = getSharedPreferences("setting", MODE_PRIVATE);
        database = new Database(this);
        db = database.getWritableDatabase();
        Folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName();
        MOBILE_MODEL = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
        // Reads the same "uid" preference that the tests' login writes, so a login survives a
        // restart.
        UID = sh.getInt("uid", 0);
        Weibo.initSdk(this);
    }
}
