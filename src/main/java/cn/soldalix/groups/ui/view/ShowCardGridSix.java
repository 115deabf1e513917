/*
 * Six-image card grid that reuses the parent grid's views, adds a sixth, and makes position 1 load
 * the full file rather than a thumbnail.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridSix extends ShowCardGridFive {

    public ShowCardGridSix(Context context) {
        super(context);
    }

    public ShowCardGridSix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridSix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isImageAt(int index) {
        if(index == 1) {
            return false;
        }
        return true;
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        super.addImageViews(imageViews);
        // This view is appended after the parent's views, so the view with id six takes the last
        // index in the list used for tags and clicks.
        imageViews.add((ImageView) findViewById(R.id.six));
    }
}
