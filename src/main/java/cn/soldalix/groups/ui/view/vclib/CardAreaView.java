package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A card of the in-class practice page: a title row and, under it, content that can be shown
 * or folded away. The children given in the layout go into the content.
 */
public class CardAreaView extends LinearLayout {

    private final FrameLayout content;

    public CardAreaView(Context context) {
        this(context, null);
    }

    public CardAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = getChildAt(i);
        }
        removeAllViews();
        for (View child : children) {
            content.addView(child);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private android.widget.TextView titleView;

    /** The title over the card's content. */
    public void setTitleText(int resId) {
        if (titleView == null) {
            titleView = new android.widget.TextView(getContext());
            titleView.setTextColor(0xFF333333);
            addView(titleView, 0);
        }
        titleView.setText(resId);
    }

    public View getContentRoot() {
        return content;
    }

    public void setContentClick(View.OnClickListener listener) {
        content.setOnClickListener(listener);
    }

    public void setContentVisible(boolean visible) {
        content.setVisibility(visible ? VISIBLE : GONE);
    }
}
