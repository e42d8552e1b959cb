/*
 * Runs the browser's single screen: onCreate builds a WebViewManage (manage), which keeps page
 * fragments by tag, empties the Window table, opens the homepage as window "WEB-0" and wires the
 * toolbar and the floating Menu. Most handlers find the current WebViewModule again from
 * manage.CurrTag before they act, and cache it in the static CurrWebView. Results from other
 * screens arrive in onActivityResult, which handles each request code in its own branch: image
 * picking and upload, the page file chooser, Weibo sharing and QR scanning. Closing goes through
 * exitApp, which follows the stored "exit_dialog" choice or asks the user.
 */
package com.torvarex.main;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.Base64_Module;
import api.FileManage;
import api.Image_Module;
import api.Net;
import api.Permission;
import api.RecycleViewDivider;
import api.ShowMessage;
import api.StartApp;
import api.StatusBarUtil;
import api.Sysn;
import api.Weibo;
import api.wechat;

import browser.Adapter_Window;
import browser.Cookies;
import browser.Module_Browser_BlackList;
import browser.RecyclerView_Browser_Window;
import browser.WebChromeClient;
import browser.WebViewManage;
import browser.WebViewModule;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and state are static, so other classes reach this instance without a reference; every
 * onCreate that passes the task-root check overwrites them with its own views.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static TextView nav_title;
    public static RelativeLayout Menu;
    public static Adapter_Window mAdapter_window;
    public static RelativeLayout WebviewControlBox;
    public static FrameLayout VideoFullScreen;
    public static FrameLayout FullSrceen_Parent;
    public static WebViewModule webview;
    /**
     * Set early in onCreate. Listeners and OkHttp callbacks use it as their Context instead of the
     * enclosing anonymous class.
     */
    public static MainActivity that;
    public static WebViewManage manage;
    /**
     * The adapter holds this same list instance. btnMenu clears and refills it from the Window
     * table, then calls notifyDataSetChanged.
     */
    public static List<RecyclerView_Browser_Window> mDatas_window = null;
    /**
     * Most handlers resolve this again from manage.CurrTag before use. mShareWechat,
     * btnToBookmark, btnToBlack and the QR result read it as it stands, so they act on the view
     * resolved last, normally when the Menu was opened.
     */
    public static WebViewModule CurrWebView;
    public static LinearLayout btnExit;
    public static RoundedImageView thumb;
    public static ImageView reload;
    public static TextView BlackText;
    public static TextView nickname;
    /**
     * Set back to true whenever btnExit is tapped or onBackPressed leaves a window that has no
     * history left.
     */
    public static boolean EnabledRefresh = true;
    public static SwipeRefreshLayout mMainRefresh;
    /** The page file chooser: WebChromeClient starts it with this code and onActivityResult answers it. */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;
    public static ProgressBar progressBar;
    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mUploadMessageLollipop;
    public static String mCameraPhotoPath;
    /**
     * URIs returned by Matisse for request 1000; only the first one is cropped.
     */
    private List<Uri> mSelected;
    private RecyclerView recyclerView_webview;
    private View view_browser;
    /**
     * Guards onRefresh, and is set and cleared within that one call.
     */
    private boolean isRefresh = false;
    private List<View> viewList;
    private LinearLayout Windows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /** 设置状态栏样式 */
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);

        /** 非任务根且由启动器再次打开时直接关闭 */
        if (!isTaskRoot()) {
            // Checked before that, manage or the Window table is touched, so a relaunch that
            // finishes here leaves the running instance's windows as they are. Finishing returns
            // before any view is bound or any page is opened.
            Intent intent = getIntent();
            String action = intent.getAction();
            // The action != null test keeps intents that carry no action from being compared; such
            // intents fall through and build the screen normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Assigned before any StartApp helper or listener runs, so code that reads
        // MainActivity.that gets this instance.
        that = this;
        /** 启动程序后弹窗 */
        StartApp.YingsiDialog(this);
        /** 创建默认目录 */
        StartApp.MkDefaultDir();
        /** 获取地址权限 */
        StartApp.GET_LOCATION();
        /** 实例化控制类 */
        manage = new WebViewManage(this);

        /** 清除所有现有窗口 **/
        App.db.execSQL("DELETE FROM Window");

        /** 窗口列表 **/
        recyclerView_webview = findViewById(R.id.recycler_windowlist);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2); // 两列
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView_webview.setLayoutManager(gridLayoutManager);
        recyclerView_webview.addItemDecoration(new RecycleViewDivider(this, RecyclerView.VERTICAL, 0, getResources().getColor(R.color.white)));
        // The list is created before the adapter so that both share one instance; btnMenu later
        // refills it in place.
        mDatas_window = new ArrayList<>();
        mAdapter_window = new Adapter_Window(this, mDatas_window, manage);
        recyclerView_webview.setAdapter(mAdapter_window);


        WebviewControlBox = findViewById(R.id.WebviewControlBox);
        VideoFullScreen = findViewById(R.id.VideoFullScreen);
        FullSrceen_Parent = findViewById(R.id.FullSrceen_Parent);
        progressBar = findViewById(R.id.progressBar);
        mMainRefresh = findViewById(R.id.main_refresh);
        // Pull-to-refresh calls onRefresh on this activity, which reloads the current page.
        mMainRefresh.setOnRefreshListener(this);
        nav_title = findViewById(R.id.nav_title);


        // "onedo" is the default when no homepage is stored and means App.DefaultUrl. Example:
        // with no "homepage" key, NewPage(App.DefaultUrl, 0) runs; with a stored address, that
        // address is opened instead.
        String homepage = App.sh.getString("homepage", "onedo");
        /** 打开首页 **/
        if (homepage.equals("onedo")) manage.NewPage(App.DefaultUrl, 0);
        else manage.NewPage(homepage, 0);

        /** 获取UID **/
        App.UID = App.sh.getInt("uid", 0);
        /** 下载黑名单列表到本地 **/
        try {
            // Any IOException is only logged, so startup goes on without the downloaded list.
            Sysn.download_black_list();
        } catch (IOException e) {
            Log.e("TBA", e.getMessage());
            e.printStackTrace();
        }
        nickname = findViewById(R.id.Nickname);
        BlackText = findViewById(R.id.BlackText);

        // UID 0 means no saved login. Only a positive UID replaces the nickname text with the
        // stored "nickname", which falls back to "未登录".
        if (App.UID > 0) {
            nickname.setText(App.sh.getString("nickname", "未登录"));
            App.UID = App.sh.getInt("uid", 0);
        }

        LinearLayout btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "WEB-0" is the window opened at startup, so Home only switches when another
                // window is current.
                if (!manage.getCurrTag().equals("WEB-0")) {
                    manage.SwitchWindow("WEB-0");
                }
            }
        });
        LinearLayout btnZoom = findViewById(R.id.btnZoom);
        btnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same homepage choice as onCreate, but passes 1 instead of 0 to NewPage.
                String homepage = App.sh.getString("homepage", "onedo");
                /** 打开首页 **/
                if (homepage.equals("onedo")) manage.NewPage(App.DefaultUrl, 1);
                else manage.NewPage(homepage, 1);
            }
        });
        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnabledRefresh = true;

                // With more than one window, the current one is closed unless it is "WEB-0". With
                // one window left, the app exits instead. Example: count 3 and CurrTag "WEB-2"
                // removes App.Folder/capture/WEB-2.jpg and then the window itself.
                if (manage.getCount() > 1) {
                    if (!manage.CurrTag.equals("WEB-0")) {
                        String capturePath = App.Folder + "/capture/" + manage.CurrTag + ".jpg";
                        FileManage.deleteDir(new File(capturePath));
                        manage.DeleteWindow(manage.CurrTag);
                    } else {
                        ShowMessage.ShowToast("首页无需删除");
                    }
                } else {
                    exitApp();
                }
            }
        });
        /** 悬浮菜单 **/
        Menu = findViewById(R.id.Menu);
        /**个人中心头像**/
        thumb = findViewById(R.id.thumb);
        TextView Nickname_desc = findViewById(R.id.Nickname_desc);
        LinearLayout btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 获取存储权限 **/
                Permission.GET_STORAGE(that);

                // Finds the fragment tagged manage.CurrTag and the webview inside its view, which
                // requires that fragment's view to exist already.
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                mDatas_window.clear();

                /** 获取窗口列表 **/
                Cursor cursor = App.db.rawQuery("select * from Window" + " order by id asc limit 9", null);
                while (cursor.moveToNext()) {
                    mDatas_window.add(new RecyclerView_Browser_Window(
                            cursor.getString(cursor.getColumnIndex("parenttag")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("thumb"))));
                }

                cursor.close();
                /** 更新列表 **/
                mAdapter_window.notifyDataSetChanged();
                Log.e("TBA", App.UID + "=UID");
                if (App.UID > 0) {
                    /** 设置昵称和头像 **/
                    nickname.setText(App.sh.getString("nickname", "未登录"));
                    Nickname_desc.setText("点击进入设置");
                    // The stored value is raw base64, so the data-URI prefix is added before
                    // decoding; a missing key decodes an empty payload.
                    Bitmap bitmap = Base64_Module.base64ToBitmap("data:image/png;base64," + App.sh.getString("image_small", ""));
                    thumb.setImageBitmap(bitmap);
                }

                /** 展开悬浮菜单 **/
                Menu.setVisibility(View.VISIBLE);
                // The Menu is made visible first and then slides down; every close path runs
                // anim_up and then hides it with GONE.
                Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_down);
                Menu.startAnimation(operatingAnim);
            }
        });

        reload = findViewById(R.id.btnReload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                // Reloads the fragment that is current now, not the cached view.
                CurrWebView.reload();
            }
        });
        ImageView btnNet = findViewById(R.id.btnNet);
        btnNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed service page in a new window with the same second argument (0) as
                // the startup page.
                manage.NewPage("https://m.browser-app.example/?app=qnet", 0);
            }
        });
        LinearLayout nav_titlebox = findViewById(R.id.nav_titlebox);
        nav_titlebox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout mShareWechat = findViewById(R.id.mShareWechat);
        mShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title and URL of the view last resolved (normally when the Menu
                // opened), with an empty description.
                wechat.share_web("WECHAT", CurrWebView.getTitle(), "", CurrWebView.getUrl());
            }
        });
        LinearLayout mShareWechatTimeLine = findViewById(R.id.mShareWechatTimeLine);
        mShareWechatTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                wechat.share_web("WechatTimeLine", CurrWebView.getTitle(), "", CurrWebView.getUrl());
            }
        });
        LinearLayout mShareWebo = findViewById(R.id.mShareWebo);
        mShareWebo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                Weibo.doWeiboShare(that, CurrWebView.getTitle(), CurrWebView.getUrl());
            }
        });
        LinearLayout mShareLine = findViewById(R.id.mShareLine);
        mShareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL is copied as plain text; the "Label" string is the clip's description,
                // not its content.
                ClipData clip = ClipData.newPlainText("Label", CurrWebView.getUrl());
                clipboard.setPrimaryClip(clip);

                ShowMessage.ShowToast("成功复制地址");
                Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
                Menu.startAnimation(operatingAnim);
                Menu.setVisibility(View.GONE);
            }
        });
        ImageView btnToBookmark = findViewById(R.id.btnToBookmark);
        btnToBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UID 0 means no login, so no request is sent and the Menu stays open.
                if (App.UID == 0) {
                    ShowMessage.ShowToast("请先登录");
                } else {
                    // Posts url, uid and title as a form; the title and URL come from the cached
                    // CurrWebView.
                    RequestBody body = new FormBody.Builder()
                            .add("url", CurrWebView.getUrl())
                            .add("uid", App.UID + "")
                            .add("title", CurrWebView.getTitle())//添加键值对
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url("https://m.browser-app.example/?data=content&file=qnet&func=save_bookmark").post(body).build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // This callback runs on an OkHttp worker thread. ShowToast hands the
                            // toast to the main thread, so the worker needs no looper of its own.
                            String result = response.body().string();
                            try {
                                JSONObject jo = new JSONObject(result);
                                // The reply's "code" decides the toast: 1 means added, 2 means the
                                // bookmark already exists, and any other value means failure. A
                                // reply without "code" raises JSONException, which is only logged.
                                if ((int) jo.get("code") == 1) ShowMessage.ShowToast("加入书签成功");
                                else if ((int) jo.get("code") == 2) ShowMessage.ShowToast("书签已存在，无需再次添加");
                                else
                                    ShowMessage.ShowToast("加入书签失败，请联系开发者，邮箱：support@browser-app.example");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("TBA", e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network or connection failures only show a toast; nothing is
                            // retried.
                            ShowMessage.ShowToast("加入书签失败，请检查网络");
                        }
                    });

                    // The Menu closes right after the request is queued, without waiting for the
                    // reply.
                    Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
                    Menu.startAnimation(operatingAnim);
                    Menu.setVisibility(View.GONE);
                }
            }

        });
        ImageView btnToBlack = findViewById(R.id.btnToBlack);
        btnToBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.UID == 0)
                    ShowMessage.ShowToast("请先登录");
                else {
                    // Receives the activity and the cached view; the Menu closes only on this
                    // logged-in path.
                    Module_Browser_BlackList.SaveBlack(MainActivity.this, CurrWebView);

                    Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
                    Menu.startAnimation(operatingAnim);
                    Menu.setVisibility(View.GONE);
                }
            }
        });
        ImageView btnQRCode = findViewById(R.id.btnQRCode);
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan starts only if the camera permission is already granted. Otherwise
                // permission is requested and nothing else happens, so the user must tap again, as
                // the request-code-3 toast in onRequestPermissionsResult says.
                int camera = ActivityCompat.checkSelfPermission(that, Manifest.permission.CAMERA);
                if (camera == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator intentIntegrator = new IntentIntegrator(MainActivity.this);
                    intentIntegrator.setBeepEnabled(true);
                    intentIntegrator.setCaptureActivity(ScanActivity.class);
                    // The scan result comes back through onActivityResult, where
                    // IntentIntegrator.parseActivityResult picks it out.
                    intentIntegrator.initiateScan();
                } else {
                    Permission.GET_CAMERA(that);
                }
            }
        });
        LinearLayout btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
                // Loads the bundled settings page into the current window instead of opening a new
                // one.
                CurrWebView.loadUrl("file:///android_asset/setting.html");
                Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
                Menu.startAnimation(operatingAnim);
                Menu.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // reload() only starts loading, so the spinner is stopped at once rather than when the
        // page finishes.
        if (!isRefresh) {
            isRefresh = true;
            CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
            CurrWebView.reload();
            mMainRefresh.setRefreshing(false);
            isRefresh = false;
        }
    }

    /**
     * 返回键
     **/
    @Override
    public void onBackPressed() {
        // An open Menu takes the back press: it is closed and nothing else happens.
        if (Menu.getVisibility() == View.VISIBLE) {
            Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
            Menu.startAnimation(operatingAnim);
            Menu.setVisibility(View.GONE);
            return;
        }

        CurrWebView = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
        if (CurrWebView.canGoBack()) {
            /** 如果可以返回上一页，保存Cookies入库 **/
            Cookies.SaveToDatabase("", Net.getDomain(CurrWebView.getUrl()));
            CurrWebView.goBack();
        } else {
            EnabledRefresh = true;
            // A window other than "WEB-0" is hidden, not deleted, so it stays in the Window table;
            // back on the home page goes to exitApp.
            if (!manage.CurrTag.equals("WEB-0"))
                manage.HideWindow();
            else exitApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parsed before the branches below. The ZXing integrator returns null for request codes it
        // did not start, so the QR branch at the end runs only for scanner results.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.e("TBA", requestCode + "/" + data);
        /** 相册 **/
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Matisse turns the returned intent into a list of URIs; only the first is handed to
            // startPhotoZoom, whose crop result comes back under code 1001.
            mSelected = Matisse.obtainResult(data);
            Image_Module.startPhotoZoom(that, mSelected.get(0));
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Reads crop.png from App.Folder/capture, turns it into a base64 data URI and posts it
            // with the UID.
            String base64 = "data:image/png;base64," + Base64_Module.bitmapToBase64(Image_Module.getLocalBitmap(App.Folder + "/capture/" + "crop.png"));
            RequestBody body = new FormBody.Builder()
                    .add("uid", App.UID + "")
                    .add("file", base64 + "")//添加键值对
                    .build();
            OkHttpClient client = new OkHttpClient();
            //创建一个Request
            final Request request = new Request.Builder()
                    .url("https://m.browser-app.example/?data=content&file=upload&func=uploads_base64")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // The upload runs asynchronously; on failure it is only logged, and the user sees no
            // message.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("MSG", "onFailure: " + e.getMessage());
                }

                //请求成功执行的方法
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String data = response.body().string();// 获取数据 转成字符串
                    try {
                        JSONObject jo = new JSONObject(data);
                        // On this worker thread, both returned file names are fetched from the
                        // server's user uploads path, turned back into base64 and stored in the
                        // "setting" preferences. image_small is the key btnMenu decodes for the
                        // avatar.
                        SharedPreferences.Editor editor = that.getSharedPreferences("setting", MODE_PRIVATE).edit();
                        String image_small = Base64_Module.bitmapToBase64(Net.GetImageInputStream("https://m.browser-app.example/uploads/user/" + jo.getString("image_small")));
                        String image = Base64_Module.bitmapToBase64(Net.GetImageInputStream("https://m.browser-app.example/uploads/user/" + jo.getString("image")));
                        editor.putString("image_url", image);
                        editor.putString("image_small", image_small);
                        // commit() writes synchronously, which blocks only this OkHttp worker
                        // thread.
                        editor.commit();
                        ShowMessage.ShowToast("头像已成功更新");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("TBA", e.getMessage());
                    }
                }
            });
        }
        /** 网页文件选择结果，区分单个文件和多个文件 **/
        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            Log.e("TBA", "PIC_OK0");
            if (resultCode == RESULT_OK) {
                Log.e("TBA", "PIC_OK1");
                // The single-Uri callback is checked before the Uri[] callback. Each one gets one
                // onReceiveValue call and is then cleared, so the next chooser starts with no
                // stale callback.
                if (data != null) {
                    if (WebChromeClient.mFileUploadCallbackFirst != null) {
                        WebChromeClient.mFileUploadCallbackFirst.onReceiveValue(data.getData());
                        WebChromeClient.mFileUploadCallbackFirst = null;
                    } else if (WebChromeClient.mFileUploadCallbackSecond != null) {
                        Log.e("TBA", "PIC_OK2");
                        Uri[] dataUris = null;
                        try {
                            // One picked file arrives as the intent's data string; several arrive
                            // as ClipData. Example: three selected images give an array of three
                            // URIs. If neither is present, or an exception occurs, null is
                            // delivered, the same as a cancel.
                            if (data.getDataString() != null) {
                                dataUris = new Uri[]{Uri.parse(data.getDataString())};
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (data.getClipData() != null) {
                                        int numSelectedFiles = data.getClipData().getItemCount();
                                        dataUris = new Uri[numSelectedFiles];
                                        for (int i = 0; i < numSelectedFiles; i++) {
                                            dataUris[i] = data.getClipData().getItemAt(i).getUri();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        WebChromeClient.mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        WebChromeClient.mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                // On cancel, whichever callback is waiting receives null, which tells the page
                // that no file was chosen.
                if (WebChromeClient.mFileUploadCallbackFirst != null) {
                    WebChromeClient.mFileUploadCallbackFirst.onReceiveValue(null);
                    WebChromeClient.mFileUploadCallbackFirst = null;
                } else if (WebChromeClient.mFileUploadCallbackSecond != null) {
                    WebChromeClient.mFileUploadCallbackSecond.onReceiveValue(null);
                    WebChromeClient.mFileUploadCallbackSecond = null;
                }

            }
        }
        /** 微博分享结果（微博SDK以请求码10001启动分享） **/
        if (requestCode == 10001 && Weibo.mWBAPI != null) {
            Weibo.mWBAPI.doResultIntent(data, new Weibo(that));
        }
        /**二维码**/
        if (result != null) {
            // Only content starting with "http:" or "https" is loaded into the cached CurrWebView;
            // plain text or other schemes give the retry toast. The Menu closes in every case.
            if (result.getContents() == null)
                ShowMessage.ShowToast("未发现有用信息,请重新扫描。");
            else if (result.getContents().startsWith("http:") || result.getContents().startsWith("https"))
                CurrWebView.loadUrl(result.getContents());
            else ShowMessage.ShowToast("未发现有用信息,请重新扫描。");

            /** 收起菜单 **/
            Animation operatingAnim = AnimationUtils.loadAnimation(that, R.anim.anim_up);
            Menu.startAnimation(operatingAnim);
            Menu.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TBA", "requestCode=>" + requestCode);
        // Each branch is chosen by request code alone; grantResults is not read, so the follow-up
        // runs whether the permission was granted or not.
        if (requestCode == 1)
            StartApp.MkDefaultDir();
        else if (requestCode == 2) {
            StartApp.GET_LOCATION();
            // The view is resolved before the Runnable is posted, so the reload targets the window
            // that was current when the result arrived.
            WebViewModule webview = manage.Manager.findFragmentByTag(manage.CurrTag).getView().findViewById(R.id.webview);
            that.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.reload();
                }
            });
        }else if (requestCode == 3)
            ShowMessage.ShowToast("已开启相机权限，请重新操作");
    }

    private void exitApp() {
        // App.sh is read again from "setting" so that a value committed by an earlier dialog
        // choice is seen here.
        App.sh = getSharedPreferences("setting", MODE_PRIVATE);
        // 0 (the default) means ask, 1 means exit at once and 2 means move to the background.
        int exit_dialog = App.sh.getInt("exit_dialog", 0);
        /** 直接退出应用 **/
        if (exit_dialog == 1) StartApp.Exit();
            /** 后台运行应用 **/
        else if (exit_dialog == 2) moveTaskToBack(false);
        else {
            // The order of options matters: checkBoxList index 0 is "exit completely" and index 1
            // is "don't ask again".
            String[] options = new String[]{"彻底退出应用", "保留本次操作，以后不再提醒"};
            // The buttons and check boxes are reached through api.Dialog's static fields, which
            // the listeners below read once the dialog has been built and shown.
            api.Dialog dialog = new api.Dialog(that, "提醒", "您需要对应用进行何种操作？", "后台运行或退出", "返回应用", options);
            api.Dialog.showDialog(that);
            /** 确认按钮 **/
            api.Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    api.Dialog.dismissDialog();
                    /** 勾选彻底退出应用 **/
                    if (api.Dialog.checkBoxList.get(0).isChecked()) {
                        /** 不再提醒,下次将直接彻底退出应用 **/
                        if (api.Dialog.checkBoxList.get(1).isChecked()) {
                            /** 修改设置 **/
                            SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
                            editor.putInt("exit_dialog", 1);
                            editor.commit();
                        }
                        /** 彻底退出 **/
                        StartApp.Exit();
                    }
                    /** 后台运行 **/
                    else {
                        /** 不再提醒,下次将直接后台应用 **/
                        if (api.Dialog.checkBoxList.get(1).isChecked()) {
                            /** 修改设置 **/
                            SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
                            editor.putInt("exit_dialog", 2);
                            editor.commit();
                        }
                        // moveTaskToBack(false) moves the task only when this activity is the task
                        // root, which the check in onCreate helps keep true.
                        moveTaskToBack(false);
                    }
                }
            });

            /** 取消按钮 **/
            api.Dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    api.Dialog.dismissDialog();
                }
            });
        }
    }
}
