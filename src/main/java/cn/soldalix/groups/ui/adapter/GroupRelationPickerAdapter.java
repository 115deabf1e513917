/*
 * Adapts a GroupRelationInfo array to the wheel picker's WheelAdapter: each row shows a relation's
 * name, and getRelation maps the picked index back to the object. A null array gives zero rows.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.utils.StringUtils;

public class GroupRelationPickerAdapter implements WheelAdapter {
    private GroupRelationInfo[] relations;

    public GroupRelationPickerAdapter(GroupRelationInfo[] relations) {
        this.relations = relations;
    }

    @Override
    public int getItemCount() {
        return relations != null ? relations.length : 0;
    }

    @Override
    public String getItem(int index) {
        // A null name is shown as an empty string; index must be within the array.
        return StringUtils.emptyIfNull(relations[index].getName());
    }

    public GroupRelationInfo getRelation(int index) {
        return relations[index];
    }

    @Override
    public int getMaxLength() {
        // Reports a fixed 8 to the wheel, whatever the actual names' lengths.
        return 8;
    }
}
