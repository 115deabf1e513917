/*
 * Base for list adapters that draw a divider background on each row. getView gets the row from the
 * subclass's createView, then applies the drawable from getDividerRes when hasDivider allows it.
 * The applied drawable id is cached in the view's tag_bg tag, so a recycled row that already shows
 * that drawable is not reset.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

public abstract class DividerListAdapter<T> extends BaseAdapter {

	private List<T> items;

	/**
	 * Stores the list without notifyDataSetChanged, so callers refresh the list view themselves.
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = createView(position, convertView, parent);
		boolean hasDivider =  hasDivider(position);
		if (hasDivider) {
			int dividerRes = getDividerRes(position);
			// An id of zero or less leaves the background untouched.
			if (dividerRes > 0) {
				Integer tag = (Integer) view.getTag(R.id.tag_bg);
				if (tag == null || tag != dividerRes) {
					// Setting a background can replace the view's padding with the drawable's own,
					// so the padding is saved before and restored after.
					int t = view.getPaddingTop();
					int b = view.getPaddingBottom();
					int l = view.getPaddingLeft();
					int r = view.getPaddingRight();
					UIAction.setBackgroundResourceKeepPadding(view, dividerRes);
					view.setPadding(l, t, r, b);
					view.setTag(R.id.tag_bg, dividerRes);
				}
			}
		}
		return view;
	}

	protected boolean hasDivider(int position) {
		return true;
	}

	protected int getDividerRes(int position) {
		return R.drawable.bg_pref_item_divider;
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
