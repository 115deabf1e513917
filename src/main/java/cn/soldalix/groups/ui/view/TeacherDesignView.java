/*
 * Holds one full-width text view in a vertical layout. bindDesign fills it with a message's title
 * and content. The message and the role type are kept on the views as tags, and setListeners hangs
 * the mention listener there too, for handlers that read them from the view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The teaching design part of a message card; its topics, mentions and actions go to the given listeners.
 */
public class TeacherDesignView extends LinearLayout {

    private TextView textView;

    public TeacherDesignView(Context context) {
        this(context, null);
    }

    public TeacherDesignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup topicListener;
    private MentionUtil.MentionSpan.OnMentionClickListener mentionListener;
    private PlanLogView.ActionListener actionListener;

    public void setListeners(cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup topicListener,
                             MentionUtil.MentionSpan.OnMentionClickListener mentionListener,
                             PlanLogView.ActionListener actionListener) {
        this.topicListener = topicListener;
        this.mentionListener = mentionListener;
        this.actionListener = actionListener;
        // The mention listener goes under the same key on both this layout and the inner text
        // view, so a lookup of that key from either view finds it.
        setTag(R.id.tag_on_at_click_listener, mentionListener);
        textView.setTag(R.id.tag_on_at_click_listener, mentionListener);
    }

    /**
     * The design's title and text. The role type is kept as the view's tag for the action
     * listener.
     */
    public void bindDesign(GroupMessage message, int roleType) {
        StringBuilder sb = new StringBuilder();
        if (message.getTitle() != null && !message.getTitle().isEmpty()) {
            sb.append(message.getTitle());
        }
        if (message.getContent() != null && !message.getContent().isEmpty()) {
            // The newline goes in only between two parts. Title "A" and content "B" give "A\nB",
            // content alone gives "B", and neither gives a blank text that is still shown.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message.getContent());
        }
        textView.setText(sb);
        setTag(message);
        // The role type sits on the inner text view under tag_position, while this layout's plain
        // tag holds the message.
        textView.setTag(R.id.tag_position, roleType);
        setVisibility(VISIBLE);
    }
}
