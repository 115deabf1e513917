/*
 * Body-temperature picker that reuses the day/week/month layout with its first wheel hidden,
 * showing values from 42.0 down to 37.5 in steps of 0.5. Each wheel move converts the position
 * back into value, and setData does the reverse by searching for the matching step.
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
 * 体温选取控件
 */
public class TempSelectionPicker extends PickerBase implements OnWheelChangedListener {

    protected WheelNumTextView wheel;
    private TemperatureAdapter adapter;
    /**
     * Set by setData or by a wheel move; stays 0.0 until one of them runs.
     */
    private double value;

    public TempSelectionPicker(Context context) {
        super(context);
        initViews();
        setupAdapter();
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == this.wheel) {
            // Position 3 gives 42 - 1.5 = 40.5.
            value = 42 - wheel.getCurrentItem() * 0.5;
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

        // The first wheel is created and hidden; it is not kept in a field.
        createWheel(this, R.id.widget_wheel_1, this, res).setVisibility(View.GONE);
        wheel = createWheel(this, R.id.widget_wheel_2, this, res);

        initButtons();
    }

    public double getValue() {
        return value;
    }

    /**
     * Searches the first 100 steps for an exact match, which works for half-degree values because
     * multiples of 0.5 are exact in a double. With no match the wheel goes to position 0 (42.0),
     * while value keeps the argument.
     */
    public void setData(double value) {
        this.value = value;
        int position = 0;
        for (int i = 0; i < 100; i++) {
            double temp = 42 - i * 0.5;
            if (temp == this.value) {
                position = i;
                break;
            }
        }
        wheel.setCurrentItem(position);
    }

    private void setupAdapter() {
        // The count argument is used as the top value, so the wheel runs from 42 down to start.
        adapter = new TemperatureAdapter(getContext(), 37.5, 42);
        wheel.setAdapter(adapter);
    }

    private class TemperatureAdapter implements WheelAdapter {
        private double start;
        private int count;
        private Context context;

        public TemperatureAdapter(Context context, double start, int count) {
            this.start = start;
            this.count = count;
            this.context = context;
        }

        @Override
        public int getSize() {
            // With start 37.5 and top 42: (42 - 37.5) * 2 + 1 = 10 entries.
            return (int) ((count - start) * 2 + 1);
        }

        @Override
        public int getItemCount() {
            // Reports two more than getSize, and getItem has no bound, so indices 10 and 11 would
            // render 37.0 and 36.5.
            return getSize() + 2;
        }

        @Override
        public String getItem(int index) {
            // Uses the same formula as onValueChanged, so a label and the value read at that
            // position agree.
            double number = count - index * 0.5;
            return context.getString(R.string.temperature_fmt, String.valueOf(number));
        }
    }

    public TempSelectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        setupAdapter();
    }
}
