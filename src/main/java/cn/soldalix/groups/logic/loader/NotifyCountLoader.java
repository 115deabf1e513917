/*
 * Loads the counts for the user through NotifyCountManager.load, caches them and hands them out
 * again on every start. An observer on the Notify and Unread table URIs, descendants included, is
 * registered on the first start and kept through stops, so a change while stopped triggers a
 * reload at the next start. onReset cancels any load, clears the cache and unregisters the
 * observer.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.NotifyCountManager;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.content.ContentUris2;

/**
 * Loads the notice counts of the user's groups ({@link NotifyCountManager.NotifyCounts}) and
 * loads them again when the Notify or Unread table changes.
 */
public class NotifyCountLoader extends AsyncTaskLoader<NotifyCountManager.NotifyCounts> {

    private final String userId;
    private final String groupNumber;
    private NotifyCountManager.NotifyCounts data;
    private Loader.ForceLoadContentObserver observer;

    public NotifyCountLoader(Context context, String userId, String groupNumber) {
        super(context);
        this.userId = userId;
        this.groupNumber = groupNumber;
    }

    @Override
    public NotifyCountManager.NotifyCounts loadInBackground() {
        return NotifyCountManager.load(getContext(), userId);
    }

    @Override
    public void deliverResult(NotifyCountManager.NotifyCounts result) {
        // Results after reset are dropped; the cache is updated even while stopped, but delivery
        // happens only while started.
        if (isReset()) {
            return;
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ContentUris2.NotifyTable.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(UnreadStatistics.CONTENT_URI, true, observer);
        }
        if (data != null) {
            deliverResult(data);
        }
        // A load runs only when nothing is cached or a content change was recorded.
        if (data == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
