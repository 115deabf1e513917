/*
 * Binds one flat list of mixed rows for the library's multi-item adapter. Each row's layout is
 * chosen by its item type, and its binding by the holder's view type. A group row has two
 * listeners: its check box passes the new state down to the node's sub-items and redraws the whole
 * list, while the row itself opens or closes through the base adapter's expand and collapse. The
 * check and open states live in the items, so every bind reads them back.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ExpandableGroup;
import cn.soldalix.groups.logic.transport.data.ExpandableNode;
import cn.soldalix.groups.logic.transport.data.GroupSelectItem;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Who can see a message: groups of classes (type 0) that open to show their classes (type 1),
 * under headers (type 2). A tap on a group's check box checks or unchecks the group and all its
 * classes; a tap on its row opens or closes it; a tap on a class checks or unchecks the class.
 */
public class DisplayRangeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public DisplayRangeAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type numbers must match the values the entities report as their item type, and the
        // switch in convert relies on the same three numbers.
        addItemType(0, R.layout.display_range_node_item);
        addItemType(1, R.layout.display_range_child_item);
        addItemType(2, R.layout.display_range_header_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0: {
                final ExpandableNode node = (ExpandableNode) item;
                helper.setText(R.id.title, node.getName());
                helper.setChecked(R.id.checkbox, node.isChecked());
                helper.getView(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is worked out once, from the node alone, so the node and
                        // every child end up alike; an unchecked group with one checked child
                        // leaves all of them checked.
                        boolean checked = !node.isChecked();
                        node.setChecked(checked);
                        if (node.getSubItems() != null) {
                            for (GroupSelectItem child : node.getSubItems()) {
                                child.setChecked(checked);
                            }
                        }
                        // The whole list is redrawn because an open group's class rows sit at
                        // other positions and show the changed flags too.
                        notifyDataSetChanged();
                    }
                });
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, not at bind time, because opening or
                        // closing a group above shifts this row.
                        int pos = helper.getAdapterPosition();
                        if (node.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                break;
            }
            case 1: {
                final GroupSelectItem child = (GroupSelectItem) item;
                helper.setText(R.id.title, child.getName());
                helper.setChecked(R.id.checkbox, child.isChecked());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        child.setChecked(!child.isChecked());
                        // Only this class row is redrawn, and the group's own check box is not
                        // recomputed from its children here.
                        notifyItemChanged(helper.getAdapterPosition());
                    }
                });
                break;
            }
            default:
                // Any other view type, the headers of type 2, is cast to ExpandableGroup and shows
                // only its name.
                helper.setText(R.id.title, ((ExpandableGroup) item).getName());
                break;
        }
    }
}
