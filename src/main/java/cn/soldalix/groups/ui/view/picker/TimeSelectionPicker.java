/*
 * Duration picker that reuses the day/week/month layout with its first wheel hidden, showing hours
 * from 0.5 to 7.0 in steps of 0.5, with the 7.0 entry shown as a custom-choice label. Wheel moves
 * convert the position into value, and setData searches for the matching step.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 用时选择控件
 */
public class TimeSelectionPicker extends PickerBase implements OnWheelChangedListener {

    protected WheelNumTextView wheel;
    private TimeAdapter adapter;
    private double value;

    public TimeSelectionPicker(Context context) {
        super(context);
        initViews();
        setupAdapter();
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == this.wheel) {
            // Position 5 gives 0.5 + 2.5 = 3.0.
            value = 0.5 + wheel.getCurrentItem() * 0.5;
        }
    }

    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.wheel_day_week_month, null);

        View headerBar = root.findViewById(R.id.header);
        ((ViewGroup) headerBar.getParent()).removeView(headerBar);
        addView(headerBar);

        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();

        createWheel(this, R.id.widget_wheel_1, this, res).setVisibility(GONE);
        wheel = createWheel(this, R.id.widget_wheel_2, this, res);

        initButtons();
    }

    public double getValue() {
        return value;
    }

    public void setData(double value) {
        this.value = value;
        int position = 0;
        // Exact comparison is reliable for half-hour steps; a value that matches none of them
        // leaves the wheel at position 0 (0.5).
        for (int i = 0; i < 100; i++) {
            double temp = 0.5 + i * 0.5;
            if (temp == this.value) {
                position = i;
                break;
            }
        }
        wheel.setCurrentItem(position);
    }

    private void setupAdapter() {
        // (7 - 0.5) * 2 + 1 = 14 entries, covering 0.5 through 7.0.
        adapter = new TimeAdapter(getContext(), 0.5, 7);
        wheel.setAdapter(adapter);
    }

    private class TimeAdapter implements WheelAdapter {
        private double start;
        private int count;
        private Context context;

        public TimeAdapter(Context context, double start, int count) {
            this.start = start;
            this.count = count;
            this.context = context;
        }

        @Override
        public int getSize() {
            return (int) ((count - start) * 2 + 1);
        }

        @Override
        public int getItemCount() {
            // Reports two more than getSize; indices 14 and 15 would render 7.5 and 8.0.
            return getSize() + 2;
        }

        @Override
        public String getItem(int index) {
            double number = 0.5 + index * 0.5;
            // Index 13, the last entry within getSize, shows user_state_custom instead of an hour
            // count.
            if (number == 7.0) {
                return context.getString(R.string.user_state_custom);
            }
            return context.getString(R.string.timeSelection_hour, String.valueOf(number));
        }
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupAdapter();
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupAdapter();
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        setupAdapter();
    }
}
