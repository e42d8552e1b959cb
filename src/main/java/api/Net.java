/*
 * Network helpers used across the browser: host extraction, connection type, an offline check that
 * toasts, blocking image download and an update check. getNewVer does its request on a new thread.
 * It moves to the UI thread only to show the update dialog, whose confirm button hands the APK
 * link to the browser's download listener.
 */
package api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import browser.WebViewDownloadListener;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONObject;

public class Net {

    // 网址的域名，黑名单和Cookies都以它为键
    public static String getDomain(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    // 网络类型：0 无网络，1 WIFI，2 移动网络，3 其它
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as 0; types other than Wi-Fi and
        // mobile, such as Ethernet, fall through to 3.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        return 3;
    }

    // 检查网络，无网络时提示
    public static boolean Jquery(Context context) {
        if (getAPNType(context) == 0) {
            ShowMessage.ShowToast("网络不可用，请检查网络连接");
            return false;
        }
        return true;
    }

    // 下载网络图片，失败时返回null
    public static Bitmap GetImageInputStream(String imageurl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageurl).openConnection();
            // Only the connect timeout is set, to 6 seconds; reads use the connection's default.
            connection.setConnectTimeout(6000);
            InputStream inputStream = connection.getInputStream();
            // decodeStream gives null for data that is not an image, and any exception, including
            // one from an HTTP error status, ends in null after logging.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(App.TAG, "ERROR=" + e.getMessage());
            return null;
        }
    }

    // 检查新版本，type为1时（设置页手动检查）提示已是最新版本
    public static void getNewVer(final Activity activity, final int type) {
        // Runs off the main thread because Android rejects network calls on it; the thread is
        // started and not kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpUtils.post(App.DefaultUrl + "/?data=content&file=qnet&func=get_version", new FormBody.Builder().build());
                    JSONObject jo = new JSONObject(json);
                    // The reply must be JSON with an int "version" and a string "url"; a missing
                    // key or a bad body throws and is only logged.
                    int version = jo.getInt("version");
                    final String url = jo.getString("url");
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Example: server version 12 against installed versionCode 11 shows the
                    // dialog; 11 against 11 only toasts, and only when type is 1.
                    if (version > current) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Dialog(activity, "发现新版本", "是否下载新版本？", "立即下载", "以后再说", new String[]{});
                                Dialog.showDialog(activity);
                                Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Dialog.dismissDialog();
                                        // Because of the cast, the activity must be a MainActivity
                                        // for the download to start; the arguments are URL, user
                                        // agent, empty disposition, APK MIME type and zero length.
                                        new WebViewDownloadListener((MainActivity) activity).onDownloadStart(url, App.MOBILE_MODEL, "", "application/vnd.android.package-archive", 0);
                                    }
                                });
                            }
                        });
                    } else if (type == 1) {
                        ShowMessage.ShowToast("当前已是最新版本");
                    }
                } catch (Exception e) {
                    Log.e(App.TAG, "ERROR=" + e.getMessage());
                }
            }
        }).start();
    }
}
