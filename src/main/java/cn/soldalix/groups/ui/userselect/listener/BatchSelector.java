/*
 * Implementations handle a whole list at once. selectAll and unselectAll only forward their
 * arguments to onBatchSelected and onBatchRemoved, so overriding the two abstract methods changes
 * both paths.
 */
package cn.soldalix.groups.ui.userselect.listener;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;

import java.util.List;

/**
 * Selects or unselects a whole list of people at once.
 */
public interface BatchSelector {

    void onBatchSelected(List<GroupRelationInfo> batch, BaseUserSelectFragment page);

    void onBatchRemoved(List<GroupRelationInfo> batch, boolean select, BaseUserSelectFragment page);

    default void selectAll(List<GroupRelationInfo> batch, BaseUserSelectFragment page) {
        onBatchSelected(batch, page);
    }

    default void unselectAll(List<GroupRelationInfo> batch, boolean select, BaseUserSelectFragment page) {
        onBatchRemoved(batch, select, page);
    }
}
