/*
 * Builds a horizontal stepper from three TextViews made in code. The buttons' text, enabled state
 * and alpha all come from the two fields currentCount and maxCount. Both buttons share one click
 * handler, which tells them apart by identity, checks the bounds, asks the listener and then calls
 * updateViews. Both setters also call updateViews, so the display follows the fields after every
 * change.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A minus button, a count and a plus button in a row. A tap asks the listener first; the count
 * changes by one only when the listener agrees (or when there is none), and stays between 0 and
 * the maximum count.
 */
public class ControlCountView extends LinearLayout implements View.OnClickListener {

    public interface OnCountChangeListener {
        /**
         * @param count the count after the tap
         * @param plus  true for the plus button
         * @return true to keep the new count
         */
        boolean onCountChange(ControlCountView view, int count, boolean plus);
    }

    private TextView minusView;
    private TextView countView;
    private TextView plusView;
    private int currentCount;
    /**
     * Defaults to Integer.MAX_VALUE, so the plus button stays enabled until setMaxCount gives a
     * real limit.
     */
    private int maxCount = Integer.MAX_VALUE;
    private OnCountChangeListener countChangeListener;

    public ControlCountView(Context context) {
        this(context, null);
    }

    public ControlCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = createButton(context, "-");
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.parseColor("#FF333333"));
        countView.setMinWidth(dp(32));
        plusView = createButton(context, "+");
        addView(minusView);
        addView(countView);
        addView(plusView);
        // Runs once here so the count reads 0 and the minus button starts disabled before any
        // setter is called.
        updateViews();
    }

    private TextView createButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#FF1E88E5"));
        view.setMinWidth(dp(28));
        view.setMinHeight(dp(28));
        // Both buttons share this view's onClick, which tells them apart by comparing the clicked
        // view against plusView.
        view.setOnClickListener(this);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(32) gives 32 * 2.75 + 0.5 = 88.5,
        // truncated to 88.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on plusView counts as minus, since only the two buttons have this
        // listener.
        boolean plus = v == plusView;
        int count = plus ? currentCount + 1 : currentCount - 1;
        // Example: at count 0 a minus tap computes -1 and returns before the listener is asked;
        // with maxCount 5 and count 5, a plus tap computes 6 and returns the same way.
        if (count < 0 || count > maxCount) {
            return;
        }
        // The listener sees the proposed count before it is stored; a false return leaves
        // currentCount and the views unchanged.
        if (countChangeListener == null || countChangeListener.onCountChange(this, count, plus)) {
            currentCount = count;
            updateViews();
        }
    }

    private void updateViews() {
        countView.setText(String.valueOf(currentCount));
        // Each button is disabled and faded to 0.4 alpha when its step would leave the range 0 to
        // maxCount.
        minusView.setEnabled(currentCount > 0);
        minusView.setAlpha(currentCount > 0 ? 1f : 0.4f);
        plusView.setEnabled(currentCount < maxCount);
        plusView.setAlpha(currentCount < maxCount ? 1f : 0.4f);
    }

    public void setCurrentCount(int currentCount) {
        // The value is stored as given, with no check against 0 or maxCount; updateViews then sets
        // the buttons from it.
        this.currentCount = currentCount;
        updateViews();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setMaxCount(int maxCount) {
        // If the new maximum is below the current count, currentCount keeps its value and the plus
        // button disables because currentCount < maxCount fails.
        this.maxCount = maxCount;
        updateViews();
    }

    public OnCountChangeListener getCountChangeListener() {
        return countChangeListener;
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.countChangeListener = listener;
    }
}
