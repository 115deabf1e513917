/*
 * Configures the shared scrolling table for class lessons: the header highlights today's column,
 * the body uses divider and cell colours from resources, and rows are built by
 * ClassCourseTableBuilder.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimetableData;
import cn.soldalix.groups.utils.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 班级班表view
 */
public class ClassCourseTableViewInfo extends TableViewInfo<TimetableData.Table.Lesson> {

    private int todayIndex;
    private boolean fromClass;

    public ClassCourseTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7, so subtracting 2 maps Monday to 0 and
        // Saturday to 5; Sunday becomes -1 and is moved to 6, the last column.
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

    public void setFromClass(boolean fromClass) {
        this.fromClass = fromClass;
    }

    /**
     * No selected column is set on the body, so today is marked in the header only and every body
     * cell uses the normal background.
     */
    @Override
    protected void configureBody(DataTableBuilder builder) {
        super.configureBody(builder);
        builder.setRowBackground(AppResources.getColor3(R.color.bg_table_divider));
        builder.setNormalBackground(AppResources.getColor3(R.color.bg_table_normal_cell));
        builder.setSelectedTextColor(AppResources.getColor3(R.color.table_normal_text));
    }

    @Override
    protected DataTableBuilder createBodyBuilder(Context context, ArrayList<TimetableData.Table.Lesson> cells, int[] widths) {
        // fromClass is read when the builder is created, so setFromClass must come before setData
        // to take effect.
        return new ClassCourseTableBuilder(context, cells, widths, fromClass);
    }
}
