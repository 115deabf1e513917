package cn.soldalix.architecture.brushface.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Cuts one face out of an NV21 camera frame: the face's rectangle, widened to a square inside the
 * frame, scaled to the size asked for. The frame is copied, because the camera reuses its buffer.
 */
public class FaceCropper {

    private byte[] data;
    private final int width;
    private final int height;
    private final Rect face;

    public FaceCropper(byte[] data, int width, int height, Rect face) {
        this.data = data == null ? null : data.clone();
        this.width = width;
        this.height = height;
        this.face = new Rect(face);
    }

    /** The face as a size x size bitmap; null once released or when the face lies outside the frame. */
    public Bitmap cropFace(int size) {
        if (data == null) {
            return null;
        }
        Rect r = squareInFrame();
        if (r == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(r, 100, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Lets go of the frame. */
    public void release() {
        data = null;
    }

    /** The face's square around its centre, clipped to the frame, on even coordinates as NV21 needs. */
    private Rect squareInFrame() {
        int side = Math.min(Math.max(face.width(), face.height()), Math.min(width, height));
        int left = face.centerX() - side / 2;
        int top = face.centerY() - side / 2;
        left = Math.max(0, Math.min(left, width - side)) & ~1;
        top = Math.max(0, Math.min(top, height - side)) & ~1;
        int right = Math.min(width, left + side);
        int bottom = Math.min(height, top + side);
        if (right - left <= 0 || bottom - top <= 0) {
            return null;
        }
        return new Rect(left, top, right, bottom);
    }
}
