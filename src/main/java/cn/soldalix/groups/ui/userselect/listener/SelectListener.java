package cn.soldalix.groups.ui.userselect.listener;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;

/**
 * Told when a person is tapped on a selection page, to select or unselect them.
 */
public interface SelectListener {

    void onItemClick(GroupRelationInfo entry, BaseUserSelectFragment page, int position);

    default void onSelect(GroupRelationInfo entry, BaseUserSelectFragment page, int position) {
        onItemClick(entry, page, position);
    }
}
