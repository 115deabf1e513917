/*
 * Loading dialog with a rounded message box that, once shown, stays up at least 500 ms. show
 * records the start in showTimeMillis, and -1 marks a dialog that is not timing a show. A dismiss
 * made sooner becomes a delayed runnable posted on the message view. Each start makes the window
 * full width and display height, with the transparent_1 background, no dimming and no animation.
 * Stopping or detaching resets the start time and cancels a pending dismissal.
 */
package cn.soldalix.groups.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.LoadingView;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.UiUtils;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    /**
     * Read only in setupViews from the constructor, so changing these later does not resize the
     * box.
     */
    public int heightDp = 100;
    public int widthDp = 150;
    /**
     * -1 means no show is being timed.
     */
    private long showTimeMillis = -1L;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.progress_dialog_layout);

        LinearLayout loadingDialog = (LinearLayout) findViewById(R.id.dialog_layout);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(getContext().getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
        bgDrawable.setColor(getContext().getResources().getColor(R.color.table_normal_text));
        loadingDialog.setBackgroundDrawable(bgDrawable);

        UiUtils.getDisplayWidth(getContext());
        ViewGroup.LayoutParams lp = loadingDialog.getLayoutParams();
        // Box size from the dp fields; at density 2 the default 150 by 100 dp becomes 300 by 200
        // px.
        lp.width = UiUtils.dp2px(getContext(), (float) widthDp);
        lp.height = UiUtils.dp2px(getContext(), (float) heightDp);
        loadingDialog.setLayoutParams(lp);

        LoadingView coloProgressBar = (LoadingView) findViewById(R.id.progress_bar);
        messageView = (TextView) findViewById(R.id.progress_text);
    }

    public void setMessage(CharSequence message) {
        // The null checks make both setters do nothing if the layout has no progress_text.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMessageRes(@StringRes int resId) {
        if (messageView != null) {
            messageView.setText(resId);
        }
    }

    @Override
    public void dismiss() {
        // A dismiss within the first 500 ms is deferred, and this call returns without closing.
        if (shouldDelayDismiss()) {
            return;
        }

        super.dismiss();
        showTimeMillis = -1L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting the start and removing the runnable stops a pending dismissal from acting on a
        // dialog that has left its window.
        showTimeMillis = -1L;
        if (pendingDismiss != null && messageView != null) {
            messageView.removeCallbacks(pendingDismiss);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window spans the full width and the display height, centered.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = UiUtils.getDisplayHeight(getContext());
            lp.gravity = Gravity.CENTER;
            dialogWindow.setBackgroundDrawable(new ColorDrawable(AppResources.getColor3(R.color.transparent_1)));
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.NoAnimationDialog);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        showTimeMillis = -1L;
        if (pendingDismiss != null && messageView != null) {
            messageView.removeCallbacks(pendingDismiss);
        }
    }

    @Override
    public void show() {
        super.show();
        // Timed after super.show with elapsedRealtime, which wall clock changes do not affect.
        showTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Latest deferred dismissal; only this one is removed on stop or detach.
     */
    private Runnable pendingDismiss;

    /**
     * 显示不足500毫秒时延后关闭
     */
    private boolean shouldDelayDismiss() {
        if (messageView == null || showTimeMillis == -1L) {
            return false;
        }

        // Example: shown at 10000 ms and dismissed at 10200 ms gives 200 ms, so the runnable is
        // posted 300 ms later.
        long duration = SystemClock.elapsedRealtime() - showTimeMillis;
        if (duration >= 500L) {
            return false;
        }

        // The start time captured here ties this dismissal to the show it belongs to.
        final long scheduledShowTime = showTimeMillis;
        pendingDismiss = new Runnable() {
            @Override
            public void run() {
                // Skips the work if the dialog was dismissed, stopped or shown again in the
                // meantime. By the time it runs at least 500 ms have passed, so dismiss() goes
                // through.
                if (showTimeMillis == -1L || showTimeMillis != scheduledShowTime) {
                    return;
                }

                if (isShowing()) {
                    dismiss();
                }
            }
        };

        messageView.postDelayed(pendingDismiss, 500L - duration);
        return true;
    }
}
