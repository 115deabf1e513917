/*
 * Extends the three-card grid with a fourth image view found by id four; isImageAt returns true
 * for every index.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 展示4个卡片
 */
public class ShowCardGridFour extends ShowCardGridThree {
    public ShowCardGridFour(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        // super runs first, so the fourth view is appended after the three from the parent chain,
        // keeping card order.
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.four));
    }

    public ShowCardGridFour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridFour(Context context) {
        super(context);
    }

    @Override
    protected boolean isImageAt(int i) {
        return true;
    }
}
