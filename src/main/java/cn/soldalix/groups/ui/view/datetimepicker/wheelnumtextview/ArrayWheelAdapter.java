/*
 * Serves the elements of an array as wheel items using String.valueOf, so a null element shows as
 * "null". A null array counts as zero items, and an index out of range gives null. The maximum
 * length is recomputed by scanning every item on each call.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items of an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] values;

    public ArrayWheelAdapter(T[] values) {
        this.values = values;
    }

    public T[] getValues() {
        return values;
    }

    public void setValues(T[] values) {
        this.values = values;
    }

    @Override
    public int getItemsCount() {
        return values == null ? 0 : values.length;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(values[index]);
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            // getItem cannot return null here, because every index is in range and String.valueOf
            // always returns a string.
            max = Math.max(max, getItem(i).length());
        }
        return max;
    }
}
