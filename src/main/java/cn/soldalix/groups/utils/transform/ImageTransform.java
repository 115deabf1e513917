/*
 * Produces a blurred, downscaled copy of a bitmap for Glide. transform draws the source onto a
 * smaller pooled bitmap and reads its pixels into an array. It then runs three rounds of
 * horizontal-then-vertical box blur over the array and writes the pixels back. Repeated box blurs
 * approximate a Gaussian. Radius and sampling also feed equals, hashCode and the disk cache key,
 * so Glide keeps results of different settings apart.
 */
package cn.soldalix.groups.utils.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide blur: the image is shrunk by sampling, then box-blurred with the radius (in pixels
 * of the shrunk image), three passes each way.
 */
public class ImageTransform extends BitmapTransformation {

    private static final String ID = "cn.soldalix.groups.utils.transform.ImageTransform";

    private final int radius;
    private final int sampling;

    public ImageTransform(int radius, int sampling) {
        // The radius is clamped to 1..100 and sampling to at least 1, which keeps the divisions by
        // sampling below from dividing by zero.
        this.radius = Math.max(1, Math.min(radius, 100));
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For example, a 1080x720 image with sampling 4 gives 270x180; a side never drops below
        // one pixel.
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        // A radius beyond the longer side would only widen windows past both ends, so it is capped
        // there.
        int r = Math.min(radius, Math.max(w, h));
        for (int pass = 0; pass < 3; pass++) {
            blur(px, w, h, r, true);
            blur(px, w, h, r, false);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns. */
    private static void blur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            // The line is copied first because results are written back into px while the window
            // still needs the unblurred neighbours.
            for (int i = 0; i < len; i++) {
                line[i] = px[horizontal ? l * w + i : i * w + l];
            }
            long a = 0, rr = 0, g = 0, b = 0;
            int n = 0;
            // The window for index 0 covers -r..r and keeps only indices inside the line. n counts
            // those indices, so edge pixels average fewer values; with r of 2, n is 3 at index 0.
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int c = line[i];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
            }
            for (int i = 0; i < len; i++) {
                int v = (int) (a / n) << 24 | (int) (rr / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                px[horizontal ? l * w + i : i * w + l] = v;
                // Slides the window: the pixel r behind leaves and the one r+1 ahead enters, so
                // each step costs constant time whatever the radius.
                int out = i - r, in = i + r + 1;
                if (out >= 0) {
                    int c = line[out];
                    a -= c >>> 24; rr -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; n--;
                }
                if (in < len) {
                    int c = line[in];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform && ((ImageTransform) o).radius == radius && ((ImageTransform) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "_" + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
