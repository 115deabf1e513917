/*
 * Turns group relation records into ContactData receivers and appends them to a Message's toUsers
 * list. One method does this plainly; the other calls a callback that sees each item with its
 * source relation before it is added. Both copy the same fields and give every new receiver status
 * "1".
 */
package cn.soldalix.groups.utils;

import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupRelationConverter {

    /** Told of each receiver built, as a PraiseInfo or as the ContactData it is. */
    public static interface RelationItemCallback {
        /**
         * Empty by default, so an implementer overrides only the overload it needs.
         */
        default void onItemBuilt(PraiseInfo praiseInfo, GroupRelationInfo relationInfo) {
        }

        /**
         * The converter calls this overload. By default it forwards to the PraiseInfo one, so an
         * implementer that overrides only that overload still hears of every item.
         */
        default void onItemBuilt(ContactData item, GroupRelationInfo relationInfo) {
            onItemBuilt((PraiseInfo) item, relationInfo);
        }
    }

    /**
     * Appends one receiver per relation after the message's receivers (toUsers), with no
     * duplicate check. Null or empty relations leave msg untouched.
     */
    public static void appendRelationItemsWithCallback(Message msg, List<GroupRelationInfo> relations, RelationItemCallback callback) {
        if (Utility.isEmpty(relations)) {
            return;
        }
        // A null list is replaced by a new one, which setToUsers stores on msg at the end.
        List<ContactData> list = msg.getToUsers();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (GroupRelationInfo relation : relations) {
            ContactData praiseInfo = new ContactData();
            praiseInfo.setName(relation.getName());
            praiseInfo.setType(relation.getType2());
            praiseInfo.setAvatar(relation.getAvatar());
            praiseInfo.setStatus("1");
            // userId must be a decimal string that fits a long. Otherwise Long.parseLong throws
            // NumberFormatException, the loop stops, and setToUsers is not reached.
            praiseInfo.setUserId(Long.parseLong(relation.getUserId()));
            praiseInfo.setUserType(relation.getUserType());

            // The callback runs before the item is added, so any changes it makes to the item end
            // up in the list.
            if (callback != null) {
                callback.onItemBuilt(praiseInfo, relation);
            }

            list.add(praiseInfo);
        }

        msg.setToUsers(list);
    }

    public static void appendRelationItems(Message msg, List<GroupRelationInfo> relations) {
        if (Utility.isEmpty(relations)) {
            return;
        }
        List<ContactData> list = msg.getToUsers();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (GroupRelationInfo relation : relations) {
            ContactData praiseInfo = new ContactData();
            praiseInfo.setName(relation.getName());
            praiseInfo.setType(relation.getType2());
            praiseInfo.setAvatar(relation.getAvatar());
            praiseInfo.setStatus("1");
            praiseInfo.setUserId(Long.parseLong(relation.getUserId()));
            praiseInfo.setUserType(relation.getUserType());

            list.add(praiseInfo);
        }

        msg.setToUsers(list);
    }
}
