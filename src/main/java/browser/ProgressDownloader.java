/*
 * Downloads one URL asynchronously with OkHttp, asking for the bytes from startPoint onward and
 * writing them into the destination file at that same offset. The body is wrapped in
 * ProgressResponseBody, so the copy loop's reads drive the listener: onPreExecute once, then
 * update after every read. Callbacks run on OkHttp's thread, not on the caller's.
 */
package browser;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件说明：带进度的断点下载，从startPoint处续写到目标文件
 */
public class ProgressDownloader {
    private final String url;
    private final File destination;
    private final ProgressResponseBody.ProgressListener listener;
    private final OkHttpClient client = new OkHttpClient();

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }

    public void download(final long startPoint) {
        // startPoint 1024 gives "bytes=1024-", meaning from byte 1024 to the end.
        Request request = new Request.Builder().url(url).header("RANGE", "bytes=" + startPoint + "-").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged; the listener gets no call.
                Log.e("TBA", "下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = new ProgressResponseBody(response.body(), listener);
                // This is the length of this response, -1 when unknown, not the length of the
                // whole file.
                listener.onPreExecute(body.contentLength());
                destination.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); RandomAccessFile file = new RandomAccessFile(destination, "rw")) {
                    // "rw" creates the file if it is absent, and seeking keeps the bytes already
                    // on disk before startPoint.
                    file.seek(startPoint);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        file.write(buffer, 0, len);
                    }
                }
            }
        });
    }
}
