package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The teaching design part of a message card; its topics, mentions and actions go to the given listeners.
 */
public class TeacherDesignView extends TextView {

    public TeacherDesignView(Context context) {
        super(context);
    }

    public TeacherDesignView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        setTag(R.id.tag_on_at_click_listener, mentionListener);
    }
}
