/*
 * Shows a styled toast from any thread. ShowToast wraps the text in a Message with what 0 and
 * posts it to MessageHandler, which is bound to the main looper. The handler then calls
 * ShowToastFunction, which builds a padded white-text TextView toast placed near the top of the
 * screen.
 */
package api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.torvarex.main.App;
import com.torvarex.main.R;

public class ShowMessage {

    public static Handler MessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Concatenating with an empty string turns a null obj into the text "null" instead
                // of throwing.
                String message = msg.obj + "";
                ShowToastFunction(message);
            }

        }
    };

    // 弹窗服务
    public static void ShowToast(String message) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = message;
        MessageHandler.sendMessage(msg);
    }


    /**
     * This builds views, so it must run on the main thread; ShowToast meets that by routing
     * through MessageHandler.
     */
    public static void ShowToastFunction(String message) {
        Toast toast = new Toast(App.AppContext);
        TextView view = new TextView(App.AppContext);
        view.setBackgroundResource(R.drawable.border_toast);
        view.setTextColor(Color.WHITE);
        view.setText(message);
        view.setPadding(20, 20, 20, 20);
        toast.setGravity(Gravity.TOP, 0, 40);
        toast.setView(view);
        toast.show();

    }
}
