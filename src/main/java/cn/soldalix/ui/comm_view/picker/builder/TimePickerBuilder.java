/*
 * Holds a title and a starting date and, on build, creates a TimePickerView with the listener and
 * those values; each setter returns the builder for chaining.
 */
package cn.soldalix.ui.comm_view.picker.builder;

import android.content.Context;

import cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener;
import cn.soldalix.ui.comm_view.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds a date picker.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private String title;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        TimePickerView picker = new TimePickerView(context, listener);
        picker.setTitleText(title);
        // Without a date the picker's own starting date is left in place.
        if (date != null) {
            picker.setDate(date);
        }
        return picker;
    }
}
