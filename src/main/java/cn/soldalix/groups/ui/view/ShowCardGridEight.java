/*
 * Extends the seven-card grid with an eighth image view, found by id eight, and reports an image
 * at every index, overriding the parent, which returns false for index 1.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

/**
 * 展示8个卡片
 */
public class ShowCardGridEight extends ShowCardGridSeven {
    public ShowCardGridEight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        // super runs first, so the list keeps card order with the eighth view last.
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.eight));
    }

    public ShowCardGridEight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridEight(Context context) {
        super(context);
    }

    @Override
    protected boolean isImageAt(int i) {
        return true;
    }
}
