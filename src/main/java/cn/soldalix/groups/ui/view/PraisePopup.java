/*
 * Shows a short "+1" text just above an anchor view and dismisses it after a fixed delay on the
 * main thread. Each show restarts the popup and its timer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A short "+1" over the praise button after a praise; it goes away by itself.
 */
public class PraisePopup extends PopupWindow {

    /**
     * Milliseconds the popup stays up.
     */
    private static final long SHOW_TIME = 800;

    /**
     * Main-looper handler, so the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PraisePopup(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.praise_plus_one);
        text.setTextColor(context.getResources().getColor(R.color.praise_color));
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        // A non-touchable popup lets touches pass to the window below.
        setTouchable(false);
    }

    /**
     * Shows the popup just above the anchor.
     */
    public void show(View parent, View anchor) {
        // A detached anchor has no window token, and showing against it would fail.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // Cancels the pending dismiss and closes any popup already showing, so a quick second
        // praise gets a full new 800ms.
        handler.removeCallbacks(autoDismiss);
        if (isShowing()) {
            dismiss();
        }
        // A drop-down sits under the anchor's bottom; shifting it up two anchor heights puts it
        // one height above the anchor (60px anchor: top 60px above the anchor's top).
        showAsDropDown(anchor, 0, -2 * anchor.getHeight());
        handler.postDelayed(autoDismiss, SHOW_TIME);
    }
}
