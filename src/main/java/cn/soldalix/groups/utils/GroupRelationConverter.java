package cn.soldalix.groups.utils;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupRelationConverter {

    public static interface RelationItemCallback {
        void onItemBuilt(PraiseInfo praiseInfo, GroupRelationInfo relationInfo);
    }

    /**
     * Appends one PraiseInfo per relation after any existing ones, with no duplicate check. Null
     * or empty relations leave msg untouched.
     */
    public static void appendRelationItemsWithCallback(Message msg, List<GroupRelationInfo> relations, RelationItemCallback callback) {
        if (Utility.isEmpty(relations)) {
            return;
        }
        List<PraiseInfo> list = msg.getPraiseInfos();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (GroupRelationInfo relation : relations) {
            PraiseInfo praiseInfo = new PraiseInfo();
            praiseInfo.setName(relation.getName());
            praiseInfo.setType(relation.getType2());
            praiseInfo.setAvatar(relation.getAvatar());
            // Built items always get status "1".
            praiseInfo.setStatus("1");
            // A null or non-numeric id throws NumberFormatException, and setPraiseInfos is then
            // never reached.
            praiseInfo.setUserId(Long.parseLong(relation.getUserId()));
            praiseInfo.setUserType(relation.getUserType());

            // The callback runs before the item is added, so it can still change praiseInfo; a
            // null callback is skipped.
            if (callback != null) {
                callback.onItemBuilt(praiseInfo, relation);
            }

            list.add(praiseInfo);
        }

        msg.setPraiseInfos(list);
    }

    /**
     * Same as appendRelationItemsWithCallback, without the callback.
     */
    public static void appendRelationItems(Message msg, List<GroupRelationInfo> relations) {
        if (Utility.isEmpty(relations)) {
            return;
        }
        List<PraiseInfo> list = msg.getPraiseInfos();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (GroupRelationInfo relation : relations) {
            PraiseInfo praiseInfo = new PraiseInfo();
            praiseInfo.setName(relation.getName());
            praiseInfo.setType(relation.getType2());
            praiseInfo.setAvatar(relation.getAvatar());
            praiseInfo.setStatus("1");
            praiseInfo.setUserId(Long.parseLong(relation.getUserId()));
            praiseInfo.setUserType(relation.getUserType());

            list.add(praiseInfo);
        }

        msg.setPraiseInfos(list);
    }
}
