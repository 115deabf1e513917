/*
 * Single-wheel picker for a whole-number score between start and end, 1 to 10 unless changed.
 * Wheel moves update score; show builds the adapter once, points the wheel at the stored score and
 * then opens the picker.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class ClassRatingScorePicker extends SinglePicker {

    private int score, start = 1, end = 10;

    private NumericWheelAdapter scoreAdapter;

    public ClassRatingScorePicker(Context context) {
        super(context);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClassRatingScorePicker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // Treats newValue as the wheel position, so position 0 is start; with start 1, position 4
        // gives score 5.
        score = newValue + this.start;
    }

    @Override
    public void show() {
        if (scoreAdapter == null) {
            // Built once, with the bounds in effect at the first show; later setStart and setEnd
            // push new bounds into it.
            scoreAdapter = new NumericWheelAdapter(start, end);
        }

        wheel.setAdapter(scoreAdapter);

        int score = this.score;
        // A score outside the bounds, such as the initial 0 with start 1, leaves the wheel where
        // it was.
        if (score >= start && score <= end) {
            int index = start;
            // Stops where index equals score, which selects position score - start; for example,
            // score 7 with start 1 selects position 6.
            do {
                if (score == index) {
                    wheel.setCurrentItem(index - start);
                    break;
                } else {
                    index++;
                }
            } while (index <= end);
        }
        super.show();

    }

    public int getScore() {
        return score;
    }

    public void setEnd(int end) {
        this.end = end;
        if (scoreAdapter != null) {
            scoreAdapter.setMaxValue(end);
        }
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStart(int start) {
        this.start = start;
        if (scoreAdapter != null) {
            scoreAdapter.setMinValue(start);
        }

    }
}
