/*
 * Lays out one 48dp ImageView for each entry of STAMPS in a centered row and tags each with its
 * drawable resource id. A tap passes that id back to the listener. isShowing and hide let a caller
 * treat the row as a footer that can be shown and hidden.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * The row of stamps under a doodle page; a tap hands the stamp's picture to the listener.
 */
public class DoodleEmoticonFooterView extends LinearLayout implements View.OnClickListener {

    public interface OnSelectDoodleEmoticonListener {
        void onStampSelected(int resId);
    }

    /**
     * Adding an id here adds a stamp button, and that same id becomes the button's tag.
     */
    private static final int[] STAMPS = {R.drawable.doodle_stamp_right, R.drawable.doodle_stamp_wrong};

    private OnSelectDoodleEmoticonListener listener;

    public DoodleEmoticonFooterView(Context context) {
        this(context, null);
    }

    public DoodleEmoticonFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int res : STAMPS) {
            ImageView stamp = new ImageView(context);
            stamp.setImageResource(res);
            // The tag is the boxed resource id, which onClick unboxes and hands to the listener.
            stamp.setTag(res);
            stamp.setOnClickListener(this);
            addView(stamp, new LayoutParams(size, size));
        }
    }

    public void setOnSelectDoodleEmoticonListener(OnSelectDoodleEmoticonListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        // GONE, so the hidden footer gives its room back to the page.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // With no listener set, taps do nothing.
            listener.onStampSelected((Integer) v.getTag());
        }
    }
}
