/*
 * Day, hour, minute and class-hour picker built from four wheels. The day wheel spans a window
 * from startDate to endDate, one item per day, with labels made on first display and cached in
 * weeks; hours run 0 to 23 and minutes go in five-minute steps. Wheel moves and setDate write the
 * year, month, day, hour and minute fields, which getDate turns into a Date, while the class-hour
 * wheel tracks selectedClassHour in the list given to setClassHoursList. Clearing startDate and
 * weeks, as reset and setSelectFutureEnabled do, makes initData rebuild the window from today.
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
import cn.soldalix.groups.logic.transport.data.TimeListResp;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateHourPicker extends DatePickerBase
        implements OnWheelChangedListener {

    /**
     * Date strings in the DateUtils format; daysBetween and shiftDate parse them back.
     */
    protected String startDate, endDate;
    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int minute;

    protected WheelNumTextView dayWheel, hourWheel, minuteWheel;

    /**
     * One label slot per day of the window; WeekAdapter fills null slots on demand.
     */
    private String[] weeks = null;
    private boolean selectCommingDate = true;
    protected WheelNumTextView classHourWheel;

    private List<TimeListResp.TimeSlot> classHours;

    private TimeListResp.TimeSlot selectedClassHour;

    public DateHourPicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
        initData();
    }

    private int daysBetween(String startDate, String endDate) {
        Context context = getContext();
        Date start = DateUtils.parseDate(context, startDate);
        Date end = DateUtils.parseDate(context, endDate);
        // Rounding the millisecond difference to whole days absorbs days of 23 or 25 hours; for
        // example, 47 hours gives 1.96, which rounds to 2.
        return (int) Math.round((end.getTime() - start.getTime()) / (24d * 60 * 60 * 1000));
    }

    private static Calendar shiftDate(Context context, String dateString, int position) {
        Date date = DateUtils.parseDate(context, dateString);
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        result.add(Calendar.DATE, position);
        return result;
    }

    private static String formatDayLabel(Context context, String dateString, int position, int currentYear) {
        Date date = DateUtils.parseDate(context, dateString);
        Calendar shift = Calendar.getInstance();
        shift.setTime(date);
        shift.add(Calendar.DATE, position);
        Date current = new Date();
        String label;
        // Compares formatted days, so any time on today's date gets the today label.
        if (DateUtils.formatDate(context, shift.getTime()).equals(DateUtils.formatDate(context, current))) {
            label = String.format("%1$s %2$s", DateUtils.formatTodayDate(context, shift.getTime()), context.getString(R.string.sort_item_today));
        } else {
            // Days in a year other than currentYear include the year in their label.
            if (currentYear != shift.get(Calendar.YEAR)) {
                label = DateUtils.formatDateWithYear(context, shift.getTime());
            } else {
                label = DateUtils.formatDateWithoutYear(context, shift.getTime());
            }
        }
        return label;
    }

    private String[] getWeeks() {
        if (weeks == null) {
            // Sized from the window with both ends included, so a window 183 days long yields 184
            // slots; startDate and endDate must be set first.
            weeks = new String[daysBetween(startDate, endDate) + 1];
        }
        return weeks;
    }

    protected void initData() {
        Context ctx = getContext();

        // The window is built only while startDate is empty, so a window set by setDate survives
        // later calls.
        if (StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);

            // With future selection on, the window runs from six months back to six months ahead,
            // or from twelve months back to today when selectCommingDate is false; otherwise it
            // runs from today to six months ahead.
            if (isSelectFutureEnabled()) {
                if (!selectCommingDate) {
                    calendar.add(Calendar.MONTH, -12);
                } else {
                    calendar.add(Calendar.MONTH, -6);
                }

                startDate = DateUtils.formatDate(ctx, calendar.getTime());

                if (!selectCommingDate) {
                    calendar.add(Calendar.MONTH, 12);
                } else {
                    calendar.add(Calendar.MONTH, 6);
                }

                if (selectCommingDate) {
                    calendar.add(Calendar.MONTH, 6);
                }

            } else {
                startDate = DateUtils.formatDate(ctx, calendar.getTime());

                calendar.add(Calendar.MONTH, 6);
            }

            endDate = DateUtils.formatDate(ctx, calendar.getTime());

        }

        // The adapter shares the weeks array, so labels cached through it survive until weeks is
        // cleared.
        WheelAdapter weekAdapter = new WeekAdapter(ctx, getWeeks(), R.layout.wheel_dateslice_item1);
        dayWheel.setAdapter(weekAdapter);

        WheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hourAdapter);

        // Twelve items, 0 to 55 in steps of five.
        WheelAdapter minuteAdapter = new MinuteAdapter(0, 55);
        minuteWheel.setAdapter(minuteAdapter);
    }

    @Override
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // month is kept 1-based, while Calendar months start at 0.
        calendar.set(year, month - 1, day, hour, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public TimeListResp.TimeSlot getSelectData() {
        return selectedClassHour;
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.wheel_hour, null);

        View header = layout.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheel_group = layout.findViewById(R.id.wheel_group);
        ((ViewGroup) wheel_group.getParent()).removeView(wheel_group);
        addView(wheel_group);

        Resources res = getResources();

        dayWheel = PickerBase.createWheel(this, R.id.widget_wheel_1, this, res);
        hourWheel = PickerBase.createWheel(this, R.id.widget_wheel_2, this, res);
        minuteWheel = PickerBase.createWheel(this, R.id.widget_wheel_3, this, res);
        classHourWheel = PickerBase.createWheel(this, R.id.widget_wheel_4, this, res);

        initButtons();
    }

    public void selectLastClassHour() {
        if (classHours != null && !classHours.isEmpty()) {
            classHourWheel.setCurrentItem(classHours.size() - 1);
        }
    }

    public void setClassHourEnadle(boolean enadle) {
        classHourWheel.setVisibility(enadle ? VISIBLE : GONE);
    }

    public void setClassHoursList(List<TimeListResp.TimeSlot> list) {
        // A null or empty list is ignored and the previous slots stay in place; otherwise the
        // first slot is preselected.
        if (list != null && !list.isEmpty()) {
            this.classHours = list;
            WheelAdapter weekAdapter = new ClassHourAdapter(this.classHours);
            classHourWheel.setAdapter(weekAdapter);
            selectedClassHour = list.get(0);
        }
    }

    @Override
    public void setDate(Date date) {
        Context context = getContext();

        if (date == null) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Without a window yet, it starts on the given day and runs six months ahead; the calendar
        // is then moved back so the rest of the method reads the given date.
        if (StringUtils.isEmpty(startDate)) {
            year = calendar.get(Calendar.YEAR);
            startDate = DateUtils.formatDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, 6);
            endDate = DateUtils.formatDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, -6);
        }

        minute = calendar.get(Calendar.MINUTE);

        // Rounds up to the next five-minute step: 10:52 becomes 10:55, and 10:58 becomes 11:00.
        // The hour or day can roll over, so year, month, day and hour are read after this, and date is
        // replaced for the day offset.
        if (minute % 5 != 0) {
            calendar.add(Calendar.MINUTE, (5 - minute % 5));
            date = calendar.getTime();
            minute = calendar.get(Calendar.MINUTE);
        }

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The date's day is expected to fall inside the window, since the offset becomes its
        // position on the day wheel.
        int dayOffset = daysBetween(startDate, DateUtils.formatDate(getContext(), date));

        dayWheel.setCurrentItem(dayOffset);
        hourWheel.setCurrentItem(hour);
        // Example: 10:55 selects hour 10 and minute item 11.
        minuteWheel.setCurrentItem(minute / 5);
        classHourWheel.setCurrentItem(0);
    }

    public void setDayEnabled(boolean enable) {
        dayWheel.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setHourEnabled(boolean enable) {
        hourWheel.setVisibility(enable ? VISIBLE : GONE);
        minuteWheel.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setSelectCommingDate(boolean selectCommingDate) {
        this.selectCommingDate = selectCommingDate;
    }

    @Override
    public void setSelectFutureEnabled(boolean enable) {
        super.setSelectFutureEnabled(enable);

        // Only enabling rebuilds the window; disabling keeps the current one.
        if (enable) {
            startDate = null;
            if (weeks != null) {
                weeks = null;
            }
            initData();
        }
    }

    /**
     * Drops the day window and its labels, so the wheels go back to the window built from today
     * and the next setDate picks its day in it.
     */
    public void reset() {
        startDate = null;
        weeks = null;
        initData();
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == dayWheel) {
            // The wheel position is a day count from startDate; for example, position 3 with
            // startDate on the 1st gives the 4th.
            Calendar calendar = shiftDate(getContext(), startDate, dayWheel.getCurrentItem());
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            int currentYear = current.get(Calendar.YEAR);
            int getYear = calendar.get(Calendar.YEAR);
            if (getYear != currentYear) {
                year = getYear;
            } else {
                year = currentYear;
            }
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);

        } else if (wheel == hourWheel) {
            hour = hourWheel.getCurrentItem();
        } else if (wheel == minuteWheel) {
            // Example: minute item 7 sets minute to 35.
            minute = minuteWheel.getCurrentItem() * 5;
        } else if (wheel == classHourWheel) {
            // Relies on setClassHoursList having supplied classHours before this wheel moves.
            selectedClassHour = classHours.get(classHourWheel.getCurrentItem());
        }
    }

    private class WeekAdapter implements WheelAdapter {

        private String[] values;
        private Context context;
        private int currentYear;

        /**
         * currentYear is fixed when the adapter is built and decides which labels show a year.
         */
        protected WeekAdapter(Context context, String[] values, int resource) {
            this.values = values;
            this.context = context;
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            currentYear = current.get(Calendar.YEAR);
        }

        @Override
        public int getItemsCount() {
            return values.length;
        }

        @Override
        public int getMaxLength() {
            return values.length;
        }

        @Override
        public String getItem(final int index) {
            String label = values[index];

            // 按需生成日期标签并缓存
            if (StringUtils.isEmpty(label)) {
                // Labels come from the startDate in effect at display time and are then stored in
                // the shared array.
                label = formatDayLabel(context, startDate, index, currentYear);
                values[index] = label;
            }
            return label;
        }
    }

    private class ClassHourAdapter implements WheelAdapter {

        private List<TimeListResp.TimeSlot> slots;

        public ClassHourAdapter(List<TimeListResp.TimeSlot> timeSlots) {
            slots = timeSlots;
        }

        @Override
        public int getItemsCount() {
            return slots.size();
        }

        @Override
        public int getMaxLength() {
            return slots.size();
        }

        @Override
        public String getItem(final int index) {
            // Returns null for an empty list.
            return slots != null && !slots.isEmpty() ? slots.get(index).getName() : null;
        }
    }

    private class MinuteAdapter implements WheelAdapter {

        @Override
        public int getMaxLength() {

            // Width in characters of the larger bound, plus one for a minus sign; for 0 to 55 that
            // is 2.
            int maxValue = Math.max(Math.abs(end), Math.abs(start));
            int maxLen = Integer.toString(maxValue).length();

            if (start < 0) {
                maxLen++;
            }
            return maxLen;
        }

        @Override
        public String getItem(int index) {
            if (index >= 0 && index < getItemsCount()) {
                // Example: index 7 gives 35; positions outside 0 to 11 give null.
                int value = start + index * 5;
                return format != null ? String.format(format, value) : Integer.toString(value);
            }
            return null;
        }

        private String format;
        private int start;
        private int end;

        public MinuteAdapter(int start, int end) {
            this(start, end, null);
        }

        public MinuteAdapter(int start, int end, String format) {
            this.start = start;
            this.end = end;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // Fixed at twelve five-minute steps, whatever start and end are.
            return 12;
        }
    }
}
