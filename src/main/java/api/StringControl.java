/*
 * Bridge object exposed to a WebView's JavaScript. Each @JavascriptInterface method receives text
 * picked in the page and copies it to the clipboard, opens a search page, saves it locally and to
 * the server, or shares it. These calls arrive on a WebView background thread, so work that
 * touches the UI goes through a Handler: toasts go through ShowMessage and the share chooser
 * through uiHandler. The Activity given to the constructor supplies the clipboard, the preferences
 * and the chooser launch.
 */
package api;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

import java.io.IOException;
import java.util.Date;

import okhttp3.FormBody;

public class StringControl {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread, normally the main thread. A message with what 1
     * reloads App.DefaultUrl in the current WebView; what 0 opens a share chooser with obj as
     * plain text.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 返回首页
                MainActivity.CurrWebView.loadUrl(App.DefaultUrl);
            } else if (msg.what == 0) {
                // 分享选中的文字
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg.obj + "");
                activity.startActivity(Intent.createChooser(intent, "分享"));
            }
        }
    };


    private Activity activity;
    public StringControl(Activity activity){
        this.activity = activity;
    }

    //复制页面内选中的内容
    @JavascriptInterface
    public void ActionSelecCopy(String str) {
        // str must not be null; an empty selection only produces a retry toast.
        if (str.equals("")) {
            ShowMessage.ShowToast("请重新选择文字");
        } else {
            ShowMessage.ShowToast("复制成功");
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", str);
            cm.setPrimaryClip(mClipData);
        }
    }

    @JavascriptInterface
    public void ActionSearch(String str) {
        if (str.equals("")) {
            ShowMessage.ShowToast("请重新选择搜索关键词");
        } else {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
            String search = sharedPreferences.getString("search", ""); // 默认搜索引擎
            String url = null;
            // An unset preference counts as baidu. Any value other than baidu or google leaves url
            // null, and it is passed to NewPage unchanged.
            if (search.equals("baidu") || search.equals("")) {
                url = "https://www.baidu.com/s?ie=UTF-8&wd=" + Uri.encode(str);
            } else if (search.equals("google")) {
                url = "https://www.google.com.hk/search?q=" + Uri.encode(str);
            }
            MainActivity.manage.NewPage(url, 0);
        }
    }

    //保存选中内容到胶囊
    @JavascriptInterface
    public void ActionJianbao(String content) {
        // UID 0 is treated as not logged in, and nothing is saved.
        if (App.UID == 0) {
            ShowMessage.ShowToast("请先登录再保存您的记忆");
        } else {
            Date date = new Date();
            long inputtime = date.getTime(); // 保存时间 13位
            // The row is written locally before the upload, so it stays even if the upload fails;
            // cid is fixed at 0.
            App.db.execSQL("insert into Jiaonang(content,uid,cid,inputtime) values(?,?,0,?)", new Object[]{content, App.UID + "", inputtime});
            // 创建thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FormBody body = new FormBody.Builder().add("uid", App.UID + "").add("content", content).build();
                        HttpUtils.post("https://m.example-portal.example/?data=content&file=qnet&func=save_jiaonang", body);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = "胶囊保存成功";
                        ShowMessage.MessageHandler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowMessage.ShowToast("胶囊保存失败，请检查网络");
                    }
                }
            }).start();
        }
    }

    @JavascriptInterface
    public void ActionShare(String share_url) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = share_url;
        // Starting the chooser is an activity launch, so it is handed to uiHandler rather than run
        // on the JavaScript thread.
        uiHandler.sendMessage(msg);
    }


    //复制点击链接的文字
    @JavascriptInterface
    public void getLinkText(String linktext, String str, int type) {
        if (linktext.equals("")) {
            ShowMessage.ShowToast("无法选中文字，请重试");
        } else {
            // Script and style blocks, tags and all whitespace are stripped before copying, so
            // "<b>Hello World</b>" becomes "HelloWorld".
            String html = String_Module.delHtmlTags(linktext);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", html);
            cm.setPrimaryClip(mClipData);
            // type 1 copies without a toast; any other value also shows the copied text.
            if (type != 1) {
                ShowMessage.ShowToast("已成功复制\n\r" + html);
            }
        }
    }

}
