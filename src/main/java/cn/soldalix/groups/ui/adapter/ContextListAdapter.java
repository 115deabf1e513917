/*
 * Base for list adapters that hold a List of items and a Context. Subclasses implement createView,
 * which getView calls unchanged, and use getInflater and getDividerRes while binding. setItems,
 * setItem and removeItem change the held list and call notifyDataSetChanged so the list redraws.
 * The list reference is stored as given, so changes made through getItems or getItemList are not
 * announced.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soldalix.groups.R;

import java.util.List;

public abstract class ContextListAdapter<T> extends BaseAdapter {

	private List<T> items;

	private LayoutInflater inflater;

	protected Context context;

	public ContextListAdapter(Context context) {
		this.context = context;
	}

	protected Context getAdapterContext() {
		return this.context;
	}

	/**
	 * With 3 items, position 2 gets bg_pref_item_divider_none, and positions 0 and 1 get
	 * bg_pref_item_divider.
	 */
	protected int getDividerRes(int position) {
		if (position == getCount() - 1) {
			return R.drawable.bg_pref_item_divider_none;
		}
		return R.drawable.bg_pref_item_divider;
	}

	protected LayoutInflater getInflater() {
		// Created lazily from the stored context on first use.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		return inflater;
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position) {
		// Positions at or past the end return the last item instead; for example, position 5 in a
		// 3-item list yields item 2.
		return position >= items.size() ? (T)items.get(items.size() - 1) : (T)items.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<T> getItemList()
	{
		return items;
	}

	public void setItem(T t, int location)
	{
		// A null list or an out-of-range position is ignored silently, with no redraw; hasPosition
		// holds the bounds check.
		if(!hasPosition(location))
		{
			 return;
		}
		items.set(location, t);
		notifyDataSetChanged();
	}

	public void removeItem(int location)
	{
		if(!hasPosition(location))
		{
			return;
		}
		items.remove(location);
		notifyDataSetChanged();
	}

	public boolean hasPosition(int location)
	{
		return items != null && location >= 0 && location < items.size();
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
