package cn.soldalix.groups.utils;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Turns a change of the observed content into one message "what" on the handler, after delayMs;
 * changes that arrive before the message is handled are folded into it.
 */
public class ContentChangeObserver extends ContentObserver {

    private final Handler handler;
    private final int what;
    private final long delayMs;

    public ContentChangeObserver(Handler handler, int what) {
        this(handler, what, 0);
    }

    public ContentChangeObserver(Handler handler, int what, long delayMs) {
        super(handler);
        this.handler = handler;
        this.what = what;
        this.delayMs = delayMs;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (handler != null && !handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }
}
