/*
 * Holds sizing state shared by the row builders: context, per-column pixel widths, header height,
 * and a row height that starts at 60.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;

public abstract class BaseTableBuilder {
	
	public int[] columnWidths;
	protected Context context;
	protected int headHeight;
	protected int rowHeight = 60;
	
	public BaseTableBuilder(Context context){
		this.context = context;
	}

	public void setHeadHeight(int headHeight) {
		this.headHeight = headHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setColumnWidths(int[] columnWidths) {
		this.columnWidths = columnWidths;
	}
}
