/*
 * setData keeps the records to show and refresh() rebuilds every cell from them. A tap, setData
 * and setCurrentSelectData each lead to a full rebuild. The selected day is matched by object
 * identity, so setCurrentSelectData marks a cell only when given the same instance that setData
 * kept.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PunchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The clock-in days of a month, seven to a row: each day shows its date, in the clocked-in
 * colour when the day has a clock-in. A tap on a day selects it and tells the listener. Days
 * marked not to show are left out.
 */
public class ClockCalendarView extends GridLayout {

    private final List<PunchRecord> records = new ArrayList<>();
    private OnCalendarItemClickListener listener;
    private PunchRecord selected;
    private boolean teacher;

    public ClockCalendarView(Context context) {
        this(context, null);
    }

    public ClockCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
    }

    public void setOnItemClickListener(OnCalendarItemClickListener listener) {
        this.listener = listener;
    }

    public void setIsTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public void setData(List<PunchRecord> data) {
        records.clear();
        if (data != null) {
            for (PunchRecord r : data) {
                // Only records marked "0" are dropped; any other value, null included, is kept.
                if (!"0".equals(r.getIsShow())) {
                    records.add(r);
                }
            }
        }
        refresh();
    }

    public void setCurrentSelectData(PunchRecord record) {
        this.selected = record;
        refresh();
    }

    public void refresh() {
        // Cells are rebuilt from scratch each time rather than updated.
        removeAllViews();
        // Cells are square at one eighth of the screen width, so seven columns fill seven eighths;
        // on a 1080 px screen each cell is 135 px.
        int size = getResources().getDisplayMetrics().widthPixels / 8;
        for (final PunchRecord record : records) {
            TextView cell = new TextView(getContext());
            String date = record.getSdate();
            // Shows the last two characters of the date, so a date ending in "09" shows "09";
            // shorter dates show whole, and a null date shows "null".
            cell.setText(date != null && date.length() >= 2 ? date.substring(date.length() - 2) : String.valueOf(date));
            cell.setGravity(Gravity.CENTER);
            boolean punched = "1".equals(record.getHavePunch());
            cell.setTextColor(getResources().getColor(punched ? R.color.clock_punched_color : R.color.first_text_color));
            // Identity comparison; an equal but different record object is not shown as selected.
            cell.setSelected(record == selected);
            cell.setBackgroundResource(record == selected ? R.drawable.clock_day_selected_bg : 0);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection and redraw happen before the listener is called.
                    selected = record;
                    refresh();
                    if (listener != null) {
                        listener.onDayClick(record);
                    }
                }
            });
            LayoutParams lp = new LayoutParams();
            lp.width = size;
            lp.height = size;
            addView(cell, lp);
        }
    }

    public interface OnCalendarItemClickListener {
        void onDayClick(PunchRecord item);
    }
}
