/*
 * Page-load hooks for the browser's WebViews. A blacklisted domain stops the load at its start and
 * shows a warning; otherwise the stored cookies are put into the page. When a load finishes,
 * cookies go back to the database, and the window's row and a history row are written under the
 * WebView's fragment tag.
 */
package browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import api.Net;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

/**
 * 文件说明：网页加载的开始与结束（黑名单拦截、Cookies、窗口信息、历史记录）
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private MainActivity activity;
    // 显示黑名单警告的网址：回答警告后这个窗口的下一次加载若是它，就不再警告
    private String warned;

    public WebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String domain = Net.getDomain(url);
        // Example: loading X from a blacklisted domain stops the load and sets warned to X; if X
        // loads again next, it passes once, while any other URL is checked as usual.
        boolean answered = url.equals(warned);
        warned = null;
        if (!answered && Module_Browser_BlackList.isBlack(domain) != null) {
            view.stopLoading();
            // 黑名单对话框作用于CurrWebView
            MainActivity.CurrWebView = (WebViewModule) view;
            warned = url;
            Module_Browser_BlackList.ShowBlackDialog(activity, url, 0);
            return;
        }
        Cookies.SaveToPage("", domain);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Cookies.SaveToDatabase("", Net.getDomain(url));
        // 作用于这个WebView所在的窗口，不一定是显示中的窗口
        String tag = FragmentManager.findFragment(view).getTag();
        String title = view.getTitle();
        // Only the thumbnail path is stored, built from the tag: tag w3 gives
        // Folder/capture/w3.jpg.
        App.db.execSQL("UPDATE Window SET url=?,title=?,thumb=? WHERE parenttag=?",
                new Object[]{url, title, App.Folder + "/capture/" + tag + ".jpg", tag});
        // Each onPageFinished call adds a row, so reloads of one URL add more rows.
        App.db.execSQL("insert into history(title,url,currTag,Inputtime,type) values(?,?,?,?,0)",
                new Object[]{title, url, tag, System.currentTimeMillis()});
    }
}
