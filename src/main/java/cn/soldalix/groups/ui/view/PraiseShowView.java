/*
 * Shows a list of praise items as one line of labels separated by spaces in the text child; each
 * label that has a target is made clickable. bindPraises reads every label and target through a
 * PraiseItemProvider, hides the view when nothing remains, and stores the click listener as a tag
 * on the text view. PraiseLinkSpan reads that tag when clicked and passes its own target and label
 * back.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class PraiseShowView extends LinearLayout {

    /**
     * Supplies the visible label and the click target of each item.
     */
    public interface PraiseItemProvider<T> {
        String getLabel(T item);
        String getTarget(T item);
    }

    /**
     * Looked up in onFinishInflate; bindPraises needs it to have run.
     */
    private TextView praiseText;

    public PraiseShowView(Context context) {
        super(context);
    }

    public PraiseShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PraiseShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        praiseText = (TextView) findViewById(R.id.text);
    }

    /**
     * Raw types: each item goes to the provider unchecked. A null or empty list hides the view.
     */
    @SuppressWarnings("unchecked")
    public void bindPraises(ArrayList items, PraiseItemProvider itemProvider, PraiseLinkSpan.PraiseLinkListener listener) {
        if (items != null && !items.isEmpty()) {
            SpannableStringBuilder span = new SpannableStringBuilder();
            for (Object item : items) {
                String label = itemProvider.getLabel(item);
                // An item with an empty label is skipped completely. An item with an empty target
                // still shows its label, but the label is not clickable.
                if (StringUtils.isEmpty(label)) {
                    continue;
                }
                span.append(label);
                span.append((char)32);//空格
                String target = itemProvider.getTarget(item);
                if (StringUtils.isEmpty(target)) {
                    continue;
                }
                // The span covers the label but not its trailing space. Example: after "Ann " the
                // length is 4 and the label length is 3, so the span is [0, 3).
                span.setSpan(new PraiseLinkSpan(target, label),
                        span.length() - label.length() - 1,
                        span.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Every label was empty, so there is nothing to show.
            if (span.length() < 1) {
                setVisibility(GONE);
                return;
            }
            span.delete(span.length() - 1, span.length()); // drop the trailing space
            setVisibility(VISIBLE);
            praiseText.setText(span);
            // The spans hold only target and label, so they find the listener through this tag.
            // The movement method is installed once, which makes the spans clickable.
            praiseText.setTag(R.id.tag_on_like_listener, listener);
            if (praiseText.getMovementMethod() == null) {
                praiseText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            setVisibility(GONE);
        }
    }

    public static class PraiseLinkSpan extends ClickableSpan {

        public interface PraiseLinkListener {
            void onPraiseClick(String target, String label);
        }

        private String target;
        private String label;

        public PraiseLinkSpan(String target, String label) {
            this.target = target;
            this.label = label;
        }

        /**
         * Nothing happens when no listener tag has been set.
         */
        @Override
        public void onClick(View widget) {
            Object tag = widget.getTag(R.id.tag_on_like_listener);
            if (tag != null) {
                PraiseLinkListener listener = (PraiseLinkListener) tag;
                listener.onPraiseClick(target, label);
            }
        }

        /**
         * Left empty without calling super, so labels get no link color or underline and use the
         * text view's own paint.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }



    /**
     * Adapter and NameSpan below declare only empty nested interfaces.
     */
    public interface Adapter<T> {

        public interface Listener {
        }
    }

    public interface NameSpan {

        public interface OnNameClickListener {
        }
    }

    /**
     * Gives the user id and name for a praise entry.
     */
    public interface PraiseDataProvider<T> {
        String getPraiseUserId(T praise);

        String getPraiseUserName(T praise);
    }

    public interface PraiseItem {

        /**
         * Callbacks for a tap on a user, a tap on a praising user, and a long tap on a user.
         */
        public interface OnUserClickListener {
            void onUserClick(String userId, String userName);

            void onPraiseUserClick(String userId, String userName);

            void onUserLongClick(String userId, String userName);
        }
    }
}
