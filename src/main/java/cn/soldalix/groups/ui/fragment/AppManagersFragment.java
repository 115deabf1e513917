/*
 * Lists the application managers of a group and lets the current user remove one. It builds on
 * GroupManagersFragment and reuses its state: groupNumber, groupType, messageType, extraId,
 * members, groupCall and memberGrid. onActivityCreated finds extraId from a group record, trying
 * the per-user apps content URI first and then the general groups URI. It then shows any cached
 * GroupResp and starts a network load of the managers. handleResponse refreshes the list for
 * request id 311. For id 310 it dismisses the loading indicator, may clear the grid flags, and
 * reloads the managers. Other ids go to the superclass. onMemberRemoved sends a one-item update
 * for the chosen manager.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppInfos.AppManagerInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理员列表
 */
@FragmentName("AppManagersFragment")
public class AppManagersFragment extends GroupManagersFragment {

    private Context context;
    private String appTitle;
    /**
     * Per-user content URI from CommUtils; it is the first place searched for the group record.
     */
    private Uri getAppsUri() {
        return CommUtils.getContentUri(getActivity(), getCurrentUserId());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        UIAction.setTitleRes(this, R.string.app_manager);
        // The subtitle depends on the inherited groupName being non-null; a null appTitle is shown
        // as an empty string.
        if (groupName != null) {
            UIAction.setSubtitle(this, StringUtils.nullToEmpty(appTitle));
        }
        String userId = getCurrentUserId();
        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findGroupByNumber(context, getAppsUri(), groupNumber, userId);
        if (null != gi) {
            extraId = gi.getPId();
        } else {
            // Fallback search in the general group table, used only when the per-user URI has no
            // record for groupNumber.
            gi = ContentQueries.GroupInfo2.findGroupByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
            if (null != gi) {
                extraId = gi.getPId();
            }
        }
        // If neither search gives an extraId, the screen closes before any cache read or request.
        if (StringUtils.isEmpty(extraId)) {
            finishSelf();
            return;
        }
        // When groupType is "5", the group number is left out (null) of the cache key and the
        // request. The same rule is applied when reloading and when removing a member.
        String gName = "5".equals(groupType) ? null : groupNumber;
        String filePath = GroupManager.buildGroupFileKey(userId, messageType, gName, extraId);
        // The cached response is shown first, and only if its code is 1, so the list can appear
        // before the network reply.
        GroupResp resp = Utility.getContentFromCache(context, userId, filePath, GroupResp.class);
        if (null != resp && resp.getCode() == 1) {
            updateMembers(resp);
        }
        // The call is kept in groupCall so that later reloads can cancel it first.
        groupCall = getAppManagerService().getAppManagers(userId, extraId, gName, messageType, new WeakRefResponseListener(this));

    }
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 311) {
            // The data is checked as a BaseResp2 and then passed on as a GroupResp, so this
            // request must deliver a GroupResp.
            BaseResp2 resp = (BaseResp2) response.getData();
            if (null != resp && resp.getCode() == 1) {
                updateMembers((GroupResp) response.getData());
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else if (requestId == 310) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            if (null != resp && resp.getCode() == 1) {
                List<AppInfo> apps = resp.getApps();
                if (null != apps && !apps.isEmpty()) {
                    AppInfo gi = apps.get(0);
                    // Only the first app in the response is checked; if its user is the current
                    // user, the member grid flags are set to 0.
                    if (StringUtils.isEqual(getCurrentUserId(), gi.getUserId())) {
                        memberGrid.setFlags(0);
                    }
                }
                // Any load still pending is cancelled before a new one starts, so groupCall always
                // refers to the newest load.
                if (groupCall != null) {
                    groupCall.cancel();
                    groupCall = null;
                }
                String groupNumberParams = "5".equals(groupType) ? null : groupNumber;
                groupCall = getAppManagerService().getAppManagers(getCurrentUserId(), extraId, groupNumberParams, messageType, new WeakRefResponseListener(this));
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An OK result with data and request code 0 triggers a manager reload; other request
            // codes go to super.
            if (requestCode != 0) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                if (groupCall != null) {
                    groupCall.cancel();
                    groupCall = null;
                }
                String groupNumberParams = "5".equals(groupType) ? null : groupNumber;
                groupCall = getAppManagerService().getAppManagers(getCurrentUserId(), extraId, groupNumberParams, messageType, new WeakRefResponseListener(this));
            }
            return;
        }
        // Results that are not OK, or that carry null data, are left entirely to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar inherited from the parent layout is hidden here.
        view.findViewById(R.id.search_bar_layout).setVisibility(View.GONE);
    }
    /**
     * 更新组成员列表
     *
     * @param resp 组响应对象
     */
    @Override
    protected void updateMembers(GroupResp resp) {
        // Null or failed responses leave the current list untouched.
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        ArrayList<Member> ms = new ArrayList<Member>();
        List<AppInfo> udpeople = resp.getAppManagers();
        if (null != udpeople && !udpeople.isEmpty()) {
            Member m;
            for (AppInfo appInfo : udpeople) {
                m = new Member();
                m.setUserId(appInfo.getUserId());
                m.setAvatar(appInfo.getAvatar());
                m.setName(appInfo.getName());
                // The app record's numeric id is stored as the member's personId in string form.
                m.setPersonId(String.valueOf(appInfo.getId()));
                ms.add(m);
            }
            // The members field is replaced only when managers exist; an empty result shows an
            // empty list but keeps the old members field.
            members = ms;
            showMembers(ms);
        } else {
            showMembers(ms);
        }
    }


    /**
     * 成员删除
     * @param personId 成员存在的关系ID
     * @param userId 成员ID
     */
    @Override
    public void onMemberRemoved(Long personId , String userId) {
        // A null userId does nothing, so no loading indicator or request is started.
        if (null != userId) {
            AppManagerInfo oi = new AppManagerInfo();
            oi.setId(personId);
            oi.setSchoolId(extraId);
            if (!"5".equals(groupType)) {
                oi.setGroupId(groupNumber);
            }
            oi.setType(messageType);
            oi.setUserId(userId);
            // The manager is sent with status "d" as a single-entry list, addressed by extraId and
            // the current user.
            oi.setStatus("d");
            showLoadingRes(R.string.submitting_data, false);
            ArrayList<AppManagerInfo> notices = new ArrayList<>();
            notices.add(oi);
            getAppManagerService().updateAppManagers(notices, getCurrentUserId(), extraId, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected boolean isClientMode() {
        // Always true for this list.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Read here for the subtitle set in onActivityCreated.
        appTitle = data.getString("app_title");
    }
}
