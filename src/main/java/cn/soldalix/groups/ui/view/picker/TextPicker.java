/*
 * Single-wheel picker over any List, showing each element's toString(). setList installs the list,
 * and getScore reads the element at the wheel's position.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.List;

public class TextPicker extends SinglePicker {

    private List items;
    private ListWheelAdapter adapter;

    public TextPicker(Context context) {
        super(context);
    }

    @Override
    public void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        super.onValueChanged(wheel, oldValue, newValue);
    }

    /**
     * Needs setList first; before that, items is null.
     */
    public String getScore() {
        return items.get(wheel.getCurrentItem()).toString();
    }

    public void setList(List list) {
        items = list;
        // The position is reset before the new adapter replaces the old one.
        wheel.setCurrentItem(0);
        adapter = new ListWheelAdapter(items);
        wheel.setAdapter(adapter);
    }

    private class ListWheelAdapter implements WheelAdapter {
        private List items;

        public ListWheelAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getSize() {
            // Tolerates a null list, but getItemCount and getItem call it directly and so need a
            // non-null list.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index).toString();
        }
    }


    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
