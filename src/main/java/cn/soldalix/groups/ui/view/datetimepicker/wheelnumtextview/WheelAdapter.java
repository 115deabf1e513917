package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items of a wheel.
 */
public interface WheelAdapter {

    default int getItemsCount() {
        return getItemCount();
    }

    default int getItemCount() {
        return getSize();
    }

    default int getSize() {
        return 0;
    }

    String getItem(int index);

    /**
     * The widest item, in characters; -1 when not known.
     */
    default int getMaximumLength() {
        return getMaxLength();
    }

    default int getMaxLength() {
        return getMaxTextLength();
    }

    default int getMaxTextLength() {
        return -1;
    }
}
