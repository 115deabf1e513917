/*
 * Sets up the shared scrolling table for mediation course cells: the header highlights today's
 * weekday column, body colours come from resources, and MediationCourseTableBuilder builds rows
 * that report taps through CellClickListener.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.utils.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MediationCourseTableViewInfo extends TableViewInfo<CourseTable.TableData.TableCell> {

    private int todayIndex;
    private CellClickListener cellClickListener;

    public MediationCourseTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK minus 2 gives Monday 0 through Saturday 5; Sunday's -1 is moved to 6.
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

    public void setCellClickListener(CellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    /**
     * The body keeps no selected column, so today is marked in the header only.
     */
    @Override
    protected void configureBody(DataTableBuilder builder) {
        super.configureBody(builder);
        builder.setRowBackground(AppResources.getColor3(R.color.bg_table_divider));
        builder.setNormalBackground(AppResources.getColor3(R.color.bg_table_normal_cell));
        builder.setSelectedTextColor(AppResources.getColor3(R.color.table_normal_text));
    }

    @Override
    protected DataTableBuilder createBodyBuilder(Context context, ArrayList<CourseTable.TableData.TableCell> cells, int[] widths) {
        // The listener is captured when the row builder is made, so setCellClickListener must
        // precede setData.
        return new MediationCourseTableBuilder(context, cells, widths, cellClickListener);
    }

    /**
     * Receives the tapped cell; only cells that are neither selected nor marked isClick "0"
     * trigger it.
     */
    public interface CellClickListener {
        public void onCellClick(CourseTable.TableData.TableCell cell);
    }
}
