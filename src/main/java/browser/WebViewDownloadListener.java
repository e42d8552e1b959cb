/*
 * Handles WebView download requests. It builds a timestamped file name from the URL, records a row
 * in the download table with status 0, opens DownloadActivity, and starts a ProgressDownloader
 * writing into the public Downloads directory. The downloader is held in one field, so each new
 * download replaces the reference to the previous one.
 */
package browser;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import api.ShowMessage;

import com.torvarex.main.App;
import com.torvarex.main.DownloadActivity;
import com.torvarex.main.MainActivity;

import java.io.File;
import java.util.Calendar;

/**
 * 文件说明：下载监听事件
 */
public class WebViewDownloadListener implements DownloadListener {

    // 私有变量
    private ProgressDownloader downloader;
    private MainActivity activity;
    public WebViewDownloadListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.e("TBA","开始下载");
        // 文件名取自网址路径的最后一段，不含 ? 与 # 之后的部分
        String fileName = url.replaceAll("[?#].*", "");
        fileName = fileName.substring(fileName.lastIndexOf("/"));
        Log.e("TBA",fileName+"");
        fileName.split("\\.");
        Calendar cal=Calendar.getInstance();
        int year=cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int month=cal.get(Calendar.MONTH)+1;
        int day=cal.get(Calendar.DATE);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int minute=cal.get(Calendar.MINUTE);
        int second=cal.get(Calendar.SECOND);
        // 没有扩展名时整段作文件名，扩展名为空
        int dot = fileName.lastIndexOf(".");
        String extension = dot < 0 ? "" : fileName.substring(dot);
        String baseName = dot < 0 ? fileName : fileName.substring(0,dot);
        // Splits at the last dot, so "/a.tar.gz" becomes "/a.tar", an underscore, the unpadded
        // year, month, day, hour, minute and second digits, then ".gz".
        fileName = baseName + "_"+year+month+day+hour+minute+second+extension;
        Log.e("TBA",fileName+"");
        ShowMessage.ShowToast("准备下载："+fileName);
        File _Folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File _Path = new File(_Folder,fileName);
        // Values are bound as parameters; a new row starts at status 0.
        App.db.execSQL("insert into download(title,url,status) values(?,?,0)", new Object[]{fileName, url});
        Intent intent = new Intent();
        intent.setClass(MainActivity.that, DownloadActivity.class);
        activity.startActivity(intent);
        Download download = new Download(contentLength);
        downloader = new ProgressDownloader(url, _Path, download);
        // Download wraps the reported content length; the transfer is started with 0 as its
        // argument.
        downloader.download(0);
    }
    public void download(String Url){

    }



}
