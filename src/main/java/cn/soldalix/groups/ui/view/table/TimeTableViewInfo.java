/*
 * Sets up the shared scrolling table for course timetable items, highlighting today's column in
 * both the header and the body and building rows with TimeTableBuilder. setHasTimeColumn shifts
 * that index by one when column 0 holds times, so it and setOnEditListener must be called before
 * setHeaders and setData, which read their values.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTableResp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 班表view
 */
public class TimeTableViewInfo extends TableViewInfo<CourseTableResp.CourseTableItem> {

    private int todayIndex;
    private boolean hasTimeColumn = false;
    protected EditListener editListener;

    public TimeTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK minus 2 maps Monday to 0 through Saturday to 5; Sunday's -1 becomes 6.
        todayIndex = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if(todayIndex < 0){
            todayIndex = 6;
        }
    }

    @Override
    protected void configureHeader(HeaderTableBuilder builder) {
        super.configureHeader(builder);
        builder.setSelectedColumn(todayIndex);
    }

    public void setHasTimeColumn(boolean hasTimeColumn) {
        this.hasTimeColumn = hasTimeColumn;
        if (hasTimeColumn) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            todayIndex = cal.get(Calendar.DAY_OF_WEEK) - 2;
            if(todayIndex < 0){
                todayIndex = 6;
            }

            // Skips the leading time column: on a Monday todayIndex becomes 1, on Sunday 7.
            todayIndex ++;
        }
    }

    public void setOnEditListener(EditListener editListener){
        this.editListener = editListener;
    }

    @Override
    protected void configureBody(DataTableBuilder builder) {
        super.configureBody(builder);
        Resources resources = getContext().getResources();
        builder.setRowBackground(resources.getColor(R.color.bg_table_divider));
        builder.setNormalBackground(resources.getColor(R.color.bg_table_normal_cell));
        // Unlike the other table views, today's column is also selected in the body, with its own
        // text and background colours.
        builder.setSelectedColumn(todayIndex);
        builder.setSelectedTextColor(resources.getColor(R.color.table_selected_text));
        builder.setSelectedBackground(resources.getColor(R.color.bg_table_selected_cell));
    }

    @Override
    protected DataTableBuilder createBodyBuilder(Context context, ArrayList<CourseTableResp.CourseTableItem> cells, int[] widths) {
        // editListener is captured here; a null listener yields cells with no edit handlers.
        return new TimeTableBuilder(context, cells, widths, editListener);
    }



    /**
     * 编辑监听
     */
    public interface EditListener {

        /**
         * 启动编辑功能
         */
        public void onEdit(CourseTableResp.CourseTableItem item, final TextView textView);
    }
}
