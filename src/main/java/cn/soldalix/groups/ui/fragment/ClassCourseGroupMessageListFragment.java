/*
 * Shows the message list of a course group and adds a join button, a back button and a gate on
 * opening content. A tap on join sends a visitors to login; for anyone else it builds a one-member
 * relation request from the stored user profile and submits it through GroupManager. While
 * CommUtils.isFeatureDisabledC() is true and there is no current member, message, action and other
 * taps show a "please join" toast instead of reaching the parent list. handleResponse opens Main
 * on a request-259 success, toasts and resyncs the group list on a request-375 success, and passes
 * every other request id to the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RelationMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.ui.Main;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程(群组动态)
 */

@FragmentName("ClassCourseGroupMessageListFragment")
public class ClassCourseGroupMessageListFragment extends GroupMessageListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent sets up the view first, so the join button already exists in the layout from
        // getLayoutResId when its listener is set.
        super.onViewCreated(view, savedInstanceState);
        // The listener is this fragment, so join taps arrive in onClick below next to the parent's
        // own click targets.
        view.findViewById(R.id.join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.join) {
            // A visitor can't join a group, so the tap goes to the login screen and no request is
            // built.
            if (UserInfo.getInstance().visitor) {
                startActivity(Login.createIntent(getActivity()));
                return;
            }

            // The profile supplies the member name; without a stored profile the tap does nothing,
            // and no progress dialog is shown.
            ContentQueries.UserProfile u = ContentQueries.UserProfile.findByUserId(getActivity(), getCurrentUserId());
            if (u == null) {
                return;
            }
            RelationMessage rel = new RelationMessage();
            List<RelationMessage.RelationMember> list = new ArrayList<RelationMessage.RelationMember>();
            // The member is added to the list before its fields are set, which works because the
            // list holds the same object that is filled in below.
            RelationMessage.RelationMember rm = new RelationMessage.RelationMember();
            list.add(rm);
            rel.setMembers(list);
            rm.setName(u.getName());
            // Long.parseLong throws NumberFormatException if the current user id is null or not
            // numeric.
            rm.setUserId(Long.parseLong(getCurrentUserId()));
            rm.setType("1");
            rm.setGroupNumber(groupNumber);

            // The progress dialog stays up until handleResponse dismisses it on a request-259
            // reply or a failed request-375 reply.
            showProgress(R.string.submitting_data);
            new GroupManager(getAppContext()).submitRelation(getCurrentUserId(), rel, createWeakResponseListener());
        } else if (id == R.id.title_left_img_btn){
            getActivity().onBackPressed();
        } else if (groupNumber != null) {
            // Without membership, the tap shows the join prompt and never reaches the parent
            // handler.
            if (CommUtils.isFeatureDisabledC() && getCurrentMember() == null) {
                showToastText(R.string.please_join_course);
                return;
            }

            super.onClick(v);
        }
    }

    @Override
    protected void onActionClick(View v) {
        // Same gate as onClick: the parent handles the action unless there is a group number, the
        // feature check is true and there is no current member.
        if (!(groupNumber != null && CommUtils.isFeatureDisabledC() && getCurrentMember() == null)) {
            super.onActionClick(v);
        } else {
            showToastText(R.string.please_join_course);
        }
    }

    @Override
    protected void openMessage(GroupMessage gm) {
        // Unlike the click handlers, this gate does not check groupNumber, so it applies even when
        // no group number is set.
        if (CommUtils.isFeatureDisabledC() && getCurrentMember() == null) {
            showToastText(R.string.please_join_course);
            return;
        }
        super.openMessage(gm);
    }

    @Override
    protected void onMessageClick(View v, GroupMessage gm) {
        // The same three-part membership gate guards taps on a single message row.
        if (!(groupNumber != null && CommUtils.isFeatureDisabledC() && getCurrentMember() == null)) {
            super.onMessageClick(v, gm);
        } else {
            showToastText(R.string.please_join_course);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Dispatch is by the numeric request id carried with the response.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 259:
                dismissLoading();
                BaseResp2 resp = (GroupResp) response.getData();
                // Only a code of 1 counts as success; any other code, or no data, falls through to
                // the break with nothing shown.
                if (resp != null && resp.getCode() == 1) {
                    // The group is looked up in the local content store by number and user, so a
                    // group missing locally ends handling silently.
                    ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
                    if (g == null) {
                        return;
                    }
                    // Copies the group's id, number, name, logo, type, VType and PId into a
                    // ChatCallback, which then travels to Main as JSON.
                    AbstractItemLoader.ChatCallback callback = new AbstractItemLoader.ChatCallback();
                    callback.setGroupId(g.getGroupId());
                    callback.setNumber(g.getNumber());
                    callback.setName(g.getName());
                    callback.setLogo(g.getLogo());
                    callback.setType(g.getType());
                    callback.setVType(g.getVType());
                    callback.setPId(g.getPId());
                    Intent intent = Main.newIntent(getActivity(), true);
                    // The callback is serialized with the shared Gson instance under the "json"
                    // extra, which Main is expected to read.
                    intent.putExtra("json", JsonUtils.getGson().toJson(callback));
                    startActivity(intent);
                    // Main is started before this screen finishes with its result intent.
                    finishWithResult(createResultIntent());
                }
                break;
            case 375:
                BaseResp2 resp2 = (BaseResp2) response.getData();
                // On success the user sees a toast and the group list is synced again; on failure
                // the loading dialog is closed and the error is shown.
                if (resp2 != null && resp2.getCode() == 1) {
                    showToastText(R.string.action_successful);
                    new GroupManager(getActivity().getApplicationContext()).
                            syncGroupList(getCurrentUserId(), 0L, createWeakResponseListener());
                } else {
                    dismissLoading();
                    showResponseError(response);
                }
                break;
            default:
                // Request ids not handled here, such as the parent's list loads, go on to
                // GroupMessageListFragment.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tree_course_group_message;
    }
}
