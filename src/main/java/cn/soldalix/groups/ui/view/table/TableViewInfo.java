/*
 * Horizontally scrolling table whose header row sits above a vertical ScrollView holding the body,
 * so the header stays in place while rows scroll vertically and both scroll sideways together.
 * setHeaders stores the column widths that setData later hands to the body builder, so headers
 * must be set before data. Each row is made by a builder given defaults from resources first and
 * then passed through the configureHeader or configureBody hook, so subclass settings win.
 * Subclasses supply the body builder via createBodyBuilder.
 */
package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import cn.soldalix.groups.R;

import java.util.ArrayList;

public class TableViewInfo<T> extends HorizontalScrollView {

	
	public int headerHeight;
	
	/**
	 * Only headerMaxEms keeps this default; the constructor reloads headerTextColor from
	 * resources.
	 */
	private int headerTextColor = -16777216, headerMaxEms = 10; // black 纯色

	private int[] columnWidths;

	protected int rowBackground = Color.WHITE;

	private int maxEms = 10;
	private int textColor = -16777216; // black 纯色
	private int textSize = 13;
	public int rowHeight;
	public int headerTextSize;
	private TableLayout headerTable, bodyTable;
	private int headerBackground;

	@SuppressWarnings("deprecation")
	public TableViewInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = context.getResources();
		headerBackground = resources.getColor(R.color.white);
		headerHeight = resources.getDimensionPixelOffset(R.dimen.table_head_height);
		// Sizes are read as pixels because the builders apply them with COMPLEX_UNIT_PX.
		headerTextSize = resources.getDimensionPixelSize(R.dimen.ts_30);
		headerTextColor = resources.getColor(R.color.table_normal_text);
		textColor = resources.getColor(R.color.table_normal_text);
		textSize = resources.getDimensionPixelSize(R.dimen.ts_32);
		rowHeight = resources.getDimensionPixelOffset(R.dimen.time_table_column_height);
		// Runs after the fields are loaded; it only creates the empty header and body tables.
		buildLayout();
	}

	private void buildLayout() {
		// LayoutParams here resolves to FrameLayout's, inherited through HorizontalScrollView.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp);

		//header table
		LinearLayout header = new LinearLayout(getContext());
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerTable = new TableLayout(getContext());
		headerTable.setStretchAllColumns(true);
		header.addView(headerTable);


		LinearLayout verticalLayout = new LinearLayout(getContext());
		verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		ScrollView scroll = new ScrollView(getContext());
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stretches the body to the viewport height when there are too few rows to fill it.
		scroll.setFillViewport(true);
		scroll.setVerticalScrollBarEnabled(false);

		//body table
		bodyTable = new TableLayout(getContext());
		bodyTable.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bodyTable.setStretchAllColumns(true);
		verticalLayout.addView(header);
		scroll.addView(bodyTable);
		verticalLayout.addView(scroll);
		this.addView(verticalLayout);
	}

	/**
	 * 设置表头
	 *
	 * @param headers       头内容
	 */
	public void setHeaders(String[] headers, int[] columnWidths) {
		this.columnWidths = columnWidths;
		HeaderTableBuilder builder = new HeaderTableBuilder(getContext(), headers);
		builder.setCellBackground(headerBackground);
		builder.setColumnWidths(columnWidths);
		builder.setMaxEms(headerMaxEms);
		builder.setNormalTextColor(headerTextColor);
		builder.setHeadHeight(headerHeight);
		builder.setTextSize(headerTextSize);
		this.configureHeader(builder);
		// Each call appends another header row; clear removes them.
		headerTable.addView(builder.buildRow());
	}
	
	public int[] getHeadColumnWidth(){
		return columnWidths;
	}

	public TableLayout getTableLayout() {
		return bodyTable;
	}

	public void setData(ArrayList<T> list) {
		// Uses the widths stored by setHeaders; without them the builder's buildRow fails on a
		// null array.
		DataTableBuilder<T> builder = createBodyBuilder(getContext(), list, this.columnWidths);
		builder.setRowBackground(rowBackground);
		builder.setTextColor(textColor);
		builder.setMaxEms(maxEms);
		builder.setTextSize(textSize);
		builder.setRowHeight(rowHeight);
		this.configureBody(builder);
		// Each call appends one row holding every list element as a cell.
		bodyTable.addView(builder.buildRow());
	}

	protected DataTableBuilder<T> createBodyBuilder(Context context, ArrayList<T> list, int[] columnWidths){
		// Ignores its context and columnWidths arguments in favour of getContext() and the stored
		// widths.
		return new DataTableBuilder<T>(getContext(), list, this.columnWidths);
	}

	public void clear() {
        // Empties both tables; the stored column widths stay for the next setData.
        headerTable.removeAllViews();
        bodyTable.removeAllViews();
    }

    protected void configureHeader(HeaderTableBuilder builder) {
    }

    protected void configureBody(DataTableBuilder<T> builder) {
    }
}
