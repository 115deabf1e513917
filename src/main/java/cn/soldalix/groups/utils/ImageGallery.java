package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * The image callback that a list adapter hands to its rows' image views. It passes each event on
 * to the adapter, which it holds weakly, so loads still running after the list is gone neither keep
 * the adapter alive nor reach it.
 */
public class ImageGallery implements ImageLoadingListener {

    private final WeakReference<ImageLoadingListener> target;

    public ImageGallery(ImageLoadingListener target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingStarted(imageUri, view);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingFailed(imageUri, view, failReason);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ImageLoadingListener l = target.get();
        if (l != null) {
            l.onLoadingCancelled(imageUri, view);
        }
    }
}
