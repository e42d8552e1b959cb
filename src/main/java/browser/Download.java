/*
 * Receives byte counts from ProgressResponseBody, adds the breakPoints offset, and logs the
 * percentage of the length given to the constructor.
 */
package browser;

import android.util.Log;

public class Download implements ProgressResponseBody.ProgressListener {

    private long totalBytes;
    private long contentLength;
    private long breakPoints;

    public Download(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void update(long downLoadBytes, boolean done) {
        totalBytes = downLoadBytes + breakPoints;
        // For example, 512 bytes of 2048 gives 25. breakPoints is not set in this class, so it
        // stays 0.
        int progress = (int) ((totalBytes) * 1.0f /
                contentLength * 100);
        Log.e("TBA",progress+"%");

    }

    @Override
    public void onPreExecute(long contentLength) {
    }


}
