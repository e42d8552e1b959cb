/*
 * Keeps a local black_list table of blocked domains and their reasons, and reports additions and
 * removals to a remote service. isBlack looks up the stored reason for a domain. ShowBlackDialog
 * warns about such a domain and lets the user either continue, optionally with a one-hour pass or
 * with removal from the list, or go to the default page. SaveBlack either asks for reasons,
 * uploads them and inserts a local row, or, for a domain that is already listed, uploads a removal
 * and deletes the local row. Network calls and the database writes that follow them run on new
 * threads. The click listeners read the static button and checkbox fields of Dialog.
 */
package browser;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import api.Dialog;
import api.HttpUtils;
import api.Net;
import api.ShowMessage;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

import java.io.IOException;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Module_Browser_BlackList {
    private MainActivity activity;
    public Module_Browser_BlackList(MainActivity activity) {
        this.activity = activity;
    }

    static public String isBlack(String domain) {
        String yuanyin =null;
        // updatetime is compared with the current epoch seconds, so a row whose updatetime is
        // still in the future is not reported. That is how the one-hour pass below works. The
        // method returns null when no row matches.
        String sql = "select * from black_list where domain=? and updatetime<"+System.currentTimeMillis()/1000+" order by id Asc limit 1";
        Log.e("TBA",sql);
        Cursor cursor = App.db.rawQuery(sql, new String[]{String.valueOf(domain)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            yuanyin = cursor.getString(cursor.getColumnIndex("yuanyin"));
        }
        cursor.close();
        return yuanyin;
    }
    //页面开始时研判
    static public void ShowBlackDialog(MainActivity activity,String url,int type) {
        String domain =Net.getDomain(url);
        // If the domain is not listed, yuanyin is null and the warning shows the text "null" as
        // the reason.
        String yuanyin = isBlack(domain);
        // The order matters: index 0 is read as the one-hour pass and the last index as removal
        // from the list.
        String[] items = {"一小时内无限制访问","访问并从移出黑名单"};
        Dialog dialog = new Dialog(activity, "警告", "域名： “"+domain+"” " +
                "在屏蔽列表内，屏蔽原因:<p style='color:#F00000'>" + yuanyin + "</p>请谨慎访问！", "继续访问", "拒绝访问", items);
        dialog.showDialog(activity);
        Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.length > 0) {
                    // The first box is tested first, so if both boxes are checked only the
                    // one-hour pass is applied.
                    if (Dialog.checkBoxList.get(0).isChecked()) {//一小时内无限制访问，本地数据库更新时间
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, if the current time is 1,000,000 s, updatetime
                                // becomes 1,003,600 and isBlack skips the row until then.
                                long time = (System.currentTimeMillis() / 1000) + 60*60;
                                Log.e("TBA",""+time);
                                App.db.execSQL("update black_list set updatetime=" + time + " where domain=?", new Object[]{String.valueOf(domain)});
                                // ShowToast hands the toast to the main thread, so this worker ends here.
                                ShowMessage.ShowToast(domain+"一小时内可无限制访问呢");
                            }
                        }).start();
                    }else if (Dialog.checkBoxList.get(Dialog.checkBoxList.size() - 1).isChecked()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //上传数据到服务器
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("domain", domain)
                                            .add("uid", App.UID + "")
                                            .build();
                                    String jsonData = HttpUtils.post("https://m.browser-service.example/?data=content&file=qnet&func=delete_black", formBody);
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    // The local row is deleted once the reply parses as JSON. The
                                    // reply's contents are not read.
                                    App.db.execSQL("DELETE FROM black_list where domain=?", new Object[]{String.valueOf(domain)});
                                    ShowMessage.ShowToast("已解除" + domain + "的屏蔽状态");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ShowMessage.ShowToast("解除屏蔽失败，请检查网络");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ShowMessage.ShowToast("解除屏蔽失败，请检查网络");
                                }
                            }
                        }).start();
                    }
                }
                // The page loads right after the click, whatever was chosen, without waiting for
                // the background thread to finish.
                MainActivity.CurrWebView.loadUrl(url);
                Dialog.dismissDialog();
            }
        });
        Dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing leaves the blocked page and loads App.DefaultUrl instead.
                MainActivity.CurrWebView.loadUrl(App.DefaultUrl);//黑名单访问拒绝跳首页
                Dialog.dismissDialog();
            }
        });

    }
    /**
     * Takes the domain from the module's current URL and then follows the same path as the String
     * overload.
     */
    static public void SaveBlack(Activity activity, WebViewModule item) {
        SaveBlack(activity, Net.getDomain(item.getUrl()));
    }

    static public void SaveBlack(Activity activity, String domain) {
        // Only rows with deletetag=0 count as listed. Whether such a row exists decides between
        // the add dialog and an immediate removal.
        String sql = "select * from black_list where domain=? and deletetag=0 order by id Asc limit 1";
        Cursor cursor = App.db.rawQuery(sql, new String[]{String.valueOf(domain)});
        if (cursor.getCount() == 0) {//插入
            String[] items = {"强制打开APP", "广告太多","内容质量太差","收费内容","无法正常打开页面","色情暴力内容","其它原因"};
            Dialog dialog = new Dialog(activity, "请选择屏蔽原因", "需要屏蔽的域名是：\n"+domain, "放入黑名单", "", items);
            dialog.showDialog(activity); //标记需要屏蔽的URL
            Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any domain containing browser-service.example is refused, and the dialog
                    // closes without saving.
                    if(domain.indexOf("browser-service.example")!=-1){
                        ShowMessage.ShowToast("无法屏蔽温度系列网站");
                        Dialog.dismissDialog();
                        return;
                    }
                    String yuanyinStr = "";
                    String yuanyinStr2 = "";
                    // The time is taken at the click and stored as updatetime, so isBlack reports
                    // the new row from the next second on.
                    long time = (new Date()).getTime() / 1000;
                    // Checked reasons are joined in two forms: "A,B" in yuanyinStr and "A<BR>B" in
                    // yuanyinStr2. Only the <BR> form is uploaded and stored.
                    for (CheckBox box : Dialog.checkBoxList) {
                        if (box.isChecked()) {
                            if (yuanyinStr.equals("")) {
                                yuanyinStr = box.getText().toString();
                            } else {
                                yuanyinStr = yuanyinStr + "," + box.getText().toString();
                            }
                            if (yuanyinStr2 == "") {
                                yuanyinStr2 = box.getText().toString();
                            } else {
                                yuanyinStr2 = yuanyinStr2 + "<BR>" + box.getText().toString();
                            }
                        }
                    }
                    if (Dialog.checkBoxList.size() == 0) {
                        ShowMessage.ShowToast("请选择一个或一个以上屏蔽原因");
                        return;
                    }
                    // If no box is checked, a toast is shown and the dialog stays open so a reason
                    // can still be picked.
                    if (yuanyinStr2.equals("")) {
                        ShowMessage.ShowToast("请选择一个或一个以上屏蔽原因");
                        return;
                    }
                    String finalYuanyinStr = yuanyinStr2;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //上传数据到服务器
                                RequestBody formBody = new FormBody.Builder()
                                        .add("domain", domain)
                                        .add("yuanyin", finalYuanyinStr)
                                        .add("uid", App.UID + "")
                                        .build();
                                String jsonData = HttpUtils.post("https://m.browser-service.example/?data=content&file=qnet&func=save_blacklist", formBody);
                                final JSONObject jsonObject = new JSONObject(jsonData);
                                final int code = (int) jsonObject.get("code");
                                // The local insert, the dismissal and the success toast happen
                                // only when the server returns code 1. Any other code leaves the
                                // dialog open with no message.
                                if (code == 1) {
                                    App.db.execSQL("insert into black_list(domain,yuanyin,deletetag,updatetime) values(?,?,0," + time + ")", new Object[]{String.valueOf(domain), finalYuanyinStr});
                                    dialog.dismissDialog();
                                    ShowMessage.ShowToast("已将域名" + domain + "放入屏蔽列表中并上传到服务器");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ShowMessage.ShowToast("屏蔽失败，请检查网络");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ShowMessage.ShowToast("屏蔽失败，请检查网络");
                            }
                        }
                    }).start();
                }
            });
        } else {//移出黑名单
            // An already listed domain gets no dialog: the removal is uploaded straight away.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //上传数据到服务器
                        RequestBody formBody = new FormBody.Builder()
                                .add("domain", domain)
                                .add("uid", App.UID + "")
                                .build();
                        String jsonData = HttpUtils.post("https://m.browser-service.example/?data=content&file=qnet&func=delete_black", formBody);
                        JSONObject jsonObject = new JSONObject(jsonData);
                        App.db.execSQL("DELETE FROM black_list where domain=?", new Object[]{String.valueOf(domain)});
                        ShowMessage.ShowToast("已解除" + domain + "的屏蔽状态");
                        // Resets the menu entry to the block label once the domain is removed, on the
                        // UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.BlackText.setText("屏蔽网站");
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        ShowMessage.ShowToast("解除屏蔽失败，请检查网络");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowMessage.ShowToast("解除屏蔽失败，请检查网络");
                    }
                }
            }).start();
        }
        // The cursor is only used for the count, so closing it here does not affect the listeners
        // or threads started above.
        cursor.close();
    }



}
