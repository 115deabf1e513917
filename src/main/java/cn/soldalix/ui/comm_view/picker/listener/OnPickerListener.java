package cn.soldalix.ui.comm_view.picker.listener;

import android.view.View;

/**
 * Told the chosen item of each wheel when the user confirms an options picker.
 */
public interface OnPickerListener {

    void onTimeSelected(int options1, int options2, int options3, View v);
}
