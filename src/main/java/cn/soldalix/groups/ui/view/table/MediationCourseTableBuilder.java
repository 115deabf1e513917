/*
 * Renders mediation course cells as multi-line text and routes taps on eligible cells back to a
 * CellClickListener. bindCell stores the cell as the TextView tag and registers this builder as
 * its click handler, and onClick reads that tag back to pass the cell on.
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
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class MediationCourseTableBuilder extends DataTableBuilder<CourseTable.TableData.TableCell> implements View.OnClickListener {

    private MediationCourseTableViewInfo.CellClickListener cellClickListener;

    public MediationCourseTableBuilder(Context context, ArrayList<CourseTable.TableData.TableCell> data, int[] columnWidths, MediationCourseTableViewInfo.CellClickListener cellClickListener) {
        super(context, data, columnWidths);
        this.cellClickListener = cellClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing.
        if(cellClickListener != null) {
            cellClickListener.onCellClick((CourseTable.TableData.TableCell)v.getTag());
        }
    }

    @Override
    protected void bindCell(CourseTable.TableData.TableCell cell, TextView textView, LinearLayout layout, Context context) {
        if (cell == null) {
            return;
        }
        // A cell colour becomes the text background with white text; otherwise the normal table
        // text colour is used.
        if(!StringUtils.isEmpty(cell.getColor())) {
            textView.setBackgroundColor(Color.parseColor(cell.getColor()));
            textView.setTextColor(Color.WHITE);
        }else{
            textView.setTextColor(AppResources.getColor3(R.color.table_normal_text));
        }
        // Course is the first line with no separator; later fields each bring their own leading
        // newline, e.g. course "Math" and place "R1" give "Math\nR1", while an empty course leaves
        // the text starting with a newline.
        StringBuilder builder = new StringBuilder(StringUtils.nullToEmpty(cell.getCourse()));
        appendLine(builder, cell.getGroupName());
        appendLine(builder, cell.getUserName());
        appendLine(builder, cell.getPlace());

        String isClick = cell.isClick();
        boolean selected = "1".equals(cell.isSelected());

        // Cells are clickable unless isClick is "0" or the cell is already selected ("1").
        if(!("0".equals(isClick)) && !((selected))) {
            textView.setTag(cell);
            textView.setOnClickListener(this);
        }

        if(selected){
            // The drawable replaces any colour background set above.
            textView.setBackgroundResource(R.drawable.bg_cell_selected);
        }

        textView.setText(builder);
        // Overrides the pixel text size buildRow applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.ts_22));
    }

    /**
     * Height scales with the column width by the time_table resource ratio; cellHeight is ignored
     * and integer division truncates.
     */
    @Override
    protected int computeCellHeight(int cellWidth, int cellHeight) {
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelOffset(R.dimen.time_table_width);
        int height = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
        return (cellWidth * height) / width;
    }

    /**
     * Always prepends a newline before non-empty content.
     */
    private MediationCourseTableBuilder appendLine(StringBuilder builder, String content) {
        if (StringUtils.isNotEmpty(content)) {
            builder.append("\n");
            builder.append(content);
        }
        return this;
    }
}
