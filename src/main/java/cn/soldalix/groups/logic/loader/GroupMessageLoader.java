/*
 * Builds a selection from the user id, an optional group number and the optional filter types. It
 * then queries the unread rows grouped by group number and adds each group's count into a total
 * and a per-group map. An observer registered on first start triggers reloads; the kept summary is
 * redelivered on restart and queried again only after a change.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.content.ContentQueries;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts the user's unread messages (the Unread table): all of them and per group, optionally only
 * those of the filter's types, or only the given group's when a group number is set. Reloads when
 * the unread rows change.
 */
public class GroupMessageLoader extends BaseMessageLoader<UnreadStatistics.MessageSummaryResult> {

    /**
     * Each returned row pairs a group number with its row count.
     */
    private static final String[] PROJECTION = {"gno", "COUNT(1)"};

    private final String userId;
    private final String groupNumber;
    private Loader.ForceLoadContentObserver observer;

    public GroupMessageLoader(Context context, String userId, String groupNumber) {
        super(context);
        this.userId = userId;
        this.groupNumber = groupNumber;
    }

    @Override
    public UnreadStatistics.MessageSummaryResult loadInBackground() {
        StringBuilder sb = new StringBuilder("userId=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(userId);
        if (groupNumber != null) {
            sb.append(" AND gno=?");
            args.add(groupNumber);
        }
        // Arguments must follow placeholder order: user, then group, then types. With a group "g"
        // and types {"a","b"}, the arguments are [userId, "g", "a", "b"].
        String[] types = filter;
        // An empty type array adds no type condition, the same as null.
        if (types != null && types.length > 0) {
            sb.append(" AND type");
            ContentQueries.appendInClause(types.length, sb);
            for (String t : types) {
                args.add(t);
            }
        }
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        int total = 0;
        // "ur/gb/gno" has the provider group the unread rows by group number.
        Cursor c = ContentQueries.queryContent(getContext(), Uri.withAppendedPath(UnreadStatistics.CONTENT_URI, "gb/gno"), PROJECTION,
                sb.toString(), args.toArray(new String[args.size()]));
        try {
            while (c != null && c.moveToNext()) {
                int n = c.getInt(1);
                // The total adds every row's count, even if a repeated key overwrites an earlier
                // entry in the map.
                counts.put(c.getString(0), n);
                total += n;
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        return new UnreadStatistics.MessageSummaryResult(total, counts);
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(UnreadStatistics.CONTENT_URI, true, observer);
        }
        if (data != null) {
            deliverResult(data);
        }
        if (data == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        // The base reset cancels the load and releases the kept summary. Unregistering here makes
        // the next start register a fresh observer.
        super.onReset();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
