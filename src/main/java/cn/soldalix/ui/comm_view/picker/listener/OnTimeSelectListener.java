package cn.soldalix.ui.comm_view.picker.listener;

import android.view.View;

import java.util.Date;

/**
 * Told the chosen date when the user confirms a date picker.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
