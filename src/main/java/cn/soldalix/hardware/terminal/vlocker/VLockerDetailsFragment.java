/*
 * Shows one locker box read-only and lets the user remove it. start packs the launch values into
 * extras, and onViewCreated hands the group, terminal type and school to the base terminal screen
 * before it fills the type text and shows the unbind button. A tap on that button sends deleteBox
 * with the box id. handleResponse closes the screen with an empty result intent once the 16387
 * reply reports code 1.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.terminal.BaseTerminalFragment;

import com.soldalix.SimpleAutowire;

/**
 * 储物柜详情
 * <p>
 * One storage box of a locker: its type is shown, its code locked, and the box can be removed.
 */
@FragmentName("VLockerDetailsFragment")
public class VLockerDetailsFragment extends BaseTerminalFragment {

    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("message_type")
    private String mMessageType;
    @SimpleAutowire("id")
    private String mBoxId;
    @SimpleAutowire("name")
    private String mTypeName;
    @SimpleAutowire("type")
    private String mBoxType;

    public static void start(Fragment fragment, String schoolId, String groupNumber, String messageType,
                             String boxId, String typeName, String boxType, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VLockerDetailsFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("id", boxId);
        intent.putExtra("name", typeName);
        intent.putExtra("type", boxType);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);
        showTitle(R.string.smart_terminal_vlocker_details);
        placeTypeText.setText(StringUtils.nullToEmpty(mTypeName));
        disableEditing();
        setupUnbindButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unbind_btn) {
            // The box id must be numeric text, or Long.valueOf throws.
            if (StringUtils.isEmpty(mBoxId)) {
                // An empty id sends nothing and shows no message, so the tap has no visible
                // effect.
                return;
            }
            // The loading shown here is dismissed only in handleResponse, when the 16387 reply
            // arrives.
            showLoadingRes(R.string.submitting_data, true);
            initHandler();
            terminalService.deleteBox(Long.valueOf(mBoxId), new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment has left its activity. The UI calls below need
        // getActivity, so such replies are dropped.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 16387) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            // Only code 1 counts as success. A missing body or any other code shows the reply's
            // message and keeps the screen open, so the user can try again.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            finishWithResult(new Intent());
            return;
        }
        // Replies with any other request id go to the base terminal screen.
        super.handleResponse(response);
    }
}
