/*
 * Groups startup and shutdown tasks that work on MainActivity and the shared App state. A
 * first-launch consent dialog records agreement in the "setting" preferences and then asks for
 * storage permission. Once write permission is granted, the app folder and its capture/.nomedia
 * entry are created. GET_LOCATION takes a location snapshot and returns it as JSON text, and Exit
 * closes the app. The methods that need a permission check it themselves and do nothing when it is
 * missing.
 */
package api;

import Baidu.LocationService;
import Baidu.MyLocationListener;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.app.ActivityCompat;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StartApp {

    /**
     * Shared listener; GET_LOCATION replaces it with a fresh instance on every call before
     * registering it.
     */
    public static MyLocationListener mListener = new MyLocationListener();

    // 隐私协议验证
    public static void YingsiDialog(MainActivity that) {
        // The dialog appears only while the flag read from App.sh is 0, which is also the default
        // when the key is absent; confirming writes 1, so later launches skip it.
        if (App.sh.getInt("yingsizhengce", 0) == 0) {
            String[] buttons = {};
            final Dialog dialog = new Dialog(that, "温馨提示！", "为响应国家相关部门的要求，请完整阅览我们的<a href=\"https://www.example-portal.example/?app=m&func=ys&id=363\"><font color='#F87800'>《用户协议》</font></a>和<a href=\"https://www.example-portal.example/?app=m&func=ys&id=355\"><font color='#F87800'>《隐私政策》</font></a>了解相关的政策和协议。", "同意并继续", "拒绝", buttons);
            Dialog.showDialog(that);
            Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (CheckBox checkBox : Dialog.checkBoxList) {
                        boolean status = checkBox.isChecked();
                    }
                    // commit writes synchronously, so the flag is stored before the dialog closes
                    // and the storage permission request starts.
                    SharedPreferences.Editor editor = that.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
                    editor.putInt("yingsizhengce", 1);
                    editor.commit();
                    Dialog.dismissDialog();
                    Permission.GET_STORAGE(that);
                }
            });
            Dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog.dismissDialog();
                    // Declining finishes the activity instead of going on to the permission
                    // request.
                    that.finish();
                }
            });
        }
    }

    //设定默认存放目录
    public static void MkDefaultDir() {
        // Nothing is created unless write permission is already granted.
        if (ActivityCompat.checkSelfPermission(MainActivity.that, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new File(App.Folder + "/capture");
            try {
                // mkdirs also creates any missing parent directories; any exception thrown here is
                // reported through a toast rather than propagated.
                File fileFolder = new File(App.Folder);
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
            } catch (Exception e) {
                ShowMessage.ShowToast("错误信息:" + e.getMessage());
            }
            //生成nomedia文件夹
            FileManage.MkDir(MainActivity.that, App.Folder + "/capture/.nomedia");
        }
    }


    //获取地理位置
    public static String GET_LOCATION() {
        JSONObject myJsonObject = new JSONObject();
        // Without fine location permission the method returns the empty object's text, "{}".
        if (ActivityCompat.checkSelfPermission(MainActivity.that, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A new service is created on every call; if it reports that it is running, it is
            // stopped before the new listener is registered and the service is started.
            MyLocationListener.locationService = new LocationService(MainActivity.that);
            if (MyLocationListener.locationService.isStart()) {
                MyLocationListener.locationService.stop();
                MyLocationListener.locationService.stop();
            }
            mListener = new MyLocationListener();
            LocationService.setLocationOption(MyLocationListener.locationService.getDefaultLocationClientOption());
            MyLocationListener.locationService.registerListener(mListener);
            MyLocationListener.locationService.start();
            Log.e(App.TAG, "定位成功");
            // Fields are read from the static MyLocationListener.locationJson; longitude and
            // latitude are prefixed with "" so they are stored as strings.
            try {
                myJsonObject.put("Longitude", "" + MyLocationListener.locationJson.getLongitude());
                myJsonObject.put("Latitude", "" + MyLocationListener.locationJson.getLatitude());
                myJsonObject.put("Country", MyLocationListener.locationJson.getCountry());
                myJsonObject.put("Province", MyLocationListener.locationJson.getProvince());
                myJsonObject.put("City", MyLocationListener.locationJson.getCity());
                myJsonObject.put("District", MyLocationListener.locationJson.getDistrict());
                myJsonObject.put("Town", MyLocationListener.locationJson.getTown());
                myJsonObject.put("Street", MyLocationListener.locationJson.getStreet());
                Log.e(App.TAG, myJsonObject + "");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(App.TAG, "ERROR==" + e.getMessage());
            }
        }
        // On a JSONException, the fields put before the failure are still returned in the JSON
        // text.
        return myJsonObject + "";
    }


    public static void Exit() {
        // Every row of the Window table is cleared before the activity closes.
        App.db.execSQL("DELETE FROM Window");         // 清空Window表
        MainActivity.that.finish();
        // System.exit(0) runs on a Timer thread 500 ms after finish is requested, so the
        // activity's finish begins before the process ends.
        TimerTask task = new TimerTask() {
            public void run() {
                System.exit(0);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 500);
    }


}
