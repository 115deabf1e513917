/*
 * Shows a transfer task's progress as text, formatting the percentage into a string resource.
 * updateProgress stores the task and the format, then writes a starting percentage. That
 * percentage comes from the local progress, or from MessageSender's remote progress when local is
 * zero. Between startListening and stopListening the view is registered with MGApp. onProgress
 * posts each percentage to a Handler, so handleMessage updates the text on the handler's thread.
 * Detaching from the window unregisters the view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.ProgressUtils;

public class IMProgressTextView extends TextView
        implements ProgressListener, Handler.Callback {
    private boolean attached;
    private Handler handler;
    private long taskId;
    /**
     * Format string with one integer placeholder for the percentage; zero makes handleMessage fall
     * back to a plain percent text.
     */
    private int textResId;

    public IMProgressTextView(Context context) {
        super(context);
    }

    public void updateProgress(long taskId, long size, int textResId) {
        this.textResId = textResId;
        this.taskId = taskId;
        // If there is no task or no size, or if either lookup throws, the text shows the format
        // filled with 0.
        if (taskId > 0 && size > 0) {
            try {
                long localProgress = ProgressUtils.getLocalProgress(taskId);
                if (localProgress == 0) {
                    localProgress = MessageSender.getInstance(getContext()).getRemoteProgress(taskId);
                }
                setText(getContext().getString(textResId, percent(localProgress, size)));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setText(getContext().getString(textResId, 0));
    }

    public void stopListening() {
        if (attached) {
            MGApp.removeProgressListener(this);
            attached = false;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        Long taskId = (Long) message.obj;
        // Drops messages still queued for a task followed before the last updateProgress call.
        if (taskId != this.taskId) {
            return false;
        }

        // Listener updates are capped at 99, so only updateProgress can show a full 100.
        if (message.arg1 >= 99) {
            message.arg1 = 99;
        }
        if (textResId == 0) {
            // For example, 42 becomes "42%"; the doubled percent sign produces a literal percent
            // sign.
            setText(String.format("%d%%", message.arg1));
        } else {
            setText(getContext().getString(textResId, message.arg1));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopListening();
    }

    public IMProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMProgressTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onProgress(String url, long taskId, long progress, long size) {
        // Posts only for the followed task, and only once startListening has created the handler.
        if (taskId > 0 && taskId == this.taskId && handler != null) {
            int percent = percent(progress, size);
            handler.obtainMessage(0, percent, 0, taskId).sendToTarget();
        }
    }

    public void startListening() {
        if (!attached) {
            MGApp.addProgressListener(this);
            attached = true;
            if (handler == null) {
                // The handler runs handleMessage on the Looper of the thread that calls
                // startListening, normally the UI thread, where setText is allowed.
                handler = new Handler(this);
            }
        }
    }

    private int percent(long progress, long size) {
        // Truncates toward zero; for example, 3 of 8 gives 0.375 and so 37.
        float tmp = (float) progress / (float) size;
        return (int) (tmp * 100);
    }
}
