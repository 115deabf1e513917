/*
 * Sends an edited user name to the server and returns it to the calling screen on success.
 * onActivityCreated reads the group_id and IS_EDIT arguments, which returnText uses for the target
 * id and for choosing between two UserManager requests. handleResponse finishes with the name in a
 * "text" extra once the server reports code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑用户名称
 */
@FragmentName("EditUserNameFragment")
public class EditUserNameFragment extends EditSingleTextFragment {

    public static int maxLength = 20;

    public String userName;
    public String groupId;
    private boolean editMode;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Object r = response.getData();
        switch (response.getRequestInfo().getRequestId()) {
        // Request ids 6 and 10 are both treated as the save reply; a non-1 code shows the server
        // message and keeps the screen open.
        case 6:
        case 10:
            BaseResponse baseResp = (BaseResponse) r;
            if (baseResp == null || baseResp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            Intent intent = new Intent();
            // userName was stored by returnText before the request, so the name just sent is what
            // is returned.
            intent.putExtra("text", userName);
            finishWithResult(intent);
            break;
        default:
            super.handleResponse(response);
            break;
        }
    }

    @Override
    protected void returnText(String text) {
        // Nothing is sent without a group id; the id is parsed with Long.parseLong, so a
        // non-numeric value throws NumberFormatException.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        userName = text;
        UserInfoWrapper wrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail detail = new UserInfoWrapper.UserDetail();
        detail.setId(Long.valueOf(Long.parseLong(groupId)));
        detail.setName(text);
        detail.setStatus("1");
        wrapper.setUser(detail);
        initHandler();
        UserInfo2 info = new UserInfo2();
        info.setUserId(groupId);
        info.setName(text);
        // Outside edit mode the name goes with a UserInfo2 built from the same id and text; in
        // edit mode the current user id is sent instead.
        if (!editMode) {
            new UserManager(getActivity()).requestRegisterWithData(wrapper, info, new WeakRefResponseListener(this));
        } else {
            new UserManager(getActivity()).requestRegisterWithString(wrapper, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Until this runs groupId is null, so an earlier returnText sends nothing.
        groupId = bundle.getString("group_id");
        editMode = bundle.getBoolean("IS_EDIT", false);
    }
}
