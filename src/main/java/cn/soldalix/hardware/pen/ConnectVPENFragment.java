/*
 * Lets the user type a pen's address, connects that pen through the shared PenConnector and, once
 * it connects, asks the server to bind it to the user. The OK button in the title bar starts
 * connect(). The address kept in mMac after a successful connect is the one sent to the server
 * and, when display_type is set, the one handed to the display screen opened on a good reply.
 * handleResponse deals only with the bind reply (12036) and passes every other reply to the base
 * class.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.PenConnector;

import com.soldalix.SimpleAutowire;

/**
 * 连接电子笔
 * <p>
 * Connects a pen by its address for a user and binds it to that user. With display_type set,
 * what the pen writes is shown right after.
 */
@FragmentName("ConnectVPENFragment")
public class ConnectVPENFragment extends BaseFragment {

    /** The keys of ConnectVPENFragment$Autowire. */
    @SimpleAutowire("school_id")
    private Long mSchoolId;
    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("display_type")
    private boolean mDisplay;

    private EditText macEdit;
    private String mMac;

    public static Intent newIntent(Context context, Long schoolId, String userId, boolean display) {
        Intent intent = BaseFragment.createIntent(context, ConnectVPENFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("userId", userId);
        intent.putExtra("display_type", display);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_pen_connect);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // The shared device form is reused: the name field is hidden and the serial-number field
        // takes the address.
        ViewUtil.hideView(view.findViewById(R.id.device_name_edit_text));
        macEdit = (EditText) view.findViewById(R.id.serial_num_edit_text);
        macEdit.setHint(R.string.hw_pen_mac);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            connect();
        } else {
            super.onClick(v);
        }
    }

    private void connect() {
        // An empty field stops here, before any connection attempt.
        if (ViewUtil.isEmpty(macEdit)) {
            ToastUtil.showShort(getActivity(), R.string.hw_pen_mac_empty);
            return;
        }
        BleDevice device = new BleDevice();
        // The address is trimmed and upper-cased, so " ab:cd " becomes "AB:CD" for both the
        // connection and the bind request.
        device.mac = macEdit.getText().toString().trim().toUpperCase();
        device.userId = mUserId;
        device.isBindConnect = true;
        PenConnector connector = PenConnector.getInstance();
        // The SDK is made on first use; connect returns false until it exists.
        connector.getPenSdk();
        if (!connector.connect(device)) {
            ToastUtil.showShort(getActivity(), R.string.hw_pen_connect_failed);
            return;
        }
        // The connected pen is bound to the user on the server; its reply closes the screen.
        mMac = device.mac;
        // initHandler is called before the request goes out, the same order the terminal screen
        // uses before its own requests.
        initHandler();
        showProgress(R.string.submitting_data);
        new BandRequestSender(getAppContext()).bindPen(mSchoolId, mUserId, mMac, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 12036) {
            super.handleResponse(response);
            return;
        }
        hideProgress();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Only code 1 counts as bound. Null data or any other code shows the server's message, and
        // the screen stays open with the progress hidden.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The pen is connected and bound: the hardware summary, which listens for it, lists it again.
        MGReceiver.sendTextBroadcast("action_conn_succ", "");
        if (mDisplay) {
            // The school id goes over as a string, and false opens the display with drawing on the
            // screen turned off.
            startActivity(DisplayVPenDataFragment.newIntent(getActivity(), String.valueOf(mSchoolId), mUserId,
                    mMac, false));
        }
        // The empty result intent tells the caller that binding succeeded.
        finishWithResult(new Intent());
    }
}
