/*
 * Multi-type recycler adapter that registers type 1 as a section head and type 0 as content, using
 * default layouts when a layout id of 0 is passed. Subclasses add more types through
 * registerItemType. convert sends head rows to onItemChanged and rows of every other type to
 * bindItem, and it binds nothing while no listener is set.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class RVSectionAndContentAdapter<T extends MultiItemEntity>
        extends BaseMultiItemQuickAdapter<T, BaseRVHolderWrapper> {

    private ItemEventListener<T> listener;

    public RVSectionAndContentAdapter(int needItemLayout, int needSectionLayout,
                                      List<T> data) {
        super(data);
        // A layout id of 0 means the caller wants the default layout for that type.
        if (needSectionLayout == 0) {
            needSectionLayout = R.layout.list_section_item;
        }
        addItemType(1, needSectionLayout);
        if (needItemLayout == 0) {
            needItemLayout = R.layout.pref_item_a;
        }
        addItemType(0, needItemLayout);
    }

    /**
     * Maps an item type to its layout; a type must be registered before rows of that type are
     * shown.
     */
    public void registerItemType(int itemType, int layoutId) {
        addItemType(itemType, layoutId);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, T item) {
        int viewType = helper.getItemViewType();
        switch (viewType) {
            // Only head rows (type 1) reach onItemChanged.
            case 1:
                if (listener != null) {
                    listener.onItemChanged(helper, item);
                }
                break;

            default:
                if (listener != null) {
                    listener.bindItem(helper, item);
                }
        }
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay in place.
     */
    public void setDataList(List<T> dataList) {
        if (Utility.isCollectionNotEmpty(dataList)) {
            setNewData(dataList);
        }
    }

    public void setItemEventListener(ItemEventListener<T> listener) {
        this.listener = listener;
    }

    public static interface ItemEventListener<T> {

        void onItemChanged(BaseRVHolderWrapper helper, T item);

        void bindItem(BaseRVHolderWrapper helper, T item);
    }
}
