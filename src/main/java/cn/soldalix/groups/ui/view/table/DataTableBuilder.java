/*
 * Builds one TableRow from a whole data list, one cell per element, each a TextView inside a
 * LinearLayout. buildRow first applies the shared styling from the setters (colours, size, ems,
 * selected column) and only then calls bindCell, so subclasses overriding bindCell and
 * computeCellHeight can replace any of it per cell.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class DataTableBuilder<T> extends BaseTableBuilder {

	private ArrayList<T> data;
	/**
	 * -1 is the ARGB int 0xFFFFFFFF, opaque white.
	 */
	private int normalBackground = -1;
	private int maxEms = 10;
	private int textColor = -16777216; // black;
	private int selectedTextColor;
	private int textSize = 12;
	/**
	 * -1 matches no index, so no column is highlighted.
	 */
	private int selectedColumn = -1;
	/**
	 * Shows through the 1 px cell margins as grid lines.
	 */
	private int rowBackground = Color.WHITE;
	private int selectedBackground;

	public DataTableBuilder(Context context, ArrayList<T> data, int[] columnWidths) {
		super(context);
		this.columnWidths = columnWidths;
		this.data = data;
	}

	/**
	 * Default ignores both arguments and uses rowHeight for every cell.
	 */
	protected int computeCellHeight(int cellWidth, int cellHeight) {
		return rowHeight;
	}

	public void setRowBackground(int bg) {
		this.rowBackground = bg;
	}

	public void setSelectedBackground(int selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	public void setSelectedColumn(int selectedColumn) {
		this.selectedColumn = selectedColumn;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setNormalBackground(int normalBackground) {
		this.normalBackground = normalBackground;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setMaxEms(int maxEms) {
		this.maxEms = maxEms;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public TableRow buildRow() {
		TableRow row = new TableRow(this.context);
		row.setBackgroundColor(rowBackground);
		TextView textView;
		LinearLayout layout;

		for (int i = 0; i < data.size(); i++) {
			// Elements beyond the number of column widths are not drawn.
			if (i < columnWidths.length) {
				textView = new TextView(this.context);
				textView.setClickable(true);
				textView.setGravity(getGravity());
				int cellWidth = columnWidths[i];
				TableRow.LayoutParams ll = new TableRow.LayoutParams(cellWidth, computeCellHeight(cellWidth, rowHeight),
						1.0f);
				// 1 px right and bottom margins expose rowBackground as dividers; the cell at the
				// last data index gets no right margin.
				ll.setMargins(0, 0, i == data.size() - 1 ? 0 : 1, 1);
				layout = new LinearLayout(this.context);
				layout.setLayoutParams(ll);
				layout.addView(textView);
				layout.setGravity(getGravity());
				textView.setSingleLine(false);
				textView.setMaxEms(maxEms);
				if (selectedColumn == i) {
					layout.setBackgroundColor(selectedBackground);
					textView.setTextColor(selectedTextColor);
				} else {
					layout.setBackgroundColor(normalBackground);
					textView.setTextColor(textColor);
				}
				// Text size is taken as raw pixels, not sp.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textView.setPadding(3, 3, 3, 3);
				// Fixes the height at six lines and cuts overflow with an ellipsis at the end.
				textView.setLines(6);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				// Runs last so subclass binding overrides the styling above.
				bindCell(data.get(i), textView, layout, this.context);
				row.addView(layout);
			}
		}

		return row;
	}

	/**
	 * Default assumes T is String; any other element type fails the cast.
	 */
	protected void bindCell(T cell, TextView textView, LinearLayout layout, Context context){
		textView.setText((String)cell);
	}

	protected int getGravity() {
		return Gravity.CENTER;
	}
}
