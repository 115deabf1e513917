/*
 * Binds a station to a school from a name and a serial number. start only builds the intent that
 * carries the school id. The OK button in the title bar checks both fields, builds one
 * TerminalInfo with the trimmed values and the numeric school id, and sends it in a one-element
 * TerminalResp through hardwareCommBindDevices with the station type. handleResponse ends the
 * loading, shows the reply's message unless its code is 1, and returns an empty result intent on a
 * successful 17172 reply.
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
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 添加工作站
 * <p>
 * Binds a station (terminal type "1263") to the school by its name and serial number.
 */
@FragmentName("AddVStationFragment")
public class AddVStationFragment extends BaseFragment {

    /**
     * The terminal type sent with each bind. It is package-private because VStationDetailFragment
     * sends the same value when unbinding, so both requests name one type.
     */
    static final String TYPE_VSTATION = "1263";

    @SimpleAutowire("school_id")
    private String mSchoolId;

    private EditText nameEdit, serialEdit;

    /**
     * Despite its name, it returns the intent and starts nothing; the caller must launch it.
     */
    public static Intent start(Context context, String schoolId) {
        Intent intent = BaseFragment.createIntent(context, AddVStationFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_vstation_add);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        serialEdit = (EditText) view.findViewById(R.id.serial_num_edit_text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // The name is checked before the serial, so with both fields empty only the name toast
            // shows, and nothing is sent.
            if (ViewUtil.isEmpty(nameEdit)) {
                ToastUtil.showShort(getActivity(), R.string.hw_device_name_empty);
                return;
            }
            if (ViewUtil.isEmpty(serialEdit)) {
                ToastUtil.showShort(getActivity(), R.string.hw_device_serial_empty);
                return;
            }
            TerminalResp.TerminalInfo info = new TerminalResp.TerminalInfo();
            info.name = nameEdit.getText().toString().trim();
            info.serialNumber = serialEdit.getText().toString().trim();
            // mSchoolId must be numeric text. Null or anything else makes Long.valueOf throw
            // NumberFormatException, before the loading dialog appears.
            info.schoolId = Long.valueOf(mSchoolId);
            TerminalResp req = new TerminalResp();
            req.terminals = new ArrayList<>();
            req.terminals.add(info);
            // The loading is dismissed in handleResponse, for any reply.
            showLoadingRes(R.string.submitting_data, true);
            initHandler();
            new TerminalManager(getAppContext()).hardwareCommBindDevices(req, TYPE_VSTATION,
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
        // A missing body or any code other than 1 shows the reply's message and leaves the form
        // open.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        if (response.getRequestInfo().getRequestId() == 17172) {
            finishWithResult(new Intent());
        }
    }
}
