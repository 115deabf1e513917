/*
 * Opens on an existing terminal passed in as "data" and shows its fields in the form built by
 * BaseTerminalFragment, with the form locked by disableEditing. The title bar's OK runs save. save
 * copies the chosen place, place type and orientation onto that same terminal object and sends it
 * with the modify call for its kind. The unbind button sends the terminal alone in a TerminalResp.
 * handleResponse handles the unbind reply (17173) itself and passes every other reply to the base
 * class.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 终端详情
 * <p>
 * The details mode of the terminal screen: the terminal's serial number and MAC are shown and
 * locked, its rows can be changed and saved, and the terminal can be unbound.
 */
@FragmentName("TerminalDetailsFragment")
public class TerminalDetailsFragment extends BaseTerminalFragment {

    /**
     * Filled from the intent extras written by start, in this order.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    /**
     * This is the object that save changes in place and sends back to the server.
     */
    @SimpleAutowire("data")
    private TerminalResp.TerminalInfo mTerminalInfo;
    @SimpleAutowire("message_type")
    private String mMessageType;

    /**
     * The result comes back to the given fragment under requestCode: an empty intent after a
     * successful unbind.
     */
    public static void start(Fragment fragment, String schoolId, String groupNumber,
                             TerminalResp.TerminalInfo terminalInfo, String messageType, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), TerminalDetailsFragment.class);
        Bundle extras = new Bundle();
        // Each key must match the @SimpleAutowire key of its field below.
        AutowireUtils.putValueToBundle(extras, schoolId, "school_id");
        AutowireUtils.putValueToBundle(extras, groupNumber, "group_number");
        AutowireUtils.putValueToBundle(extras, terminalInfo, "data");
        AutowireUtils.putValueToBundle(extras, messageType, "message_type");
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The autowired values are handed to the base class before the rows are filled and the
        // optional items are set up.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);
        setTerminalInfo(mTerminalInfo);

        showTitle(R.string.smart_terminal_details);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        // With no terminal the fields stay blank. Otherwise any null field shows as an empty
        // string.
        if (mTerminalInfo != null) {
            serialNumEdit.setText(StringUtils.nullToEmpty(mTerminalInfo.serialNumber));
            macEdit.setText(StringUtils.nullToEmpty(mTerminalInfo.macAddress));
            bindPlaceText.setText(StringUtils.nullToEmpty(mTerminalInfo.name));
            placeTypeText.setText(StringUtils.nullToEmpty(mTerminalInfo.categoryName));
            modeText.setText(StringUtils.nullToEmpty(mTerminalInfo.modelName));
            vposPermissionText.setText(StringUtils.nullToEmpty(mTerminalInfo.openDoorUserName));
        }
        // The form is locked whether or not a terminal was given.
        disableEditing();
        setupOptionalItems();
        setupUnbindButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            save();
        } else if (id == R.id.unbind_btn) {
            unbind();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Sends the terminal with the rows as they stand now; the base finishes the screen on the
     * reply (16386, 16390, 17156).
     */
    private void save() {
        // Without a terminal, saving and unbinding do nothing.
        if (mTerminalInfo == null) {
            return;
        }
        // Screen terminals take their own submit path and skip the field copying below.
        if (isVScreenTerminal()) {
            submitScreen();
            return;
        }
        // When place or placeType is null, the terminal keeps its current value for that field.
        if (place != null) {
            mTerminalInfo.placeId = place.id;
        }
        if (placeType != null) {
            mTerminalInfo.type = placeType.getValue();
            mTerminalInfo.categoryId = String.valueOf(placeType.getId());
        }
        // The checkbox maps to "1" when checked and "2" otherwise.
        mTerminalInfo.orientation = checkbox1.isChecked() ? "1" : "2";
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        // Attendance terminals also send their attendance flag through modifyBox. POS terminals
        // send the face-detect and take-photo flags through modifyPos.
        if (isAttendanceTerminal()) {
            mTerminalInfo.isAttendance = UIAction.getCheckedString(attendanceCheckBox);
            terminalService.modifyBox(mTerminalInfo, new WeakRefResponseListener(this));
        } else if (isVPosTerminal()) {
            mTerminalInfo.isFaceDetect = UIAction.getCheckedString(faceDetectCheckBox);
            mTerminalInfo.attendanceTakePhoto = UIAction.getCheckedString(attendanceTakePhotoCheckBox);
            terminalService.modifyPos(mTerminalInfo, new WeakRefResponseListener(this));
        } else {
            // Other kinds send nothing, so the loading shown above is dismissed right away.
            dismissLoading();
        }
    }

    private void unbind() {
        if (mTerminalInfo == null) {
            return;
        }
        // The unbind request carries a list holding only this terminal, along with the message
        // type.
        TerminalResp req = new TerminalResp();
        ArrayList<TerminalResp.TerminalInfo> terminals = new ArrayList<>();
        terminals.add(mTerminalInfo);
        req.terminals = terminals;
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        terminalService.hardwareCommUnbindDevices(req, mMessageType, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // For the unbind reply, code 1 finishes the screen. Null data or any other code shows the
        // server's message and keeps the screen open.
        if (response.getRequestInfo().getRequestId() == 17173) {
            BaseResp2 resp = (BaseResp2) response.getData();
            dismissLoading();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            finishWithResult(new Intent());
            return;
        }
        super.handleResponse(response);
    }
}
