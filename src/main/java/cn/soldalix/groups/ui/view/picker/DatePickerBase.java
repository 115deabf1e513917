package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * 日期PICKER基类
 *
 */
public abstract class DatePickerBase extends PickerBase {
    /**
     * Whether to select a future date
     *
     */
    private boolean selectFutureEnabled;

    /**
     * Get selected data
     *
     * @return A date object
     */
    public abstract Date getDate();

    /**
     * Set data
     *
     * @param date A date object
     */
    public abstract void setDate(Date date);

    /**
     * Query the future dates have been selected
     *
     * @return Boolean value, if selected future date of true, otherwise, false
     */
    public boolean isSelectFutureEnabled() {
        return selectFutureEnabled;
    }

    /**
     * Select a future date set enabled
     *
     * @param selectFutureEnabled Boolean value
     */
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        // Subclasses override this so they can rebuild their wheels when the value changes.
        this.selectFutureEnabled = selectFutureEnabled;
    }

    public DatePickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view handles the touches it gets, so taps on the picker do not reach views
        // behind it.
        setClickable(true);
    }

    public DatePickerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public DatePickerBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClickable(true);
    }

    public DatePickerBase(Context context) {
        super(context);
        setClickable(true);
    }

}
