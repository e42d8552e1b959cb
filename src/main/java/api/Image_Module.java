/*
 * Three image helpers: decode a local file, render a WebView into a bitmap, and launch the system
 * crop screen, whose result comes back to the caller's onActivityResult.
 */
package api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.webkit.WebView;

import com.torvarex.main.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Image_Module {

    // 读取本地图片，文件不存在时返回null
    public static Bitmap getLocalBitmap(String path) {
        // try-with-resources closes the stream; a missing file throws FileNotFoundException,
        // caught as an IOException, and decodeStream itself gives null for data it cannot decode.
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 截取WebView当前显示的内容
    public static Bitmap captureWebView(WebView webView) {
        // RGB_565 drops alpha; the WebView must be laid out, since createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    // 裁剪图片，结果保存到 capture/crop.png，请求码1001
    public static void startPhotoZoom(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false, the cropped image comes back through the output file, not
        // through the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("output", Uri.fromFile(new File(App.Folder + "/capture/crop.png")));
        activity.startActivityForResult(intent, 1001);
    }
}
