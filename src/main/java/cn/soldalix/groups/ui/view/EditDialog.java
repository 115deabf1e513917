package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * A dialog at the bottom of the screen that holds an input view and brings up the keyboard.
 */
public class EditDialog extends Dialog {

    public EditDialog(Context context) {
        super(context, R.style.ActionMenuDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setView(View view) {
        content = view;
        setContentView(view);
    }

    /**
     * Adds a button under the input view, or changes the text and listener of the button that
     * which (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL) already has. A button with no
     * listener just closes the dialog.
     */
    public void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        if (buttonBar == null) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            if (content != null) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                root.addView(content);
            }
            buttonBar = new LinearLayout(getContext());
            buttonBar.setGravity(Gravity.END);
            root.addView(buttonBar);
            setContentView(root);
        }
        Button button = (Button) buttonBar.findViewWithTag(which);
        if (button == null) {
            button = new Button(getContext());
            button.setTag(which);
            // Kept in the order of their which values: neutral, negative, then positive on the right.
            int index = 0;
            while (index < buttonBar.getChildCount() && (Integer) buttonBar.getChildAt(index).getTag() < which) {
                index++;
            }
            buttonBar.addView(button, index);
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(EditDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    private View content;
    private LinearLayout buttonBar;
}
