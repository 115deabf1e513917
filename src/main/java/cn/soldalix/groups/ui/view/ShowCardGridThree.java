/*
 * Three-image card grid that adds a third view after the two from ShowCardGridTwo and loads
 * position 1 as the full file.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class ShowCardGridThree extends ShowCardGridTwo {

    public ShowCardGridThree(Context context) {
        super(context);
    }

    public ShowCardGridThree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowCardGridThree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isImageAt(int index) {
        // Only position 1 returns false, so bind resolves its remote URL with resolveFileUrl, and
        // its failed-list check compares against that full-file URL.
        if(index == 1) {
            return false;
        }
        return true;
    }

    @Override
    protected void addImageViews(ArrayList<ImageView> imageViews) {
        super.addImageViews(imageViews);
        imageViews.add((ImageView) findViewById(R.id.three));
    }
}
