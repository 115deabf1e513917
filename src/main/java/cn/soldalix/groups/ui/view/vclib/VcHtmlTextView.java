/*
 * Shows HTML as text whose links can be tapped. Each touch goes first to the TextView and its link
 * movement method; when the finger lifts and no selection is left, meaning the tap missed every
 * link, the other-area listener is called.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text given as HTML. A tap that is not on a link tells the other-area listener.
 */
public class VcHtmlTextView extends TextView {

    private OnClickOtherAreaListener clickOtherAreaListener;

    public VcHtmlTextView(Context context) {
        this(context, null);
    }

    public VcHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHtmlText(String html) {
        // Null html shows empty text.
        setText(html == null ? "" : Html.fromHtml(html));
    }

    public void setClickOtherAreaListener(OnClickOtherAreaListener listener) {
        this.clickOtherAreaListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first so the movement method has set or cleared the selection that the check
        // below reads.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && clickOtherAreaListener != null
                && getSelectionStart() == -1) {
            clickOtherAreaListener.onClickOtherArea();
        }
        return handled;
    }

    public interface OnClickOtherAreaListener {
        void onClickOtherArea();
    }
}
