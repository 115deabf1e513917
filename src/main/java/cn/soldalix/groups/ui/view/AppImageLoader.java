/*
 * Shows an app image in an ImageView, and when two distinct image names are given it combines them
 * into one state drawable: the first image is shown normally, and the second is shown when the
 * view is pressed or selected. displayImage records the pair in pendingViews, starts the first
 * image's display and preloads the second, with this object as the listener for both. Each
 * completed load reaches onLoadingComplete, which looks up the other image in the memory or disk
 * cache. Only when both images are available does it replace the view's drawable and drop the
 * entry, so whichever load finishes second does the combining.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.http.FileServerDownloadUtil;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class AppImageLoader implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built instance.
     */
    private static volatile AppImageLoader instance;

    private Context context;
    /**
     * Values are {defurl, defhqUrl} exactly as passed in, and they are matched against the last
     * path segment of a loaded URL. Keys are weak, so a view that is otherwise unreachable drops
     * out of the map.
     */
    private WeakHashMap<ImageView, String[]> pendingViews;

    private AppImageLoader(Context context) {
        // The singleton keeps only the application context, so it does not hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static AppImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AppImageLoader.class) {
                if (instance == null) {
                    instance = new AppImageLoader(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onLoadingStarted(String url, View view) {

    }

    @Override
    public synchronized void onLoadingComplete(String url, View view, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (pendingViews == null || pendingViews.isEmpty()) {
            return;
        }
        int i = url.lastIndexOf('/');
        if (i < 0) {
            return;
        }
        String name = url.substring(i + 1);
        if (StringUtils.isEmpty(name)) {
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoaderUtils.getImageLoader();
        if (imageLoader == null) {
            return;
        }
        Iterator<Map.Entry<ImageView, String[]>> it = pendingViews.entrySet().iterator();
        Resources resources = context.getResources();
        com.nostra13.universalimageloader.cache.memory.MemoryCache memCache = imageLoader.getMemoryCache();
        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = imageLoader.getDiskCache();
        while (it.hasNext()) {
            Map.Entry<ImageView, String[]> entry = it.next();
            String[] urls = entry.getValue();
            boolean isMain = false;
            String another;
            // isMain records whether the loaded image is the first of the pair, so the normal
            // state below always gets urls[0]'s image and the pressed and selected states get
            // urls[1]'s image, whatever order the loads finish in.
            if (name.equals(urls[0])) {
                another = urls[1];
                isMain = true;
            } else if (name.equals(urls[1])) {
                another = urls[0];
            } else {
                continue;
            }
            another = ApiUrls.resolveFileUrl(another);

            ImageView imageView = entry.getKey();
            // The size is stored on the view so each completion for this view builds the same
            // memory-cache key for the same URL.
            ImageSize targetSize = (ImageSize) imageView.getTag(R.id.tag_target_size);
            if (targetSize == null) {
                targetSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
                imageView.setTag(R.id.tag_target_size, targetSize);
            }
            String key = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(another, targetSize);
            Bitmap bmp = memCache.get(key);
            if (bmp == null) {
                // On a memory miss that is a disk hit, the image is decoded synchronously with the
                // cached options.
                File file = diskCache.get(another);
                if (file != null && file.exists()) {
                    bmp = imageLoader.loadImageSync(another, targetSize, ImageLoaderUtils.cachedImageOptions);
                }
            }
            if (bmp != null) {
                // 两张图都已就绪时，合成带按下/选中状态的图片
                StateListDrawable stateListDrawable;
                if (isMain) {
                    BitmapDrawable drawable = new BitmapDrawable(resources, bmp);
                    stateListDrawable = createStateDrawable(new BitmapDrawable(resources, bitmap),
                            drawable, drawable, null);
                } else {
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    stateListDrawable = createStateDrawable(new BitmapDrawable(resources, bmp),
                            drawable, drawable, null);
                }
                // Cancelling first keeps a display task still in flight from later overwriting the
                // combined drawable.
                ImageLoaderUtils.cancelDisplayTask(imageView);
                imageView.setImageDrawable(stateListDrawable);
                it.remove();
            }
        }
    }

    @Override
    public void onLoadingFailed(String url, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String url, View view) {

    }

    /**
     * Any earlier pair for this view is removed first, so a reused view is never combined with
     * images from a previous call.
     */
    public synchronized void displayImage(ImageView imageView, String defurl, String defhqUrl) {
        if (pendingViews != null) {
            pendingViews.remove(imageView);
        }
        if (!IoUtils.isStorageAvailable()) {
            ImageLoaderUtils.cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.ic_app_default);
            return;
        }
        // With a missing second name, or the same name twice, there is nothing to combine and a
        // single image is displayed.
        if (StringUtils.isEmpty(defurl) || StringUtils.isEmpty(defhqUrl) || defhqUrl.equals(defurl)) {
            ImageLoaderUtils.displayImage(imageView, defurl);
            return;
        }
        if (pendingViews == null) {
            pendingViews = new WeakHashMap<ImageView, String[]>();
        }
        pendingViews.put(imageView, new String[]{defurl, defhqUrl});

        ImageLoaderUtils.displayImageWithOptionsListener(imageView, defurl, this);
        FileServerDownloadUtil.loadImage(ImageLoaderUtils.getImageLoader(),
                defhqUrl, ImageLoaderUtils.cachedImageOptions, this, 0);
    }

    public synchronized void cancelDisplay(ImageView imageView) {
        if (pendingViews != null) {
            pendingViews.remove(imageView);
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, in the order added, so the empty
     * set goes last as the fallback. Null drawables add no state.
     */
    public static StateListDrawable createStateDrawable(Drawable normalDrawable,
                                                        Drawable pressedDrawable,
                                                        Drawable selectedDrawable,
                                                        Drawable focusedDrawable) {
        StateListDrawable d = new StateListDrawable();
        if (pressedDrawable != null) {
            d.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (selectedDrawable != null) {
            d.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        }
        if (focusedDrawable != null) {
            d.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        }
        d.addState(new int[]{}, normalDrawable);
        return d;
    }
}
