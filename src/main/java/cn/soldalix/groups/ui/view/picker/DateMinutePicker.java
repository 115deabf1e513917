/*
 * Lets the user pick a moment on three wheels: a day, an hour and a minute, where the day wheel
 * covers a window of days from startDate to endDate. initData fixes that window from today when
 * none is set, builds the adapters and then calls setDate, which turns a date into wheel
 * positions. onChanged turns wheel moves back into the year, month, day, hour and minute fields
 * that getDate reads. Both directions count from startDate as day index 0, and the cached weeks
 * label array is sized from the window, so the window and the cache must be cleared together
 * before initData rebuilds them.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 天-时-分 选择器
 */
public class DateMinutePicker extends DatePickerBase implements OnWheelChangedListener {

    /**
     * Wheels in layout order: a day index counted from startDate, then hour 0 to 23 and minute 0
     * to 59; for the last two the item index equals the value.
     */
    protected WheelNumTextView dayWheel;
    protected WheelNumTextView hourWheel;
    protected WheelNumTextView minuteWheel;

    /**
     * Bounds of the day window, as strings made by DateUtils.formatDate and read back by
     * DateUtils.parseDate. Empty or null means no window yet, which initData and setDate both
     * test.
     */
    protected String startDate;
    protected String endDate;

    /**
     * Day labels, filled lazily with one per day of the window; null until getWeeks sizes it.
     */
    private String[] weeks = null;

    /**
     * Current choice, with the month counted from 1 as people write it, not from 0 as Calendar
     * does.
     */
    protected int year, month, day, hour, minute;

    /**
     * Chooses which window initData builds when future dates are enabled. True gives six months
     * before to six months after today; false gives the twelve months up to today.
     */
    private boolean selectCommingDate = true;


    /**
     * Month is shifted back by one for Calendar's 0-based months, and seconds and milliseconds are
     * zeroed, so 14:05 on the fifth of March gives exactly that minute.
     */
    @Override
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        int y = year;
        calendar.set(y, month - 1, day, hour, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A null date means now. If no window exists yet, one is made from the given date to six
     * months after it, and the calendar is moved back so the fields below read the given date.
     */
    @Override
    public void setDate(Date date) {
        Context context = getContext();
        if (date == null) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (StringUtils.isEmpty(startDate)) {
            year = calendar.get(Calendar.YEAR);
            startDate = DateUtils.formatDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, 6);
            endDate = DateUtils.formatDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, -6);
        }

        minute = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The day wheel position is the count of days from the window start, e.g. a start on the
        // first of May and a date on the fourth give item 3.
        int d = daysBetween(startDate, DateUtils.formatDate(getContext(), date));
        dayWheel.setCurrentItem(d);
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    /**
     * 设置天是否可选
     * @param enabled 是否可以选择
     */
    public void setDayEnabled(boolean enabled) {
        dayWheel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes effect only when initData next builds a window, that is while startDate is empty.
     */
    public void setSelectCommingDate(boolean selectCommingDate) {
        this.selectCommingDate = selectCommingDate;
    }

    /**
     * Turning future dates on drops the window and the label cache and rebuilds both in initData,
     * which also resets the wheels to now. Turning them off changes only the base flag here.
     */
    @Override
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        super.setSelectFutureEnabled(selectFutureEnabled);
        if(selectFutureEnabled) {
            startDate = null;
            if(weeks != null) {
                weeks = null;
            }
            initData();
        }
    }

    /**
     * Keeps the fields in step with each wheel. The day wheel is turned into a date by adding its
     * index to startDate, so month and year roll over with it, e.g. index 40 from the tenth of
     * December lands on the nineteenth of January of the next year.
     */
    @Override
    public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == dayWheel) {
            int currentItem = dayWheel.getCurrentItem();
            Context context = getContext();
            Calendar calendar = addDays(context, startDate, currentItem);
            Calendar cur = Calendar.getInstance();
            cur.setTime(new Date());
            int curYear = cur.get(Calendar.YEAR);
            int nowYear = calendar.get(Calendar.YEAR);
            if (nowYear != curYear) {
                year = nowYear;
            }else {
                year = curYear;
            }
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            month = nowMonth;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (wheel == hourWheel) {
            hour = hourWheel.getCurrentItem();
        } else if (wheel == minuteWheel) {
            minute = minuteWheel.getCurrentItem();
        }
    }

    /**
     * 计算两个对象表示的时间的天数相差的天数
     *
     * @param startDate   起始时间
     * @param endDate 终止时间
     * @return 天数
     */
    private int daysBetween(String startDate, String endDate) {
        Context context = getContext();
        Date d1 = DateUtils.parseDate(context, startDate);
        Date d2 = DateUtils.parseDate(context, endDate);
        long deta = d2.getTime() - d1.getTime();
        return (int) Math.round(deta / (1000.0 * 60 * 60 * 24));
    }

    /**
     * Calendar.add with DATE rolls the month and year as needed, so any index past the window
     * start maps to a real date.
     */
    private static Calendar addDays(Context context, String startDate, int currentItem) {
        Date date = DateUtils.parseDate(context, startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, currentItem);
        return calendar;
    }

    /**
     * The layout is inflated without a parent, then the header and wheel group are taken out of it
     * and added to this vertical layout. Each must be removed first, as a view that still has a
     * parent cannot be added elsewhere. The wheels are then looked up inside this view, with this
     * picker as their change listener.
     */
    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.wheel_hour, null);

        View header = v.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheels = v.findViewById(R.id.wheel_group);
        ((ViewGroup) wheels.getParent()).removeView(wheels);
        addView(wheels);

        Resources resources = getResources();
        dayWheel = PickerBase.createWheel(this, R.id.widget_wheel_1, this, resources);
        hourWheel = PickerBase.createWheel(this, R.id.widget_wheel_2, this, resources);
        minuteWheel = PickerBase.createWheel(this, R.id.widget_wheel_3, this, resources);
        initButtons();
    }

    /**
     * Builds a window only when none is set, so a window made earlier by setDate is kept.
     */
    protected void initData() {
        Context context = getContext();
        if(StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            // With future dates on and selectCommingDate true, the calendar goes back six months
            // for the start, forward six to today and forward six more for the end. With false it
            // goes back twelve for the start and forward twelve to today for the end.
            if (isSelectFutureEnabled()) {
                if(!selectCommingDate) {
                    calendar.add(Calendar.MONTH, -12);
                }else {
                    calendar.add(Calendar.MONTH, -6);
                }
                startDate = DateUtils.formatDate(context, calendar.getTime());
                if(!selectCommingDate) {
                    calendar.add(Calendar.MONTH, 12);
                }else {
                    calendar.add(Calendar.MONTH, 6);
                }
                if(selectCommingDate) {
                    calendar.add(Calendar.MONTH, 6);
                }
            }else {
                //当前日期到六个月后
                startDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, 6);
            }
            endDate = DateUtils.formatDate(context, calendar.getTime());
        }

        // The label array is sized from the window here, so startDate and endDate must be set
        // before this line. The minute adapter pads single digits with a zero.
        DayLabelAdapter dayAdapter = new DayLabelAdapter(context, getWeeks(), R.layout.wheel_dateslice_item1);
        dayWheel.setAdapter(dayAdapter);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hourAdapter);
        NumberRangeAdapter minuteAdapter = new NumberRangeAdapter(0, 59) ;
        minuteWheel.setAdapter(minuteAdapter);
        // Resets all three wheels to the current moment within the window just made.
        setDate(new Date());
    }

    /**
     * Size is the day count plus one because both ends are included, e.g. a window of 183 days
     * gives 184 labels. Entries start empty and are filled by DayLabelAdapter.
     */
    private String[] getWeeks() {
        if (weeks == null) {
            int size = daysBetween(startDate, endDate) + 1;
            weeks = new String[size];
        }
        return weeks;
    }

    /**
     * Builds the label for day i after startDate. Today gets the day name plus the today text, a
     * day in a year other than currYear gets a format with the year, and any other day gets a
     * format without it.
     */
    private static String formatDayLabel(Context context, String startDate, int i, int currYear) {
        Date date = DateUtils.parseDate(context, startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, i);

        Date currentDate = new Date();
        boolean sameDays = DateUtils.formatDate(context, calendar.getTime())
                .equals(DateUtils.formatDate(context, currentDate));

        String dateString;
        if (sameDays) {
            String dayName = DateUtils.formatDay(context, calendar.getTime());
            return String.format("%1$s %2$s", dayName, context.getString(R.string.sort_item_today));
        } else if (currYear != calendar.get(Calendar.YEAR)) {
            return DateUtils.formatDateWithYear(context, calendar.getTime());
        } else {
            dateString = DateUtils.formatDateWithoutYear(context, calendar.getTime());
        }
        return dateString;
    }

    /**
     * Each constructor builds the views before the data, since initData sets adapters on the
     * wheels that initViews finds.
     */
    public DateMinutePicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initData();
    }

    /**
     * Makes every label once up front and pads values below ten with a zero, so 7 shows as 07.
     */
    private class NumberRangeAdapter implements WheelAdapter {

        /**
         * 数值范围
         */
        private int minValue, maxValue;

        // The items
        private List<String> items;

        /**
         * Constructor
         * @param minValue 最小值
         * @param maxValue 最大值
         */
        public NumberRangeAdapter(int minValue, int maxValue) {
            if(items == null) {
                items = new ArrayList<String>();
            }
            this.minValue = minValue;
            this.maxValue = maxValue;

            for(int i = minValue; i <= maxValue; i++) {
                if(i < 10) {
                    items.add("0" + i);
                }else {
                    items.add(String.valueOf(i));
                }
            }
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        /**
         * Counts the digits of the larger absolute bound and adds one for a minus sign when the
         * range goes below zero; for 0 to 59 this gives 2.
         */
        @Override
        public int getMaximumLength() {
            int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
            int maxLen = Integer.toString(max).length();
            if (minValue < 0) {
                maxLen++;
            }
            return maxLen;
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }
    }

    /**
     * Shares the weeks array handed to it, so labels it formats are cached there for later calls
     * and for any later adapter built on the same array.
     */
    private class DayLabelAdapter implements WheelAdapter {
        private String[] weeks;
        private Context context;
        private int currentYear;

        protected DayLabelAdapter(Context context, String[] weeks, int textViewResourceId) {
            this.weeks = weeks;
            this.context = context;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The current year is taken once, so whether a label shows its year depends on the
            // year when the adapter was built.
            this.currentYear = calendar.get(Calendar.YEAR);
        }

        @Override
        public int getItemsCount() {
            return weeks.length;
        }

        /**
         * Formats a label only on first request and stores it, reading startDate from the
         * enclosing picker at that time.
         */
        @Override
        public String getItem(int index) {
            String week = weeks[index];
            if (StringUtils.isEmpty(week)) {
                week = DateMinutePicker.formatDayLabel(context, startDate, index, currentYear);
                weeks[index] = week;
            }
            return week;
        }

        /**
         * Asks for every label, so calling this formats and caches the whole window.
         */
        @Override
        public int getMaximumLength() {
            int maxLen = 0;
            for (int i = 0; i < weeks.length; i++) {
                maxLen = Math.max(maxLen, getItem(i).length());
            }
            return maxLen;
        }

    }
}
