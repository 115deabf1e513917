package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * Loads the stored apps of one group ({@link ContentQueries.GroupAppRecord}), in their sort order,
 * and reloads them when the group's apps change.
 */
public class GroupLoader extends BaseListLoader<ContentQueries.GroupAppRecord> {

    private final String groupId;
    private final String userId;

    /**
     * @param groupId the group whose apps are loaded (its number, as the apps store it)
     * @param extra unused
     */
    public GroupLoader(Context context, String groupId, String extra, String userId) {
        super(context);
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    protected Loader.ForceLoadContentObserver createContentObserver() {
        Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(ContentUris2.GroupApps.CONTENT_URI, true, observer);
        return observer;
    }

    /** The apps as rows (item type 0), each category's run of them under a section row (type 1). */
    @Override
    public ArrayList<ContentQueries.GroupAppRecord> loadInBackground() {
        ArrayList<ContentQueries.GroupAppRecord> rows = new ArrayList<>();
        String category = null;
        for (ContentQueries.GroupAppRecord app : ContentQueries.GroupAppRecord.listByGroup(getContext(), groupId, userId)) {
            String name = StringUtils.nullToEmpty(app.getAppCategoryName());
            if (rows.isEmpty() || !name.equals(category)) {
                ContentQueries.GroupAppRecord section = new ContentQueries.GroupAppRecord();
                section.setAppCategoryName(name);
                section.itemType = 1;
                rows.add(section);
                category = name;
            }
            app.itemType = 0;
            rows.add(app);
        }
        return rows;
    }
}
