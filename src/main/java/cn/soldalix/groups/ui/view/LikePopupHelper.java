/*
 * Shows a short-lived enlarged like icon in a popup centered over a tapped view, then hides it
 * after a delay. showLikeAnimation builds the popup once and reuses it, and posts a delayed
 * message to this object's own handler; handleMessage dismisses the popup when that message
 * arrives. release sets a flag that makes later messages go unhandled and closes any visible
 * popup.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.soldalix.groups.R;

public class LikePopupHelper implements Handler.Callback {

    private Context context;
    private PopupWindow popupWindow;
    private Handler handler;
    private boolean released;

    public LikePopupHelper(Context context) {
        this.handler = new Handler(this);
        this.context = context;
    }

    public void showLikeAnimation(View v, View clickable) {
        // The popup and its image view are built on the first call only and reused afterwards.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_card_message_list_item_like_big);

            popupWindow.setContentView(imageView);
            popupWindow.setWindowLayoutMode
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.like_anim);
        } else if (popupWindow.isShowing()) {
            handler.removeMessages(0);
            popupWindow.dismiss();
        }

        // Centering uses the clickable's measured size, with its left padding added to the width,
        // against the icon drawable's intrinsic size; e.g. window x 100, width 60 and icon width
        // 40 give x = 100 + 30 - 20 = 110.
        int clickableWidth = clickable.getMeasuredWidth() + clickable.getPaddingLeft();
        int clickableHeight = clickable.getMeasuredHeight();

        int[] loc = new int[2];
        clickable.getLocationInWindow(loc);

        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.ic_card_message_list_item_like_big);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY
                , loc[0] + clickableWidth / 2 - drawableWidth / 2
                , loc[1] + clickableHeight / 2 - drawableHeight / 2);
        handler.sendEmptyMessageDelayed(0, 400);
    }

    public boolean handleMessage(Message msg) {
        if (released) {
            return false;
        }
        switch (msg.what) {
            case 0:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return true;

            default:
                return false;
        }
    }

    public void release() {
        released = true;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
