package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.GroupMembers;

import java.util.ArrayList;

/**
 * The intent that opens the member picker of a group (GroupMembers, select mode). The result
 * comes back as the JSON list of the picked GroupRelationInfo in the extra "text".
 */
public class ContactSelectIntents {

    /**
     * @param multiSelect    pick several members
     * @param showGroupInfo  show the group's header above the members
     * @param selectType     which members may be picked (GroupMembers' select types; 0 all)
     * @param selectedIds    members ticked at the start, or null
     * @param filterIds      members left out, or null
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String title,
                                      boolean multiSelect, boolean showGroupInfo, int selectType,
                                      ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        Intent i = GroupMembers.createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect,
                selectedIds, filterIds);
        GroupMembers.putShowGroupInfo(i, showGroupInfo);
        return GroupMembers.putSelectType(i, selectType);
    }

    public static Intent newIntent(Context c, String groupId, String groupNumber, String title, boolean multiSelect,
                                   boolean showGroupInfo, int selectType, ArrayList<String> selectedIds,
                                   ArrayList<String> filterIds) {
        return createIntent(c, groupId, groupNumber, title, multiSelect, showGroupInfo, selectType, selectedIds, filterIds);
    }

    public static Intent newSelectIntent(Context c, String groupId, String groupNumber, String title, boolean multiSelect,
                                         boolean showGroupInfo, int selectType, ArrayList<String> selectedIds,
                                         ArrayList<String> filterIds) {
        return createIntent(c, groupId, groupNumber, title, multiSelect, showGroupInfo, selectType, selectedIds, filterIds);
    }

    public static Intent createSelectIntent(Context c, String groupId, String groupNumber, String title, boolean multiSelect,
                                            boolean showGroupInfo, int selectType, ArrayList<String> selectedIds,
                                            ArrayList<String> filterIds) {
        return createIntent(c, groupId, groupNumber, title, multiSelect, showGroupInfo, selectType, selectedIds, filterIds);
    }

    public static Intent createContactSelectIntent(Context c, String groupId, String groupNumber, String title,
                                                   boolean multiSelect, boolean showGroupInfo, int selectType,
                                                   ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        return createIntent(c, groupId, groupNumber, title, multiSelect, showGroupInfo, selectType, selectedIds, filterIds);
    }

    public static Intent buildIntent(Context c, String groupId, String groupNumber, String title, boolean multiSelect,
                                     boolean showGroupInfo, int selectType, ArrayList<String> selectedIds,
                                     ArrayList<String> filterIds) {
        return createIntent(c, groupId, groupNumber, title, multiSelect, showGroupInfo, selectType, selectedIds, filterIds);
    }
}
