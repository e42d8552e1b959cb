/*
 * Chrome client for MainActivity's WebViews, which finds a WebView's window through the tag of its
 * hosting fragment. Only the window whose tag equals WebViewManage.CurrTag drives the shared
 * progress bar and title bar, while the title is saved to the row of whichever window it belongs
 * to. Video fullscreen swaps the control box for a fullscreen container and back. File choosing
 * parks the WebView's callback in a static field for MainActivity to answer.
 */
package browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

/**
 * 文件说明：网页进度、标题、全屏视频、定位与文件选择
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
    // 网页文件选择的回调，由MainActivity.onActivityResult（请求码REQUEST_CODE_FILE_PICKER）答复
    public static ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Static and single: a second chooser opened before the first is answered overwrites the
     * pending callback.
     */
    public static ValueCallback<Uri[]> mFileUploadCallbackSecond;
    private MainActivity activity;
    private CustomViewCallback mCustomViewCallback;

    public WebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 进度条和标题栏只属于显示中的窗口
        if (!FragmentManager.findFragment(view).getTag().equals(WebViewManage.CurrTag)) return;
        MainActivity.progressBar.setProgress(newProgress);
        // At 100 the bar is hidden; any lower value, say 45, shows it.
        MainActivity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // findFragment throws if the WebView is not inside a fragment, and that fragment must have
        // been added with a tag.
        String tag = FragmentManager.findFragment(view).getTag();
        if (tag.equals(WebViewManage.CurrTag)) MainActivity.nav_title.setText(title);
        App.db.execSQL("UPDATE Window SET title=? WHERE parenttag=?", new Object[]{title, tag});
    }

    // 全屏播放视频
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomViewCallback = callback;
        MainActivity.WebviewControlBox.setVisibility(View.GONE);
        MainActivity.VideoFullScreen.addView(view);
        MainActivity.VideoFullScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        MainActivity.VideoFullScreen.removeAllViews();
        MainActivity.VideoFullScreen.setVisibility(View.GONE);
        MainActivity.WebviewControlBox.setVisibility(View.VISIBLE);
        // The callback is null if no video ever went fullscreen; when set, it tells the WebView
        // the custom view is gone.
        if (mCustomViewCallback != null) mCustomViewCallback.onCustomViewHidden();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Allows every origin, with retain false, so the grant is not remembered and the prompt
        // can come again.
        callback.invoke(origin, true, false);
    }

    // Android 5.0 以上的文件选择
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFileUploadCallbackSecond = filePathCallback;
        // Returning true commits to answering filePathCallback later; multiple selection is
        // allowed only when the page asked for it.
        openChooser(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        return true;
    }

    // 旧版本的文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mFileUploadCallbackFirst = uploadMsg;
        openChooser(false);
    }

    private void openChooser(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; the page's accept types and capture hint are not used.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), MainActivity.REQUEST_CODE_FILE_PICKER);
    }
}
