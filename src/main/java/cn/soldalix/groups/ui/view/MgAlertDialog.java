/*
 * Custom-styled alert dialog built from a layout holding a title, a message, an optional content
 * area and up to two buttons. Button taps become messages on the dialog's own handler, which runs
 * the stored listener and then, when autoDismiss is set, dismisses the dialog. Button backgrounds,
 * the divider and text colors are decided once in the first onStart, based on which buttons were
 * made visible before the first show. A nested Builder fills in a dialog obtained from
 * UIAction.createCustomDialog through the AlertDialogExt interface.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.UIAction;

public class MgAlertDialog extends Dialog implements AlertDialogExt, View.OnClickListener, Handler.Callback {

    private View rootView;
    private Handler handler;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;

    private Button positiveButton;
    private Button negativeButton;
    private ImageView buttonDividerView;
    private TextView titleView;
    private ImageView titleDividerView;
    private LinearLayout contentContainer;
    private TextView messageView;
    /**
     * Decides which of the two color sets each button gets in onStart when both buttons are
     * visible.
     */
    private int primaryButton = DialogInterface.BUTTON_NEGATIVE;
    /**
     * When true, any button tap also dismisses the dialog after its listener runs.
     */
    private boolean autoDismiss = true;

    /**
     * Guards onStart so button styling runs only on the first show.
     */
    private boolean initialized;

    public MgAlertDialog(Context context) {
        this(context, R.layout.mg_alert_dialog);
    }

    public MgAlertDialog(Context context, int layout) {
        this(context, layout, null);
    }

    /**
     * The layout must contain a TextView with id content, since its movement method is set
     * unconditionally; a null lp means the default dialog width with wrapped height.
     */
    public MgAlertDialog(Context context, int layout, ViewGroup.LayoutParams lp) {
        super(context, R.style.dialog);
        inflateContent(layout, lp);
        handler = new Handler(this);
    }

    private void inflateContent(int layout, ViewGroup.LayoutParams lp) {
        // Inflated without a parent, so the layout's own root params are replaced by lp in
        // setContentView.
        View content = LayoutInflater.from(getContext()).inflate(layout, null, false);

        titleView = (TextView) content.findViewById(R.id.title);
        titleDividerView = (ImageView) content.findViewById(R.id.title_divider);
        messageView = (TextView) content.findViewById(R.id.content);
        // Lets a long message scroll within the text view.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        buttonDividerView = (ImageView) content.findViewById(R.id.btn_divider);
        positiveButton = (Button) content.findViewById(R.id.positive);
        // Buttons are optional in the layout; only those present receive this dialog as click
        // listener.
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }
        negativeButton = (Button) content.findViewById(R.id.negative);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(this);
        }
        ViewStub viewStub = (ViewStub) content.findViewById(R.id.progress_layout_stub);
        contentContainer = (LinearLayout) content.findViewById(R.id.view);

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    getContext().getResources().getDimensionPixelSize(R.dimen.alert_dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(content, lp);
        // Kept so setLayoutWidth and findViewById act on this inflated content.
        rootView = content;
    }

    public void setTitle(CharSequence title) {
        // A null or empty title hides both the title and its divider.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleDividerView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            titleDividerView.setVisibility(View.GONE);
        }
    }

    public void setTitle(int resourceId) {
        setTitle(getContext().getString(resourceId));
    }

    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMessageResId(int resId) {
        setMessage(getContext().getString(resId));
    }

    @Override
    public void setGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Replaces anything already in the content container; a view without LinearLayout params gets
     * full width and wrapped height.
     */
    public void setView(View view) {
        contentContainer.removeAllViews();

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof LinearLayout.LayoutParams)) {
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentContainer.addView(view, lp);
    }

    /**
     * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled; other values change nothing. Buttons
     * must be set before the first show, since onStart styles them only once.
     */
    public void setButton(int which, CharSequence text, OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButton.setText(text);
                positiveButton.setVisibility(View.VISIBLE);
                positiveListener = listener;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButton.setText(text);
                negativeButton.setVisibility(View.VISIBLE);
                negativeListener = listener;
                break;
        }
    }

    /**
     * Any value other than BUTTON_POSITIVE, including BUTTON_NEUTRAL, returns the negative button.
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;

            default:
                return negativeButton;
        }
    }

    /**
     * Sets the content's width in pixels, or -1 to fill the window's width.
     */
    public void setLayoutWidth(int width) {
        // Changes the params given to setContentView in place and reapplies them.
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = width;
        rootView.setLayoutParams(lp);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void setDialogType(int buttonId) {
        primaryButton = buttonId;
    }

    @Override
    public void setCancelableFlag(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void applyResources(Resources resources) {
        // Recolors the title, and its divider, only while they are shown.
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleView.setTextColor(resources.getColor(R.color.first_text_color));
            if (titleDividerView != null && titleDividerView.getVisibility() == View.VISIBLE) {
                titleDividerView.setImageResource(R.color.cook_book_line_color);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Styling runs only on the first onStart, so visibility changes after the first show do
        // not restyle the buttons.
        if (initialized) {
            return;
        }
        initialized = true;

        // All three views must exist in the layout for any styling; with both buttons visible the
        // divider is shown and the pair get left and right backgrounds, with one visible it gets
        // the single background.
        if (positiveButton != null
                && negativeButton != null
                && buttonDividerView != null) {
            boolean hasPositiveButton = positiveButton.getVisibility() == View.VISIBLE;
            boolean hasNegativeButton = negativeButton.getVisibility() == View.VISIBLE;

            if (hasPositiveButton && hasNegativeButton) {
                buttonDividerView.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_right);
                negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);

            } else if (hasPositiveButton) {
                positiveButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);

            } else if (hasNegativeButton) {
                negativeButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_single);
            }

            // With both visible, primaryButton BUTTON_POSITIVE gives the positive button the
            // normal text color and the negative the link color; any other value swaps them.
            if (hasPositiveButton && hasNegativeButton) {
                if (primaryButton == DialogInterface.BUTTON_POSITIVE) {
                    positiveButton.setTextColor
                            (getContext().getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
                    negativeButton.setTextColor
                            (getContext().getResources().getColorStateList(R.color.link_text));
                } else {
                    positiveButton.setTextColor
                            (getContext().getResources().getColorStateList(R.color.link_text));
                    negativeButton.setTextColor
                            (getContext().getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
                }
            } else if (hasPositiveButton) {
                positiveButton.setTextColor
                        (getContext().getResources().getColorStateList(R.color.first_text_color));
            } else {
                negativeButton.setTextColor
                        (getContext().getResources().getColorStateList(R.color.first_text_color));
            }
        }
    }

    /**
     * The listener call and the dismissal are posted rather than run here; the listener message is
     * queued first, so it runs before dismissal on the same looper.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive:
                if (positiveListener != null) {
                    handler.sendEmptyMessage(DialogInterface.BUTTON_POSITIVE);
                }
                if (autoDismiss) {
                    handler.sendEmptyMessage(0);
                }
                break;

            case R.id.negative:
                if (negativeListener != null) {
                    handler.sendEmptyMessage(DialogInterface.BUTTON_NEGATIVE);
                }
                if (autoDismiss) {
                    handler.sendEmptyMessage(0);
                }
                break;
        }
    }

    /**
     * BUTTON_POSITIVE and BUTTON_NEGATIVE are -1 and -2, so the dismissal message 0 never clashes
     * with them.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                return true;

            case DialogInterface.BUTTON_NEGATIVE:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                return true;

            case 0:
                dismiss();
                return true;

            default:
                return false;
        }
    }

    /**
     * Fluent wrapper that applies each setting at once to the dialog from
     * UIAction.createCustomDialog; create returns that same instance, so one Builder yields one
     * dialog.
     */
    public static class Builder {
        private AlertDialogExt delegate;

        public Builder(Context context) {
            delegate = UIAction.createCustomDialog(context);
        }

        /**
         * Passes the string to setMessage, so it becomes the message body.
         */
        public Builder setMessage2(String title) {
            delegate.setMessage(title);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            delegate.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setGravity(int gravity) {
            delegate.setGravity(gravity);
            return this;
        }

        /**
         * Forwards to setDialogType; on an MgAlertDialog this picks which button gets which color
         * set in onStart.
         */
        public Builder setStyle(int type) {
            delegate.setDialogType(type);
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            delegate.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public AlertDialogExt create() {
            return delegate;
        }
    }

    /**
     * Stores a listener that the overridden dismiss calls; it is separate from the one set through
     * Dialog.setOnDismissListener.
     */
    public void setOnDismissListener2(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void dismiss() {
        // The listener runs before the platform dismissal on every dismiss call, even when the
        // dialog is not showing.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        // Same pattern as dismiss: the stored cancel listener runs first.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        super.cancel();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }
}
