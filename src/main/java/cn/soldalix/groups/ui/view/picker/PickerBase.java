/*
 * Base for the wheel pickers: a LinearLayout whose header holds a title and cancel and ok buttons,
 * with button clicks forwarded to a PickerEventListener. show() first hides the soft keyboard and,
 * when that call reports success, delays becoming visible by 100 ms. dismiss() posts the hide, and
 * a show() before it runs clears hidePending to cancel it. Subclasses inflate their layout into
 * this view, call createWheel for each wheel, and then call initButtons.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/**
 * 所有单个控件基类
 */
public class PickerBase extends LinearLayout implements View.OnClickListener {

    public interface PickerEventListener {
        void onCancel();
        void onConfirm();
    }

    private TextView titleView;
    private PickerEventListener listener;

    /**
     * Caller-supplied tag set by showWithType and cleared by hide.
     */
    private String pickerType;
    /**
     * Set by dismiss, cleared by show; the posted hide runs only while it is still true.
     */
    private boolean hidePending;

    public PickerBase(Context context) {
        super(context);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Clearing hidePending first cancels a dismiss that is still queued.
     */
    public void show() {
        hidePending = false;
        View rootView = getRootView();
        if (rootView != null) {
            View focusView = rootView.findFocus();
            if (focusView != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 先收起软键盘，稍后再显示
                if (imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS)) {
                    // The keyboard was just asked to close, so visibility waits 100 ms; the early
                    // return skips the immediate show below.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(VISIBLE);
                        }
                    }, 100);
                    return;
                }
            }
        }
        // Reached when nothing has focus or hideSoftInputFromWindow returns false.
        setVisibility(VISIBLE);
    }

    /**
     * Hiding is posted, and a show() that runs in between cancels it.
     */
    public void dismiss() {
        // Does nothing when already hidden; the posted runnable checks visibility again because
        // the state can change before it runs.
        if (isShowing()) {
            hidePending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (hidePending && isShowing()) {
                        hide();
                    }
                }
            });
        }
    }

    /**
     * Hides immediately and clears the tag, so getPickerType returns null afterwards.
     */
    public void hide() {
        pickerType = null;
        setVisibility(GONE);
    }

    public void showWithType(String type) {
        pickerType = type;
        show();
    }

    public String getPickerType() {
        return pickerType;
    }

    /**
     * Clicks from other ids are ignored, as are all clicks while no listener is set.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.ok) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * The cancel and ok views must exist in this view's children; the title view may be absent,
     * which setTitleText tolerates.
     */
    protected void initButtons() {
        titleView = (TextView) findViewById(R.id.title_text);

        View cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(this);
        View confirmBtn = findViewById(R.id.ok);
        confirmBtn.setOnClickListener(this);
    }

    public void setPickerEventListener(PickerEventListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        // Before initButtons runs, titleView is null and the text is dropped.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Finds the wheel under parent, applies the shared text size and colours, turns off cycling,
     * and registers the listener.
     */
    public static WheelNumTextView createWheel(View parent, int resId,
                                               OnWheelChangedListener valueChangedListener, Resources res) {
        WheelNumTextView wheel = (WheelNumTextView) parent.findViewById(resId);
        wheel.setTextSize(res.getDimensionPixelSize(R.dimen.ts_32));
        wheel.setCyclic(false);
        wheel.setItemTextColor(res.getColor(R.color.wheel_item_text));
        wheel.setValueTextColor(res.getColor(R.color.wheel_value_text));
        wheel.addChangedListener(valueChangedListener);
        return wheel;
    }

    public PickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds no methods of its own to PickerEventListener.
     */
    public interface PickerListener extends PickerEventListener {
    }
}
