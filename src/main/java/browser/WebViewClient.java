package browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import api.Net;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

/**
 * 文件说明：网页加载的开始与结束（黑名单拦截、Cookies、窗口信息、历史记录）
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private MainActivity activity;

    public WebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String domain = Net.getDomain(url);
        if (Module_Browser_BlackList.isBlack(domain) != null) {
            view.stopLoading();
            // 黑名单对话框作用于CurrWebView
            MainActivity.CurrWebView = (WebViewModule) view;
            Module_Browser_BlackList.ShowBlackDialog(activity, url, 0);
            return;
        }
        Cookies.SaveToPage("", domain);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Cookies.SaveToDatabase("", Net.getDomain(url));
        String tag = WebViewManage.CurrTag;
        String title = view.getTitle();
        App.db.execSQL("UPDATE Window SET url=?,title=? WHERE parenttag=?", new Object[]{url, title, tag});
        WebViewManage.UpdateCapture(App.Folder + "/capture/" + tag + ".jpg");
        App.db.execSQL("insert into history(title,url,currTag,Inputtime,type) values(?,?,?,?,0)",
                new Object[]{title, url, tag, System.currentTimeMillis()});
    }
}
