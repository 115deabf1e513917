package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.soldalix.groups.MGApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files and streams: storage state, closing, copying, deleting and saving bitmaps.
 */
public class IoUtils {

    /** True when external storage is mounted and writable. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        return isAvailable();
    }

    public static boolean isStorageReady() {
        return isAvailable();
    }

    public static boolean isExternalStorageReady() {
        return isAvailable();
    }

    public static boolean isStorageWritable() {
        return isAvailable();
    }

    public static boolean isExternalStorageMounted() {
        return isAvailable();
    }

    /** Images are cached on external storage, so they load only while it is there. */
    public static boolean canLoadImages() {
        return isAvailable();
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean prepareDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void cleanDirectory(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    cleanDirectory(f);
                }
                f.delete();
            }
        }
    }

    /** Empties the app's temporary folder. */
    public static void clearCache() {
        MGApp app = MGApp.getInstance();
        if (app != null) {
            cleanDirectory(app.getCacheDir());
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** Copies src over dst; false when it fails. */
    public static boolean copyFile(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            prepareDirectory(dst.getParentFile());
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Saves the bitmap as a JPEG of the quality at path; the file, or null when it fails. */
    public static File saveBitmap(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        prepareDirectory(file.getParentFile());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    quality, out);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /** Saves the bitmap at path and returns the path, or null when it fails. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        File f = saveBitmap(bitmap, 90, path);
        return f == null ? null : f.getAbsolutePath();
    }
}
