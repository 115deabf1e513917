/*
 * Shows every item of a BaseAdapter as a child of a vertical LinearLayout, with no view reuse.
 * setAdapter clears the children and builds all items at once. Nothing listens to the adapter, so
 * data changes appear only after setAdapter is called again.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ExtendLinearListView extends LinearLayout{

    public ExtendLinearListView(Context context) {
        super(context);
    }

    private BaseAdapter adapter;
    private void addItemViews() {
        if (adapter == null) return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No convertView or parent is passed, so each item view is built fresh and the adapter
            // must cope with a null parent.
            View view = adapter.getView(i, null, null);
            addView(view);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        setOrientation(VERTICAL);
        removeAllViews();
        this.adapter = adapter;
        addItemViews();
    }

    public ExtendLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtendLinearListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
