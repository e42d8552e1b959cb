/*
 * Converts between images or files and Base64 text using Android's Base64 with DEFAULT flags,
 * which insert line breaks into the encoded output. Bitmaps are encoded as PNG bytes. Decoding
 * expects a prefixed string and splits it at commas. Files are read whole into one buffer. The two
 * encoders log IO failures and return null instead of throwing.
 */
package api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Base64_Module {


    //bitmap转为base64
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect on the bytes; a null
                // bitmap skips this whole block and the method returns null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    //base64转为bitmap
    public static Bitmap base64ToBitmap(String base64Data) {

        // The input must contain a comma, and only the segment after the first comma is decoded,
        // e.g. "data:image/png;base64,AAAA" gives "AAAA"; with no comma parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = base64Data.split(",");
        byte[] bytes = Base64.decode(parts[1], Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String fileToBase64(File file) {
        String base64 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer size comes from available() and a single read fills it; length, the count
            // actually read, bounds the range that gets encoded.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
