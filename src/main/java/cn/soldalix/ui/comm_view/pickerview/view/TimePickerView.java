/*
 * Year, month and day wheels whose item indexes are offsets: the year from START_YEAR, the month
 * 0-based as in Calendar.MONTH, and the day as day minus 1. Changing the year or the month
 * rebuilds the day wheel for that month's length and keeps the chosen day where it still fits.
 * setDate moves the year and month first, then rebuilds the days, then sets the day, so the day
 * index is applied against the right month length. getDate turns the three indexes back into a
 * Calendar at midnight.
 */
package cn.soldalix.ui.comm_view.pickerview.view;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Picks a day: year, month and day wheels. The day wheel follows the length of the chosen month.
 * Confirming tells the listener the date, at the start of that day.
 */
public class TimePickerView extends BasePickerView {

    /**
     * Year wheel item 0 is this year; item 124 is 2024.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        year = addWheel();
        month = addWheel();
        day = addWheel();
        year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        month.setAdapter(new NumericWheelAdapter(1, 12));
        OnWheelChangedListener update = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        year.addChangedListener(update);
        month.addChangedListener(update);
        setDate(Calendar.getInstance());
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the current time fields, and day 1 keeps a lenient Calendar from rolling
        // into the next month. Year index 124 and month index 1 give February 2024, so max is 29.
        c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = day.getCurrentItem();
        day.setAdapter(new NumericWheelAdapter(1, max));
        // Keeps the chosen day, clipped to the month's end. Index 30 (the 31st) moved to April's
        // 30 days becomes index 29, the 30th.
        day.setCurrentItem(Math.min(current, max - 1));
    }

    public void setDate(Calendar date) {
        Calendar c = date == null ? Calendar.getInstance() : date;
        year.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
        month.setCurrentItem(c.get(Calendar.MONTH));
        // The day adapter must match the new month before the day index is set, or a day such as
        // the 31st could fall outside it.
        updateDays();
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public Calendar getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() leaves the time at midnight. Indexes 124, 0 and 14 give 15 January 2024, 00:00.
        c.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);
        return c;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onTimeSelect(getDate().getTime(), v);
        }
    }
}
