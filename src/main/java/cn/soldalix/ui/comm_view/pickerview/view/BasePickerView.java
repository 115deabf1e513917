/*
 * Inflates the shared layout once in the constructor; subclasses add their wheels to its row with
 * addWheel and read them in onSubmit. The dialog is made on the first show from the options set
 * before it, so later changes to outside cancelling or dialog mode have no effect, while the title
 * is set again on each show. Both buttons lead to onClick, which calls onSubmit only for confirm
 * and then closes the dialog, so the dismiss listener hears of both.
 */
package cn.soldalix.ui.comm_view.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.picker.listener.OnPickerDismissListener;

/**
 * A picker shown at the bottom of the screen, or in the middle as a dialog: a title with cancel
 * and confirm buttons over a row of wheels.
 */
public abstract class BasePickerView implements View.OnClickListener {

    protected final Context context;
    protected final LinearLayout wheels;
    private final View root;
    private Dialog dialog;
    private String title;
    private boolean outSideCancelable = true;
    private boolean dialogMode;
    private OnPickerDismissListener dismissListener;

    protected BasePickerView(Context context) {
        this.context = context;
        root = LayoutInflater.from(context).inflate(R.layout.picker_view_base, null);
        wheels = (LinearLayout) root.findViewById(R.id.picker_wheels);
        root.findViewById(R.id.picker_cancel).setOnClickListener(this);
        root.findViewById(R.id.picker_submit).setOnClickListener(this);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setOnDismissListener(OnPickerDismissListener listener) {
        this.dismissListener = listener;
    }

    private static final int[] WHEEL_IDS = {R.id.widget_wheel_1, R.id.widget_wheel_2, R.id.widget_wheel_3};

    /** Adds a wheel, with the id of the app's other pickers' wheel at the same place (widget_wheel_1...). */
    protected WheelView addWheel() {
        WheelView wheel = new WheelView(context);
        // Only the first three wheels get an id; any later wheel has none.
        if (wheels.getChildCount() < WHEEL_IDS.length) wheel.setId(WHEEL_IDS[wheels.getChildCount()]);
        // Width 0 with weight 1 shares the row equally among the wheels.
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Built once and reused by later shows.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.ActionMenuDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(outSideCancelable);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(BasePickerView.this);
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(dialogMode ? Gravity.CENTER : Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        ((TextView) root.findViewById(R.id.picker_title)).setText(title == null ? "" : title);
        dialog.show();
    }

    public void dismiss() {
        // Before the first show there is no dialog, so nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_submit) {
            onSubmit(v);
        }
        // Runs after onSubmit, so the subclass reads its wheels before the dialog closes.
        dismiss();
    }

    protected abstract void onSubmit(View v);
}
