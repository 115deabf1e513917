package cn.soldalix.groups.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A dialog with a title, a message and buttons, whose buttons can be styled before it shows.
 */
public class NotifyDialog extends AlertDialog {

    public NotifyDialog(Context context) {
        super(context);
    }

    public void setMessageText(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * The button; before the first show this creates the dialog's views so that it exists.
     */
    public Button getButtonView(int which) {
        if (getButton(which) == null) {
            create();
        }
        return getButton(which);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
    }
}
