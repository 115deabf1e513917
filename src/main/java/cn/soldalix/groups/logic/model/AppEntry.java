/*
 * Models one app in the group apps pager: a GroupAppRecord plus a local drawable id, so built-in
 * entries can exist without server data. The static create methods build entries from a relation
 * id, a name and an icon. getKey and getAppCode fall back to the relation id when no type is set.
 * The nested data source reads the record fields the pager draws from.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * 应用及其 Icon
 */
public class AppEntry extends ContentQueries.GroupAppRecord {
    /**
     * Drawable resource id for built-in entries; it stays 0 when unset, and getIconRes passes that
     * 0 on.
     */
    private int iconResId;

    public AppEntry() {
    }

    /**
     * Builds the entry through the shorter create overloads, then records the category name on it.
     */
    public static AppEntry create(String appCategoryName, String relationId, String description, String name, int iconResId) {
        AppEntry entry = create(relationId, description, name, iconResId);
        entry.setAppCategoryName(appCategoryName);
        return entry;
    }

    public static AppEntry create(String relationId, String name, int iconResId) {
        AppEntry entry = new AppEntry();
        entry.setRelationId(relationId);
        entry.setName(name);
        entry.setIconResId(iconResId);
        return entry;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /** A built-in entry, which has no type, is known by its relation id ("__topic", "10014"...), which its pages dispatch by. */
    @Override
    public String getKey() {
        return getType() != null ? super.getKey() : getRelationId();
    }

    @Override
    public String getAppCode() {
        // Same fallback as getKey: with no type, the relation id serves as the app code.
        return getType() != null ? super.getAppCode() : getRelationId();
    }

    private int pressedIconResId;

    public int getPressedIconResId() {
        return pressedIconResId;
    }

    /**
     * 数据源
     */
    public static class AppEntryDataSource implements AppsEntryViewPager.ValueGetter<ContentQueries.GroupAppRecord> {

        @Override
        public String getMatchKey(ContentQueries.GroupAppRecord s) {
            return s.getType();
        }

        @Override
        public String getImageUrl(ContentQueries.GroupAppRecord s) {
            return s.getMsgIconNormal();
        }

        @Override
        public String getSelectedImageUrl(ContentQueries.GroupAppRecord s) {
            return s.getMsgIconNormal();
        }

        @Override
        public String getString(ContentQueries.GroupAppRecord s) {
            return s.getName();
        }

        @Override
        public int getIconRes(ContentQueries.GroupAppRecord s) {
            // Server records carry no drawable, so any record that is not an AppEntry yields 0.
            return s instanceof AppEntry ? ((AppEntry) s).getIconResId() : 0;
        }
    }

    public static AppEntry create(String relationId, String description, String name, int iconResId) {
        return create(relationId, description, iconResId);
    }
}
