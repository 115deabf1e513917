package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.transport.data.TableResp2.Table.TableItem;

/**
 * Wraps one report table item for the time pickers.
 */
public class ItemWrapper {
    private TableItem itemsBean;

    public ItemWrapper(TableItem itemsBean) {
        this.itemsBean = itemsBean;
    }

    public TableItem getItemsBean() {
        return itemsBean;
    }

    /** The text a picker's wheel shows for the item: its name. */
    @Override
    public String toString() {
        return itemsBean == null || itemsBean.name == null ? "" : itemsBean.name;
    }
}
