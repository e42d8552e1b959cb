/*
 * A WebView subclass that configures itself when inflated from XML through the two-argument
 * constructor. It reports long presses on links and images to a single onSelectItemListener and
 * replaces the text-selection action menu with five entries. Selection entries run JavaScript that
 * reads the page selection and calls the StringControl bridge registered by the hosting fragment,
 * while paste writes clipboard text into the focused element. Each touch release schedules a
 * screenshot of the view, saved as a JPEG under App.Folder/capture and named by the current page
 * tag. The other constructors apply no settings and install no long-press handler.
 */
package browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import api.Image_Module;
import api.Net;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件说明：WebView视图
 */
public class WebViewModule extends WebView {
    /**
     * ============================= 变量声明 =============================
     */
    private ViewGroup viewGroup;
    // 触控点X坐标
    private int touchX = 0;
    // 触控点Y坐标
    private int touchY = 0;
    /**
     * Set only in the two-argument constructor; the screenshot task passes it to the capture
     * helper.
     */
    private  WebViewModule that;
    private ActionMode mActionMode;

    /**
     * ============================= 构造 =============================
     */
    public WebViewModule(Context context) {
        super(context);
    }
    public WebViewModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        that = this;
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getSettings().setUseWideViewPort(true);                           //（网页）设置是否使用WideViewPort meta tag
        // When Net.getAPNType returns 0, pages load from cache first; any other value uses the
        // normal cache policy.
        if(Net.getAPNType(getContext())==0){
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        getSettings().setDomStorageEnabled(true);                       // 开启DOM storage API功能
        getSettings().setJavaScriptEnabled(true);                       // 设置支持Javascript
        getSettings().setSupportZoom(true);                             // 设置支持缩放
        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);                     // 设置启动内置的缩放
        getSettings().setDatabaseEnabled(true);                         // 开启数据库存储
        getSettings().setGeolocationEnabled(true);                      // 使能地址定位
        getSettings().setAllowFileAccess(true);                         // 是否允许文件访问
        // Replaces the whole user agent string with App.MOBILE_MODEL instead of appending to the
        // default.
        getSettings().setUserAgentString(App.MOBILE_MODEL);             // 伪装用户为手机
        getSettings().setAllowContentAccess(true);
        getSettings().setGeolocationDatabasePath(App.Folder + "/database"); // 定位数据库存储地址
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);    // 优化单列显示
        getSettings().setLoadWithOverviewMode(true);                      // 根据WebView大小来适应页面
        getSettings().setMediaPlaybackRequiresUserGesture(false);         // 媒体播放无需用户手势
        // Only this constructor installs the long-press handler, so views built with the other
        // constructors never raise onSelectItemListener callbacks.
        longClick();
    }
    public WebViewModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Compares the content height scaled to pixels with the visible bottom edge, within one
        // pixel.
        boolean isBottom = Math.abs(getContentHeight()*getScale() - (getHeight() + getScrollY() )) < 1;
        if (!isBottom) {
            getScrollY();
        }
    }
    //滚动方法需要的
    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * This overload takes the nested interface; a View.OnScrollChangeListener argument, as the
     * fragment passes, resolves to View's own setter instead.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }
    /**
     * 监听注册
     */
    private OnScrollChangeListener mOnScrollChangeListener;
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnSelectItemListener(onSelectItemListener listener) {
        mOnSelectItemListener = listener;
    }
    /**
     * ============================= 长按打开自定义菜单 =============================
     */
    private onSelectItemListener mOnSelectItemListener;
    public interface onSelectItemListener {
        void onLinkSelected(int touchX,int touchY,int Type,String extra);
        void onImgSelected(int touchX,int touchY,int Type,String extra);
        void onLinkImgSelected(int touchX,int touchY,int Type,String extra);
    }

    private void longClick(){
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Describes the element under the last touch; its type chooses which callback
                // fires.
                HitTestResult result = WebViewModule.this.getHitTestResult();
                if(result!=null){
                    int type = result.getType();
                    final String extra = result.getExtra();
                    switch (type) {
                        // An unknown hit still reaches onImgSelected when extra is a valid URL,
                        // but returns false so the default long-press handling also runs.
                        case HitTestResult.UNKNOWN_TYPE:
                            if (mOnSelectItemListener != null && extra != null && URLUtil.isValidUrl(extra)) {
                                mOnSelectItemListener.onImgSelected(touchX, touchY, result.getType(), extra);
                            }
                            return false;
                        // A linked image raises onLinkImgSelected and then falls through; the type
                        // check below fails for this type, so onImgSelected is not also raised,
                        // and returning true consumes the press.
                        case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            if (mOnSelectItemListener != null && result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                mOnSelectItemListener.onLinkImgSelected(touchX, touchY, result.getType(), extra);
                            }
                            // 继续执行图片分支
                        case HitTestResult.IMAGE_TYPE:
                            if (mOnSelectItemListener != null && extra != null && URLUtil.isValidUrl(extra) && result.getType() == HitTestResult.IMAGE_TYPE) {
                                mOnSelectItemListener.onImgSelected(touchX, touchY, result.getType(), extra);
                            }
                            return true;
                        // Plain links reach onLinkSelected without any URL validity check; extra
                        // may be null here.
                        case HitTestResult.SRC_ANCHOR_TYPE:
                            if (mOnSelectItemListener != null) {
                                mOnSelectItemListener.onLinkSelected(touchX, touchY, result.getType(), extra);
                            }
                            return true;
                    }
                }
                // Any other hit type, such as plain text or an editable field, returns false and
                // keeps the default behaviour.
                return false;
            }
        });
    }


    /**
     * Replaces the system's selection items with five titled ones; each item's index is its action
     * id, with 1 meaning paste and 0, 2, 3 and 4 going to getSelectedData.
     */
    public ActionMode resolveMode(ActionMode mode) {
        if(mode!=null){
            final Menu menu = mode.getMenu();
            menu.clear();
            final String[] MenuText = {"复制", "粘贴", "搜索", "保存至胶囊", "分享"};
            for (int i = 0; i < MenuText.length; i++) {
                menu.add(MenuText[i]);
            }
            for (int i = 0; i < MenuText.length; i++) {
                final int menuId = i;
                // getItem(i) matches MenuText[i] only because the items were added in order to a
                // just-cleared menu.
                MenuItem menuItem = menu.getItem(menuId);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        item.getTitle().toString();
                        if(menuId==1){
                            pasteText();
                        }else {
                            getSelectedData(menuId);
                        }
                        // The action mode is finished 1000 ms after the click rather than at once,
                        // while the page script started above runs asynchronously.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                releaseActionMode();
                            }
                        },1000);
                        return true;
                    }
                });
            }
            // Kept so releaseActionMode can finish it later.
            mActionMode = mode;
        }
        return mode;
    }
    /**
     * Does nothing when no mode is held, and clears the field after finishing, so a second call
     * has no effect.
     */
    public void releaseActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads let the system build the mode first and then swap its menu; a null mode
        // is returned unchanged.
        ActionMode mode = super.startActionMode(callback);
        return resolveMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        return resolveMode(mode);
    }

    //粘贴方法
    private void pasteText() {
        ClipboardManager cmb = (ClipboardManager) App.AppContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // Only the first clip item is used.
            String text = String.valueOf(clipData.getItemAt(0).getText());
            String funcStr = "var x = document.activeElement;"
                    + "x.value=" + JSONObject.quote(text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript exists from KitKat; older versions run the same script
                // through loadUrl.
                evaluateJavascript("javascript:" + funcStr, null);
            } else {
                loadUrl("javascript:" + funcStr);
            }
        }
    }

    /**
     * id is 0, 2, 3 or 4 from resolveMode; it is embedded as a string, and the script's loose ==
     * comparison matches it against numbers, so id 3 gives "3"==3 and calls ActionJianbao with the
     * selection.
     */
    private void getSelectedData(int id) {
        // 通过javascript获取选中的文本，再按菜单编号交给StringControl处理
        String methodStr = "javascript:" + "(function getSelectedText() {var txt;" +
                "var id = \""+id+"\";" +
                "if (window.getSelection) {txt = window.getSelection().toString();} " +
                "else if (window.document.getSelection) {txt = window.document.getSelection().toString();}" +
                " else if (window.document.selection) {txt = window.document.selection.createRange().text;}" +
                "if(id==0) StringControl.ActionSelecCopy(txt);" +
                "if(id==2) StringControl.ActionSearch(txt);" +
                "if(id==3) StringControl.ActionJianbao(txt);" +
                "if(id==4) StringControl.ActionShare(txt);" +
                "})()";
        Log.e("TBA",methodStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(methodStr, null);
        } else {
            loadUrl(methodStr);
        }

    }


    /**
     * Holds a parent view set by callers; nothing in this class reads it.
     */
    public ViewGroup getViewGroup() {
        return viewGroup;
    }
    public void setViewGroup(ViewGroup parentView) {
        this.viewGroup = parentView;
    }


    /** 左右滑动变量 **/
    float x1 = 0, x2 = 0, y1 = 0, y2 = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                Log.e("TBA",y1+"=Y1");
                // A page at the top is moved to scrollY 1 on touch down, which makes the
                // fragment's scroll listener disable pull-to-refresh.
                if ( this.getScrollY() <=0){
                    this.scrollTo(0,1) ;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Each release creates a new Timer, and with it a new background thread; the task
                // cancels its own timer once it has run.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            Bitmap bitmap = Image_Module.captureWebView(that);
                            // Named by the current page tag, so each page keeps one screenshot
                            // that later releases overwrite.
                            String capturePath = App.Folder+"/capture/"+MainActivity.manage.getCurrTag()+".jpg";
                            // try-with-resources closes the stream even if compress throws; any
                            // failure, including a missing capture folder, is only logged.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(capturePath)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG,50,fileOutputStream);
                            }
                            bitmap.recycle();
                        }catch (Exception e){
                            Log.e("TBA", "ERROR="+e.getMessage());
                        }
                        // 一次性任务，结束计时器的线程
                        timer.cancel();
                    }
                };
                // Capture runs on the timer thread 100 ms after the finger lifts.
                timer.schedule(timerTask,100);
                break;


            case MotionEvent.ACTION_MOVE:
                // 移动状态
                x2 = event.getX();
                y2 = event.getY();
                // Movements over 50 px pick a direction, checked vertical first; only a downward
                // drag logs anything, and every event is still passed on to WebView.
                if (y1 - y2 > 50) {
                    // 上滑
                } else if (y2 - y1 > 50) {
                    Log.e("TBA","Down");
                } else if (x1 - x2 > 50) {
                    // 左滑
                } else if (x2 - x1 > 50) {
                    // 右滑
                }
                break;
        }
        return super.onTouchEvent(event);
    }



}
