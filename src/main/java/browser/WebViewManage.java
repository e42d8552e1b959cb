/*
 * Manages browser windows as fragments tagged "WEB-n" inside the WebViewBox container, and mirrors
 * each one as a row in the Window table (parenttag, url, thumb). NewPage either adds a new
 * fragment with its row and a placeholder capture image, or switches to an existing window that
 * already has the same URL. SwitchWindow hides every fragment and shows one, HideWindow returns to
 * WEB-0, and DeleteWindow removes a window's row, fragment and capture file before switching to
 * the row listed before it. The static CurrTag is the shared record of the visible window, and the
 * constructor must run first because it sets Manager.
 */
package browser;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.FileManage;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;
import com.torvarex.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WebViewManage {

    /**
     * Static and set only by the constructor; every other method dereferences it.
     */
    public static FragmentManager Manager = null;
    public static FragmentTransaction Transaction;
    /**
     * Tag of the visible window, read statically by UpdateCapture and through getCurrTag by other
     * code.
     */
    public static String CurrTag = null;
    public static int CurrId = 0;
    /**
     * Only read here, by getPrevId; this class never writes to it.
     */
    public static Map<Integer, String> map = new HashMap<Integer, String>();
    private MainActivity activity;
    @SuppressLint("Range")
    public WebViewManage(MainActivity activity) {
        this.activity = activity;
        this.Manager = activity.getSupportFragmentManager();
    }
    @SuppressLint({"Range", "SdCardPath"})
    public void NewPage(String url, int onlysingle) {
        Transaction = Manager.beginTransaction();
        Transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);//添加淡入淡出的效果
        Fragment webView = new WebViewControl(activity, url);
        if (!webView.isAdded()) {
            // The first tag is "WEB-0", which HideWindow and DeleteWindow treat as the window that
            // always stays.
            if (getCount() == 0) {
                CurrTag = "WEB-" + 0;
            } else {
                // The tag number is the current fragment count, stepped past numbers an open window
                // still holds. For example, with three fragments added the new tag is "WEB-3".
                int count = Manager.getFragments().size();
                while (Manager.findFragmentByTag("WEB-" + count) != null) count++;
                CurrTag = "WEB-" + count;
            }
            String sql = "select * from Window where url=? order by id Asc limit 1";
            // Finds the oldest row with this URL; its parenttag is reused when no new window is
            // forced.
            Cursor query = App.db.rawQuery(sql, new String[]{String.valueOf(url)});
            if (query.getCount() == 0 || onlysingle == 1) {
                Transaction.add(R.id.WebViewBox, webView, CurrTag);// 将新的fragment添加到Activity中
                Transaction.commit();
                // The row is keyed by CurrTag, the tag just given to the fragment.
                App.db.execSQL("insert into Window(parenttag,url) values(?,?)", new Object[]{CurrTag, String.valueOf(url)});

                String capture_folder = App.Folder + "/capture/";
                // getCurrTag returns the static CurrTag set above, so the file name follows the
                // new tag, e.g. "WEB-3.jpg".
                String filepath_capture = capture_folder + MainActivity.manage.getCurrTag() + ".jpg";
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(filepath_capture);
                    // The nothumb image is written as the window's first capture, at JPEG quality
                    // 50.
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nothumb);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,50,fileOutputStream);
                    fileOutputStream.close();
                    bitmap.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                query.moveToFirst();
                // The existing window is shown instead, and the fragment built above is never
                // added.
                SwitchWindow(query.getString(query.getColumnIndex("parenttag")));

            }
            query.close();
        }
    }

    //查找webview的id
    @SuppressLint("Range")
    public int getId(String tag) {
        // Returns the id of the newest row with this tag, or 0 when there is none.
        String sql = "select * from Window where parenttag='" + tag + "' order by id Desc limit 1";
        Cursor query = App.db.rawQuery(sql, null);
        int id = 0;
        if (query.getCount() > 0) {
            query.moveToFirst();
            id = query.getInt(query.getColumnIndex("id"));
        }
        query.close();
        return id;
    }
    @SuppressLint("Range")
    public int getPrevId() {
        int PrevId = 0;
        for (int key : map.keySet()) {
            if (key == CurrId) {
                break;
            }
            PrevId = key;
            Log.e("MAP", PrevId + "==PrevId");
        }
        if (PrevId < 0) {
            PrevId = 0;
        }
        return PrevId;
    }

    public int getCount() {
        // Counts every fragment the manager holds, not only "WEB-" ones.
        return Manager.getFragments().size();
    }

    /**
     * Hides all fragments and shows the target in one transaction, then reads the title from the
     * target's webview, so the target fragment must already have a view.
     */
    public void SwitchWindow(String tag) {
        Transaction = Manager.beginTransaction();
        for (int i = 0; i < Manager.getFragments().size(); i++) {
            String oldTag = Manager.getFragments().get(i).getTag();// 找到原来的fragment
            Fragment oldFragment = Manager.findFragmentByTag(oldTag);
            Transaction.hide(oldFragment);// 隐藏当前的fragment
        }
        CurrTag = tag;
        Transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);//添加淡入淡出的效果
        Fragment showFragment = Manager.findFragmentByTag(CurrTag);// 找到目标对应的fragment
        Transaction.show(showFragment).commit();
        WebViewModule webView = Manager.findFragmentByTag(CurrTag).getView().findViewById(R.id.webview);
        MainActivity.nav_title.setText(webView.getTitle());
    }

    //隐藏窗口
    public void HideWindow() {
        // With only the first window open there is nothing to go back from.
        if (CurrTag.equals("WEB-0") && Manager.getFragments().size() <= 1) {
            return;
        }
        // 用于动画的自定义 Transaction 事务
        Transaction = Manager.beginTransaction();
        Transaction.setCustomAnimations(R.anim.anim_fade_out, R.anim.anim_fade_out);

        Fragment oldFragment = Manager.findFragmentByTag(CurrTag);
        /* 先找到 栈中所有的 fragment， */
        for (int i = 0; i < Manager.getFragments().size(); i++) {
            String myTag = Manager.getFragments().get(i).getTag();
            Fragment fragment = Manager.findFragmentByTag(myTag);
            Transaction.hide(fragment);

        }
        //注意要显示的是第一个
        Fragment firstFragment = Manager.findFragmentByTag("WEB-0");
        Transaction.show(firstFragment).commit();
        CurrTag = "WEB-0";

        // 修改标题
        WebViewModule webView = Manager.findFragmentByTag("WEB-0").getView().findViewById(R.id.webview);
        MainActivity.nav_title.setText(webView.getTitle());
    }

    //删除窗口
    @SuppressLint("Range")
    public void DeleteWindow(String tag) {
        // 用于动画的自定义 Transaction 事务
        Transaction = Manager.beginTransaction();
        Transaction.setCustomAnimations(R.anim.anim_down, R.anim.anim_fade_out);

        // The first window is never deleted.
        if (tag.equals("WEB-0")) {
            return;
        }

        // Rows come in id order, so rows before the match are hidden and the loop stops at the
        // matching row.
        Cursor rawQuery = App.db.rawQuery("select * from Window  order by id Asc", null);
        while (rawQuery.moveToNext()) {

            String parenttag = rawQuery.getString(rawQuery.getColumnIndex("parenttag"));
            if (!parenttag.equals(tag)) {
                Fragment fragment = Manager.findFragmentByTag(parenttag);
                Transaction.hide(fragment);// 隐藏当前的fragment
            } else {
                //只删除数据库中匹配的这一行
                App.db.execSQL("DELETE FROM Window Where parenttag='" + tag + "'");
                 WebViewModule webView = Manager.findFragmentByTag(tag).getView().findViewById(R.id.webview);
                 webView.destroy();

                //随即删除文件
                String capture_folder = App.Folder + "/capture/";
                String filepath_capture = capture_folder + tag + ".jpg";
                File deletefileTemp = new File(filepath_capture);
                FileManage.deleteDir(deletefileTemp);

                Fragment delFragment = Manager.findFragmentByTag(tag);
                Transaction.remove(delFragment);// 删除当前的fragment
                // The row just before the deleted one becomes current; with rows WEB-0, WEB-1,
                // WEB-2, deleting WEB-2 makes WEB-1 current.
                rawQuery.moveToPrevious();
                CurrTag = rawQuery.getString(rawQuery.getColumnIndex("parenttag"));

                break;
            }
        }

        rawQuery.close();
        // commitNow applies the removal at once, before SwitchWindow begins its own transaction
        // and looks fragments up by tag.
        Transaction.commitNow();
        Log.e("MAP","===>"+CurrTag);
        SwitchWindow(CurrTag);

    }
      public FragmentManager getManager(){return Manager;}
    public String getCurrTag() {return CurrTag;}

public static void UpdateCapture(String url){
    // Stores the given value as the thumb of the row for the current window, using the static
    // CurrTag.
    App.db.execSQL("UPDATE Window SET thumb=? WHERE parenttag=?", new Object[]{String.valueOf(url), String.valueOf(CurrTag)});
}
}
