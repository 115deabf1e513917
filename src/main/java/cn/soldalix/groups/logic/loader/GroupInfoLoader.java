/*
 * Reads one group row off the main thread for a given user, trying the id first and the number
 * second. Between starts the last result is kept, and a content observer registered on first start
 * forces a fresh query when the group table changes. Reset cancels any pending load, clears the
 * kept result and unregisters the observer, so the next start queries again.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Loads one stored group ({@link ContentQueries.GroupInfo2}) by its id, or by its number when no
 * id is given, and reloads it when the group table changes. The result is null while the group is
 * not stored.
 */
public class GroupInfoLoader extends AsyncTaskLoader<ContentQueries.GroupInfo2> {

    private final String groupId;
    private final String groupNumber;
    private final String userId;
    private ContentQueries.GroupInfo2 data;
    /**
     * The loaded flag is needed because data may be null after a completed load, when the group is
     * not stored; without the flag a missing group would be queried again on every start.
     */
    private boolean loaded;
    private Loader.ForceLoadContentObserver observer;

    public GroupInfoLoader(Context context, String groupId, String groupNumber, String userId) {
        super(context);
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.userId = userId;
    }

    @Override
    public ContentQueries.GroupInfo2 loadInBackground() {
        // A null or empty id falls through to the number. When both are empty, the loader returns
        // null without querying.
        if (!StringUtils.isEmpty(groupId)) {
            return ContentQueries.GroupInfo2.findGroupById(getContext(), ContentUris2.GroupUris.CONTENT_URI, groupId, userId);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            return ContentQueries.GroupInfo2.findGroupByNumber(getContext(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
        }
        return null;
    }

    @Override
    public void deliverResult(ContentQueries.GroupInfo2 result) {
        // A result that arrives after reset is dropped, so it is neither kept nor delivered.
        if (isReset()) {
            return;
        }
        data = result;
        loaded = true;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            // Passing true for descendants means a change to any URI under the group URI also
            // triggers a reload.
            getContext().getContentResolver().registerContentObserver(ContentUris2.GroupUris.CONTENT_URI, true, observer);
        }
        if (loaded) {
            deliverResult(data);
        }
        // For example, on a restart after a group row changed, the kept group is shown at once and
        // a fresh query follows.
        if (!loaded || takeContentChanged()) {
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
        loaded = false;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
