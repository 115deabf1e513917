/*
 * Renders a duty schedule as a grid: a header row of titles, then one row per day with a name cell
 * and one cell per remaining title, each listing up to five people. bindDuties clears and rebuilds
 * the whole table on each call. It first computes columnWidth and lineWidth, which the row helpers
 * then read. Taps on filled cells hand the slot stored in the cell's tag to OnDutyClickListener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DutyTableResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class DutyTableView extends TableLayout implements View.OnClickListener {

	private OnDutyClickListener listener;
	/**
	 * Kept from the last bindDuties call, even when that call hides the table.
	 */
	private DutyTableResp dutyTable;
	/**
	 * Computed in bindDuties before any row is built, and read by addHeaderRow and addDutyCell.
	 */
	private int columnWidth;
	private int lineWidth;

	public interface OnDutyClickListener {

		void onDutyClick(DutyTableResp.DutySlot slot);
	}

	public DutyTableView(Context context) {
		super(context);
	}

	public DutyTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindDuties(BaseFragment2 fragment, OnDutyClickListener listener, DutyTableResp dutyTable) {
		this.listener = listener;
		this.dutyTable = dutyTable;

		// A null reply or a code other than 1 empties and hides the table.
		if (dutyTable == null || dutyTable.getCode() != 1) {
			removeAllViews();
			setVisibility(View.GONE);
			return;
		}

		removeAllViews();
		setVisibility(View.VISIBLE);

		// From here the table is visible, so missing data or an empty title list leaves a visible
		// but empty table.
		DutyTableResp.DutyTable table = this.dutyTable.getData();
		if (table == null) {
			return;
		}

		List<String> tableTitle = table.getTableTitle();
		if (tableTitle == null || tableTitle.isEmpty()) {
			return;
		}

		int windowWidth = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// The first title heads the time column, so the data columns are the other titles. With 8
		// titles, a 1080 px window and a 120 px time column, the width is (1080 - 120) / 7 = 137
		// px after integer division.
		int columnCount = tableTitle.size() - 1;
		// A single title gives 0 columns, and the width is set to 0 rather than dividing by zero.
		columnWidth = columnCount > 0 ? (windowWidth - getResources().getDimensionPixelOffset(R.dimen.cook_book_time_width))
				/ columnCount : 0;
		// lineWidth is used as the right and bottom margin of each cell, so the gaps draw the grid
		// lines.
		lineWidth = getResources().getDimensionPixelOffset(R.dimen.cook_book_line);

		addHeaderRow(tableTitle);

		List<DutyTableResp.DutyDay> duties = table.getDutys();
		if (duties == null || duties.isEmpty()) {
			return;
		}


		for (DutyTableResp.DutyDay duty : duties) {
			// Every day row gets exactly columnCount data cells, whatever the length of its own
			// cell list.
			addDutyRow(duty, columnCount);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.item: {
				if (listener == null) {
					break;
				}
				// Only cells built from a non-null slot carry a tag and this listener.
				DutyTableResp.DutySlot slot = (DutyTableResp.DutySlot) v.getTag();
				if (slot == null) {
					break;
				}
				listener.onDutyClick(slot);
			}
			break;
			default:
				break;
		}
	}

	protected void addHeaderRow(List<String> tableTitle) {
		TableRow headerRow = new TableRow(getContext());
		Resources resources = getResources();
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		//最小高度
		headerRow.setMinimumHeight(resources.getDimensionPixelOffset(R.dimen.cook_book_head_height));

		addView(headerRow, lp);

		int i = 0;
		for (String title : tableTitle) {
			TextView c = new TextView(getContext());

			TableRow.LayoutParams clp;
			// The first header cell matches the time column width. The others use columnWidth with
			// weight 1, and the last one has no right line.
			if (i == 0) {
				clp = new TableRow.LayoutParams(resources.getDimensionPixelOffset(R.dimen.cook_book_time_width),
						TableRow.LayoutParams.MATCH_PARENT);
				clp.setMargins(0, 0, lineWidth, lineWidth);
			} else {
				clp = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
				clp.setMargins(0, 0, i == tableTitle.size() - 1 ? 0 : lineWidth,
						lineWidth);
				clp.weight = 1f;
			}
			c.setGravity(Gravity.CENTER);
			c.setBackgroundColor(resources.getColor(R.color.bg_cook_book_header));
			c.setText(StringUtils.nullToEmpty(title));
			c.setTextColor(resources.getColor(R.color.second_text_color));
			c.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ts_28));
			headerRow.addView(c, clp);
			i++;
		}
	}

	protected void addDutyRow(DutyTableResp.DutyDay dutyDay, int columnCount) {
		if (dutyDay == null) {
			return;
		}
		TableRow tableRow = new TableRow(getContext());
		Resources resources = getResources();
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		//最小高度
		tableRow.setMinimumHeight(resources.getDimensionPixelOffset(R.dimen.cook_book_min_height));
		//时间 列
		addTimeCell(tableRow, dutyDay.getName());
		//值班信息
		addDutyCells(tableRow, dutyDay.getCells(), columnCount);
		addView(tableRow, lp);
	}

	protected void addTimeCell(TableRow tableRow, String time) {
		Resources resources = getResources();
		View cell = LayoutInflater.from(getContext()).inflate(R.layout.food_menu_time, tableRow, false);
		TableRow.LayoutParams clp = new TableRow.LayoutParams(
				resources.getDimensionPixelOffset(R.dimen.cook_book_time_width),
				TableRow.LayoutParams.MATCH_PARENT);
		clp.setMargins(0, 0, lineWidth, lineWidth);
		TextView mealTime = (TextView) cell.findViewById(R.id.food_time);
		mealTime.setText(StringUtils.nullToEmpty(time));
		tableRow.addView(cell, clp);
	}

	protected void addDutyCells(TableRow tableRow, List<DutyTableResp.DutySlot> cells, int count) {
		for (int i = 0; i < count; i++) {
			DutyTableResp.DutySlot slot = null;
			// The cell list is read without a null check, so it must be non-null. Missing trailing
			// slots become empty, unclickable cells, and slots beyond count are not shown.
			if (cells.size() > i) {
				slot = cells.get(i);
			}

			// Only the last data cell omits the right-hand grid line.
			addDutyCell(tableRow, slot, i != count - 1);
		}

	}

	protected void addDutyCell(TableRow tableRow, DutyTableResp.DutySlot slot, boolean hasLineEnd) {
		View cell = LayoutInflater.from(getContext()).inflate(R.layout.food_menu_time, tableRow, false);
		TableRow.LayoutParams clp = new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT);
		clp.setMargins(0, 0, hasLineEnd ? lineWidth : 0, lineWidth);
		clp.weight = 1f;
		View first = cell.findViewById(R.id.item);
		TextView mealTime = (TextView) cell.findViewById(R.id.food_time);
		if (slot == null) {
			mealTime.setText("");
			first.setOnClickListener(null);
		} else {
			first.setTag(slot);
			first.setOnClickListener(this);
			List<GroupRelationInfo> users = slot.getUsers();
			if (users == null || users.isEmpty()) {
				mealTime.setText("");
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				int personCount = users.size();
				int i = 0;
				for (GroupRelationInfo user : users) {
					// Shows at most five names, each followed by a newline. The trailing newline
					// is removed below.
					if (i >= 5) {
						break;
					}

					stringBuilder.append(user.getName()).append("\n");
					i++;
				}
				int length = stringBuilder.length();
				if (length > 0) {
					stringBuilder.deleteCharAt(length - 1);
				}
				// The count suffix is added at five or more people, so exactly five names also get
				// it. Seven users show five names plus the formatted text with 7.
				if (personCount >= 5) {
					String text = getContext().getString(R.string.duty_table_person_fmt, personCount);
					stringBuilder.append(text);
				}

				mealTime.setText(stringBuilder.toString());
			}
		}
		tableRow.addView(cell, clp);
	}
}
