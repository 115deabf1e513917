/*
 * Badge built from a FrameLayout holding one centred white TextView on a circle background.
 * setNumber stores the value and decides both the text and whether the whole badge shows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A badge that shows an unread count on a circle. A count of 0 or less hides it; counts over 99
 * show as "99+".
 */
public class NotifyNumberView extends FrameLayout {

    private final TextView circle;
    private int number;

    public NotifyNumberView(Context context) {
        this(context, null);
    }

    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle = new TextView(context);
        circle.setId(R.id.circle);
        circle.setGravity(Gravity.CENTER);
        circle.setTextColor(getResources().getColor(R.color.white));
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        circle.setTextSize(11);
        circle.setBackgroundResource(R.drawable.ic_notify_number_circle);
        addView(circle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The badge starts hidden, because a count of 0 sets GONE.
        setNumber(0);
    }

    public void setNumber(int number) {
        // The raw number is kept even when it is capped or hidden. For example, getNumber returns
        // 150 while the badge reads "99+", and returns -3 while the badge is gone.
        this.number = number;
        if (number <= 0) {
            setVisibility(GONE);
            return;
        }
        circle.setText(number > 99 ? "99+" : String.valueOf(number));
        setVisibility(VISIBLE);
    }

    public int getNumber() {
        return number;
    }

    public void setNotifyResource(int resId) {
        // Changes only the circle's background; the text keeps its colour and size.
        circle.setBackgroundResource(resId);
    }
}
