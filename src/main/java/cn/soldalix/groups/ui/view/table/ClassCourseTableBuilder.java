/*
 * Fills each cell of a body row with a lesson's text and colour, on top of the default styling
 * DataTableBuilder applies. bindCell joins the chosen fields line by line through appendLine, then
 * sets a fixed text size and, when the lesson has a colour string, the cell background. Cell
 * height is scaled from the column width by the ratio of two dimension resources.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimetableData;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class ClassCourseTableBuilder extends DataTableBuilder<TimetableData.Table.Lesson> {

    /**
     * When true the group name line is left out; fixed at construction.
     */
    private boolean fromClass;

    public ClassCourseTableBuilder(Context context, ArrayList<TimetableData.Table.Lesson> data, int[] columnWidths, boolean fromClass) {
        super(context, data, columnWidths);
        this.fromClass = fromClass;
    }

    @Override
    protected void bindCell(TimetableData.Table.Lesson cell, TextView textView, LinearLayout layout, Context context) {
        // A null lesson leaves the cell with only the styling buildRow already gave it.
        if (cell == null) {
            return;
        }
        textView.setTextColor(AppResources.getColor3(R.color.table_normal_text));
        StringBuilder builder = new StringBuilder();
        // ConfigChecker's verdict on the lesson type picks between the course field and courseName
        // for the first line.
        if(! ConfigUtils.ConfigChecker.matches("", cell.type)) {
            appendLine(builder, cell.course);
        }else{
            appendLine(builder, cell.courseName);
        }
        appendLine(builder, cell.teacherNames);

        //来自班级详情的时候不显示班级名称
        if(!fromClass) {
            appendLine(builder, cell.groupName);
        }

        appendLine(builder, cell.place);

        // start is skipped when it equals groupName, so the same text is not printed twice.
        if(! StringUtils.isEqual(cell.groupName, cell.start)) {
            appendLine(builder, cell.start);
        }
        textView.setText(builder);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_22));
        if(StringUtils.isNotEmpty(cell.color)){
            layout.setBackgroundColor(Color.parseColor(cell.color));
        }
    }

    /**
     * Ignores cellHeight and scales by the resource ratio, multiplying before dividing; e.g. a 150
     * px column with width resource 100 and height resource 120 gives 150*120/100 = 180 px, and
     * integer division truncates.
     */
    @Override
    protected int computeCellHeight(int cellWidth, int cellHeight) {
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelOffset(R.dimen.time_table_width);
        int height = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
        return (cellWidth * height) / width;
    }

    /**
     * Adds a newline only between non-empty pieces, so the text never starts with a blank line;
     * empty content is dropped.
     */
    private ClassCourseTableBuilder appendLine(StringBuilder builder, String content) {
        if (StringUtils.isNotEmpty(content)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(content);
        }
        return this;
    }
}
