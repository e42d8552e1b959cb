/*
 * Asks for storage, location and camera runtime permissions on a MainActivity in two stages. First
 * a custom Dialog explains the need. Its confirm button then schedules getPermissions, which
 * requests the permission either directly or after a rationale AlertDialog. Each GET_ method does
 * nothing when the permission is already granted, and each uses its own request code (1 storage, 2
 * location, 3 camera), so the activity's onRequestPermissionsResult can tell the answers apart.
 */
package api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvarex.main.MainActivity;

import java.util.TimerTask;

public class Permission {
    //通用方法
    public static void getPermissions(Activity acc, String permission, int requestCode) {
        // A granted permission ends here with no UI; otherwise the request is asynchronous and the
        // answer arrives in the activity's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(acc, permission) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied before without choosing not to be asked again; the
            // explanation is then shown first, and the request is sent only from its confirm
            // button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(acc, permission)) {
                //解释权限
                AlertDialog.Builder builder = new AlertDialog.Builder(acc);
                builder.setMessage("为了正常使用本应用，请允许相关权限，在弹出来的对话框中选择允许。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(acc, new String[]{permission}, requestCode);
                    }
                });
                builder.show();
            } else {
                //直接申请权限
                ActivityCompat.requestPermissions(acc, new String[]{permission}, requestCode);
            }
        }
    }

    //申请读写
    public static void GET_STORAGE(MainActivity that) {
        if (ActivityCompat.checkSelfPermission(that, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // An empty array keeps the Dialog's checkbox container hidden and leaves checkBoxList
            // unchanged.
            String[] viewList = new String[]{};
            Dialog dialog_storage = new Dialog(that, "获取权限提醒！", "为保证正常存储图片或下载文件，请开启本地存储器读取与写入权限", "去开启", "拒绝开启", viewList);
            // showDialog binds only Cancel; the confirm handler set next on the static
            // Dialog.btnConfirm belongs to dialog_storage because that was the last Dialog
            // constructed.
            dialog_storage.showDialog(that);

            //确定按钮
            Dialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog.dismissDialog();
                    // The request runs 500 ms after dismissal on the main thread, which the
                    // explanation dialog of getPermissions needs. Any exception there is only logged.
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                //申请权限
                                getPermissions(that, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                            } catch (Exception e) {
                                Log.e("TBA", "ERROR=" + e.getMessage());
                            }
                        }
                    };
                    // TimerTask serves here only as the Runnable given to postDelayed; no Timer
                    // schedules it.
                    new Handler(Looper.getMainLooper()).postDelayed(tt, 500);
                }
            });
        }
    }

    //申请定位
    public static void GET_LOCATION(MainActivity that) {
        if (ActivityCompat.checkSelfPermission(that, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] viewList = new String[]{};
            Dialog dialog_location = new Dialog(that, "我们需要访问位置权限！", "为保证正常读取位置信息，请开启位置权限", "去开启", "拒绝开启", viewList);
            // btnConfirm and dismissDialog below are static, reached through the instance, and
            // point at this dialog only because it was constructed last.
            dialog_location.showDialog(that);

            //确定按钮
            dialog_location.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_location.dismissDialog();
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                //申请权限
                                getPermissions(that, Manifest.permission.ACCESS_FINE_LOCATION, 2);
                                // Runs right after the request is sent, since requestPermissions
                                // does not wait for the user's answer; it is skipped only when
                                // getPermissions throws.
                                StartApp.MkDefaultDir();
                            } catch (Exception e) {
                                Log.e("TBA", "ERROR=" + e.getMessage());
                            }
                        }
                    };
                    new Handler(Looper.getMainLooper()).postDelayed(tt, 500);
                }
            });
        }
    }

    public static void GET_CAMERA(MainActivity that) {
        // Mirrors GET_LOCATION for the camera, with request code 3 and no follow-up call after the
        // request.
        if (ActivityCompat.checkSelfPermission(that, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] viewList = new String[]{};
            Dialog dialog_camera = new Dialog(that, "我们需要访问相机权限！", "为保证正常使用相机，请开启相机权限", "去开启", "拒绝开启", viewList);
            dialog_camera.showDialog(that);

            //确定按钮
            dialog_camera.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_camera.dismissDialog();
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                //申请权限
                                getPermissions(that, Manifest.permission.CAMERA, 3);
                            } catch (Exception e) {
                                Log.e("TBA", "ERROR=" + e.getMessage());
                            }
                        }
                    };
                    new Handler(Looper.getMainLooper()).postDelayed(tt, 500);
                }
            });
        }
    }

}
