package cn.soldalix.groups.utils;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

/**
 * 扩展对话框类
 */
public interface AlertDialogExt extends DialogInterface {
    /**
     * Set the attribute "Dialog Type"
     *
     * @param dialogType Value of the "Dialog Type" you want to set
     */
    void setDialogType(int dialogType);

    /**
     * Apply resources
     *
     * @param newRes
     */
    void applyResources(Resources newRes);

    /**
     * Set the attribute "cancelableFlag"
     *
     * @param cancelableFlag,  'true' represents this dialog can be cancelable, otherwise not cancelable.
     */
    void setCancelableFlag(boolean cancelableFlag);

    /**
     * Set message by resource id.
     *
     * @param messageId resource id of the message.
     */
    void setMessageResId(int messageId);

    /**
     * Set the gravity of dialog text.
     *
     * @param gravity
     */
    void setGravity(int gravity);

    /**
     * Setup dialog button
     *
     * @param whichButton which button to set.
     * @param text        label of button.
     * @param listener    listener of button.
     */
    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener);

    /**
     * Set CanceledOnTouchOutside attribute
     *
     * @param flag
     */
    void setCanceledOnTouchOutside(boolean flag);

    /**
     * Set string as dialog message.
     *
     * @param message message string
     */
    void setMessage(CharSequence message);

    /**
     * Set cancel listener
     *
     * @param listener
     */
    void setOnCancelListener(final DialogInterface.OnCancelListener listener);

    /**
     * Set dismiss listener
     *
     * @param listener
     */
    void setOnDismissListener(final DialogInterface.OnDismissListener listener);

    /**
     * Set dialog title by resource id.
     *
     * @param titleId resource id of title.
     */
    void setTitle(int titleId);

    /**
     * Set dialog title by string
     *
     * @param title title string.
     */
    void setTitle(CharSequence title);

    /**
     * Set custom view to the dialog.
     *
     * @param view custom view
     */
    void setView(View view);

    /**
     * Show dialog
     */
    void show();

    /**
     * Reports whether the dialog is currently on screen. The other members add gravity, dialog
     * type and resource-id setters to DialogInterface for dialogs made by
     * UIAction.createCustomDialog.
     */
    boolean isShowing();

    // The names below are the other forms the callers use for the setters above.

    default void highlightButton(int whichButton) {
        setDialogType(whichButton);
    }

    default void setDefaultButton(int whichButton) {
        setDialogType(whichButton);
    }

    default void setHighlightButton(int whichButton) {
        setDialogType(whichButton);
    }

    default void setMessageGravity(int gravity) {
        setGravity(gravity);
    }

    default void setMessageRes(int messageId) {
        setMessageResId(messageId);
    }

    default void setMessageResource(int messageId) {
        setMessageResId(messageId);
    }

    default void setMessageText(int messageId) {
        setMessageResId(messageId);
    }

    default void setTitleText(int titleId) {
        setTitle(titleId);
    }
}
