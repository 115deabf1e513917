/*
 * Extends the eight-card grid with a ninth image view found by id nine; isImageAt returns true for
 * every index.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 展示9个卡片
 */
public class ShowCardGridNine extends ShowCardGridEight {
    public ShowCardGridNine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        // super runs first, so the ninth view is appended after the eight from the parent chain,
        // keeping card order.
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.nine));
    }

    public ShowCardGridNine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridNine(Context context) {
        super(context);
    }

    @Override
    protected boolean isImageAt(int i) {
        return true;
    }
}
