/*
 * Serves the integers from minValue to maxValue as decimal text, working them out from the two
 * bounds instead of storing them. Item i is minValue + i, and the setters change the range for the
 * next query.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter() {
        this(0, 9);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Inverted bounds give zero items: min 5, max 3 gives max(0, -1) = 0. The default 0..9
        // gives 10.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Both bounds are checked because a negative minimum can be wider than the maximum. For
        // example, -10..5 gives lengths 3 and 1, so the result is 3.
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
