/*
 * Lets the user pick several group members as recipients of an evaluation, then opens the next
 * publish screen. newIntent packs the group identity, message type and fixed selection options
 * into extras, and onCreate reads the message type back. finishSelection splits the chosen members
 * into assessors, those whose type2 is "18", and everyone else. It blanks bulky fields on each
 * member and passes both groups on, so JSON and Intent sizes stay small.
 */
package app.evaluate.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 功能：发布学生评价，选择接收人
 */
@FragmentName("SelectEvaluateTeacherFragment")
public class SelectEvaluateTeacherFragment extends SelectGroupMembersFragment {


    /**
     * 创建打开选择页面的Intent
     *
     * @param context
     * @param groupId       群组id
     * @param groupNumber   群组编号
     * @param groupType     群组类型
     * @param isAppManager  是否是账号管理员
     * @param messageType   消息类型
     */
    public static Intent newIntent(Context context,
                                   String groupId,
                                   String groupNumber,
                                   String groupType,
                                   boolean isAppManager, String messageType) {
        Intent intent = NormalActivity.createIntent(context, SelectEvaluateTeacherFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("select_type", 6);
        intent.putExtra("show_group_info", true);
        intent.putExtra("isAppManager", isAppManager);
        intent.putExtra("multi_select", true);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needs the message_type extra that newIntent puts. A null Bundle here would throw.
        this.messageType = bundle.getString("message_type");
    }
    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> dataList, boolean allSelected) {
        Intent intent = new Intent();
        ArrayList<GroupRelationInfo> selectAssessor = new ArrayList<>();
        if (Utility.isCollectionNotEmpty(dataList)) {
            // An explicit Iterator is used so that iterator.remove() can move an assessor out of
            // dataList during the loop without a ConcurrentModificationException.
            for (Iterator<GroupRelationInfo> iterator = dataList.iterator(); iterator.hasNext(); ) {
                GroupRelationInfo relationInfo = iterator.next();
                String type = relationInfo.getType2();
                if ("18".equals(type)) {
                    selectAssessor.add(relationInfo);
                    iterator.remove();
                }
                // The fields are cleared on every member, including those just moved to
                // selectAssessor, because both lists travel in the next Intent.
                relationInfo.setMetaDatas(null);
                relationInfo.setUserRelations(null);
                relationInfo.setCommonJson(null);
                relationInfo.setRemark(null);
                relationInfo.setIsAudit(null);
                relationInfo.setExtension(null);
                relationInfo.setPinyin(null);

                relationInfo.setCreateTime(null);
                relationInfo.setModifyTime(null);
            }
            // Serialises only the members left after the assessors were removed. For example, with
            // 3 picks of which one has type2 "18", the JSON holds 2 members and selectAssessor
            // holds 1.
            intent.putExtra("text", JsonUtils.getGson().toJson(dataList));
            intent.putExtra("select_all", allSelected);
            // A fresh copy of the remaining members is passed to createSelectIntent, alongside the
            // separate assessor list.
            ArrayList<GroupRelationInfo> addList = new ArrayList<GroupRelationInfo>(dataList.size());
            addList.addAll(dataList);
            Intent selectIntent = NormalActivity.createSelectIntent(getActivity(), groupId, groupNumber, groupType, "126401", addList, selectAssessor);
            // Merges "text" and "select_all" into the select Intent's extras.
            selectIntent.putExtras(intent);
            startActivity(selectIntent);
        } else {
            // An empty or null selection does not leave the screen; it only shows a hint.
            showToastText(R.string.please_select_encourage_person_tip);
        }
    }
}
