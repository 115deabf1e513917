/*
 * Adds a tablet or renames an existing one in a single form. newIntent is newEditIntent with no
 * tablet, and a null mVpad is what switches the title to "add" and leaves the name empty; with a
 * tablet, the field starts with its current name. save checks the name, puts the tablet alone into
 * a VPadSpaceResp list and sends it through bindVpad. handleResponse closes the screen on reply
 * 16399. Only the name is edited, so the serial field of the shared form layout is hidden.
 */
package cn.soldalix.hardware.terminal.vpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 平板添加/编辑
 * <p>
 * Adds a tablet to a school's group, or renames one from the list; the tablet is sent through
 * bindVpad and the screen finishes with an OK result on the reply.
 */
@FragmentName("VPadEditFragment")
public class VPadEditFragment extends BaseFragment {

    @SimpleAutowire("school_id")
    private Long mSchoolId;
    @SimpleAutowire("group_name")
    private String mGroupName;
    /** Null when a tablet is added. */
    @SimpleAutowire("data")
    private VPadSpaceResp.Vpad mVpad;

    private EditText nameEdit;

    public static Intent newIntent(Context context, Long schoolId, String groupName) {
        return newEditIntent(context, schoolId, groupName, null);
    }

    public static Intent newEditIntent(Context context, Long schoolId, String groupName, VPadSpaceResp.Vpad vpad) {
        Intent intent = BaseFragment.createIntent(context, VPadEditFragment.class);
        Bundle extras = new Bundle();
        AutowireUtils.putValueToBundle(extras, schoolId, "school_id");
        AutowireUtils.putValueToBundle(extras, groupName, "group_name");
        AutowireUtils.putValueToBundle(extras, vpad, "data");
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(mVpad == null ? R.string.hw_vpad_add : R.string.hw_vpad_edit);
        setSubTitle(mGroupName);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        ViewUtil.hideView(view.findViewById(R.id.serial_num_edit_text));
        if (mVpad != null) {
            nameEdit.setText(StringUtils.nullToEmpty(mVpad.getName()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            save();
        } else {
            super.onClick(v);
        }
    }

    private void save() {
        // An empty name stops here with a toast, before any request is sent or loading dialog
        // shown.
        if (ViewUtil.isEmpty(nameEdit)) {
            ToastUtil.showShort(getActivity(), R.string.hw_device_name_empty);
            return;
        }
        // When editing, the tablet passed in is reused, so its other fields go to the server along
        // with the new name. mVpad takes the new name at once, before any reply arrives. A new
        // Vpad carries only the name.
        VPadSpaceResp.Vpad vpad = mVpad != null ? mVpad : new VPadSpaceResp.Vpad();
        // Trimming means " Pad 1 " is sent as "Pad 1".
        vpad.setName(nameEdit.getText().toString().trim());
        VPadSpaceResp req = new VPadSpaceResp();
        // The request always holds exactly one tablet.
        req.vpads = new ArrayList<>();
        req.vpads.add(vpad);
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        new TerminalManager(getAppContext()).bindVpad(req, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Loading is dismissed and failures are reported for every reply, whatever its request id.
        // Only a successful 16399 reply closes the screen, with an empty result intent.
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        if (response.getRequestInfo().getRequestId() == 16399) {
            finishWithResult(new Intent());
        }
    }
}
