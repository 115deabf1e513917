/*
 * Shows a type wheel for choosing day, week or month and a value wheel listing periods of that
 * type between startDate and endDate, and reports the chosen period as a DateRange. Callers set
 * the select-early and select-after flags first, then call initialize(), which builds the views
 * and then the adapters; when no startDate is set, setupAdapters derives a six-month window from
 * the flags. Value labels are made lazily: the adapter writes each title into the shared label
 * array and the matching map the first time it is displayed. onValueChanged, switchType and
 * getTimeInfo then resolve the current label through those maps into selectedTimeInfo.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DateRange;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 选日/周/月控件
 */
public class DayWeekMonthPicker extends DatePickerBase implements OnWheelChangedListener {

    /**
     * Created in initViews; a position on this wheel is an index into typeValues, not a type code.
     */
    protected WheelNumTextView typeWheel;
    protected WheelNumTextView valueWheel;
    protected String startDate;
    protected String endDate;

    /**
     * Changed only by setupAdapters (reset to 0), by onValueChanged on the type wheel, and by
     * setTypes.
     */
    protected int type; //0、day 1、week 2、month

    private DayWeekMonthAdapter valueAdapter;
    private TypeAdapter typeAdapter;

    /**
     * Null when the label under the value wheel has not been generated yet, or when it is missing
     * from the map.
     */
    private DateRange selectedTimeInfo;
    private String[] typeLabels;
    /**
     * Each label array is sized once on first access and starts with all entries null;
     * DayWeekMonthAdapter fills entries in place as they are rendered.
     */
    private String[] dayInfos;
    private String[] weekInfos;
    private String[] monthInfos;

    /**
     * Keys are generated titles and values are the ranges that produced them; only the adapter's
     * getItem adds entries.
     */
    private HashMap<String, DateRange> dayMap;
    private HashMap<String, DateRange> weekMap;
    private HashMap<String, DateRange> monthMap;
    private String selectedKey;
    private int currentYear;
    /**
     * Type codes in the order the type wheel shows them; it starts as {0,1,2} and setTypes may
     * narrow it.
     */
    private int[] typeValues;

    /**
     * Read by setupAdapters, getMonthInfos and getDefaultPosition, so both flags must be set
     * before initialize() for the window and array sizes to match.
     */
    private boolean selectEarly;
    private boolean selectAfter;

    /**
     * Last array passed to setTypes, compared by reference so that passing the same array again
     * does nothing.
     */
    private int[] types;
    private boolean initialized;

    /**
     * Counts both ends: daysBetween + 1 slots, so a start and an end one day apart give two
     * entries. The map is created together with the array so that they stay paired.
     */
    private String[] getDayInfos() {
        if (dayInfos == null) {
            dayInfos = new String [DateUtils.daysBetween(getContext(), startDate, endDate) + 1];
            dayMap = new HashMap<String, DateRange>();
        }

        return dayInfos;
    }

    private String[] getMonthInfos() {
        if (monthInfos == null) {
            // Twelve slots when the window spans six months on each side of today; otherwise six.
            monthInfos = new String [selectEarly && selectAfter ? 12 : 6];
            monthMap = new HashMap<String, DateRange>();
        }

        return monthInfos;
    }

    private String[] getWeekInfos() {
        if (weekInfos == null) {
            // Unlike days, no extra slot is added to the weeksBetween result.
            weekInfos = new String [DateUtils.weeksBetween(startDate, endDate)];
            weekMap = new HashMap<String, DateRange>();
        }

        return weekInfos;
    }

    /**
     * Repeat calls return early; views come first because setupAdapters installs adapters on
     * wheels that initViews creates.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        initViews();
        setupAdapters();
    }

    /**
     * If nothing is cached, looks up the label at the value wheel's position in the map for the
     * current type, so the result is null when that label has not been rendered. For weeks, the
     * title is rewritten on every call with week_interval_fmt. Because the map's own object is
     * returned, that new title also stays in the map entry.
     */
    public DateRange getTimeInfo() {
        int index = valueWheel.getCurrentItem();
        if (selectedTimeInfo == null) {
            switch (type) {
                case 1: // 周
                    selectedKey = weekInfos[index];
                    if (!StringUtils.isEmpty(selectedKey) && weekMap.containsKey(selectedKey)) {
                        selectedTimeInfo = weekMap.get(selectedKey);
                        selectedTimeInfo.setTitle(DateUtils.formatDateRange(getContext(),
                                selectedTimeInfo.getStartDate(),
                                selectedTimeInfo.getEndDate(), true, R.string.week_interval_fmt));
                    }
                    break;
                case 2: // 月
                    selectedKey = monthInfos[index];
                    if (!StringUtils.isEmpty(selectedKey) && monthMap.containsKey(selectedKey)) {
                        selectedTimeInfo = monthMap.get(selectedKey);
                    }
                    break;
                default: // 天
                    selectedKey = dayInfos[index];
                    if (!StringUtils.isEmpty(selectedKey) && dayMap.containsKey(selectedKey)) {
                        selectedTimeInfo = dayMap.get(selectedKey);
                    }
                    break;
            }
        } else {
            // A cached week range, such as one passed to setTimeInfo, also gets its title
            // refreshed here.
            if (type == 1) {
                selectedTimeInfo.setTitle(DateUtils.formatDateRange(getContext(),
                        selectedTimeInfo.getStartDate(),
                        selectedTimeInfo.getEndDate(), true, R.string.week_interval_fmt));
            }
        }
        return selectedTimeInfo;
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {

        if (wheel == typeWheel) {
            // The position is mapped through typeValues, so with typeValues {0,2}, position 1
            // means month.
            int newType = typeValues[wheel.getCurrentItem()];
            if (newType == type) { // 选择的跟当前的类型是一样的不需要切换wheel
                return;
            }
            type = newType;
            switchType(type);
        } else {
            // Value change
            switch (type) {
                case 1: // 周
                    selectedKey = weekInfos[wheel.getCurrentItem()];
                    // An empty label means that entry was never rendered, so the selection is
                    // cleared rather than left on the previous one.
                    if (!StringUtils.isEmpty(selectedKey) && weekMap.containsKey(selectedKey)) {
                        selectedTimeInfo = weekMap.get(selectedKey);
                    } else {
                        selectedTimeInfo = null;
                    }
                    break;
                case 2: // 月
                    selectedKey = monthInfos[wheel.getCurrentItem()];
                    if (!StringUtils.isEmpty(selectedKey) && monthMap.containsKey(selectedKey)) {
                        selectedTimeInfo = monthMap.get(selectedKey);
                    } else {
                        selectedTimeInfo = null;
                    }
                    break;
                default:
                    selectedKey = dayInfos[wheel.getCurrentItem()];
                    if (!StringUtils.isEmpty(selectedKey) && dayMap.containsKey(selectedKey)) {
                        selectedTimeInfo = dayMap.get(selectedKey);
                    } else {
                        selectedTimeInfo = null;
                    }
                    break;
            }
        }
    }

    /**
     * Fixes the date window, sizes the label arrays, then installs the type adapter and a day-mode
     * value adapter.
     */
    protected void setupAdapters() {
        typeValues = new int[] { 0, 1, 2 };

        // The window is computed only when no startDate was supplied.
        if (StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.get(Calendar.YEAR);
            Context context = getContext();

            // Example: with both flags set, the calendar moves back six months for startDate and
            // then forward twelve for endDate, ending six months ahead of today.
            if (selectEarly && selectAfter) {
                calendar.add(Calendar.MONTH, -6);
                startDate = DateUtils.formatDate(context, calendar.getTime()); // 往前6个月
                calendar.add(Calendar.MONTH, 12);
                endDate = DateUtils.formatDate(context, calendar.getTime()); // 往后6个月
            } else if (selectEarly && !selectAfter) {
                endDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, -6);
                startDate = DateUtils.formatDate(context, calendar.getTime());
            } else {
                startDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, 6);
                endDate = DateUtils.formatDate(context, calendar.getTime());
            }
        }

        if (typeLabels == null) {
            typeLabels = getContext().getResources().getStringArray(R.array.day_week_month);
        }

        // These must run before setItems below, which receives dayInfos by reference.
        getDayInfos();
        getWeekInfos();
        getMonthInfos();

        typeAdapter = new TypeAdapter(getContext());
        typeAdapter.setTypes2(typeValues);
        typeWheel.setAdapter(typeAdapter);
        typeWheel.setCurrentItem(0);

        // Day mode matches type-wheel position 0 only while typeValues starts with 0, which holds
        // here because it was just reset to {0,1,2}.
        type = 0;
        valueAdapter = new DayWeekMonthAdapter(type, getContext());
        valueAdapter.setItems(dayInfos, type);
        valueWheel.setAdapter(valueAdapter);
        // valueAdapter is assigned before this call because getDefaultPosition may read its size.
        valueWheel.setCurrentItem(getDefaultPosition(type));
    }

    protected void initViews() {
        setOrientation(VERTICAL);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, and the header and wheel group are moved into
        // this view, so later findViewById calls search this picker.
        View root = inflater.inflate(R.layout.wheel_day_week_month, null);

        View headerBar = root.findViewById(R.id.header);
        ((ViewGroup) headerBar.getParent()).removeView(headerBar);
        addView(headerBar);

        View wheelGroup = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();

        typeWheel = createWheel(this, R.id.widget_wheel_1, this, res);
        valueWheel = createWheel(this, R.id.widget_wheel_2, this, res);

        // Must follow the addView calls because the buttons are found among this view's children.
        initButtons();
    }

    /**
     * Wraps one of the outer label arrays by reference, so titles written here are still present
     * after a later switchType reuses the same array.
     */
    private class DayWeekMonthAdapter implements WheelAdapter {

        private String[] items;
        private int type; // 0、day 1、week 2、month
        private Context context;

        public DayWeekMonthAdapter(int type, Context context) {
            this.type = type;
            this.context = context;
        }

        public void setItems(String[] items, int type) {
            this.type = type;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return (items == null || items.length == 0) ? 0 : items.length;
        }

        @Override
        public String getItem(int index) {
            if (items == null) {
                return "";
            }

            // Index must lie within the array; only a null array is guarded.
            String item = items[index];
            // 条目按需生成并缓存
            if (StringUtils.isEmpty(item)) {
                DateRange info;
                // Each branch asks DateUtils for the range at offset index from startDate, tags it
                // with the mode, and stores its title in both the array and the map. If two
                // offsets gave the same title, the later one would replace the earlier in the map.
                switch (type) {
                    case 1: // 周
                        info = DateUtils.getWeekRange(context, startDate, index, false);
                        info.setType(type);
                        item = info.getTitle();
                        items[index] = item;
                        weekMap.put(item, info);
                        break;
                    case 2: // 月
                        info = DateUtils.getMonthRange(context, startDate, index, currentYear);
                        info.setType(type);
                        item = info.getTitle();
                        items[index] = item;
                        monthMap.put(item, info);
                        break;
                    default: // 天
                        info = DateUtils.getDayRange(context, startDate, index, currentYear);
                        info.setType(type);
                        item = info.getTitle();
                        items[index] = item;
                        dayMap.put(item, info);
                        break;
                }
            }
            return item;
        }

        @Override
        public int getSize() {
            return items == null ? 0 : items.length;
        }
    }

    /**
     * Labels type codes for the type wheel; any code other than 1 or 2 gets the day label.
     */
    private static class TypeAdapter implements WheelAdapter {

        private Context context;

        private int[] types;

        protected TypeAdapter(Context context) {
            this.context = context;
        }

        public void setTypes2(int[] types2) {
            this.types = types2;
        }

        @Override
        public int getItemCount() {
            return types.length;
        }

        @Override
        public String getItem(int index) {
            int mode = types[index];
            if (1 == mode) {
                return context.getString(R.string.day_week_month_week);
            } else if (2 == mode) {
                return context.getString(R.string.day_week_month_month);
            }
            return context.getString(R.string.day_week_month_day);
        }

        @Override
        public int getSize() {
            return types.length;
        }
    }

    /**
     * Ranges travel through getTimeInfo and setTimeInfo; this single-date accessor returns null,
     * and setDate ignores its argument.
     */
    @Override
    public Date getDate() {
        return null;
    }

    @Override
    public void setDate(Date date) {
    }

    /**
     * A null argument does nothing. The type index is the position of the range's type in
     * typeValues; if the type is absent, the loop leaves index at typeValues.length. The value
     * position is the offset of the range's start from startDate in that type's unit, so a day
     * range starting ten days after startDate lands on position 10.
     */
    public void setTimeInfo(DateRange timeInfo) {
        if (timeInfo != null) {
            int type = timeInfo.getType();
            int index = 0;
            for (int mode : typeValues) {
                if (mode == type) {
                    break;
                }
                index++;
            }
            typeWheel.setCurrentItem(index);

            Context context = getContext();
            String dateStr = DateUtils.formatDate(context, timeInfo.getStartDate()); // 选定的时间
            int position;
            switch (type) {
                case 1:
                    position = DateUtils.weeksBetween(startDate, dateStr);
                    break;
                case 2:
                    position = DateUtils.monthsBetween(startDate, dateStr);
                    break;
                default:
                    position = DateUtils.daysBetween(context, startDate, dateStr);
                    break;
            }
            valueWheel.setCurrentItem(position);
            // Assigned after both wheels move, so getTimeInfo returns this range even if moving
            // the wheels changed selectedTimeInfo.
            selectedTimeInfo = timeInfo;
        }
    }

    public DayWeekMonthPicker(Context context) {
        super(context);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a fresh adapter over the label array for the new type and resolves the selection from
     * entry 0, or null if that label is not yet rendered. It then moves the wheel to the default
     * position.
     */
    private void switchType(int newType) {
        switch (newType) {
            case 1: // 周
                valueAdapter = new DayWeekMonthAdapter(newType, getContext());
                valueAdapter.setItems(weekInfos, newType);
                selectedKey = weekInfos[0];
                if (!StringUtils.isEmpty(selectedKey) && weekMap.containsKey(selectedKey)) {
                    selectedTimeInfo = weekMap.get(selectedKey);
                } else {
                    selectedTimeInfo = null;
                }
                break;
            case 2: // 月
                valueAdapter = new DayWeekMonthAdapter(newType, getContext());
                valueAdapter.setItems(monthInfos, newType);
                selectedKey = monthInfos[0];
                if (!StringUtils.isEmpty(selectedKey) && monthMap.containsKey(selectedKey)) {
                    selectedTimeInfo = monthMap.get(selectedKey);
                } else {
                    selectedTimeInfo = null;
                }
                break;
            default:
                valueAdapter = new DayWeekMonthAdapter(newType, getContext());
                valueAdapter.setItems(dayInfos, newType);
                selectedKey = dayInfos[0];
                if (!StringUtils.isEmpty(selectedKey) && dayMap.containsKey(selectedKey)) {
                    selectedTimeInfo = dayMap.get(selectedKey);
                } else {
                    selectedTimeInfo = null;
                }
                break;
        }
        valueWheel.setAdapter(valueAdapter);
        valueWheel.setCurrentItem(getDefaultPosition(newType));
    }

    /**
     * Both flags: offset of today from startDate in the given unit, so with a window starting six
     * months back the month mode gives about 6. Early only: the last entry. Otherwise: 0.
     */
    private int getDefaultPosition(int newType) {
        int position = 0;
        if (selectEarly && selectAfter) {
            Calendar calendar = Calendar.getInstance();
            String dateStr = DateUtils.formatDate(getContext(), calendar.getTime());
            switch (newType) {
                case 1:
                    position = DateUtils.weeksBetween(startDate, dateStr);
                    break;
                case 2:
                    position = DateUtils.monthsBetween(startDate, dateStr);
                    break;
                default:
                    position = DateUtils.daysBetween(getContext(), startDate, dateStr);
                    break;
            }
        } else if (selectEarly && !selectAfter) { // 默认选取最晚日期
            // Relies on valueAdapter already holding the new type's list, which switchType and
            // setupAdapters ensure before calling.
            position = valueAdapter.getSize() - 1;
        }
        return position;
    }

    /**
     * Needs initialize() first, since it uses typeWheel and typeAdapter.
     */
    public void setTypes(int[] types2) {
        if (types == types2) { // 没变化
            return;
        }
        types = types2;

        // A single allowed type hides the type wheel and leaves typeValues as it was.
        if (types2 != null && types2.length == 1) {
            typeWheel.setVisibility(View.GONE);
        } else {
            typeWheel.setVisibility(View.VISIBLE);

            if (types2 != null && types2.length > 0) {
                boolean day = false;
                boolean week = false;
                boolean month = false;
                // Codes are collapsed into flags, so order and duplicates are lost: {2,0,2} yields
                // typeValues {0,2}; any code other than 1 or 2 counts as day.
                for (int v : types2) {
                    if (1 == v) {
                        week = true;
                    } else if (2 == v) {
                        month = true;
                    } else {
                        day = true;
                    }
                }

                int j = 0;
                // Sized for the worst case of all distinct codes; j counts the distinct types, and
                // the copy trims the array to that count.
                int[] temp = new int[types2.length];
                if (day) {
                    temp[j] = 0;
                    j++;
                }
                if (week) {
                    temp[j] = 1;
                    j++;
                }
                if (month) {
                    temp[j] = 2;
                    j++;
                }

                typeValues = new int[j];
                System.arraycopy(temp, 0, typeValues, 0, j);
            } else { //默认显示全部
                typeValues = new int[] { 0, 1, 2 };
            }

            typeAdapter.setTypes2(typeValues);
            typeWheel.invalidate();

        }

        // The first requested code becomes the current type, rebuilding the value wheel only when
        // it differs.
        if (types2 != null && types2.length > 0) {
            int t = types2[0];
            if (type != t) {
                type = t;
                switchType(type);
            }
        }

        // Aligns the type wheel with the current type; if the type is not in typeValues, the wheel
        // is left where it was.
        int i = 0;
        for (int v : typeValues) {
            if (v == type) {
                typeWheel.setCurrentItem(i);
                break;
            }
            i++;
        }
    }

    /**
     * Takes effect only if set before initialize().
     */
    public void setSelectEarlyTime(boolean value) {
        selectEarly = value;
    }

    public void setSelectAfterTime(boolean value) {
        selectAfter = value;
    }
}
