package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * Told when the current item of a wheel changes, with the old and new item index.
 */
public interface OnWheelChangedListener {

    default void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }

    default void onValueChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }

    default void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }
}
