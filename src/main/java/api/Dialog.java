/*
 * Builds a custom AlertDialog from R.layout.dialog with an optional title, an HTML message,
 * relabelled buttons and a column of HTML checkboxes. It turns http(s) links in that text into
 * spans that open ShowWebActivity. The dialog, its view and both buttons live in static fields, so
 * each construction replaces them, and the static showDialog and dismissDialog act on the most
 * recently built instance. Callers construct first, then call showDialog, which wires Cancel to
 * dismiss, and then attach their own handler to btnConfirm.
 */
package api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvarex.main.R;
import com.torvarex.main.ShowWebActivity;

import java.util.ArrayList;
import java.util.List;

public class Dialog {
    private Context context;
    private static AlertDialog dialog;
    private static AlertDialog.Builder builder;
    private static View view;
    /**
     * Static and shared; it is cleared only when a new dialog has checkbox items, so a dialog
     * built without items leaves the previous boxes in the list.
     */
    public static List<CheckBox> checkBoxList = new ArrayList<>();
    public static Button btnCancel;
    public static Button btnConfirm;
    public static LinearLayout dialogView;

    //接口
    public interface OnCustomDialogListener {
        void back(String result);
    }

    /**
     * title, sbConfirm and sbCancel must be non-null because each is compared with equals, and an
     * empty string keeps the layout's default title visibility or button label; viewList must be
     * non-null, and an empty array adds no checkboxes.
     */
    public Dialog(Context mContext, String title, String message, String sbConfirm, String sbCancel, String[] viewList) {
        //引用dialog
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog, null, false);
        this.context = mContext;
        builder = new AlertDialog.Builder(mContext, R.style.Dialog).setView(view);
        dialog = builder.create();
        //设置点击dialog不消失
        dialog.setCancelable(false);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        //如果不传则不显示标题
        if (!title.equals("")) {
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitle.setText(title);
        }
        //取消按钮
        btnCancel = view.findViewById(R.id.btnCancel);
        if (!sbCancel.equals("")) {
            btnCancel.setText(sbCancel);
        }
        //确定按钮
        btnConfirm = view.findViewById(R.id.btnConfirm);
        if (!sbConfirm.equals("")) {
            btnConfirm.setText(sbConfirm);
        }
        //文本
        SpannableString spStr2 = new SpannableString(Html.fromHtml(message));
        dialogMessage.setText(spStr2);
        interceptHyperLink(dialogMessage);
        //容器
        dialogView = view.findViewById(R.id.dialog_view);
        if (viewList.length > 0) {
            dialogView.setVisibility(View.VISIBLE);
            checkBoxList.clear();
            for (int i = 0; i < viewList.length; i++) {
                CheckBox newView = new CheckBox(mContext);
                newView.setPadding(10, 10, 10, 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 10, 10, 10);
                newView.setLayoutParams(params);
                newView.setTextColor(mContext.getResources().getColorStateList(R.color.gray_999));
                SpannableString spStr = new SpannableString(Html.fromHtml(viewList[i]));
                newView.setText(spStr);
                newView.setButtonDrawable(R.drawable.checkbox_selector);
                // Added in the same order as viewList, so checkBoxList index i matches item i.
                checkBoxList.add(newView);
                dialogView.addView(newView);
                interceptHyperLink(newView);
            }
        }

    }

    //显示对话框的方法，通过此方法来传入上下文
    public static void showDialog(Context mContext) {
        // Looked up again from the static view, so Cancel is bound on the latest built dialog;
        // Confirm gets no handler here and must be set by the caller.
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // The width is 90% of the screen, with the integer division done first, e.g. a 1080-pixel
        // screen gives 108 * 9 = 972, and a 1085-pixel screen also gives 972.
        dialogWindow.setLayout((ScreenUtils.getScreenWidth(mContext) / 10) * 9, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    //隐藏对话框
    public static void dismissDialog() {
        dialog.dismiss();
    }

    //拦截文本中的http链接，点击时在内置网页中打开
    private void interceptHyperLink(TextView mTextView) {
        //关键代码
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Only Spannable text, such as the Html.fromHtml result, can hold link spans; the movement
        // method set above is what routes taps to ClickableSpan.onClick.
        CharSequence text = mTextView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) mTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0) return;
            // Edits go into a copy that has the same spans and offsets, so positions read from sp
            // can be applied to style.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan url : urls) {
                String url1 = url.getURL();
                Log.e("CLICK", "===>" + url1);
                // Only URLs starting with "http:" or "https" are replaced; other schemes keep
                // their original URLSpan.
                if (url1.startsWith("http:") || url1.startsWith("https")) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShowWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url1);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.RED);
                            ds.setUnderlineText(false);  //去掉下划线
                        }
                    };
                    // The replacement covers exactly the original link's range, and removing the
                    // URLSpan leaves one handler per link, which opens ShowWebActivity with the
                    // URL under the "url" extra.
                    style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.removeSpan(url);
                }
            }
            mTextView.setText(style);
        }
    }

}
