package cn.soldalix.ui.comm_view.picker.listener;

/**
 * Told when a picker closes.
 */
public interface OnPickerDismissListener {

    void onDismiss(Object picker);
}
