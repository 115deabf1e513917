package cn.soldalix.ui.comm_view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * A flow of tags from a {@link FlowLayoutAdapter}. Tapping a tag toggles its selection (the view
 * shows it as selected) unless the click listener consumes the tap; {@link #getSelectedList()}
 * gives the selected positions in ascending order.
 */
public class TagFlowLayout extends FlowLayout {

    private FlowLayoutAdapter<?> adapter;
    private OnTagClickListener tagClickListener;
    private final Set<Integer> selected = new TreeSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * Replaces all tags with the adapter's views and clears the selection.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(FlowLayoutAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = ((FlowLayoutAdapter) adapter).getView(this, i, adapter.getItem(i));
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null && tagClickListener.onTagClick(v, position, TagFlowLayout.this)) {
                        return;
                    }
                    toggle(v, position);
                }
            });
            addView(view);
        }
    }

    public FlowLayoutAdapter<?> getAdapter() {
        return adapter;
    }

    private void toggle(View view, int position) {
        if (selected.remove(position)) {
            view.setSelected(false);
        } else {
            selected.add(position);
            view.setSelected(true);
        }
    }

    public Set<Integer> getSelectedList() {
        return new TreeSet<>(selected);
    }

    public interface OnTagClickListener {
        /**
         * @return true when the tap is handled here, so the tag's selection stays as it is.
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
