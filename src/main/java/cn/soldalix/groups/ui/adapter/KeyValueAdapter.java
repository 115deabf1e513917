/*
 * Binds rows of a caller-given layout that has key, value and arrow views, on top of
 * DividerListAdapter's divider handling. bindRow uses one of three text sources in order: a
 * KeyValueProvider fills the key and value; otherwise a RowTextProvider fills the key and toggles
 * the arrow; otherwise the TitleProvider fills only the key. Subclasses can replace the holder or
 * the row inflation through createHolder and inflateRow.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

public class KeyValueAdapter<T> extends DividerListAdapter<T> {

	public interface KeyValueProvider<T> {
		public CharSequence getKey(T item);

		public CharSequence getValue(T item);
	}

	public interface RowTextProvider<T> {
		public CharSequence getRowTitle(T item);
		/**
		 * A non-null, non-empty result shows the row's arrow; null or empty hides it.
		 */
		public CharSequence hasArrow(T item);
	}

	protected TitleProvider<T> titleProvider;


	public interface TitleProvider<T> {
		public CharSequence getTitle(T item);
	}
	public void setTitleProvider(TitleProvider<T> titleProvider) {
		this.titleProvider = titleProvider;
	}

	/**
	 * False makes getDividerRes leave the last row without a divider.
	 */
	private boolean showDividers;

	private boolean hideArrow;

	private int layoutRes;

	private KeyValueProvider<T> keyValueProvider;

	private RowTextProvider<T> rowProvider;

	private LayoutInflater inflater;

	public KeyValueAdapter(Context context, int layoutRes) {
		// Dividers are shown by default.
		this(context, layoutRes, true);
	}

	public KeyValueAdapter(Context context, int layoutRes, boolean showDividers) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.showDividers = showDividers;
	}

	public void setKeyValueProvider(KeyValueProvider<T> keyValueProvider) {
		this.keyValueProvider = keyValueProvider;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = createHolder();
			// Only new rows are inflated; recycled rows reuse the holder from their tag.
			convertView = inflateRow(holder, parent, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindRow(convertView, holder, getItem(position), position);
		return convertView;
	}

	/**
	 * 创建持有者
	 *
	 * @return 持有者
	 */
	protected ViewHolder createHolder() {
		return new ViewHolder();
	}

	protected View inflateRow(ViewHolder holder, ViewGroup parent, int position) {
		View view = getInflater().inflate(getLayoutRes(), parent, false);
		holder.keyView = (TextView) view.findViewById(R.id.key);
		holder.valueView = (TextView) view.findViewById(R.id.value);
		holder.arrowView = (ImageView)view.findViewById(R.id.arrow);
		return view;
	}

	protected void bindRow(View view, ViewHolder holder, T item, int position) {
		if(keyValueProvider != null) {
			CharSequence key = keyValueProvider.getKey(item);
			if (key == null) {
				key = "";
			}
			holder.keyView.setText(key);

			CharSequence value = keyValueProvider.getValue(item);
			// Null, empty, the text "null" and "0" all display as empty; for example, a value of 0
			// shows nothing.
			if (value == null || StringUtils.isEmpty(value.toString()) || StringUtils.isEqual(value.toString(), "null")
					|| StringUtils.isEqual(value.toString(), "0")) {
				value = "";
			}
			// With hideArrow set, the arrow is hidden and the value text is left as it was.
			if (hideArrow) {
				holder.arrowView.setVisibility(View.GONE);
			} else {
				holder.valueView.setText(value);
			}
		} else if (null != rowProvider) {
			CharSequence key = rowProvider.getRowTitle(item);
			if (key == null) {
				key = "";
			}
			holder.keyView.setText(key);
			CharSequence arrow = rowProvider.hasArrow(item);
			if(arrow != null && !StringUtils.isEmpty(arrow.toString())) {
				holder.arrowView.setVisibility(View.VISIBLE);
			}else{
                holder.arrowView.setVisibility(View.GONE);
            }
		}else{
			// Reached only when neither of the other providers is set, so titleProvider has to be
			// set in that case.
			CharSequence key = titleProvider.getTitle(item);
			if (key == null) {
				key = "";
			}
			holder.keyView.setText(key);
		}
	}

	class ViewHolder {

		TextView keyView;

		TextView valueView;

		ImageView arrowView;
	}

	@Override
	protected int getDividerRes(int position) {
		// With dividers off, the last row gets the divider-less drawable and the others get the
		// divider; with dividers on, every row gets the base class divider.
		if (!showDividers) {
			return position == getCount() - 1
					? R.drawable.bg_pref_item_divider_none
					: R.drawable.bg_pref_item_divider;
		}
		return super.getDividerRes(position);
	}
}
