package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * The task line of a task message card: whether the task is done, and a button for the member
 * whose task it is to mark it done. The time item shows only when asked.
 */
public class TaskTimeView extends TextView {

    private boolean showTimeTaskItem = true;

    public TaskTimeView(Context context) {
        this(context, null);
    }

    public TaskTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowTimeTaskItem(boolean show) {
        this.showTimeTaskItem = show;
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the task's state; "1" is done. The member the task is for can mark it done.
     */
    public void bind(Object approval, String type, final String msgId, final String memberId,
                     final String status, boolean isMe, final TaskTimeCallback callback, final Object message) {
        boolean done = "1".equals(status);
        setText(done ? R.string.task_done : (isMe ? R.string.task_mark_done : R.string.task_not_done));
        setEnabled(isMe && !done);
        setOnClickListener(isMe && !done ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTaskDone(msgId, memberId, message);
                }
            }
        } : null);
        setVisibility(showTimeTaskItem ? VISIBLE : GONE);
    }

    /**
     * Told when the member marks the task done.
     */
    public interface TaskTimeCallback {
        default void onTaskDone(String msgId, String memberId, Object message) {
        }
    }

    public interface TaskTimeListener extends TaskTimeCallback {
    }

    public interface OnTaskTimeListener extends TaskTimeCallback {
        void onCommentAction(String messageId, String type, Object data);
    }

    public interface Callback extends TaskTimeCallback {
    }
}
