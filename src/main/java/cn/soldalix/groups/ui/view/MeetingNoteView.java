/*
 * Routes clicks from a meeting note's child views to an OnNoteActionListener, reading the clicked
 * view's tag to find the data. Clicks on action_item carry a GroupMessage. Clicks on log_content
 * carry a LogEntry and are dropped for three local statuses.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

public class MeetingNoteView extends LinearLayout implements View.OnClickListener {

    public MeetingNoteView(Context context) {
        super(context);
    }

    public MeetingNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MeetingNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public MeetingNoteView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches return silently when no listener is set or the tag is missing, so an
        // untagged view ignores the click.
        if (id == R.id.action_item) {
            OnNoteActionListener l = listener;
            if (l == null) {
                return;
            }
            GroupMessage msg = (GroupMessage) v.getTag();
            if (msg == null) {
                return;
            }
            l.onActionItemClick(msg.getMsgId(), msg);
        }
        if (id == R.id.log_content) {
            OnNoteActionListener l = listener;
            if (l == null) {
                return;
            }
            GroupMessage.LogEntry entry = (GroupMessage.LogEntry) v.getTag();
            if (entry == null) {
                return;
            }
            int status = entry.getLocalStatus();
            // 这三种本地状态下不响应点击
            if (status != -14 && status != -12 && status != -13) {
                // The id comes from the clicked log entry, but the message passed is this view's
                // note field, not the entry.
                l.onLogContentClick(entry.getMsgId(), note);
            }
        }
    }

    private OnNoteActionListener listener;
    private GroupMessage note;

    public interface OnNoteActionListener {
        void onActionItemClick(String id, GroupMessage note);
        void onLogContentClick(String id, GroupMessage note);
    }

    public interface Listener {
    }
}
