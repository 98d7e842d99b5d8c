/*
 * Converts bitmaps to Base64 text and back, so images can be kept as strings.
 */
package wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Utils {

    /**
     * PNG bytes as Base64 text.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored and decoding returns the same
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * An empty string gives null.
     */
    public static Bitmap decodeBase64(String input) {
        if (input == null || input.isEmpty())
            return null;
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image. Base64.decode throws
        // IllegalArgumentException on malformed text.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
