/*
 * Wraps the Weibo SDK to share a web link. initSdk builds auth info from the app key, redirect URL
 * and scope, registers the app and logs the outcome. doWeiboShare creates an API instance for the
 * given activity and builds a WebpageObject. The object gets a random identifier, the title, a
 * fixed description, a JPEG thumbnail made from a bundled drawable, and the link, and is then
 * sent. An instance acts as the share callback and reports success, failure or cancel with a toast
 * in the context it was built with.
 */
package api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.torvarex.main.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class Weibo implements WbShareCallback {

    private Context context;
    public Weibo(Context context){
        this.context = context;
    }

    /**
     * Shared handle; both initSdk and doWeiboShare overwrite it with a new instance.
     */
    public static IWBAPI mWBAPI;

    private static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://m.example-portal.example";
    /**
     * The scope is one comma-separated string passed to AuthInfo.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";


    public static void initSdk(final Context context) {
        AuthInfo authInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(context);
        mWBAPI.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.e("TBA", "微博注册成功");
            }
            @Override
            public void onInitFailure(Exception e) {
                Log.e("TBA", "微博注册失败");
            }
        });
    }


    public static void doWeiboShare(Activity activity,String title,String share_url) {

        mWBAPI = WBAPIFactory.createWBAPI(activity);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        WebpageObject mediaObject = new WebpageObject();
        // A fresh UUID gives each shared webpage object its own identifier.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = title;
        mediaObject.description = "来自领地浏览器的分享内容";
        // 设置缩略图
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nothumb);
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 85. If this throws, thumbData stays unset and the
            // share still goes ahead; the finally block closes the stream in both cases.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
            mediaObject.thumbData = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 设置链接
        mediaObject.actionUrl =  share_url;
        // 设置文本
        mediaObject.defaultText = title;
        weiboMessage.mediaObject = mediaObject;
        mWBAPI.shareMessage(activity,weiboMessage, true);
    }



    @Override
    public void onComplete() {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onError(UiError error) {
        // The SDK's error text is appended to the failure toast.
        Toast.makeText(context, "分享失败:"+error.errorMessage, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onCancel() {
        Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
    }


}
