package cn.soldalix.groups.utils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image by its URL into the image cache and tells a listener when it is there, for
 * pages that put the bitmap into their content themselves (the rich text of an article).
 */
public class ImageLoadManager {

    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    /** The listener hears the URL as given. */
    public void load(String url, ImageLoadingListener listener) {
        ImageLoaderUtils.getImageLoader().loadImage(url, listener);
    }
}
