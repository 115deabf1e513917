package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file of a picked or captured image.
 */
public class ImageDownloader {

    /**
     * The path of the image a camera or gallery result names: the result's uri (gallery) or the
     * EXTRA_OUTPUT of the capture intent (camera). A content uri without a file path is copied
     * into the cache. Null when there is none.
     */
    public static String getImagePath(Context context, Intent captureIntent, Intent result) {
        Uri uri = result == null ? null : result.getData();
        if (uri == null && captureIntent != null) {
            uri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = queryPath(context, uri);
        return path != null && new File(path).exists() ? path : copyToCache(context, uri);
    }

    public static String getCapturedImagePath(Context context, Intent captureIntent, Intent result) {
        return getImagePath(context, captureIntent, result);
    }

    private static String queryPath(Context context, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        FileOutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            IoUtils.copy(in, os);
            return out.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(os);
        }
    }
}
