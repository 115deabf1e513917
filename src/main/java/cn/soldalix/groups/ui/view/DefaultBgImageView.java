/*
 * Switches the view's background between a default drawable and none, depending on whether an
 * image drawable is set. It checks after construction and after each setImageDrawable or
 * setImageResource call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

/**
 * An image that shows a plain default background until it has an image of its own.
 */
public class DefaultBgImageView extends ImageView {

    public DefaultBgImageView(Context context) {
        this(context, null);
    }

    public DefaultBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Run at construction so a view created without a source image shows the default
        // background at once.
        updateBackground();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBackground();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBackground();
    }

    private void updateBackground() {
        // A null drawable, for example after setImageDrawable(null), brings the default background
        // back.
        if (getDrawable() == null) {
            setBackgroundResource(R.drawable.default_image_bg);
        } else {
            setBackground(null);
        }
    }
}
