/*
 * Wraps an ExpandTextView and a toggle text, found among the inflated children or inflated from an
 * inner layout. Each setter records its value and calls applyState, which sets the text's maximum
 * lines and, after the next layout pass, shows or hides the toggle. Clicking the toggle flips
 * expanded, updates the caller's list of remembered message ids in place, and tells the listener
 * before and after the change.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * A text that shows at most collapseLines lines with an "expand" toggle under it when it is
 * longer. The ids of the messages whose text is expanded are kept in the list given by
 * setRememberExpandMsgIds, so a reused card shows the same state again. A long press reports the
 * copy content to the listener.
 */
public class ExpandTextLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final int DEFAULT_COLLAPSE_LINES = 6;

    private ExpandTextView textView;
    private TextView toggleView;
    private ExpandListener callback;
    private int collapseLines = DEFAULT_COLLAPSE_LINES;
    /**
     * Recomputed by setContent for each message, so it is false unless the message id is
     * remembered.
     */
    private boolean expanded;
    private boolean expandable = true;
    private boolean showExpand = true;
    private String msgId;
    private String copyContent;
    /**
     * Owned by the caller and possibly shared by many cards; this layout adds ids to it and
     * removes ids from it.
     */
    private List<String> rememberedIds;

    public ExpandTextLayout(Context context) {
        this(context, null);
    }

    public ExpandTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Finds the children once the XML ones exist, so the toggle's click and the text's long
        // press are wired.
        ensureViews();
    }

    private void ensureViews() {
        // Once set up, later calls return at once, so the listeners are set only once.
        if (textView != null) {
            return;
        }
        textView = (ExpandTextView) findViewById(R.id.expand_text);
        // With no text child in the XML, the inner layout is inflated into this layout and
        // searched again. Whichever layout is used must hold expand_toggle, because the next lines
        // call it.
        if (textView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.expand_text_layout_inner, this, true);
            textView = (ExpandTextView) findViewById(R.id.expand_text);
        }
        toggleView = (TextView) findViewById(R.id.expand_toggle);
        toggleView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
    }

    public ExpandTextView getTextView() {
        ensureViews();
        return textView;
    }

    public void setCallback(ExpandListener callback) {
        this.callback = callback;
    }

    public void setCollapseLines(int lines) {
        // Zero or a negative value falls back to 6, e.g. setCollapseLines(0) collapses to 6 lines.
        this.collapseLines = lines > 0 ? lines : DEFAULT_COLLAPSE_LINES;
        applyState();
    }

    public void updateExpandState(boolean expanded, int lines) {
        // Set before setCollapseLines because that call applies the state.
        this.expanded = expanded;
        setCollapseLines(lines);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        applyState();
    }

    public void setShowExpand(boolean showExpand) {
        this.showExpand = showExpand;
        applyState();
    }

    public void setCopyContent(String copyContent) {
        this.copyContent = copyContent;
    }

    public void setRememberExpandMsgIds(List<String> ids) {
        this.rememberedIds = ids;
    }

    public void setTextColor(int color) {
        getTextView().setTextColor(color);
    }

    /**
     * Shows the text of a message, expanded when its id is among the remembered ones.
     */
    public void setContent(String msgId, CharSequence text) {
        this.msgId = msgId;
        // Computed afresh for each message, so a recycled card does not keep the previous
        // message's expanded state.
        expanded = msgId != null && rememberedIds != null && rememberedIds.contains(msgId);
        getTextView().setText(text);
        applyState();
    }

    public void bindText(String msgId, CharSequence text) {
        setContent(msgId, text);
    }

    private void applyState() {
        ensureViews();
        // When the text is not expandable, the full text always shows.
        if (!expandable || expanded) {
            textView.setMaxLines(Integer.MAX_VALUE);
        } else {
            textView.setMaxLines(collapseLines);
        }
        // Posted because the line count of new text is only known after layout; reading it now
        // could give the old text's count.
        textView.post(new Runnable() {
            @Override
            public void run() {
                updateToggle();
            }
        });
    }

    private void updateToggle() {
        // Compared with collapseLines rather than the current maximum, so an expanded long text
        // keeps the toggle for collapsing it. E.g. an expanded text of 10 lines with collapseLines
        // 6 keeps it shown.
        boolean longer = textView.getLineCount() > collapseLines;
        boolean show = expandable && showExpand && longer;
        toggleView.setVisibility(show ? VISIBLE : GONE);
        toggleView.setText(expanded ? R.string.collapse_text : R.string.expand_text);
    }

    @Override
    public void onClick(View v) {
        if (v != toggleView) {
            return;
        }
        boolean target = !expanded;
        // Called before the state changes, so the listener still sees the old line limit.
        if (callback != null) {
            callback.onExpandStateChanging(this, textView, v, target);
        }
        expanded = target;
        // Without an id or a list, the change is not remembered and the next setContent collapses
        // the text again.
        if (msgId != null && rememberedIds != null) {
            if (expanded) {
                // Checked so that the list holds each id once.
                if (!rememberedIds.contains(msgId)) {
                    rememberedIds.add(msgId);
                }
            } else {
                rememberedIds.remove(msgId);
            }
        }
        applyState();
        if (callback != null) {
            callback.onExpandStateChanged(this, textView, v, expanded);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (callback == null) {
            return false;
        }
        // A set copy content wins over the shown text; otherwise the shown text is passed as a
        // plain string, without its spans.
        String text = copyContent != null ? copyContent : String.valueOf(textView.getText());
        callback.onTextLongClick(this, textView, text);
        // Without a listener, false is returned so the press is not consumed and other long-press
        // handling can run.
        return true;
    }

    /**
     * Told about expanding, collapsing and long presses on the text.
     */
    public interface ExpandListener {

        /**
         * The default bodies let an implementer override only the events it needs.
         */
        default void onExpandStateChanging(ExpandTextLayout layout, ExpandTextView view, View toggle, boolean expanded) {
        }

        default void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView view, View toggle, boolean expanded) {
        }

        default void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text) {
        }
    }

    /**
     * Only another name for the same three methods; any implementation can be passed to
     * setCallback.
     */
    public interface Callback extends ExpandListener {
    }

    public interface Listener extends ExpandListener {
    }
}
