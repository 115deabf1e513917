/*
 * Wraps one MediaItem, held in t, as a top-level row of a multi-type expandable list whose view
 * type is a public, settable number.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import cn.soldalix.groups.logic.loader.MediaQuery;

public class WrappedExpandableItem extends AbstractExpandableItem<MediaQuery.MediaItem> implements MultiItemEntity {

    public MediaQuery.MediaItem t;

    public Integer itemtype = 0;

    public WrappedExpandableItem(MediaQuery.MediaItem t) {
        this.t = t;
    }

    @Override
    public int getItemType() {
        // Falls back to 0 if itemtype was set to null.
        return itemtype == null ? 0 : itemtype;
    }

    @Override
    public int getLevel() {
        return 0;
    }

}
