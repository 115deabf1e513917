/*
 * Small helpers for the pickers: checking whether a list of string ids holds a given entry, and
 * setting the selection flag on every relation in a list.
 */
package cn.soldalix.groups.ui.userselect.util;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserSelectUtil {

    /**
     * containsEmptyEntry, containsBlankEntry, containsNullEntry and containsDefaultEntry all pass
     * the same argument to containsEntry, so they always give the same result.
     */
    public static boolean containsEmptyEntry(ArrayList<String> choices) {
        return containsEntry(choices, "");
    }

    public static boolean containsBlankEntry(ArrayList<String> choices) {
        return containsEntry(choices, "");
    }

    public static boolean containsNullEntry(ArrayList<String> choices) {
        return containsEntry(choices, "");
    }

    public static boolean containsDefaultEntry(ArrayList<String> choices) {
        return containsEntry(choices, "");
    }

    /**
     * Returns false when isCollectionNotEmpty says the list is empty. Otherwise it uses
     * List.contains, which compares with equals. For example, ["a", "b"] with "b" gives true.
     */
    public static boolean containsEntry(ArrayList<String> choices, String entryId) {
        if (Utility.isCollectionNotEmpty(choices)) {
            return choices.contains(entryId);
        }

        return false;
    }

    /**
     * Sets the same flag on each row and does nothing when the list is empty.
     */
    public static void setAllSelected(List<GroupRelationInfo> childList, boolean select) {
        if (Utility.isCollectionNotEmpty(childList)) {
            for (GroupRelationInfo r : childList) {
                r.setIsSelect(select);
            }
        }
    }
}
