/*
 * Submits a join request for a group on behalf of the first selected user. createIntent packs the
 * group details as extras, and onActivityCreated reads openType, the group JSON in text and
 * from_create. When from_create is set, the reason field is hidden and not required. onSubmit
 * builds a RelationMessage with one member, which gets either the whole GroupInfo (openType "2")
 * or just the group id, and sends it through GroupManager. refreshCourseViews handles request 375:
 * on success it resyncs groups and reopens the main activity.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinFragment;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.RelationMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@FragmentName("TreeGroupApplyJoinClassFragment")
public class TreeGroupApplyJoinClassFragment extends ApplyJoinFragment
        {

    /**
     * onActivityCreated reads openType, text and from_create back under these same keys; text is
     * expected to be GroupInfo JSON.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String groupType, String openType, String text, boolean fromCreate) {
        return NormalActivityUtil.createFragmentIntent(context,
                TreeGroupApplyJoinClassFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("openType", openType)
                .putExtra("text", text)
                .putExtra("from_create", fromCreate);
    }

    /**
     * The value "2" attaches the whole GroupInfo to the member; any other value, including null,
     * attaches only the group id.
     */
    private String openType;

    /**
     * Stays null when the text extra is empty, and onSubmit then does nothing.
     */
    private GroupInfo groupInfo;

    private FaceEditText reasonEdit;

    private View reasonWrapper;

    private boolean fromCreate;

    @Override
    protected int getContentLayoutId() {
        return R.layout.class_tree_apply_join_class;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonEdit = (FaceEditText) view.findViewById(com.huawei.hms.R.id.text);
        reasonEdit.setHint(R.string.input_content_please);
        reasonWrapper= view.findViewById(R.id.text_wrapper);
        // Shown by default and hidden again in onActivityCreated when fromCreate is true; that
        // order works because onViewCreated runs first.
        reasonWrapper.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle=getArguments();
        openType=bundle.getString("openType");
        String text = bundle.getString("text");
        if (!StringUtils.isEmpty(text)) {
            groupInfo = GroupInfo.parseJson(text);
        }
        // Defaults to false when the extra is absent, which makes a reason required.
        fromCreate=bundle.getBoolean("from_create",false);
        if (fromCreate){
            reasonWrapper.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onSubmit() {
        if (groupInfo == null) {
            return;
        }
        // Stays null when fromCreate is true, so the message is sent with null content.
        String reason=null;
        if (!fromCreate) {
            reason = reasonEdit.getText().toString().trim();
            // The text is trimmed, so a reason of only spaces counts as empty.
            if (StringUtils.isEmpty(reason)) {
                showToastText(R.string.leave_reason_hint);
                return;
            }
        }
        ArrayList<UserProfile> list = getSelectedUsers();
        // No selection ends the submit silently; with several users selected, only the first is
        // used.
        if (list == null || list.isEmpty()) {
            return;
        }
        RelationMessage relationMessage = new RelationMessage();
        relationMessage.setContent(reason);
        List<RelationMessage.RelationMember> relationMembers = new ArrayList<>();
        RelationMessage.RelationMember relationMember = new RelationMessage.RelationMember();
        relationMembers.add(relationMember);
        relationMessage.setRelations(relationMembers);
        UserProfile userProfile = list.get(0);
        // Both branches copy the same user fields and differ only in how the group is set. The
        // userId string must be decimal for Long.parseLong, which otherwise throws
        // NumberFormatException.
        if ("2".equals(openType)) {
            relationMember.setGroup(groupInfo);
            relationMember.setName(userProfile.getName());
            relationMember.setUserId(Long.valueOf(Long.parseLong(userProfile.getUserId())));
            relationMember.setUserType(userProfile.getUserType());
            relationMember.setBirthDay(userProfile.getBirthDay());
            relationMember.setAge(userProfile.getAge());
            relationMember.setSex(userProfile.getSex());
            relationMember.setMobile(userProfile.getMobile());
            relationMember.setUserRelations(userProfile.getUserRelations());
        } else {
            relationMember.setName(userProfile.getName());
            relationMember.setUserId(Long.valueOf(Long.parseLong(userProfile.getUserId())));
            relationMember.setUserType(userProfile.getUserType());
            relationMember.setBirthDay(userProfile.getBirthDay());
            relationMember.setAge(userProfile.getAge());
            relationMember.setSex(userProfile.getSex());
            relationMember.setGroupId(groupInfo.getGroupId());
            relationMember.setMobile(userProfile.getMobile());
            relationMember.setUserRelations(userProfile.getUserRelations());
        }
        // Shows progress while the request runs; dismissLoading in the 375 branch closes it.
        showProgress(R.string.submitting_data);
        new GroupManager(getAppContext()).sendApprovalRelation(getCurrentUserId(), relationMessage, createWeakResponseListener());

    }


    @Override
    protected void refreshCourseViews(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 375:
                // Loading is dismissed before the code check, so error replies close it too.
                dismissLoading();
                BaseResponse resp = (BaseResponse) response.getData();
                if (null == resp || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                showToastText(R.string.action_successful);
                // The sync starts from 0L and its reply comes back through the same listener,
                // where it falls to the default branch.
                new GroupManager(getActivity().getApplicationContext()).syncGroups(getCurrentUserId(),
                        0L, createWeakResponseListener());

                // setFlags replaces any flags already on the main-activity intent with
                // FLAG_ACTIVITY_CLEAR_TOP, so if the main activity is already in the task, the
                // activities above it are closed.
                Intent intent = MGApp.getInstance().getMainActivityIntent(getActivity(), false)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                super.refreshCourseViews(response);
        }
    }
}
