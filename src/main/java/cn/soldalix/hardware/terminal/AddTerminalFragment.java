/*
 * Screen for adding a terminal, built on BaseTerminalFragment. The group number, message type and
 * school id arrive as intent extras, and onViewCreated passes them to the base class. The title is
 * chosen from the terminal kind, and the check button submits through one of three base submit
 * methods. For screen terminals, a scan looks up the screen by client id. A successful response is
 * turned into a TerminalInfo that opens TerminalDetailsFragment, and that screen's result is
 * passed straight back to this screen's caller.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * 功能： 添加终端
 *
 */
@FragmentName("AddTerminalFragment")
public class AddTerminalFragment extends BaseTerminalFragment {

    /**
     * Filled from the intent extras named in the annotations; start supplies the values through
     * AutowireUtils.injectIntentExtras.
     */
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("message_type")
    private String mMessageType;
    @SimpleAutowire("school_id")
    private String mSchoolId;

    public static void start(Fragment fragment, String groupNumber, String messageType, String schoolId,
                             int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), AddTerminalFragment.class);
        AutowireUtils.injectIntentExtras(intent, AddTerminalFragment.class, groupNumber, messageType, schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    private TerminalManager terminalRequester;

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        Request requestInfo = response.getRequestInfo();
        BaseResp2 resp2 = (BaseResp2) response.getData();
        // A missing body or a code other than 1 hides the loading view, shows the server message
        // and stops, so such responses never reach the base class.
        if (resp2 == null || resp2.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        final int id = requestInfo.getRequestId();
        switch (id) {
            // Request id handled by this class; every other id goes to the base class.
            case 17168: {
                VScreenSpacesResp resp = (VScreenSpacesResp) resp2;
                VScreenSpacesResp.Screen s = resp.screen;
                // A null screen leaves the page as it is, with no navigation and no message.
                if (s != null) {
                    TerminalResp.TerminalInfo terminalInfo = new TerminalResp.TerminalInfo();
                    terminalInfo.id = s.getId();
                    terminalInfo.serialNumber = s.getSerialNumber();
                    terminalInfo.categoryId = s.getCategoryId();
                    terminalInfo.categoryName = s.getCategoryName();
                    terminalInfo.name = s.getPlaceName();
                    terminalInfo.placeId = s.getPlaceId();
                    // Long.valueOf throws NumberFormatException if mSchoolId is null or not a
                    // number.
                    terminalInfo.schoolId = Long.valueOf(mSchoolId);

                    // Request code 10000 must match the case in onActivityResult.
                    TerminalDetailsFragment.start(this, mSchoolId, mGroupNumber, terminalInfo,
                            mMessageType, 10000);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case 10000: {
                // Finishes with whatever came back, even a null Intent, because resultCode is not
                // checked.
                finishWithResult(data);
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn:
                // The screen kind is checked before the locker kind; every other kind uses
                // submitTerminal.
                if (isVScreenTerminal()) {
                    submitScreen();
                } else if (isVLockerTerminal()) {
                    submitVolumeBox();
                } else {
                    submitTerminal();
                }

                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type and ids are set before the is...Terminal checks that choose the title.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);

        // If no kind matches, the title is left unchanged.
        if (isAttendanceTerminal()) {
            showTitle(R.string.smart_terminal_add_vbox);
        } else if (isVPosTerminal()) {
            showTitle(R.string.smart_terminal_add_vpos);
        } else if (isVScreenTerminal()) {
            showTitle(R.string.smart_terminal_add_vscreen);
        } else if (isVLockerTerminal()) {
            showTitle(R.string.smart_terminal_add_vlocker);
        }

        // Both right buttons use this fragment as the click listener; only the image button's id
        // is handled in onClick, so the text button falls through to super.onClick.
        UIAction.setRightTitleButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        serialNumEdit.requestFocus();
    }

    @Override
    protected void onScanInfo(ScanInfoData scanInfo) {
        super.onScanInfo(scanInfo);
        // The handler and TerminalManager are created on the first scan and reused for later
        // scans.
        if (terminalRequester == null) {
            initHandler();
            terminalRequester = new TerminalManager(getAppContext());
        }
        // Only screen terminals trigger the client-id lookup; other kinds rely on the base class's
        // scan handling.
        if (isVScreenTerminal()) {
            final String clientId = scanInfo.getClientId();
            terminalRequester.getScreenInfoFormClientId(clientId, new WeakRefResponseListener(this));
        }
    }
}
