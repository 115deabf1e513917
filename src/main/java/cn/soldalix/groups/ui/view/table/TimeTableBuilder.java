/*
 * Fills timetable cells with course names and, when an EditListener is set, makes both the text
 * and its container tappable to start editing. bindCell tags the TextView and the LinearLayout
 * with the item and also tags the layout with its TextView, so onClick can hand onEdit the same
 * TextView whichever view was tapped.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTableResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class TimeTableBuilder extends DataTableBuilder<CourseTableResp.CourseTableItem> implements View.OnClickListener {

    private TimeTableViewInfo.EditListener editListener;

    public TimeTableBuilder(Context context, ArrayList<CourseTableResp.CourseTableItem> data, int[] columnWidths, TimeTableViewInfo.EditListener editListener) {
        super(context, data, columnWidths);
        this.editListener = editListener;
    }

    @Override
    public void onClick(View v) {
        CourseTableResp.CourseTableItem item = (CourseTableResp.CourseTableItem) v.getTag();
        if (editListener != null && item != null) {
            // A tapped container yields its TextView from the secondary tag key.
            if(v instanceof LinearLayout) {
                editListener.onEdit(item, (TextView) v.getTag(R.id.tag_time_textView));
            }else{
                editListener.onEdit(item, (TextView) v);
            }
        }
    }

    @Override
    protected void bindCell(CourseTableResp.CourseTableItem cell, TextView textView, LinearLayout layout, Context context) {
        String text = cell.getCourse();
        // Type "4" or a course of at least 5 characters gets the ts_24 size; shorter names keep
        // the builder's pixel size.
        if("4".equals(cell.getType()) || (text != null && text.length() >= 5)){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_24));
        }
        // Text colour is always set here, replacing the colour buildRow chose, including the
        // selected-column text colour.
        if(!StringUtils.isEmpty(cell.getColor())) {
            textView.setTextColor(Color.parseColor(cell.getColor()));
        }else{
            textView.setTextColor(context.getResources().getColor(R.color.table_normal_text));
        }
        textView.setText(cell.getCourse());
        // Without a listener, cells get no click handlers beyond buildRow's setClickable.
        if (editListener != null) {
            textView.setTag(cell);
            textView.setOnClickListener(this);
            layout.setTag(cell);
            layout.setTag(R.id.tag_time_textView, textView);
            layout.setOnClickListener(this);
        }
    }

    /**
     * Same width-proportional height as the other course builders; cellHeight is not used.
     */
    @Override
    protected int computeCellHeight(int cellWidth, int cellHeight) {
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelOffset(R.dimen.time_table_width);
        int height = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
        return (cellWidth * height) / width;
    }
}
