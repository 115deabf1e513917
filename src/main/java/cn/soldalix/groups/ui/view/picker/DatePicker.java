/*
 * Lets the user pick a calendar date on year, month and day wheels, with years from 1900 to 2900.
 * Month and day wheel indexes are one less than the value shown, and the year index is the year
 * less 1900. initData sets the full ranges and turns future dates on; setDate moves the wheels to
 * a date, and onChanged rebuilds the month and day adapters as the year and month change so the
 * day wheel fits the month. Once setSelectFutureEnabled(false) records today, later setDate calls
 * and wheel changes cap the year, month and day at that date.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器
 *
 */
public class DatePicker extends DatePickerBase implements OnWheelChangedListener {

    /**
     * Chosen date as people write it: full year, month from 1 and day from 1.
     */
    protected int year, month, day;
    protected WheelNumTextView yearWheel;
    protected WheelNumTextView monthWheel;
    protected WheelNumTextView dayWheel;

    /**
     * The three shorter day adapters are made once and reused; dayAdapter is replaced whenever a
     * month needs 31 days or a cap.
     */
    protected NumericWheelAdapter dayAdapter;
    protected NumericWheelAdapter day30Adapter;
    protected NumericWheelAdapter day29Adapter;
    protected NumericWheelAdapter day28Adapter;
    protected NumericWheelAdapter yearAdapter;
    protected NumericWheelAdapter monthAdapter;

    /**
     * Today's date, captured only when future dates are turned off; until then these stay 0.
     */
    protected int currentYear;
    protected int currentMonth;
    protected int currentDay;

    @Override
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance() starts at the current moment, so the hour, minute and second of
        // the result are those of the moment of the call. The date is the one the wheels show
        // (years counted from 1900, months and days from 1), turned or not.
        calendar.set(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        return calendar.getTime();
    }

    /**
     * The date must not be null, as its fields are read at once. The deprecated getters give the
     * year less 1900, a 0-based month and the day of the month, so the third of March 2020 gives
     * 120, 2 and 3, stored as 2020, 3 and 3. Without future dates the year wheel is cut to end at
     * the captured year first; it still starts at 1900, so the index below maps to the same year.
     */
    @Override
    public void setDate(Date date) {
        // noinspection deprecation
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();

        if (!isSelectFutureEnabled()) {
            yearAdapter = new NumericWheelAdapter(1900, currentYear);
            yearWheel.setAdapter(yearAdapter);
        }

        yearWheel.setCurrentItem(year - 1900);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    /** Lays the wheels out again, as after the keyboard changed the room left to the picker. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * Only turning future dates off captures today; turning them on leaves the captured date and
     * the adapters as they are.
     */
    @Override
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        super.setSelectFutureEnabled(selectFutureEnabled);
        if (!selectFutureEnabled) {
            Calendar calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // A new year rebuilds the month adapter. When future dates are off and the year is the
        // captured one, the adapter ends at the captured month and a later month is pulled back to
        // it. The day wheel is then fitted to the month the wheel shows.
        if (wheel == yearWheel) {
            year = newValue + 1900;

            if (isSelectFutureEnabled()) {
                monthAdapter = new NumericWheelAdapter(1, 12);
            } else {
                if (year == currentYear) {
                    monthAdapter = new NumericWheelAdapter(1, currentMonth);
                }else {
                    monthAdapter = new NumericWheelAdapter(1, 12);
                }
            }
            monthWheel.setAdapter(monthAdapter);

            if (!isSelectFutureEnabled() && year == currentYear) {
                if (month > currentMonth) {
                    month = currentMonth;
                    monthWheel.setCurrentItem(month - 1);
                }
            }

            updateDayAdapter(monthWheel.getCurrentItem() + 1, year, dayWheel);
        } else if (wheel == monthWheel) {
            month = newValue + 1;
            // The year comes from the wheel, not the field, so the day range matches what is
            // shown.
            updateDayAdapter(month, yearWheel.getCurrentItem() + 1900, dayWheel);
        } else if (wheel == dayWheel) {
            day = newValue + 1;
        }
    }

    /**
     * Moves the header and wheel group out of the parentless inflated layout before adding them
     * here, then gives each wheel a unit label.
     */
    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.widget_wheel_date, null);

        View header = v.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheels = v.findViewById(R.id.wheel_group);
        ((ViewGroup) wheels.getParent()).removeView(wheels);
        addView(wheels);

        Resources resources = getResources();
        yearWheel = createLabeledWheel(this, R.id.widget_wheel_1, R.string.date_year, this, resources);
        monthWheel = createLabeledWheel(this, R.id.widget_wheel_2, R.string.date_month, this, resources);
        dayWheel = createLabeledWheel(this, R.id.widget_wheel_3, R.string.date_date, this, resources);
        initButtons();
    }

    protected void initData() {
        // Calls the base setter directly, so the override does not run and today is not captured.
        super.setSelectFutureEnabled(true);

        dayAdapter = new NumericWheelAdapter(1, 31) ;
        day30Adapter = new NumericWheelAdapter(1, 30) ;
        day29Adapter = new NumericWheelAdapter(1, 29) ;
        day28Adapter = new NumericWheelAdapter(1, 28) ;

        yearAdapter = new NumericWheelAdapter(1900, 2900);
        yearWheel.setAdapter(yearAdapter);
        monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        dayWheel.setAdapter(dayAdapter);
    }

    /**
     * Fits the day wheel to a month counted from 1. With future dates off, the captured month of
     * the captured year ends at the captured day, and a later day is pulled back to it. Otherwise
     * long months get 31 days, short ones 30, and February 29 in a leap year and 28 in others. A
     * day past the end moves to the last item, e.g. the 31st moved to April lands on item 29, the
     * 30th.
     */
    protected void updateDayAdapter(int month, int year, WheelNumTextView dayWheel) {
        if (!isSelectFutureEnabled()) {
            // month == curentMonth年最大月 day == curentDay月最大日
            if (year == currentYear && month == currentMonth) {
                dayAdapter = new NumericWheelAdapter(1, currentDay);
                if (day > currentDay) {
                    day = currentDay;
                    dayWheel.setCurrentItem(day - 1);
                }
                dayWheel.setAdapter(dayAdapter);
                return;
            }
        }

        dayAdapter = new NumericWheelAdapter(1, 31);

        if (isLongMonth(month)) {
            dayWheel.setAdapter(dayAdapter);
        } else if (isShortMonth(month)) {
            dayWheel.setAdapter(day30Adapter);
            if (day > 30) {
                dayWheel.setCurrentItem(29);
            }
        } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            dayWheel.setAdapter(day29Adapter);
            if (day > 29) {
                dayWheel.setCurrentItem(28);
            }
        } else {
            dayWheel.setAdapter(day28Adapter);
            if (day > 28) {
                dayWheel.setCurrentItem(27);
            }
        }
    }

    /**
     * Months are counted from 1; February is in neither list and is handled by the leap test.
     */
    public static boolean isLongMonth(int m) {
        return (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12);
    }

    public static boolean isShortMonth(int m) {
        return (m == 4 || m == 6 || m == 9 || m == 11);
    }


    /**
     * Sets the size, colours and unit label, turns off wrapping so the wheel stops at both ends,
     * and registers the listener that receives each change.
     */
    protected static WheelNumTextView createLabeledWheel(View parent, int id, int labelResId, OnWheelChangedListener listener, Resources resources) {
        WheelNumTextView wheelNumTextView = (WheelNumTextView) parent.findViewById(id);
        wheelNumTextView.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_32));
        wheelNumTextView.setCyclic(false);
        wheelNumTextView.setLabel(resources.getString(labelResId));
        wheelNumTextView.addChangingListener(listener);
        wheelNumTextView.setItemTextColor(resources.getColor(R.color.wheel_item_text));
        wheelNumTextView.setValueTextColor(resources.getColor(R.color.wheel_value_text));
        return wheelNumTextView;
    }

    /**
     * Each constructor builds the views before the data, since initData sets adapters on the
     * wheels that initViews finds.
     */
    public DatePicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initData();
    }
}
