/*
 * Adds one road gate to a school from a name typed into the shared device form. start opens the
 * screen for a result. onViewCreated hides the serial field and puts an OK button in the title
 * bar. That button builds a RoadGateResp holding one RoadGate with the trimmed name and the school
 * id, then sends it with bindVRoadGate. handleResponse ends the loading, shows the reply's message
 * unless its code is 1, and returns an empty result intent.
 */
package cn.soldalix.hardware.terminal.vroadgate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.RoadGateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 添加道闸
 * <p>
 * Binds a new road gate of the school by its name; the screen finishes on the 18178 reply.
 */
@FragmentName("AddVRoadGateFragment")
public class AddVRoadGateFragment extends BaseFragment {

    /** The keys of AddVRoadGateFragment$Autowire. */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    private EditText nameEdit;

    public static void start(Fragment fragment, String schoolId, String groupNumber, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), AddVRoadGateFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_vroadgate_add);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        ViewUtil.hideView(view.findViewById(R.id.serial_num_edit_text));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // An empty name shows a toast and sends nothing.
            if (ViewUtil.isEmpty(nameEdit)) {
                ToastUtil.showShort(getActivity(), R.string.hw_device_name_empty);
                return;
            }
            RoadGateResp req = new RoadGateResp();
            req.vRoadGate = new RoadGateResp.RoadGate();
            // Trimmed, so surrounding spaces never reach the server.
            req.vRoadGate.name = nameEdit.getText().toString().trim();
            // The school id must be numeric text, or Long.valueOf throws.
            req.vRoadGate.schoolId = Long.valueOf(mSchoolId);
            // The loading stays until handleResponse dismisses it when the reply comes.
            showLoadingRes(R.string.submitting_data, true);
            initHandler();
            new TerminalManager(getAppContext()).bindVRoadGate(req, new WeakRefResponseListener(this));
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
        // A missing body or any code other than 1 is a failure: its message is shown and the form
        // stays open for another try.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        if (response.getRequestInfo().getRequestId() == 18178) {
            finishWithResult(new Intent());
        }
    }
}
