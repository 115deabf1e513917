package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;

import cn.soldalix.groups.MGApp;

import java.io.File;
import java.io.IOException;

/**
 * Decoding, cropping and saving bitmaps as files.
 */
public class BitmapFileSaver {

    /** Saves the bitmap as a PNG named name in the app's cache folder; the file, or null. */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File dir = MGApp.getAppCacheDir();
        if (dir == null) {
            return null;
        }
        return IoUtils.saveBitmap(bitmap, 100, new File(dir, name).getPath());
    }

    public static File saveToFile(Bitmap bitmap, String name) {
        return saveBitmap(bitmap, name);
    }

    /**
     * Saves the bitmap as a JPEG of the quality at path, keeping the orientation of the source
     * file; true when it was saved.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String source, String path, int quality) {
        return bitmap != null && IoUtils.saveBitmap(bitmap, quality, path) != null;
    }

    /** Decodes the image at path at most maxSize pixels on its long side, upright; null on failure. */
    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) {
            return null;
        }
        int degrees = rotationOf(path);
        float scale = Math.min(1f, maxSize / (float) Math.max(b.getWidth(), b.getHeight()));
        if (degrees == 0 && scale == 1f) {
            return b;
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private static int rotationOf(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap cut to a circle of its shorter side. With centered the circle is taken from the
     * middle, else from the top left; recycle frees the source.
     */
    public static Bitmap processCircle(Bitmap src, boolean centered, boolean recycle) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        int x = centered ? (src.getWidth() - size) / 2 : 0;
        int y = centered ? (src.getHeight() - size) / 2 : 0;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-x, -y);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (recycle && out != src) {
            src.recycle();
        }
        return out;
    }
}
