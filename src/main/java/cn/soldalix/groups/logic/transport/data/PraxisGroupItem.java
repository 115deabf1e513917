/*
 * Wraps a PraxisGroupInfo as a node of an expandable multi-type list with a settable depth. It
 * converts itself to and from JSON, returning null on any failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 供可展开列表使用.
 */
public class PraxisGroupItem extends AbstractExpandableItem<PraxisGroupItem> implements MultiItemEntity {
    public PraxisGroupInfo groupInfo;
    /**
     * level starts at 0 and changes only through setLevel; getLevel returns it as the node's
     * depth.
     */
    private int level;

    public PraxisGroupItem(PraxisGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getItemType() {
        // Type "5" maps to view type 2 and "1" to 1; anything else, null included, gives 0.
        // groupInfo must be non-null, or this throws NullPointerException.
        String type = groupInfo.getType();
        int itemType;
        if("5".equals(type)) {
            itemType = 2;
        } else if("1".equals(type)) {
            itemType = 1;
        } else {
            itemType = 0;
        }
        return itemType;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public String toJson() {
        String result = null;
        try {
            // Gson also writes any non-transient fields inherited from AbstractExpandableItem, not
            // just groupInfo and level.
            result = JsonUtils.getGson().toJson(this);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PraxisGroupItem parseJson(String jsonString) {
        PraxisGroupItem praxisGroupItem = null;
        try {
            praxisGroupItem = JsonUtils.getGson().fromJson(jsonString, PraxisGroupItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return praxisGroupItem;
    }
}
