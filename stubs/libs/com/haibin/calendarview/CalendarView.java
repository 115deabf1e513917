// Stand-in for CalendarView (com.haibin.calendarview), which no registry serves.
// A month grid (Sunday first): tapping a day selects it, a horizontal fling shows the next or
// previous month and selects its first day; days given to setSchemeDate get their colour.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private final GridLayout grid;
    private final GestureDetector flings;
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private OnCalendarSelectListener listener;
    private Map<String, Calendar> schemes = new HashMap<>();

    public interface OnCalendarSelectListener {
        /**
         * Never called by this stub, which has no date range; the library calls it when a day
         * outside the set range is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        selected = day(curYear, curMonth, curDay);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                if (vx < 0) {
                    scrollToNext();
                } else {
                    scrollToPre();
                }
                return true;
            }
        });
        render();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        flings.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes = schemeDate == null ? new HashMap<String, Calendar>() : schemeDate;
        render();
    }

    public void scrollToNext() {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    public void scrollToPre() {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToCurrent() {
        scrollToCalendar(curYear, curMonth, curDay);
    }

    public void scrollToCalendar(int year, int month, int day) {
        shownYear = year;
        shownMonth = month;
        select(day(year, month, day), false);
    }

    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        select(day(year, month, 1), false);
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        render();
        if (listener != null) {
            listener.onCalendarSelect(day, isClick);
        }
    }

    private Calendar day(int year, int month, int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        c.setCurrentMonth(year == curYear && month == curMonth);
        c.setCurrentDay(year == curYear && month == curMonth && d == curDay);
        return c;
    }

    private void render() {
        grid.removeAllViews();
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        for (String w : WEEK) {
            grid.addView(cellView(w, Color.GRAY, 0), new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)));
        }
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int lead = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < lead; i++) {
            grid.addView(cellView("", Color.TRANSPARENT, 0), params(cell));
        }
        for (int d = 1; d <= days; d++) {
            final Calendar c = day(shownYear, shownMonth, d);
            Calendar scheme = schemes.get(c.toString());
            boolean isSelected = c.equals(selected);
            int background = isSelected ? Color.rgb(0x4A, 0xA4, 0x68) : scheme != null ? scheme.getSchemeColor() : 0;
            int text = isSelected || scheme != null ? Color.WHITE : c.isCurrentDay() ? Color.rgb(0x4A, 0xA4, 0x68) : Color.rgb(0x33, 0x33, 0x33);
            TextView v = cellView(String.valueOf(d), text, background);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(c, true);
                }
            });
            grid.addView(v, params(cell));
        }
    }

    private GridLayout.LayoutParams params(int height) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.height = height;
        lp.width = 0;
        return lp;
    }

    private TextView cellView(String text, int textColor, int background) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setText(text);
        v.setTextColor(textColor);
        if (background != 0) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(background);
            v.setBackground(dot);
        }
        return v;
    }
}
