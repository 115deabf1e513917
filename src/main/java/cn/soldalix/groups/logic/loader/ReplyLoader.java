package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;

import java.util.ArrayList;

/**
 * Loads the stored replies of one message ({@link ContentQueries.ReceiptRecord}), oldest first,
 * from the reply table at the given URI, and reloads them when that table changes. With a last
 * time set, only the replies from that time on are loaded.
 */
public class ReplyLoader extends BaseListLoader<ContentQueries.ReceiptRecord> {

    private final String msgId;
    private final String userId;
    private final Uri replyUri;
    private long lastTime = -1L;

    public ReplyLoader(Context context, String msgId, String userId, Uri replyUri) {
        super(context);
        this.msgId = msgId;
        this.userId = userId;
        this.replyUri = replyUri;
    }

    /** Loads the replies from this time (ms) on; below 0, all of them. */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    protected Loader.ForceLoadContentObserver createContentObserver() {
        if (replyUri == null) {
            return null;
        }
        Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(replyUri, true, observer);
        return observer;
    }

    @Override
    public ArrayList<ContentQueries.ReceiptRecord> loadInBackground() {
        if (replyUri == null || msgId == null) {
            return new ArrayList<ContentQueries.ReceiptRecord>();
        }
        return ContentQueries.ReceiptRecord.listByMessage(getContext(), replyUri, msgId, userId, lastTime);
    }
}
