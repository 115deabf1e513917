package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Bitmaps from text.
 */
public class BitmapUtils {

    /** The image in base64 text, with or without a "data:image/...;base64," prefix; null when it isn't one. */
    public static Bitmap decodeBase64(String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        String b64 = data.contains(",") && data.startsWith("data:") ? data.substring(data.indexOf(',') + 1) : data;
        try {
            byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
