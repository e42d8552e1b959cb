/*
 * Exposes app functions to page JavaScript in a WebView: each @JavascriptInterface method is
 * callable from scripts, which get back strings, mostly JSON text. The methods share static state
 * in App (UID, db, sh) and MainActivity (that, CurrWebView, nickname, manage). Login data and
 * settings are kept in the "setting" SharedPreferences file, and browsing data is kept in App.db
 * tables. Bridge calls arrive on a background thread, so view changes go through runOnUiThread,
 * postDelayed or uiHandler. SetMember stores the login fields and App.UID, getUserInfo reports on
 * them, and Logout blanks them again.
 */
package open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import api.Base64_Module;
import api.GifSizeFilter;
import api.Net;
import api.Permission;
import api.ShowMessage;
import api.StartApp;

import browser.Cookies;
import browser.WebViewModule;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;
import com.torvarex.main.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与html交互模块
 */
public class open_js {
    /**
     * Static, so each new open_js replaces the context used by every instance; the methods that
     * read preferences, open the picker, show the dialog or check for updates use the most recent
     * one.
     */
    public static Context context;

    public open_js(Context c) {
        context = c;
    }

    /**
     * toast短消息
     */
    @JavascriptInterface
    public void ShowMessage(String msg) {
        ShowMessage.ShowToast(msg);
    }


    /**
     * 获取登录用户的基本信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject js = new JSONObject();
        // A positive App.UID means logged in; otherwise placeholder text is returned and no uid
        // key is included.
        if (App.UID > 0) {
            String nickname = App.sh.getString("nickname", "");
            String image_small = App.sh.getString("image_small", "");
            try {

                js.put("nickname", nickname);
                js.put("uid", App.UID);
                js.put("image_small", image_small);
                js.put("desc", "点击这里查看账户");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                js.put("nickname", "请登录");
                js.put("image_small", "");
                js.put("desc", "登录账户可获取更多功能");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return js.toString();
    }

    /**
     * 缓存登录获取得到的信息
     */
    @JavascriptInterface
    public void SetMember(final String data) {
        try {
            // Invalid JSON fails here before anything happens; a missing nickname, image_small,
            // uid, sex or sign key fails after the success toast and UI update are issued but
            // before commit, so no preference is saved and App.UID is unchanged.
            final JSONObject jsonObject = new JSONObject(data);
            ShowMessage.ShowToast("登录成功，开始享受愉悦的旅程吧");
            // Bridge calls run on a background thread, so view changes are posted to the main
            // activity's UI thread.
            MainActivity.that.runOnUiThread(new Runnable() {//调用非UI线程无效
                public void run() {
                    try {
                        MainActivity.CurrWebView.loadUrl(App.DefaultUrl);
                        MainActivity.nickname.setText(jsonObject.getString("nickname"));//更行主页面上的昵称
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The avatar file name from the login data is appended to the upload path, and the
            // fetched bitmap is saved Base64-encoded under image_small.
            String image_url = "https://m.portal.example/uploads/user/" + jsonObject.getString("image_small");//头像
            Bitmap bitmap = Net.GetImageInputStream(image_url);//解析输入流
            String image_small = Base64_Module.bitmapToBase64(bitmap);//Bitmap样式的头像文件转换成base样式
            SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("nickname", jsonObject.getString("nickname"));
            editor.putInt("uid", jsonObject.getInt("uid"));
            editor.putInt("sex", jsonObject.getInt("sex"));
            editor.putString("image_small", image_small);
            editor.putString("image_url", image_url);
            editor.putString("sign", jsonObject.getString("sign"));
            // commit writes synchronously, and App.UID is set only after it, so the logged-in
            // state follows the saved data.
            editor.commit();
            App.UID = jsonObject.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
            ShowMessage.ShowToast("发生错误，请联系管理员");
            Log.e(App.TAG, e.getMessage());
        }
    }


    /**
     * 获取设备GPS定位
     */
    @JavascriptInterface
    public String getLocation() {
        Permission.GET_LOCATION(MainActivity.that);//申请定位权限
        return StartApp.GET_LOCATION();
    }

    /**
     * 登出所有账户，同时清除所有cookie
     */

    @JavascriptInterface
    public void Logout(String data) throws IOException, JSONException {
        App.UID = 0;
        // Each stored cookie domain is deleted from the Cookies table and from the Cookies helper
        // one row at a time, before the WebView cookie store is wiped entirely.
        Cursor cursor = App.db.rawQuery("select * from Cookies order by id Asc", null);//创建一个游标

        while (cursor.moveToNext()) {
            String domain = cursor.getString(cursor.getColumnIndex("url"));//取到域名
            App.db.execSQL("delete from Cookies where url=?", new Object[]{domain});//删除记录
            Log.e("URL", "===============>" + domain);
            Cookies.deleteCookiesForDomain(domain);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Session and persistent cookies are both removed, and flush writes the emptied store to
        // disk.
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookie();
        cookieManager.flush();
        cursor.close();//关闭游标
        SharedPreferences sharedPreferences = MainActivity.that.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", "");
        editor.putInt("uid", 0);
        editor.putInt("sex", 0);
        editor.putString("image_small", "");
        editor.putString("sign", "");
        editor.putInt("superid", 0);
        editor.commit();
        // The toast goes through uiHandler with what = 0, the only code it handles.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = "您已成功退出";
        uiHandler.sendMessage(msg);
        MainActivity.that.runOnUiThread(new Runnable() {//调用非UI线程无效
            public void run() {
                MainActivity.thumb.setImageResource(R.drawable.nothumb);//更新主面滑按钮处的头像
                MainActivity.nickname.setText("未登录");//恢复昵称名字
                MainActivity.CurrWebView.loadUrl(App.DefaultUrl);
            }
        });
    }

    /**
     * 更新黑名单中网址过期时间
     *
     * @param url
     */
    @JavascriptInterface
    public void update_blacklist_time(final String url) {
        Date date = new Date();//获取当前时间
        // Adds one hour in milliseconds and then divides by 1000, so the stored value is in
        // seconds: a current time of 10,000,000 ms gives 13,600. Wrapping it in a Date and calling
        // getTime returns the same number.
        Date d = new Date((date.getTime() + 60 * 60 * 1000) / 1000);//获取一小时后的时间戳，再清楚该网址记录
        String updatetime = d.getTime() + "";//时间转换成字符串然后进数据库
        // Only the domain is bound as a parameter; the seconds value is written straight into the
        // SQL text.
        String sql = "update black_list set updatetime=" + updatetime + " where domain=?";
        App.db.execSQL(sql, new Object[]{url});
        ShowMessage.ShowToast("设置成功，1小时内访问" + url + "将不再拦截");
        MainActivity.that.runOnUiThread(new Runnable() {//调用非UI线程无效
            public void run() {
                MainActivity.CurrWebView.loadUrl(url);//重新加载刚刚取消拦截的网页
            }
        });
    }

    /**
     * 删除黑名单中网址
     *
     * @param url
     */
    @JavascriptInterface
    public void delete_blacklist_time(final String url) {
        // Removes the domain on the server first; the local black_list row is deleted only if the
        // server answers with code 1.
        FormBody formBody = new FormBody.Builder()
                .add("domain", url)
                .add("uid", App.UID + "")
                .build();
        final Request request = new Request.Builder()
                .url("https://m.portal.example/?data=content&file=qnet&func=delete_black")
                .post(formBody)
                .build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once, and OkHttp calls onResponse or onFailure on its own background
        // thread, which is why the reload below goes through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // HTTP error statuses still arrive here, so only the JSON code decides success; a
                // body that is not JSON, or has no code, is logged and no toast is shown.
                final String content = response.body().string();
                try {
                    JSONObject j = new JSONObject(content);//转换json
                    Integer code = (Integer) j.get("code");//获取code值
                    if (code == 1) {
                        String sql = "delete from black_list where domain=?";//写sql语句
                        App.db.execSQL(sql, new Object[]{url});//执行删除上一过程写的sql
                        ShowMessage.ShowToast("已成功将" + url + "从黑名单中删除");
                        MainActivity.that.runOnUiThread(new Runnable() {//调用非UI线程无效
                            public void run() {
                                MainActivity.CurrWebView.loadUrl(url);//重新加载刚刚取消拦截的网页
                            }
                        });
                    } else {
                        ShowMessage.ShowToast("删除失败，请联系开发者，邮箱：support@portal.example");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("TBA", e.getMessage());
                }
            }


            @Override
            public void onFailure(Call call, IOException e) {
                ShowMessage.ShowToast("删除失败，请检查网络");
            }
        });

    }

    /**
     * 是否可以下拉刷新
     *
     * @param flag
     */
    @JavascriptInterface
    public void setRefresh(boolean flag) {
        MainActivity.EnabledRefresh = flag;
    }


    /**
     * 获取配置文件中的内容
     */
    @JavascriptInterface
    public String getSetting() {
        // Replaces App.sh with the setting preferences before reading; each missing key comes back
        // as an empty string.
        App.sh = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String homepage = App.sh.getString("homepage", "");
        String search = App.sh.getString("search", "");
        String openapp = App.sh.getString("openapp", "");
        String sharecontent = App.sh.getString("sharecontent", "");
        JSONObject j = new JSONObject();
        try {
            j.put("homepage", homepage);//首页
            j.put("search", search);//搜索相关
            j.put("openapp", openapp);//启动主程序
            j.put("sharecontent", sharecontent);//分享网页内容
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return j.toString();
    }

    /**
     * 存储信息到配置文件
     *
     * @param key
     * @param value
     * @return null
     */
    @JavascriptInterface
    public String saveSetting(String key, String value) {
        // Accepts any key and stores the value as a string, committing synchronously; it returns
        // null in every case.
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        return null;
    }

    /**
     * 打开选择文件板块
     *
     * @param max
     */
    @JavascriptInterface
    public void OpenChooseFile(int max) {
        // context must be an Activity, since the picker starts from it with request code 1000 and
        // the selection comes back to that activity's onActivityResult.
        Matisse.from((Activity) context)
                .choose(MimeType.ofImage())
                .countable(true)// 显示选择序号
                .maxSelectable(max)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(MainActivity.that.getResources().getDimensionPixelSize(R.dimen.album_item_height))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(false)
                .forResult(1000);
    }


    /**
     * 清除所有缓存
     */
    @JavascriptInterface
    public void DeleteCache() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在清除缓存，Cookies等，请稍后");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Empties the history and download tables outright.
        App.db.execSQL("delete from history");
        App.db.execSQL("delete from download");
        // Expects manage.getCount() to match the fragment list and each fragment to already have a
        // view, since the webview is looked up by id in each fragment's view.
        for (int i = 0; i < MainActivity.manage.getCount(); i++) {
            final WebViewModule webview = MainActivity.manage.Manager.getFragments().get(i).getView().findViewById(R.id.webview);
            // WebView methods must run on the view's UI thread, so the clearing is posted to the
            // view and runs about 100 ms later.
            webview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webview.clearHistory();
                    webview.clearCache(true);
                    webview.clearFormData();
                }
            }, 100);
        }
        // Both branches remove session and persistent cookies; from Lollipop on, flush persists
        // the result, and earlier versions sync through the CookieSyncManager instance created
        // here.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // 兼容 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //To clean all cookies
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        ShowMessage.ShowToast("成功清除缓存、历史记录以及Cookies");
        // The dialog closes right after the synchronous steps, while the posted WebView clearing
        // may still be pending.
        progressDialog.dismiss();
    }

    /**
     * 检查更新
     */
    @JavascriptInterface
    public void Update() {
        Net.getNewVer((Activity) context, 1);
    }

    /**
     * 获取历史记录
     */
    @JavascriptInterface
    public String get_history() {
        JSONArray jsonArray = new JSONArray();
        // Returns at most the 20 newest type 0 entries as a JSON array of title and url objects,
        // or "[]" when there are none.
        Cursor cursor = App.db.rawQuery("select * from history where type=0 order by Inputtime Desc limit 20", null);//创建一个游标
        while (cursor.moveToNext()) {
            JSONObject js = new JSONObject();
            try {
                String t = cursor.getString(cursor.getColumnIndex("title"));
                String u = cursor.getString(cursor.getColumnIndex("url"));
                js.put("title", t);//取到文章标题
                js.put("url", u);//取到文章网址
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(js);
        }
        cursor.close();
        return jsonArray.toString();
    }


    //toast短讯
    Handler uiHandler = new Handler() {
        // Shows msg.obj as a toast for what 0 and ignores other codes; the handler was built with
        // no Looper argument, so it runs on the looper of the thread that constructed open_js.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ShowMessage.ShowToast(msg.obj + "");
            }
        }
    };


    /**
     * 原样返回传入的html内容
     *
     * @param content
     * @return content
     */
    @JavascriptInterface
    public String loadHtmlContent(String content) {

        // Echoes the argument unchanged, null included.
        return content;
    }


}
