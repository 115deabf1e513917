package cn.soldalix.groups.utils;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64Utils {

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
