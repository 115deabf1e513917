package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's groups (MGroup rows of the provider) as {@link ChatCallback} items. A subclass
 * sets {@link #selection} and {@link #selectionArgs} in {@link #buildSelection()} (or
 * {@link #initQuery()}); the loader reloads when the group table changes.
 */
public abstract class AbstractItemLoader extends BaseListLoader<AbstractItemLoader.ChatCallback> {

    private static final String[] PROJECTION;

    static {
        String[] all = ContentQueries.GroupInfo2.PROJECTION_ALL;
        PROJECTION = new String[all.length + 1];
        System.arraycopy(all, 0, PROJECTION, 0, all.length);
        PROJECTION[all.length] = "_id";
    }

    protected String userId;
    protected String currentUserId;
    protected String[] types;
    protected String sortOrder;
    protected String selection;
    protected String[] selectionArgs;

    /**
     * @param userId the id the subclass's selection binds (usually the current user's)
     * @param types the group types the subclass selects
     * @param sortOrder the order of the rows, or null for the newest first
     */
    public AbstractItemLoader(Context context, String userId, String[] types, String sortOrder) {
        super(context);
        this.userId = userId;
        this.types = types;
        this.sortOrder = sortOrder;
        this.currentUserId = UserInfo.getInstance().getUserId();
    }

    /** Sets selection and selectionArgs before each load. */
    protected void buildSelection() {
        initQuery();
    }

    /** The older name of {@link #buildSelection()}. */
    protected void initQuery() {
    }

    /** Whether the content changed since the last load; the change flag is cleared. */
    protected boolean checkContentChanged() {
        return takeContentChanged();
    }

    @Override
    protected Loader.ForceLoadContentObserver createContentObserver() {
        Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(ContentUris2.GroupUris.CONTENT_URI, true, observer);
        return observer;
    }

    @Override
    public ArrayList<ChatCallback> loadInBackground() {
        buildSelection();
        Cursor cursor = ContentQueries.queryContentSorted(getContext(), ContentUris2.GroupUris.CONTENT_URI, PROJECTION,
                selection, selectionArgs, sortOrder != null ? sortOrder : "MGroup.cTime DESC");
        ArrayList<ChatCallback> items = new ArrayList<ChatCallback>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                ChatCallback item = new ChatCallback();
                ContentQueries.GroupInfo2.fillFromCursor(cursor, item);
                item.setId(cursor.getLong(PROJECTION.length - 1));
                item.setUserId(currentUserId);
                items.add(item);
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return items;
    }

    /**
     * One group of the menus and lists: the stored group row plus what the screens add to it
     * (its children, its relation to the user, how it was opened).
     */
    public static class ChatCallback extends ContentQueries.GroupInfo2 {
        private String memberRole;
        private String configType;
        private String launchSource;
        private String ownerId;
        private String source;
        private String relationId;
        private String relationType;
        private List<ChatCallback> children;

        public String getOrgType() {
            return getOType();
        }

        public String getAvatarUrl() {
            return getLogo();
        }

        public String getIcon() {
            return getLogo();
        }

        public String getExtraInfo() {
            return getEx();
        }

        public String getMemberRole() {
            return memberRole;
        }

        public void setMemberRole(String memberRole) {
            this.memberRole = memberRole;
        }

        public String getConfigType() {
            return configType;
        }

        public void setConfigType(String configType) {
            this.configType = configType;
        }

        public String getLaunchSource() {
            return launchSource;
        }

        public void setLaunchSource(String launchSource) {
            this.launchSource = launchSource;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public String getRelationType() {
            return relationType;
        }

        public void setRelationType(String relationType) {
            this.relationType = relationType;
        }

        public List<ChatCallback> getChildren() {
            return children;
        }

        public void setChildren(List<ChatCallback> children) {
            this.children = children;
        }
    }
}
