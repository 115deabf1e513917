/*
 * Two wheels: the first lists options1, and the second lists the sublist of options2 at the first
 * wheel's index. The second wheel is hidden when no such sublist exists. Turning the first wheel
 * reloads the second and sets it to its first item. setSelectOptions keeps the wanted indexes so
 * that a later setPicker can apply them, or applies them at once when the items are already set.
 * Confirming reports both indexes, with the second as 0 while its wheel is hidden.
 */
package cn.soldalix.ui.comm_view.pickerview.view;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.ui.comm_view.picker.listener.OnPickerListener;

import java.util.List;

/**
 * Picks an option, and an option of it when it has some: the second wheel shows the options of
 * the first wheel's item. Confirming tells the listener both indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnPickerListener listener;
    private final WheelView wheel1;
    private final WheelView wheel2;
    /**
     * Null until setPicker runs; setSelectOptions checks it to decide whether the wheels can be
     * moved yet.
     */
    private List<T> options1;
    private List<? extends List<T>> options2;
    private int select1;
    private int select2;

    public OptionsPickerView(Context context, OnPickerListener listener) {
        super(context);
        this.listener = listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
                // The wheel's new value is used as the first index, and the second wheel restarts
                // at item 0.
                showSecond(newValue, 0);
            }
        });
    }

    public void setSelectOptions(int option1, int option2) {
        this.select1 = option1;
        this.select2 = option2;
        if (options1 != null) {
            wheel1.setCurrentItem(option1);
            showSecond(option1, option2);
        }
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
        wheel1.setItems(options1);
        // Clamps the stored index to the last option. With 5 options and select1 7 the wheel shows
        // item 4; a null or empty list gives 0.
        wheel1.setCurrentItem(Math.min(select1, Math.max(0, options1 == null ? 0 : options1.size() - 1)));
        // select2 is passed on unclamped.
        showSecond(wheel1.getCurrentItem(), select2);
    }

    private void showSecond(int index1, int index2) {
        // No second-level lists, or an index past them, hides the wheel. For example, 3 sublists
        // and index1 3 hides it.
        if (options2 == null || index1 < 0 || index1 >= options2.size()) {
            wheel2.setItems(null);
            wheel2.setVisibility(View.GONE);
            return;
        }
        wheel2.setVisibility(View.VISIBLE);
        wheel2.setItems(options2.get(index1));
        wheel2.setCurrentItem(index2);
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            // A hidden second wheel reports 0 rather than whatever item it last held.
            int second = wheel2.getVisibility() == View.VISIBLE ? wheel2.getCurrentItem() : 0;
            // The third index is always 0, since this picker has only two wheels.
            listener.onTimeSelected(wheel1.getCurrentItem(), second, 0, v);
        }
    }
}
