/*
 * Hosts one browser page as a fragment. onCreateView inflates the layout and wires the
 * WebViewModule with chrome, page and download clients plus two JavaScript bridges, "open" and
 * "StringControl". It then loads the URL kept in the fragment arguments and toggles the main
 * pull-to-refresh control from the scroll position. LongClick registers the callbacks
 * WebViewModule raises on a long press, which show a link, image or linked-image menu; the
 * showLinkMenu flag, set while a link menu is open, suppresses the image menus. Image downloads
 * run imageThread's run method on a new thread, which copies the ImageUrl field when it starts, so
 * the field must be set first.
 */
package browser;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import api.Net;
import api.ShowMessage;
import api.StringControl;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;
import com.torvarex.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import open.open_js;

/**
 * 文件说明：
 * —— 主要负责WebView视图的监听类
 */
public class WebViewControl extends Fragment {

    /** 静态数据 **/
    public static View root;
    /**
     * These fields are static, so one value is shared by every open page rather than kept per
     * fragment.
     */
    public static String mCameraPhotoPath;
    public static ValueCallback<Uri> mUploadMessage;
    public static String FirstURL = "";
    public static ValueCallback<Uri[]> mUploadMessageLollipop;

    /** 普通变量 **/
    private MainActivity activity;
    /**
     * Set by the two-argument constructor and read again from the arguments bundle in
     * onCreateView, so it is also available after recreation through the no-argument constructor.
     */
    private String url;
    private WebViewModule webview;
    /**
     * True from showing a link menu until that dialog is dismissed; while true, image and
     * linked-image menus are not shown.
     */
    private boolean showLinkMenu = false;
    /**
     * Target of the next image download; the menu sets it just before starting a thread on
     * imageThread.
     */
    private String ImageUrl = "";


    /** 构造方法 **/
    public WebViewControl() {
        // Needed for system recreation; activity and url stay null here until onCreateView fills
        // them from the host and the arguments.
        super();
    }
    public WebViewControl(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
        // Keeping the URL in the arguments bundle lets onCreateView recover it when the fragment
        // is rebuilt through the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    /** 创建视图 **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 系统重建的窗口只经过无参构造，宿主和网址从这里取回
        activity = (MainActivity) getActivity();
        url = getArguments().getString("url");
        // Inflated with a null parent and stored in the static root, so the most recently created
        // page replaces root for every instance.
        root = inflater.inflate(R.layout.module_browser, null);
        webview = root.findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient(activity));
        webview.setDownloadListener(new WebViewDownloadListener(activity));         // 设置下载监听
        webview.setWebViewClient(new WebViewClient(activity));
        // Both objects become JavaScript globals in the page under these names;
        // WebViewModule.getSelectedData calls StringControl methods through this bridge.
        webview.addJavascriptInterface(new open_js(activity), "open");
        webview.addJavascriptInterface(new StringControl(activity), "StringControl");
        // Loading happens after all clients and bridges are attached, so the first page already
        // goes through them.
        webview.loadUrl(url);
        webview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Refresh is enabled only when the page sits at scrollY 0 and
                // MainActivity.EnabledRefresh is true; any other offset, such as the scrollY of 1
                // set by WebViewModule on touch down, disables it.
                if(webview.getScrollY()==0&& MainActivity.EnabledRefresh){
                    MainActivity.mMainRefresh.setEnabled(true);
                }else {
                    MainActivity.mMainRefresh.setEnabled(false);
                }
            }
        });
        webview.setLongClickable(true);
        // Requires webview to be assigned, so it runs after findViewById above.
        LongClick();
        return root;
    }


    /** 层叠菜单 **/
    public void LongClick(){
        // WebViewModule calls these from its long-click handler, passing the touch point, the
        // hit-test type and the link or image URL.
        webview.setOnSelectItemListener(new WebViewModule.onSelectItemListener() {
            @Override
            public void onLinkSelected(int x, int y,final int Type,final String link) {
                String[] Menu = {"打开","复制链接地址","屏蔽该域名"};
                final String extra = link.startsWith("newtab") ? link.replaceAll("newtab:","") : link;
                Net.Jquery(getContext());
                Net.getDomain(extra);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(Menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which){
                            case 0:
                                // Opens the link as a new page through the global page manager,
                                // passing 0 as the second argument.
                                MainActivity.manage.NewPage(extra,0);
                                break;
                            case 1:
                                String Text = extra;
                                if(Text.startsWith("newtab:")){
                                    Text = Text.replace("newtab:","");
                                }
                                // Puts the link on the system clipboard as plain text with a fixed
                                // label, then confirms with a toast.
                                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("Label", Text);
                                clipboardManager.setPrimaryClip(clipData);
                                ShowMessage.ShowToast("复制成功");
                                break;
                            case 2:
                                // Hands the link's domain, as computed by Net.getDomain, to the
                                // block list store.
                                Module_Browser_BlackList.SaveBlack(activity, Net.getDomain(extra));
                                break;
                        }
                    }
                });
                // 链接菜单关闭后，图片菜单可再次打开
                builder.setOnDismissListener(dialog -> showLinkMenu = false);
                builder.show();
                // Set once the link menu is showing; the dismiss listener clears it, so image
                // menus requested in between are skipped.
                showLinkMenu = true;

            }
            @Override
            public void onImgSelected(int x, int y, final int type,final String extra) {
                // While a link menu is open this callback shows nothing.
                if(!showLinkMenu){
                    String[] Menu = {"打开","新窗口打开","下载图片","复制图片地址"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(Menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            switch (i) {
                                // Loads the image in the current page: the fragment tagged with
                                // the manager's current tag is looked up and its WebView found by
                                // id, which need not be this fragment.
                                case 0:
                                    ((WebViewModule) WebViewManage.Manager.findFragmentByTag(MainActivity.manage.getCurrTag())
                                            .getView().findViewById(R.id.webview))
                                            .loadUrl(extra);
                                    break;
                                case 1:
                                    MainActivity.manage.NewPage(extra,0);
                                    break;
                                case 2:
                                    // Must be assigned before the thread starts, since run copies
                                    // the field at its start.
                                    ImageUrl = extra;
                                    // imageThread serves only as a Runnable; each tap starts a
                                    // fresh Thread on its run method, keeping the network and file
                                    // work off the UI thread.
                                    new Thread(imageThread).start();
                                    break;
                                case 3:
                                    dialog.dismiss();
                                    ClipboardManager cmb2 = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData2 = ClipData.newPlainText("Label", extra);
                                    cmb2.setPrimaryClip(clipData2);
                                    ShowMessage.ShowToast("已将图片地址复制到剪贴板");
                                    break;
                            }
                        }
                    }).show();
                }
            }
            @Override
            public void onLinkImgSelected(int x, int y, final int type,final String extra) {
                if(!showLinkMenu){
                    String[] Menu = {"打开","下载图片","复制图片地址","复制链接"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(Menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            switch (i) {
                                // Loads extra, the URL WebView reported for this linked image,
                                // into the current page's WebView.
                                case 0:
                                    ((WebViewModule) WebViewManage.Manager.findFragmentByTag(MainActivity.manage.getCurrTag())
                                            .getView().findViewById(R.id.webview))
                                            .loadUrl(extra);
                                    break;
                                case 1:
                                    // Same download path as the image menu: set the field, then
                                    // start a new thread.
                                    ImageUrl = extra;
                                    new Thread(imageThread).start();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("Label", extra);
                                    cmb.setPrimaryClip(clipData);
                                    ShowMessage.ShowToast("已将图片地址复制到剪贴板");
                                    break;
                                // Copies extra with any "newtab:" prefix removed, so this entry
                                // and "copy image address" copy the same URL unless the prefix is
                                // present.
                                case 3:
                                    String Text = extra;
                                    if(Text.startsWith("newtab:")){
                                        Text = Text.replace("newtab:","");
                                    }
                                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData2 = ClipData.newPlainText("Label", Text);
                                    clipboardManager.setPrimaryClip(clipData2);
                                    ShowMessage.ShowToast("复制成功");
                                    break;
                            }
                        }
                    }).show();
                }
            }
        });

    }

    /** 图片下载线程 **/
    Thread imageThread = new Thread() {
        @Override
        public void run() {
            try {
                // 每次下载各自持有网址和图片，后一次下载不会改动前一次
                String ImageUrl = WebViewControl.this.ImageUrl;
                // A malformed URL throws MalformedURLException, caught below with its own log
                // entry and failure toast.
                URL url = new URL(ImageUrl);
                InputStream is = url.openStream();
                // decodeStream returns null when the bytes are not a decodable image; the next
                // line turns that into an IOException so it shares the failure path.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap == null) throw new IOException("not an image: " + ImageUrl);
                String fileName = ImageUrl.substring(ImageUrl.lastIndexOf("/"));
                FileOutputStream fos = new FileOutputStream(App.Folder+"/"+fileName);
                // Always re-encoded as JPEG at quality 100, whatever the source format or
                // extension in the file name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                bitmap.recycle();
                // Rebuilds the path of the file just written so it can be announced to the media
                // scanner.
                File file = new File(App.Folder+"/", ImageUrl.substring(ImageUrl.lastIndexOf("/")));//将要保存图片的路径
                Uri uri = Uri.fromFile(file);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                ShowMessage.ShowToast("成功下载到图片，请打开相册查看");
                // Also inserts a freshly decoded copy into the MediaStore images table under the
                // file name, then broadcasts a second scan request for the same file.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), BitmapFactory.decodeFile(file.getAbsolutePath()),file.getName(), null);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                activity.sendBroadcast(mediaScanIntent);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("TBA", e.getMessage());
                ShowMessage.ShowToast("图片下载失败");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TBA", e.getMessage());
                ShowMessage.ShowToast("图片下载失败");
            }
        }
    };



}
