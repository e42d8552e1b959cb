/*
 * Downloads the server's block list on a background thread and adds new entries to the local
 * black_list table. The POST carries App.UID. A reply whose code is 1 holds a data array of
 * objects with yuanyin and domain. Each domain is inserted only when no row with that domain
 * exists yet, so repeated runs add no duplicates. Request and JSON failures are only logged.
 */
package api;

import android.database.Cursor;
import android.util.Log;

import com.torvarex.main.App;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sysn {


    //下载黑名单列表
    public static void download_black_list() throws IOException{

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody requestBody = new FormBody.Builder().add("uid",""+App.UID).build();
                    String url = App.DefaultUrl+ "/?data=content&file=qnet&func=download_black_list";
                    String my_black_list = HttpUtils.post(url,requestBody);
                    Log.e("TBA",my_black_list+"<====");
                    JSONObject Jsons = new JSONObject(my_black_list);
                    // Any code other than 1 leaves the table untouched.
                    int code = (int) Jsons.get("code");
                    if(code==1){
                        // data is converted to its string form and parsed again as a JSONArray.
                        JSONArray b_array = new JSONArray(Jsons.get("data").toString());
                        for(int j=0;j<b_array.length();j++){
                            JSONObject blacke_object = b_array.getJSONObject(j);
                            String blacke_yuanyin = blacke_object.getString("yuanyin");  //原因
                            String blacke_domain = blacke_object.getString("domain");  //域名
                            // 判断当前的数据库是否已经存在
                            String sql = "select * from black_list where domain=? order by id Desc";
                            Cursor cursor = App.db.rawQuery(sql, new String[]{blacke_domain});
                            // Only the row count is needed, so the cursor is closed right away;
                            // the ordering has no effect on the count.
                            int count = cursor.getCount();// 获取列表数据长度
                            cursor.close();
                            if(count==0){
                                // New rows start with deletetag 0 and updatetime 0.
                                App.db.execSQL("insert into black_list(yuanyin,domain,deletetag,updatetime) values(?,?,0,0)",
                                        new Object[]{blacke_yuanyin, blacke_domain});
                            }
                        }
                    }

                } catch (IOException | JSONException e) {
                    Log.e("TBA",e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
