/*
 * Base for sectioned lists with two view types: type 0 is a section header and other types are
 * rows. getView calls the subclass's createView, then picks a background for rows through
 * getItemBackground; headers keep their own background. The last flag is true when the next item
 * is also a row, and for the final item when dividerAfterLast holds. isEnabled makes headers
 * unclickable, and rows stay clickable while selectable is true.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

/** 带分类的列表适配器基类 */
public abstract class SectionListAdapter extends BaseAdapter {
	private List items;

	private boolean dividerAfterLast = true;

	private boolean selectable = true;


	protected boolean isDividerAfterLast() {
		return dividerAfterLast;
	}

	public abstract View createView(int position, View convertView,
			ViewGroup parent, int type);

	public void setDividerAfterLast(boolean dividerAfterLast) {
		this.dividerAfterLast = dividerAfterLast;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null when no list is set, and the last item for positions past the end.
		return items == null ? null
				: (i >= items.size() ? items.get(items.size() - 1) : items
						.get(i));
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v = createView(position, convertView, parent, type);
		if (!isSectionHeader(type)) {
			int res = 0;
			// For example, with header, row, row, header: position 1 passes true because the next
			// item is a row, and position 2 passes false because the next item is a header. The
			// default getItemBackground turns these into a divider and no divider.
			if (position < getCount() - 1) {
				if (isSectionHeader(getItemViewType(position + 1))) {
					res = getItemBackground(position, false);
				} else {
					res = getItemBackground(position, true);
				}
			} else {
				if (isDividerAfterLast()) {
					res = getItemBackground(position, true);
				} else {
					res = getItemBackground(position, false);
				}
			}
			// 0 leaves the background unchanged. The id is cached in tag_bg, so a recycled view
			// that already shows it is skipped, and the padding is restored after
			// setBackgroundResource.
			if (res != 0) {
				Integer tag = (Integer) v.getTag(R.id.tag_bg);
				if (tag == null || tag != res) {
					int t = v.getPaddingTop();
					int b = v.getPaddingBottom();
					int l = v.getPaddingLeft();
					int r = v.getPaddingRight();
					v.setBackgroundResource(res);
					v.setPadding(l, t, r, b);
					v.setTag(R.id.tag_bg, res);
				}
			}
		}
		return v;
	}

	protected boolean isSectionHeader(int type) {
		return type == 0;
	}

	protected int getItemBackground(int position, boolean last) {
		return last ? R.drawable.bg_pref_item_divider
				: R.drawable.bg_pref_item_divider_none;
	}

	protected boolean isSelectable(int position, int type) {
		return selectable && type != 0;
	}

	/** False makes every row unclickable; items are clickable by default. */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getViewTypeCount() {
		// This count has to cover every type getItemViewType returns; the subclasses here use 0
		// and 1.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		return isSelectable(position, type);
	}

	public void setItems(List items) {
		// Stores the list without notifyDataSetChanged, so callers refresh the list view
		// themselves.
		this.items = items;
	}

	public List getItems() {
		return items;
	}
}
