/*
 * Builds a WeChat web-page share message and sends it through an OpenSDK API object that is
 * created and registered with the app context on every call.
 */
package api;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvarex.main.App;

public class wechat {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // 分享网页到微信："WECHAT" 发给好友，"WechatTimeLine" 发到朋友圈
    public static void share_web(String scene, String title, String description, String url) {
        IWXAPI api = WXAPIFactory.createWXAPI(App.AppContext, APP_ID, true);
        api.registerApp(APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the current time gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only the exact string "WechatTimeLine" picks the timeline; any other value, "WECHAT"
        // included, goes to a chat, and a null scene throws.
        req.scene = scene.equals("WechatTimeLine") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
