package cn.soldalix.architecture.live;

import android.content.Context;

/**
 * 直播动作
 * <p>
 * Keeps the anchor's live session: {@link #start} opens it with the room's key and signature
 * (the listener hears a start the first time, a resume after a stop), {@link #stop} pauses it.
 * {@link #isStarted()} tells whether the session was ever opened, so that the live time is
 * submitted at the end even after a pause; {@link #release()} forgets the session.
 */
public class ActionHandler {

    private final Context context;
    private ActionListener listener;
    private boolean started;
    private boolean running;
    private String roomKey;
    private String sign;
    private String userId;

    public ActionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void start(String roomKey, String sign, String userId) {
        this.roomKey = roomKey;
        this.sign = sign;
        this.userId = userId;
        if (running) {
            return;
        }
        running = true;
        boolean resumed = started;
        started = true;
        if (listener != null) {
            if (resumed) {
                listener.onLiveResume();
            } else {
                listener.onLiveStart();
            }
        }
    }

    public void stop() {
        running = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void release() {
        running = false;
        started = false;
        listener = null;
        roomKey = null;
        sign = null;
        userId = null;
    }

    public interface ActionListener {
        void onLiveStart();

        void onLiveFinish();

        void onLiveResume();
    }
}
