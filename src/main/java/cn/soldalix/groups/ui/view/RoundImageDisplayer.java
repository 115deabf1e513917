/*
 * Displays images through the app ImageLoader after first giving RoundImageView targets a corner
 * radius of R.dimen.dp_2; any other ImageView is displayed without one.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoader;

/**
 * 圆角图片显示器。
 */
public class RoundImageDisplayer {

    public void displayImage(Context ctx, String imageUrl, ImageView via, int default_image) {
        applyRoundBorder(via, R.dimen.dp_2);
        ImageLoader.displayImage(ctx, imageUrl, via, default_image);
    }

    public void displayImageSized(Context ctx, String imageUrl, ImageView via, int width, int height) {
        applyRoundBorder(via, R.dimen.dp_2);
        ImageLoader.displayImageWithSize(ctx, imageUrl, via, width, height);
    }

    /**
     * The radius is passed to setBorderRadius as given, here a dimension resource id. Views other
     * than RoundImageView are left unchanged.
     */
    public void applyRoundBorder(ImageView via, int radius) {
        if (via instanceof RoundImageView) {
            ((RoundImageView) via).setBorderRadius(radius);
        }
    }
}
