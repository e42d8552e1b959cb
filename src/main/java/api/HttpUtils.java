/*
 * Thin synchronous wrappers over one shared OkHttpClient; both methods block the calling thread in
 * execute(), and non-2xx statuses return normally rather than throwing.
 */
package api;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client = new OkHttpClient();

    public static String post(String url, RequestBody body) throws IOException {


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        // string() reads the whole body into memory and closes the response.
        String result = response.body().string();

        Log.e("SUEAA", "===>" + result);

        return result;
    }

    public static Response get(String url) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .build();
        // The Response comes back unread, so the caller must consume or close its body.
        return client.newCall(request).execute();
    }
}
