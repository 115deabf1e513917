/*
 * Extends the four-card grid with a fifth image view found by id five; isImageAt returns true for
 * every index.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 展示5个卡片
 */
public class ShowCardGridFive extends ShowCardGridFour {
    public ShowCardGridFive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        // super runs first, so the fifth view is appended after the four from the parent chain,
        // keeping card order.
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.five));
    }

    public ShowCardGridFive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridFive(Context context) {
        super(context);
    }

    @Override
    protected boolean isImageAt(int i) {
        return true;
    }
}
