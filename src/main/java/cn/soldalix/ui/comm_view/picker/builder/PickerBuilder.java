/*
 * Collects a picker's options and, on build, creates an OptionsPickerView with the listener and
 * passes it the title, outside-tap cancelling, dialog mode, dismiss listener and first selection.
 * Each setter returns the builder so calls can be chained, and each build makes a new picker from
 * the values held at that moment.
 */
package cn.soldalix.ui.comm_view.picker.builder;

import android.content.Context;

import cn.soldalix.ui.comm_view.picker.listener.OnPickerDismissListener;
import cn.soldalix.ui.comm_view.picker.listener.OnPickerListener;
import cn.soldalix.ui.comm_view.pickerview.view.OptionsPickerView;
import cn.soldalix.ui.comm_view.pickerview.view.WheelView;

/**
 * Builds an options picker.
 */
public class PickerBuilder {

    private final Context context;
    private final OnPickerListener listener;
    private String title;
    /**
     * Both start at 0, the first item of each wheel, unless setSelectOptions is called.
     */
    private int select1;
    private int select2;
    /**
     * By default a tap outside the picker closes it.
     */
    private boolean outSideCancelable = true;
    private boolean dialogMode;
    private OnPickerDismissListener dismissListener;

    public PickerBuilder(Context context, OnPickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public PickerBuilder setDividerType(WheelView.DividerType type) {
        return this;
    }

    public PickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public PickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public PickerBuilder setSelectOptions(int option1, int option2) {
        this.select1 = option1;
        this.select2 = option2;
        return this;
    }

    public PickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public PickerBuilder setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public PickerBuilder setOnDismissListener(OnPickerDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * T is taken from the type the caller assigns the picker to.
     */
    public <T> OptionsPickerView<T> build() {
        OptionsPickerView<T> picker = new OptionsPickerView<>(context, listener);
        picker.setTitleText(title);
        picker.setOutSideCancelable(outSideCancelable);
        picker.setDialogMode(dialogMode);
        picker.setOnDismissListener(dismissListener);
        picker.setSelectOptions(select1, select2);
        return picker;
    }
}
