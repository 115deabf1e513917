/*
 * Pager adapter that shows ViewImage items in pinch-zoom pages. It reuses a ring of inflated views
 * at index position % cacheSize. instantiateItem gets a view from the ring and binds it.
 * destroyItem detaches nothing, so pages stay in the container and are bound again when needed.
 * Each image view carries an ImagePositionTag that is updated on every bind, which lets
 * onLoadingComplete record each loaded URI in imageInfos by pager position. setImagePath and
 * getImagePath read that map. setPrimaryItem resets the zoom of the page being left. clear cancels
 * pending loads and empties all state.
 */
package app.ui.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.view.PinchImageView;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ImageItemHolder;
import cn.soldalix.groups.utils.ImageItemHolder.ImagePositionTag;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * 缓存的最大View数量
     */
    private int cacheSize = 20;

    /**
     * ImageView缓存
     */
    private ArrayList<PinchImageView> pinchViews;

    /**
     * 缓存的View
     */
    private ArrayList<View> cachedViews;

    /**
     * 图片信息
     */
    private Map<Integer, ViewImage> imageInfos;

   private Context context;

    /**
     * 主要的View
     */
    private View primaryView;

    /**
     * 主位置
     */
    private int primaryPosition = -1;

    /**
     * 显示的图片
     */
    private List<ViewImage> images;

    private LayoutInflater inflater;

    public ImagePagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageInfos = new HashMap<Integer, ViewImage>();
    }

    public void setImages(List<ViewImage> images) {
        // Keeps the caller's list itself, so clear empties that same list.
        this.images = images;
        notifyDataSetChanged();
    }

    public ViewImage getImage(int position) {
        // Returns null at or past the end, or when no list has been set.
        if (position < getCount() && images != null) {
            return images.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View v = obtainView(container, position);
        // A view from the ring may still be attached from an earlier page because destroyItem
        // removes nothing. Adding a view that already has a parent throws IllegalStateException.
        if (v.getParent() == null) {
            container.addView(v);
        }
        bindView(v, position);
        return v;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this repeatedly for the same page; the early return avoids resetting and
        // reselecting on each call.
        if (position == primaryPosition) {
            return;
        }

        if (primaryView != null && primaryView != object) {
            ImageItemHolder vh = (ImageItemHolder) primaryView.getTag();
            if (vh != null) {
                PinchImageView imageView = vh.getImageView();
                if (imageView != null) {
                    imageView.reset();
                }
            }
        }
        primaryPosition = position;
        primaryView = (View) object;

        super.setPrimaryItem(container, position, object);

        // The tag is always present here because instantiateItem binds the view, and bindView sets
        // the holder, before a page can become primary.
        ImageItemHolder vh = (ImageItemHolder) primaryView.getTag();
        vh.onSelected();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    /**
     * The path is applied only after a load for this position has completed. The rebind looks up
     * the view by position, not by position % cacheSize, so positions at or past the cached count
     * update only the map.
     */
    public void setImagePath(String path, int position) {
        if (imageInfos.containsKey(position)) {
            ViewImage info = imageInfos.get(position);
            info.setLocalUri(path);

            if (Utility.isCollectionNotEmpty(cachedViews) && position < cachedViews.size()) {
                View view = cachedViews.get(position);
                bindView(view, position);
            }
        }
    }

    /**
     * Returns a stored local path first. Otherwise it returns the disk-cache file for the remote
     * URI, or null when that file is not cached or does not exist.
     */
    public String getImagePath(int position) {
        if (imageInfos.containsKey(position)) {
            ViewImage info = imageInfos.get(position);

            if (StringUtils.isNotEmpty(info.getLocalUri())) {
                return info.getLocalUri();
            }

            com.nostra13.universalimageloader.cache.disc.DiskCache cache = ImageLoaderUtils.getImageLoader().getDiskCache();
            File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(info.getRemoteUri(), cache);
            return file != null && file.exists() ? file.getAbsolutePath() : null;
        }
        return null;
    }

    private View obtainView(ViewGroup container, int position) {
        // For example, position 23 maps to index 3. A first request at index 5 inflates views 0
        // through 5 so the list has no gaps.
        int i = position % cacheSize;

        if (cachedViews == null) {
            cachedViews = new ArrayList<View>();
        }

        if (pinchViews == null) {
            pinchViews = new ArrayList<PinchImageView>();
        }

        if (cachedViews.size() <= i) {
            for (int j = cachedViews.size(); j <= i; j++) {
                View view = inflater.inflate(R.layout.view_images_pinch_item, container, false);
                PinchImageView imageView = (PinchImageView) view.findViewById(R.id.image);
                // The position tag wraps the image view; bindView moves it to each new position,
                // and loading callbacks read it.
                imageView.setTag(new ImagePositionTag(imageView));
                pinchViews.add(imageView);
                cachedViews.add(view);
            }
        }

        return cachedViews.get(i);
    }

    private void bindView(View view, int position) {
        // The row view's tag holds the holder, and the image view's tag holds the position tag.
        // The holder is created and given this adapter as its load listener only on the first
        // bind.
        ImageItemHolder vh = (ImageItemHolder) view.getTag();
        if (vh == null) {
            vh = new ImageItemHolder(view, context, null);
            vh.setLoadingListener(this);
            view.setTag(vh);
        }

        PinchImageView imageView = vh.getImageView();
        Object tag = imageView.getTag();
        if (tag != null && tag instanceof ImagePositionTag) {
            ImagePositionTag positionTag = (ImagePositionTag) tag;
            positionTag.setPosition(position);
        }
        // Needs images to be set and the position to be in range, since get is called directly.
        vh.bind(images.get(position), true);
    }

    /**
     * 清除图片缓存
     */
    public void clear() {
        // Cancels each view's load task before its bitmap is cleared, so a late load cannot refill
        // a discarded view.
        if (pinchViews != null) {
            for (PinchImageView imageView : pinchViews) {
                ImagePositionTag tag = (ImagePositionTag) imageView.getTag();
                if (tag != null) {
                    ImageLoaderUtils.cancelImageAwareTask(tag);
                }
                imageView.setImageBitmap(null);
            }
            pinchViews.clear();
        }
        if (cachedViews != null) {
            cachedViews.clear();
        }

        if (images != null) {
            images.clear();
        }

        if (imageInfos != null) {
            imageInfos.clear();
        }

        primaryView = null;
        primaryPosition = -1;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only views that carry a position tag are recorded. The entry is created if this is the
        // first load for that position, and its URI is replaced otherwise.
        Object tag = view.getTag();
        if (tag != null && tag instanceof ImagePositionTag) {
            ImagePositionTag positionTag = (ImagePositionTag) tag;
            int position = positionTag.getPosition();
            ViewImage info = imageInfos.get(position);
            if (info == null) {
                info = new ViewImage();
                info.setImageUri(imageUri);
                imageInfos.put(position, info);
            } else {
                info.setImageUri(imageUri);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
