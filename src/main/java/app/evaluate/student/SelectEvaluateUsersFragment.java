/*
 * Lets the user pick several people of a group to evaluate, then opens the evaluation screen with
 * them. newIntent builds the picker option with select-all, group type and user type filters, and
 * turns voice input off. Confirming and speaking a keyword both call startEvaluate, which splits
 * the selection and starts the next screen. A broadcast with the close-fragment action finishes
 * this screen until its view is destroyed.
 */
package app.evaluate.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.fragment.MultipleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@FragmentName("EvaluateSelectUsersFragment")
public class SelectEvaluateUsersFragment extends MultipleSelectUserFragment {

    /**
     * Listens for the close-fragment broadcast; created in onActivityCreated, then unregistered
     * and cleared in onDestroyView.
     */
    private MGReceiver closeReceiver;

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        UserSelectOption option = UserSelectOption.Builder.create().setTarget(groupId, groupName, groupType, groupNumber,
                context.getResources().getString(R.string.encourage_title), groupType)
                .setSelectAll(true)
                .addGroupTypeFilter().addUserTypeFilter()
                .build();

        Intent intent = UserSelectOption.newIntent(context, option, SelectEvaluateUsersFragment.class);
        // Sets the "user_voice_input" extra to false on the picker intent.
        intent.putExtra("user_voice_input", false);
        return intent;
    }

    @Override
    protected void onConfirm(View v, int type) {
        // Confirmation passes no keyword, so the next screen gets no "text" extra.
        startEvaluate(getSelectedSet(), isNameModeEnabled(), null);
    }

    @Override
    public void onVoiceKeyword(String word) {
        super.onVoiceKeyword(word);
        // The spoken keyword is forwarded and becomes the "text" extra of the next screen.
        startEvaluate(getSelectedSet(), isNameModeEnabled(), word);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeReceiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int requestCode) {
                finishSelf();
            }
        }, "cn.soldalix.school.action.CLOSE_FRAGMENT");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (closeReceiver != null) {
            closeReceiver.unregister();
            closeReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void startEvaluate(Set<GroupRelationInfo> selectedInfos, boolean nameMode, String word) {
        ArrayList<GroupRelationInfo> students = new ArrayList<>();
        if (Utility.isCollectionNotEmpty(selectedInfos)) {
            // Works on a copy of the set, so removing entries does not change the picker's own
            // selection; the entries are shared, so the fields cleared below are cleared on the
            // selected objects as well.
            Set<GroupRelationInfo> groupRelations = new HashSet<>(selectedInfos);
            for (Iterator<GroupRelationInfo> iterator = groupRelations.iterator(); iterator.hasNext(); ) {
                GroupRelationInfo info = iterator.next();
                // Entries whose type2 is "18" move into students and are removed from the copy.
                // Three selected people, one of type "18", give one student and an array of two.
                if ("18".equals(info.getType2())) {
                    students.add(info);
                    iterator.remove();
                }
                // Runs for every entry, including those moved to students, so both lists are sent
                // with these fields null.
                info.setMetaDatas(null);
                info.setUserRelations(null);
                info.setCommonJson(null);
                info.setRemark(null);
                info.setIsAudit(null);
                info.setExtension(null);
                info.setPinyin(null);
                info.setCreateTime(null);
                info.setModifyTime(null);
            }
            ArrayList<GroupRelationInfo> array = new ArrayList<>(groupRelations.size());
            array.addAll(groupRelations);
            // Passes the option's target type, number and id, the fixed code "1005", and both
            // lists.
            Intent intent = NormalActivity.newSelectedUsersIntent(getActivity(), getOption().targetType,
                    getOption().targetNumber, getOption().targetId, "1005",
                    array, students);
            if (StringUtils.isNotEmpty(word)) {
                intent.putExtra("text", word);
            }
            startActivity(intent);
        } else {
            // An empty or null selection only shows a toast.
            showToastText(R.string.please_select_encourage_person_tip);
        }
    }
}
