/*
 * Builds the single header TableRow, one bold centred TextView per header string, with colours
 * loaded from resources in the constructor unless setters replace them. setColumnWidths and
 * setHeadHeight must be called before buildRow: widths are indexed per header and the height
 * otherwise stays 0.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class HeaderTableBuilder extends BaseTableBuilder {
	private int cellBackground;
	
	private int selectedTextColor;
	private int normalTextColor;
	private String[] headers;
	/**
	 * Visible through each cell's 1 px bottom margin as the divider under the header.
	 */
	private int rowBackground;
	
	private int maxEms = 100;
	private int textSize = 13;
	private boolean showDivider = true;
	/**
	 * -1 leaves every header in normalTextColor.
	 */
	private int selectedColumn = -1;
	
	public HeaderTableBuilder(Context context, String[] headers){
		super(context);
		this.context = context;
		Resources resources = context.getResources();
		normalTextColor = resources.getColor(R.color.first_text_color);
		cellBackground = resources.getColor(R.color.white);
		this.headers = headers;
		rowBackground = resources.getColor(R.color.bg_divider);
		selectedTextColor = resources.getColor(R.color.encourage_text_color);
	}
	
	public TableRow buildRow() {
		TableRow headerRow = new TableRow(context);
		headerRow.setBackgroundColor(rowBackground);
		for (int i = 0; i < headers.length; i++) {
			TextView textView = new TextView(context);
			// columnWidths needs at least headers.length entries or indexing throws
			// ArrayIndexOutOfBoundsException.
			TableRow.LayoutParams ll = new TableRow.LayoutParams(columnWidths[i], headHeight, 1.0f);
			if(showDivider){
				ll.setMargins(0, 0, 0, 1);
			}
			textView.setLayoutParams(ll);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setGravity(Gravity.CENTER);
			// Only the text colour marks the selected column; the background stays cellBackground.
			if(selectedColumn == i){
				textView.setTextColor(selectedTextColor);
			}else{
				textView.setTextColor(normalTextColor);
			}
			textView.setSingleLine(false);
			textView.setMaxEms(maxEms);
			textView.setBackgroundColor(cellBackground);
			// textSize is in pixels; the default 13 applies only if setTextSize is not called.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setText(headers[i]);
			headerRow.addView(textView);
		}
		return headerRow;
	}
	
	public void setCellBackground(int cellBackground) {
		this.cellBackground = cellBackground;
	}
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	public void setSelectedColumn(int selectedColumn){
		this.selectedColumn = selectedColumn;
	}
	
	public void setNormalTextColor(int normalTextColor){
		this.normalTextColor = normalTextColor;
	}
	
	public void setMaxEms(int maxEms){
		this.maxEms = maxEms;
	}
}
