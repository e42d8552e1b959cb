package browser;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.Base64_Module;
import api.FileManage;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;
import com.torvarex.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one WebViewControl fragment per window inside R.id.WebViewBox, tagged "WEB-n", and mirrors
 * each window as a row (parenttag, url) in the Window table. The state is static, so every
 * instance shares the same current tag and manager.
 */
public class WebViewManage {

    public static FragmentManager Manager = null;
    public static FragmentTransaction Transaction;
    public static String CurrTag = null;
    public static int CurrId = 0;
    public static Map<Integer, String> map = new HashMap<Integer, String>();
    private MainActivity activity;
    @SuppressLint("Range")
    public WebViewManage(MainActivity activity) {
        this.activity = activity;
        this.Manager = activity.getSupportFragmentManager();
    }
    @SuppressLint({"Range", "SdCardPath"})
    public void NewPage(String url, int onlysingle) {
        // The fade animations are set before the add, so they apply to the new fragment.
        Transaction = Manager.beginTransaction();
        Transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);//添加淡入淡出的效果
        Fragment webView = new WebViewControl(activity, url);
        if (!webView.isAdded()) {
            if (getCount() == 0) {
                CurrTag = "WEB-" + 0;
            } else {
                // The tag number is the current fragment count. For example, with three fragments
                // added the new tag is "WEB-3".
                int count = Manager.getFragments().size();
                CurrTag = "WEB-" + count;
            }
            String sql = "select * from Window where url=? order by id Asc limit 1";
            Cursor query = App.db.rawQuery(sql, new String[]{String.valueOf(url)});
            // A URL opens a new window only if no row has it yet, or if onlysingle is 1. Otherwise
            // the existing window is brought to the front.
            if (query.getCount() == 0 || onlysingle == 1) {
                Transaction.add(R.id.WebViewBox, webView, CurrTag);// 将新的fragment添加到Activity中
                Transaction.commit();
                App.db.execSQL("insert into Window(parenttag,url) values(?,?)", new Object[]{CurrTag, String.valueOf(url)});

                String capture_folder = App.Folder + "/capture/";
                // CurrTag was just set above, so the file is named after the new window, e.g.
                // capture/WEB-3.jpg. DeleteWindow removes the same path.
                String filepath_capture = capture_folder + MainActivity.manage.getCurrTag() + ".jpg";
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(filepath_capture);
                    // A fixed embedded image is written as the window's first capture, at JPEG
                    // quality 50.
                    Bitmap bitmap = Base64_Module.base64ToBitmap("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAMgAAADICAYAAACtWK6eAAAaZUlEQVR4Xu1dCdy3U5m+rjapQcuvUomEJEllFCkSM0WylkJaNCiUVCShRVJRaBOyTCp7tqFFSskSqZEMLVJENWZaaDIt09Xv8p1vvH3e93v/z32e5/9s5/79nt/7qXOf5T7P9T/nOee+r5so0qgFJD0CwBNnPKsAWBbAknM87s9dczy/BPAjAD9c+JC8vdEBjLxyjnz8tQ5f0tIA1gXwTwCeC8BgeGitjdy7st8k0FwC4EIAl5O8o+E2R1N9AUjGVM8AhEFhQDw/o7o6Vb8KwIC5vAAmz6wFIBXtJ+lhADaZ8fi/uyy/BvCFhQ9J/3eRCS1QADKBoXoIirlGVcAywXzPLFIAshiDSVoHwE4AtgHQ9ZWi4tTDYDkTwPEkr6iqPJbyBSCzzLSk5yVg7DiSF+GkBJSLRzLeiYdZADLDVJJeCOC1AF4ysQWHVfAMAMeR/OKwhhUfTQEIAEnPAvB2AFvETTkozXMAHELyW4MaVWAwowaIpAckYOwHwP8uco8F/gTgfQko/vcoZbQAkeTVwquGV48ic1vAq4hXE68qo5PRAUTS8gC8Yuw6utnOG/DRXlFI3pxXTb+0RwUQSS8F8H4AT+jXNHWmtz8BsC/J0zvTo4Y7MhqASDIw3tawPatW/3sA/wNg5l/X8eBZnvtWrbzB8h8guW+D9Xem6sEDRNJaadXYuEWr3wTgWgDfT8+1JP3viUXSSgCeCmDN9Nf/9v/WlnwlrSZXt9WBabQ7aIBI2iWBo2mP2plzZVf1y2Y+TXnXJmdJHzL4xn/h34dP48VJbdiT2FuuY6bY5lSbGixAJB0G4C1TsuZ1AL6cnsuaAsR8Y5HkbdgzAfxzcqac1gndh0i+db7+9fH/HyRAJH0OwHYNT8hVC0FB8hsNtxWqPl2A2vPYHgJNg+VkktuHOtphpcEBRNLXANiXqik5D8AxJP+tqQaaqFfSZgC85XxxE/WnOi8muWGD9U+96kEBRNIPUmhrE4bsJTAWNcQUgPJDkqs2MQFt1DkYgEhymOlSDRjR0XmH923FmM8OCSh7NRQFeSdJhx/3XgYBkIbA8TsAB5M8tPezvJgBSNobwDsALFPzOAcBkt4DRNL1AJ5U8+SemtwqvldzvZ2sTpLvVOx+87KaO3gDydVqrnOq1fUaIJJ8WbVRjRa7DcD+JE+osc7eVCXpNQDeC+AxNXb6IpJtXtJmDaW3AJF0GgD7VtUl59q7l+R/1FVhH+uR9GR77wLYvMb+n05y2xrrm1pVvQRIA+A4kORBU7N6DxqSdACA99XY1V6CpHcAkeQtgD8q6xDfgO9N0rQ4RRaxgCRfMvqQYvWajONDj/1rqmsq1fQKIJI2BXB+TZa5EsCOJE3jWWQOC0gybapJHezCUoe8iOQFdVQ0jTp6AxBJDwHgO4mn12CYqd74JpaURwGY+Zifd+Z/m3PX7iuXkvxUDWOstYoaPRS+67sXkr+ttYMNVdYngHwMwO412OFcko2SM0haDsAGAF4EwC4eVS8wO3nyI8lht3V8vH+c5B41zGXjVfQCIJLsBPfZGqzxbpLvqqGee1UhyYDwY1+kOnzBbiHp8OBOiSTb7511dGoHknYq7bR0HiAphtyEZitmWvIIknatqFUkvTKtbHXt0Wf27zCSvunulEg6HMCbMjvlILLndT3GvQ8A+WQNBAsnkDSFaG0iaasEjDovKmfr34okf1pbx2uqSNLxAHyxmCNHk3xdTgVN63YaIIma5+xMI5xHso59893dkGRA+FvIAJmGdPbUR5IvV3Pd57fsMqVQZwGSSN0ciJQT6OM4cL9gt+S+yZK8hTIwvKWapuzTVYdJSY9Lx+5rZBjEvFvrk+wkOV2XAZL7MfhnR9KR9NFwlkh6A4CPZFUSV962yzQ7kpw0yFy+948PEY0dnmT06W7VTgIkhYp69cihA92D5MdzDSTJwDBA2pLVu+4fJskrq4/ho+LVw6tI57iAuwoQf3fk3FXUcs4uyTe+drdoS75F0owlnRdJufdU55DcsmsD7RxAUgqCHN8ob6m8tfIWKySSTNz27wBWDlVQn9KGJHuRs0OSt1jeauXkadyka6kXuggQ01pG83P8L4Bnk7Q7Q0gk2TGvEqlbqKH5lTq7L5+r65LsBmROsAfOP7xZS5xBss4QhmA37lHrFECSz5JZSaJicuWwp2+KhbCHb5vyJQB7kXSkZO9E0sEpOjHa906tml0DyKftYRu0rBlNvHqEsrhK+gcAdwbbrqLmD9JfzXh+mf59A4BrSPY6zDclPPUqEmU2OYnktI/S55y/zgAkJcx0Xu+o7ELy2KiyJG+r6op7WLQbjlI0bZAdJf3yDFok7WzusIxBrtuVxKJdAogNasNG5MskXxBRtI4ku5c7N2Gd8p0Eii908fiyzoHOVpckbxVNgRqRY0ma5K516QRAJD0CgLdIUZLpF0d5qyQdCODdNc6Et0qf8EPy/2qst1dVJd4tr5oRMSn2qiRvjyjXqdMVgLwaQJRJJOxrJcmOckfVZFC7sxgYvoOZxrdMTd1urppMX63XkDyxud5NVnNXAJJztBtaPSTZgbGuvHv2bH0HSX9wF0kWyFxFOnHk2zpAksOb48IjZ+c5q0ddnFrvIlnnFm1QAMtYRXyn9cQ6HE1zDNoFgLw+bU0i44iuHo4NOS7S4AwdT+AWJJ0XpMgcFshcRXYjWdcWODRHXQCI0wg4druqXEJy/apKkpYE4ONkpzKLylUkm4ggjPan03qS7Hj63EAnzyfpmP7WpFWApHDanwVH79vmI6rqSnIiTyf0jMqPSa4SVR6jniSH5zpMNyIrtBmW2zZAdgDwmYDV/gDgySQrgSt971yRwT37FwDLkvzvQJ9HqyJpBQC+LH1QwAivIFkHYUeg6ZbjQSR5fxmJSf4MycouKTXkLdygq+nWQrM/RSVJJp97RaDJT5L0d2or0vYKEnXv2Ibk56tYTNIzAHj1iEa+7U7S9xxFAhaQtDWAMwOq15F8SkCvFpXWACLp8QBM/VJVfkGyMj2/JCe+N2t5RMLHyZHGhqojyeklHh0YX2vMLm0CJHp7HjrZyPQNCh0nB16EQatIip5Ytnar3iZA7FpikFSVg0jaf2pikWQfL7uYR7ZXZfWY2NKLLyjJ6RScVqGqnEgyl4Orapt3l28TINcAcOqvqrJp1XQFkpxa7JSqDaXyZfUIGm5RtZROIcLs/j2SOfdW4RG0CRAf1frSrqosRfL3VZQy3NnL6lHF0POUzQhKu4tk5Ig4u/etAETSYfnP+7Q4iLw/+UfK+M1OaAAAAAElFTkSuQmCC");
                    bitmap.compress(Bitmap.CompressFormat.JPEG,50,fileOutputStream);
                    fileOutputStream.close();
                    // Recycle only after compress has finished writing the pixels.
                    bitmap.recycle();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                // The query is ordered by id ascending with limit 1, so this switches to the
                // oldest window opened with this URL.
                query.moveToFirst();
                SwitchWindow(query.getString(query.getColumnIndex("parenttag")));

            }
        }
    }

    //查找webview的id
    @SuppressLint("Range")
    public int getId(String tag) {
        // Takes the newest row for the tag and returns 0 when there is none.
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
        Set<Integer> keySet = map.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        int PrevId = 0;
        // Returns the key visited just before CurrId in the map's iteration order. Returns 0 when
        // CurrId comes first or the map is empty.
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
        return Manager.getFragments().size();
    }

    /**
     * The tag must name an added fragment whose view exists. Otherwise the show and the title
     * lookup get null.
     */
    public void SwitchWindow(String tag) {
        Transaction = Manager.beginTransaction();
        for (int i = 0; i < Manager.getFragments().size(); i++) {
            String oldTag = Manager.getFragments().get(i).getTag();// 找到原来的fragment
            Fragment oldFragment = Manager.findFragmentByTag(oldTag);
            Transaction.hide(oldFragment);// 隐藏当前的fragment
        }
        CurrTag = tag;
        // The animations apply only to operations added after this call, so the hides above are
        // not animated and only the show is.
        Transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);//添加淡入淡出的效果
        Fragment showFragment = Manager.findFragmentByTag(CurrTag);// 找到目标对应的fragment
        Transaction.show(showFragment).commit();
        WebViewModule webView = Manager.findFragmentByTag(CurrTag).getView().findViewById(R.id.webview);
        MainActivity.nav_title.setText(webView.getTitle());
    }

    //隐藏窗口
    public void HideWindow() {
        // "WEB-0" is the first window and is never deleted. When it is the only window there is
        // nothing to hide back to.
        if (CurrTag.equals("WEB-0") && Manager.getFragments().size() <= 1) {
            return;
        }
        // 用于动画的自定义 Transaction 事务
        Transaction = Manager.beginTransaction();
        // Set before the hides so they fade out.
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

        // The first window is kept and cannot be deleted.
        if (tag.equals("WEB-0")) {
            return;
        }

        Cursor rawQuery = App.db.rawQuery("select * from Window  order by id Asc", null);
        // Rows are walked in id order, hiding every other window until the target row is reached.
        while (rawQuery.moveToNext()) {

            String parenttag = rawQuery.getString(rawQuery.getColumnIndex("parenttag"));
            if (!parenttag.equals(tag)) {
                Fragment delTag = Manager.findFragmentByTag(parenttag);
                Transaction.hide(delTag);// 隐藏当前的fragment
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

                Fragment delTag = Manager.findFragmentByTag(tag);
                Transaction.remove(delTag);// 删除当前的fragment
                // The row before the deleted one becomes current. For example, with WEB-0, WEB-1
                // and WEB-2, deleting WEB-2 switches to WEB-1.
                rawQuery.moveToPrevious();
                CurrTag = rawQuery.getString(rawQuery.getColumnIndex("parenttag"));

                break;
            }
        }

        rawQuery.close();
        Log.e("MAP","===>"+CurrTag);
        SwitchWindow(CurrTag);

    }
      public FragmentManager getManager(){return Manager;}
    public String getCurrTag() {return CurrTag;}

public static void UpdateCapture(String url){
    // Stores the given value as the thumbnail of the current window's row.
    App.db.execSQL("UPDATE Window SET thumb=? WHERE parenttag=?", new Object[]{String.valueOf(url), String.valueOf(CurrTag)});
}
}
