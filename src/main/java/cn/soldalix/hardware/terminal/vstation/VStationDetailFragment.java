/*
 * Shows a bound station's name and serial number read-only and lets the user unbind it. start
 * builds, but does not launch, an intent with both values under the keys the @SimpleAutowire
 * fields name. The unbind button sends one TerminalInfo with that name and serial through
 * hardwareCommUnbindDevices, under the station type from AddVStationFragment. handleResponse
 * closes the screen with an empty result intent on a successful 17173 reply.
 */
package cn.soldalix.hardware.terminal.vstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 工作站详情
 * <p>
 * A bound station by its name and serial number; it can be unbound.
 */
@FragmentName("VStationDetailFragment")
public class VStationDetailFragment extends BaseFragment {

    @SimpleAutowire("name")
    private String mName;
    @SimpleAutowire("serial_number")
    private String mSerialNumber;

    public static Intent start(Context context, String name, String serialNumber) {
        Intent intent = BaseFragment.createIntent(context, VStationDetailFragment.class);
        intent.putExtra("name", name);
        intent.putExtra("serial_number", serialNumber);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_vstation_details);
        EditText nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        EditText serialEdit = (EditText) view.findViewById(R.id.serial_num_edit_text);
        // A missing extra shows as an empty field.
        nameEdit.setText(StringUtils.nullToEmpty(mName));
        serialEdit.setText(StringUtils.nullToEmpty(mSerialNumber));
        nameEdit.setEnabled(false);
        serialEdit.setEnabled(false);
        // The unbind button is made visible here and its taps are routed to onClick, where
        // R.id.unbind_btn starts the request.
        View unbind = view.findViewById(R.id.unbind_btn);
        unbind.setVisibility(View.VISIBLE);
        unbind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unbind_btn) {
            // The request identifies the station by the name and serial the screen was opened
            // with; no school id is set here.
            TerminalResp.TerminalInfo info = new TerminalResp.TerminalInfo();
            info.name = mName;
            info.serialNumber = mSerialNumber;
            TerminalResp req = new TerminalResp();
            req.terminals = new ArrayList<>();
            req.terminals.add(info);
            // The loading stays until handleResponse dismisses it when the reply comes.
            showLoadingRes(R.string.submitting_data, true);
            initHandler();
            new TerminalManager(getAppContext()).hardwareCommUnbindDevices(req, AddVStationFragment.TYPE_VSTATION,
                    new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the UI calls below
        // need its activity.
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // A missing body or any code other than 1 shows the reply's message and keeps the station
        // screen open, so the unbind can be tried again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        if (response.getRequestInfo().getRequestId() == 17173) {
            finishWithResult(new Intent());
        }
    }
}
