/*
 * Adapts group member selection to staged evaluation. The superclass shows the members and calls
 * finishSelection with the chosen ones. The is_first argument read in onCreate decides what
 * follows. When it is true, which is the default if absent, this screen closes and the evaluation
 * screen opens with the group, message type and selection. Otherwise the selection goes back to
 * the caller as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/*
分阶段评价 选取评价学生列表
 */
@FragmentName("SelectChildEvaluationFragment")
public class SelectChildEvaluationFragment extends SelectGroupMembersFragment {
    private String messageType14;
    /**判断是不是新建 是：进入下一步   不是：直接返回结果*/
    private boolean isFirst = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageType14 = bundle.getString("message_type");
        // Defaults to true when the key is absent, so a caller must pass false explicitly to get
        // the selection back as a result.
        isFirst = bundle.getBoolean("is_first",true);
    }

    @Override
    protected void showSelectTip() {
        showToastText(R.string.please_select_encourage_person_tip);
    }

    @Override
    protected void updateTitle(String affairType) {
        UIAction.setTitle(this, R.string.encourage_title);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(affairType));
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> selectedData,boolean completed) {
        // A null or empty selection keeps the screen open with a tip. The completed flag is not
        // used by this override.
        if (selectedData == null || selectedData.isEmpty()) {
            showToastText(R.string.please_select_encourage_person_tip);
            return;
        }
        if (isFirst){
            Intent intent = NormalActivity.getEvaluationIntent(getActivity(), groupId, groupName, groupNumber, messageType14, selectedData, null);
            finishAndStart(intent);
        }else {

            Intent intent=new Intent();
            // The selected members are serialised with Gson and returned under the "text" extra.
            String selectedMembers = JsonUtils.getGson().toJson(selectedData);
            intent.putExtra("text", selectedMembers);
            finishWithResult(intent);

        }

    }

}
