/*
 * Extends the six-card grid with a seventh image view found by id seven; isImageAt returns false
 * only for index 1.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 展示7个卡片
 */
public class ShowCardGridSeven extends ShowCardGridSix {
    public ShowCardGridSeven(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        // super runs first, so the seventh view is appended after the six from the parent chain.
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.seven));
    }

    public ShowCardGridSeven(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridSeven(Context context) {
        super(context);
    }

    @Override
    protected boolean isImageAt(int i) {
        // ShowCardGridEight and ShowCardGridNine override this to return true for every index.
        return i != 1;
    }
}
