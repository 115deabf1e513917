/*
 * Shows a scanned screen device and lets the user bind, re-bind or unbind it. onCreate parses the
 * "text" argument into a ScreenDevice, onViewCreated finds the views, and onActivityCreated labels
 * them by the device status. OK opens the binding screen for result code 1 and passes its data
 * back on success, while the unbind button asks for confirmation before sending the unbind
 * request. bindInfo is shared by every step, and the back button and every handled reply close
 * through finishWithResult.
 */
package cn.soldalix.architecture.scancode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 虚拟盒子绑定
 */
@FragmentName("ScanVScreenBindingFragment")
public class ScanVScreenBindingFragment extends BaseFragment
        implements View.OnClickListener {
    private TextView deviceView;
    private TextView tipView;
    private Button okButton;
    private Button unbindButton;

    /**
     * Parsed from the arguments; its status ("1", "0" or anything else) drives both the labels and
     * what OK does.
     */
    private ScreenResp.ScreenDevice bindInfo;
    /**
     * Created on the first confirmed unbind and reused for later ones.
     */
    private TerminalManager unbindRequester;
    /**
     * Built once on the first unbind tap and shown again on later taps.
     */
    private AlertDialogExt confirmDialog;

    @Override
    protected int getRootLayoutId() {
        return R.layout.scan_v_screen_binding;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Neither reply is read: loading is dismissed and the screen closes with an empty
            // Intent whatever the response holds.
            case 17156:
                dismissLoading();
                finishWithResult(new Intent());
                break;
            case 17170: {
                dismissLoading();
                finishWithResult(new Intent());
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String status = bindInfo.getStatus();
        // Status "1" shows the place name, a tip with the serial number and a change label on OK,
        // and hides the unbind button with INVISIBLE, which keeps its space in the layout; status
        // "0" shows the serial number with a place label.
        if ("1".equals(status)) {
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getPlaceName()));
            tipView.setText(getString(R.string.scan_v_screen_bind, bindInfo.getSerialNumber()));
            okButton.setText(R.string.scan_v_screen_binding_chang);
            unbindButton.setVisibility(View.INVISIBLE);
        } else if ("0".equals(status)) {
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getSerialNumber()));
            tipView.setVisibility(View.GONE);
            okButton.setText(R.string.scan_v_screen_binding_place);
        } else {
            // Any other status shows the serial number and an unavailable label; OK then only
            // closes the screen.
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getSerialNumber()));
            tipView.setVisibility(View.GONE);
            okButton.setText(R.string.scan_v_screen_binding_un_available);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only a successful return for request code 1, the code OK uses, forwards the binding
        // screen's data as this screen's result; everything else goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    finishWithResult(data);
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // Back closes through finishWithResult with an empty Intent, as the replies do,
                // instead of using the activity's back handling.
                finishWithResult(new Intent());
                break;

            case R.id.ok: {
                if (bindInfo == null) {
                    return;
                }
                String status = bindInfo.getStatus();
                // Both "1" and "0" open the same binding screen with the serial number, extension
                // and status; code 1 ties its result to onActivityResult.
                if ("1".equals(status) || "0".equals(status)) {
                    Intent i = NormalActivity.createVScreenBindingIntent(getActivity(), bindInfo.getSerialNumber(), bindInfo.getExtension(), status);
                    startActivityForResult(i, 1);
                } else {
                    finishWithResult(new Intent());
                }
            }
            break;
            case R.id.unbind_btn: {
                showUnbindDialog();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        if (StringUtils.isEmpty(text)) {
            finishSelf();
            return;
        }

        bindInfo = ScreenResp.ScreenDevice.parseJson(text);
        if (bindInfo == null) {
            finishSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.scan_v_screen_binding_title);
        UIAction.setTitleLeftButton(view, R.drawable.ic_back, this);

        deviceView = (TextView) view.findViewById(R.id.device);
        tipView = (TextView) view.findViewById(R.id.tip);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        unbindButton = (Button) view.findViewById(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);
    }


    /**
     * 显示取消绑定对话框
     */
    private void showUnbindDialog() {

        if (confirmDialog == null) {
            confirmDialog = UIAction.createAlertDialog(getActivity());
            confirmDialog.setMessageRes(R.string.smart_terminal_unbind_confirm);

            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), null);

            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Built with the application context rather than the activity.
                            if (unbindRequester == null) {
                                unbindRequester = new TerminalManager(getActivity().getApplicationContext());
                            }
                            showLoadingRes(R.string.smart_terminal_unbinding, true);
                            initHandler();
                            // The serial number from bindInfo identifies the device to unbind.
                            unbindRequester.unbindDevice(bindInfo.getSerialNumber(),
                                    new WeakRefResponseListener(ScanVScreenBindingFragment.this));
                        }
                    });
        }
        confirmDialog.show();
    }


}
