/*
 * Section adapter for timetable cells in a horizontal member picker. It adds item types 4 and 5,
 * both using the delete-grid layout. updateItemModes flips the mode of a cell and the cells back
 * to its section head between 4 and 5. convert then shows a delete button on rows whose cell mode
 * is 5 and add or remove icons on type 4 and 5 rows, while types 0 and 1 go through the parent's
 * listener binding.
 */
package cn.soldalix.groups.ui.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 水平方向的选人适配器,支持课程表
 */

public class HorizontalChoiceMemAdapter<T extends MultiItemEntity> extends RVSectionAndContentAdapter {


    public HorizontalChoiceMemAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
        //编辑状态
        registerItemType(4, R.layout.members_grid_item_del);
        registerItemType(5, R.layout.members_grid_item_del);
    }

    /**
     * 把当前操作的课程（查到前面一个section的结束）项进行模式更行,以及前面的同一个section进行操作
     *
     * @param datas
     * @param item
     * @param position
     */
    public void updateItemModes(List<TimetableResp.TimetableCell> datas,
                                TimetableResp.TimetableCell item, int position) {
        if (Utility.isCollectionEmpty(datas)) {
            return;
        }
        int mode;
        // A null mode counts as 0. Mode 4 becomes 5, and any other mode, null included, becomes 4.
        if (NullDefaults.integerOrZero(item.mode) == 4) {
            mode = 5;
        } else {
            mode = 4;
        }
        //只反向变更同section的item模式
        TimetableResp.TimetableCell temp;
        // Walks backward from position and gives each cell the new mode until it reaches a head
        // cell (itemType 1), which also gets the mode. position must be a valid index into datas.
        // When no head lies at or before position, every cell from 0 to position changes mode, but
        // no refresh is requested.
        for (int i = position; i >= 0; i--) {
            temp = datas.get(i);
            temp.mode = mode;
            if (temp != null && temp.itemType != null && 1 == temp.itemType) {
                //当前被操作的item模式
                item.mode = mode;
                // Refreshes position - i + 1 rows starting at the head. For example, head 2 and
                // position 5 refresh rows 2 to 5.
                notifyItemRangeChanged(i, position - i + 1);
                break;
            }
        }
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, MultiItemEntity item) {
        TimetableResp.TimetableCell cell = (TimetableResp.TimetableCell) item;
        int viewType = helper.getItemViewType();
        ImageView delImg = helper.getView(R.id.delete);
        // Mode 5 sets the delete image and adds a click listener for R.id.delete; layouts without
        // that view skip this step.
        if (NullDefaults.integerOrZero(cell.mode) == 5 &&
                delImg != null) {
            delImg.setImageResource(R.drawable.ic_grid_item_delete);
            helper.addOnClickListener(R.id.delete);
        }
        // The delete view is visible only for mode 5 on rows other than types 4 and 5, so the add
        // and remove tiles never show it.
        if (delImg != null) {
            helper.setVisible(R.id.delete,
                    NullDefaults.integerOrZero(cell.mode) == 5 &&
                            viewType != 4
                            &&
                            viewType != 5);
        }
        // Types 0 and 1 use the parent's convert, which passes them to the ItemEventListener.
        if (viewType == 0 || viewType == 1) {
            super.convert(helper, (T) item);
        } else {
            // Types 4 and 5 only get their icon and are not passed to the listener.
            switch (viewType) {
                case 4:
                    helper.setImageResource(R.id.icon, R.drawable.ic_grid_add);
                    break;
                case 5:
                    helper.setImageResource(R.id.icon, R.drawable.ic_grid_del_normal);
                    break;
                default:

                    break;
            }
        }
    }
}
