/*
 * Two-wheel picker for a signed value with one decimal place: one wheel holds the whole-number
 * part as text, the other a suffix from .9 down to .0. setRange must run before show or getValue,
 * since it builds integerValues and the integer adapter. setValue only stores the number; show
 * turns it into wheel positions, and getValue joins the two selected strings and parses them. At
 * the first and last whole-number items the decimal wheel is limited to .0, so the range ends
 * carry no fraction.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.ArrayWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassRatingPointPicker extends PickerBase {

    private WheelNumTextView integerWheel;

    private WheelNumTextView decimalWheel;

    private float value;
    /**
     * Ordered from .9 down, so a decimal digit d sits at position 9 - d.
     */
    private String[] decimalSuffixes = new String[]{".9", ".8", ".7", ".6", ".5", ".4", ".3", ".2", ".1", ".0"};
    private String[] decimalValues;
    private List<String> integerValues;
    private ArrayWheelAdapter<String> decimalAdapter;

    /**
     * Final, so the listener can tell by reference which suffix set is active.
     */
    private final String[] zeroSuffixes = new String[]{".0"};

    public ClassRatingPointPicker(Context context) {
        super(context);
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
        initDecimalAdapter();
    }

    @SuppressWarnings({"deprecation"})
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated without a parent; header and wheel_group are then detached from that tree
        // before being added here, since a view can have only one parent.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.class_rating_point_picker, null);

        View header = layout.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheel_group = layout.findViewById(R.id.wheel_group);
        ((ViewGroup) wheel_group.getParent()).removeView(wheel_group);
        addView(wheel_group);


        Resources res = getResources();

        integerWheel = PickerBase.createWheel(this, R.id.number, new OnWheelChangedListener() {
            @Override
            public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
                final int id = wheel.getId();
                if (id == R.id.number) {
                    final String[] values;

                    // The first and last integer items are the ends of the range.
                    if (newValue == 0 || newValue == integerWheel.getAdapter().getItemsCount() - 1) {
                        values = zeroSuffixes;
                    } else {
                        values = decimalSuffixes;
                    }

                    // Compared by reference, so the adapter is replaced only when the suffix set
                    // changes, not on every integer move.
                    if (values != decimalAdapter.getValues()) {
                        final int current;
                        if (zeroSuffixes == values) {
                            current = decimalWheel.getCurrentItem();
                            // Remembers the decimal position before collapsing to .0, so moving
                            // back inside the range restores it.
                            savedDecimalIndex = current;
                        } else {
                            current = savedDecimalIndex;
                        }
                        decimalAdapter.setValues(values);
                        decimalWheel.setAdapter(decimalAdapter);
                        if (values == zeroSuffixes) {
                            decimalWheel.setCurrentItem(0);
                        } else {
                            decimalWheel.setCurrentItem(current);
                        }
                    }
                    // Keeps getValue indexing the same array the decimal wheel shows.
                    decimalValues = values;
                }
            }
        }, res);

        decimalWheel = PickerBase.createWheel(this, R.id.decimal, new OnWheelChangedListener() {
            @Override
            public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
            }
        }, res);

        initButtons();
    }

    /**
     * Decimal position saved while a range end forces .0; it starts at 0, which is .9.
     */
    private int savedDecimalIndex;


    public float getValue() {
        int integerPosition = integerWheel.getCurrentItem();
        int decimalPosition = decimalWheel.getCurrentItem();
        // Before any integer move the decimal wheel still shows decimalSuffixes.
        if (decimalValues == null) {
            decimalValues = decimalSuffixes;
        }
        // Example: "-0" and ".5" join to "-0.5", which parses to -0.5; "1" and ".3" give 1.3.
        return Float.parseFloat(integerValues.get(integerPosition) + decimalValues[decimalPosition]);
    }

    public void setValue(float value) {
        this.value = value;
    }

    private void initDecimalAdapter() {
        decimalAdapter = new ArrayWheelAdapter<String>(decimalSuffixes);
        decimalWheel.setAdapter(decimalAdapter);
    }

    @Override
    public void show() {
        // Example: 1.3 gives finalDecimal 13, integer 1 and decimal 3; -1.3 gives -13, -1 and 3.
        int finalDecimal = (int) (this.value * 10);
        int integer = finalDecimal / 10;
        int decimal = Math.abs(finalDecimal % 10);

        // The mapping expects "0" at index size / 2 - 1 with "-0" right after it, which holds when
        // start equals -end. Example: setRange(2, -2) gives 2, 1, 0, -0, -1, -2 and mid 3, so 1.3
        // lands on index 1 ("1"), -1.3 on index 4 ("-1") and -0.5 on index 3 ("-0").
        int midIntegerWheel = integerValues.size() / 2;
        if (finalDecimal > 0) {// 正数
            integerWheel.setCurrentItem(midIntegerWheel - integer - 1);
        } else if (finalDecimal < 0) {//负数
            integerWheel.setCurrentItem(midIntegerWheel - integer);
        } else {//零
            integerWheel.setCurrentItem(midIntegerWheel - 1);
        }

        // Example: decimal 3 selects position 6, which is .3.
        decimalWheel.setCurrentItem(9 - decimal);

        super.show();
    }

    public void setRange(int start, int end) {
        integerValues = new ArrayList<String>();
        // Counts down, so start is expected to be the larger bound.
        for (int i = start; i >= end; i--) {
            integerValues.add(String.valueOf(i));
        }

        if (integerValues.contains("0")) {
            int zeroIndex = integerValues.indexOf("0");
            // A separate "-0" item lets values between -1 and 0 be built as "-0" plus a suffix.
            integerValues.add(zeroIndex + 1, "-0");
        }

        // A single-item range can only be whole, so the decimal wheel gets one fixed .0 entry.
        if (start == end) {
            decimalSuffixes = new String[1];
            decimalSuffixes[0] = ".0";
            initDecimalAdapter();
        }

        ListWheelAdapter integerAdapter = new ListWheelAdapter();
        integerAdapter.setItems(integerValues);
        integerWheel.setAdapter(integerAdapter);

    }

    private class ListWheelAdapter implements WheelAdapter {

        private List<String> items;

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getMaxLength() {
            // Fixed width hint, whatever the item text.
            return 10;
        }
    }
}
