/*
 * Shows a transfer task's progress as a percentage on a progress bar. updateProgress picks the
 * task to follow and sets a starting value from the local progress, asking MessageSender for the
 * remote progress when local is zero. Between startListening and stopListening the view is
 * registered with MGApp as a progress listener. onProgress never touches the view itself; it posts
 * the percentage to a Handler, and handleMessage applies it on that handler's thread. Detaching
 * from the window unregisters the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.ProgressUtils;

public class IMProgressBar extends ProgressBar
        implements ProgressListener, Handler.Callback {
    private boolean attached;
    private Handler handler;
    /**
     * The task being shown. Listener updates for any other ID are ignored, and zero or less means
     * no task.
     */
    private long taskId;

    public IMProgressBar(Context context) {
        super(context);
    }

    public void updateProgress(long taskId, long size) {
        this.taskId = taskId;
        // If there is no task or no size, or if either lookup throws, the bar is set to 0.
        if (taskId > 0 && size > 0) {
            try {
                long progress = ProgressUtils.getLocalProgress(taskId);
                if (progress == 0) {
                    progress = MessageSender.getInstance(getContext()).getRemoteProgress(taskId);
                }
                setProgress(percent(progress, size));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setProgress(0);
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

        // Listener updates are capped at 99, so only updateProgress can show 100.
        if (message.arg1 >= 99) {
            message.arg1 = 99;
        }
        setProgress(message.arg1);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopListening();
    }

    public IMProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onProgress(String url, long taskId, long progress, long size) {
        // Also needs the handler, which exists only after the first startListening call.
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
                // Handler(Callback) binds to the calling thread's Looper, so startListening must
                // run on a thread that has one, normally the UI thread.
                handler = new Handler(this);
            }
        }
    }

    private int percent(long progress, long size) {
        // Float division, then truncation toward zero. For example, 512 of 2048 gives 0.25 and so
        // 25, and 999 of 1000 gives 99.
        float tmp = (float) progress / (float) size;
        return (int) (tmp * 100);
    }

}
