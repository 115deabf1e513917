/*
 * One wheel over any list, showing each item by its toString(). setItems keeps the list and
 * installs a new WheelAdapter, which reads the field on every call, so the count and texts come
 * from whatever list was set last.
 */
package cn.soldalix.ui.comm_view.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a picker, showing a list of items by their text.
 */
public class WheelView extends WheelNumTextView {

    /**
     * How the lines around the current item are drawn.
     */
    public enum DividerType {
        FILL, WRAP, RECTANGLE
    }

    /**
     * Starts empty, and setItems swaps null for an empty list, so getItems never returns null.
     */
    private List<?> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<?> items) {
        // The list is held, not copied, so later changes to it show up in the adapter's count and
        // texts.
        this.items = items == null ? new ArrayList<>() : items;
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return WheelView.this.items.size();
            }

            @Override
            public String getItem(int index) {
                // An out-of-range index or a null element shows as empty text instead of throwing.
                Object o = index >= 0 && index < WheelView.this.items.size() ? WheelView.this.items.get(index) : null;
                return o == null ? "" : o.toString();
            }
        });
    }

    public List<?> getItems() {
        return items;
    }
}
