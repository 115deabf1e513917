package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.view.PinchImageView;

/**
 * One page of an image pager: the pinch view of the page and the image bound to it. A page bound
 * with loadNow false loads its image once it becomes the pager's current page.
 */
public class ImageItemHolder {

    /** The image view's tag: what the loader displays into, and the pager position it shows. */
    public static class ImagePositionTag extends ImageViewAware {
        private int position;

        public ImagePositionTag(ImageView imageView) {
            super(imageView);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private final PinchImageView imageView;
    private ImageLoadingListener loadingListener;
    private ViewImage image;
    private String loadedUri;

    public ImageItemHolder(View view, Context context, Fragment fragment) {
        imageView = (PinchImageView) view.findViewById(R.id.image);
    }

    public PinchImageView getImageView() {
        return imageView;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setLoadingListener(ImageLoadingListener listener) {
        setImageLoadingListener(listener);
    }

    public void bind(ViewImage image, boolean loadNow) {
        if (image != this.image) {
            loadedUri = null;
        }
        this.image = image;
        if (loadNow) {
            load();
        }
    }

    /** The page became the current one: its image is loaded unless it already is. */
    public void activate() {
        load();
    }

    public void onSelected() {
        activate();
    }

    private void load() {
        if (image == null || imageView == null) {
            return;
        }
        if (image.getDrawableResId() != 0) {
            imageView.setImageResource(image.getDrawableResId());
            return;
        }
        String uri = StringUtils.isNotEmpty(image.getLocalUri()) ? image.getLocalUri() : image.getRemoteUri();
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        if (StringUtils.isEmpty(uri) || uri.equals(loadedUri)) {
            return;
        }
        loadedUri = uri;
        Object tag = imageView.getTag();
        ImagePositionTag aware = tag instanceof ImagePositionTag ? (ImagePositionTag) tag : new ImagePositionTag(imageView);
        ImageLoaderUtils.getImageLoader().displayImage(uri, aware, loadingListener);
    }
}
