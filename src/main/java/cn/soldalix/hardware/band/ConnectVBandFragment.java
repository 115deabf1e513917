/*
 * Finds a Bluetooth LE device and registers it to a user, either by scanning for devices whose
 * name matches the action type or by connecting straight to an address passed in. actionType, read
 * from the arguments, selects the name prefixes, title, texts and image. connectTask, installed in
 * onActivityCreated, runs only in connect states other than 0 and 2. Once devices have been found,
 * it takes the first one after sorting by RSSI, sets state 2, stops scanning and asks the user to
 * confirm. Confirming sends a bind request. A successful response reconnects with the enriched
 * device, arms a 15-second connection check and opens either AboutBandFragment (type "14") or
 * BindRFIDFragment. A failed response offers retry or cancel.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.timer.TimerManager;
import cn.soldalix.groups.utils.callback.ThrowingRunnable;

import com.soldalix.SimpleAutowire;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@FragmentName("ConnectVBandFragment")
public class ConnectVBandFragment extends BaseBleHandlerFragment {
    /**
     * Built once inside connectTask and reused on later runs.
     */
    private AlertDialogExt dialog;
    private boolean cancelBleConnect;
    /**
     * Device picked by connectTask. handleResponse later copies user, student number and school
     * onto it before reconnecting.
     */
    private BleDevice bindInfo;
    private EchoesGroups echoesGroups;
    private BandRequestSender bandClient;
    /**
     * Id returned by the server for the bound device, forwarded to the next page.
     */
    private Long vdeviceId;
    private BandRequest.BandUserInfo requestInfo;
    /**
     * From the "action_type" argument: "13" selects the badge texts, "14" the jumping rope texts,
     * and anything else, including null, the band texts.
     */
    private String actionType;
    private boolean fromEverySport;
    private boolean fromVBadge;
    /**
     * Set once a bind succeeds. Its only effect is to silence the hint toast on the right button.
     */
    private boolean bindSuccess;

    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("address")
    private String mMac;

    /**
     * Only these five values are written here. The flags and action type are read in onCreate,
     * where their defaults apply if absent.
     */
    public static Intent newIntent(Context context, String text, String address, String userId, String locatedSchoolId, String extension_json) {
        Intent intent = BaseFragment.createIntent(context, ConnectVBandFragment.class);
        AutowireUtils.injectIntentExtras(intent, ConnectVBandFragment.class, text, address, userId, locatedSchoolId, extension_json);
        return intent;
    }
    /**
     * JSON text parsed into BandUserInfo in onActivityCreated.
     */
    @SimpleAutowire("text")
    private String mJson;
    @SimpleAutowire("school_id")
    private String mSchoolId;
    /**
     * Despite the key, this value is stored as the device's student number.
     */
    @SimpleAutowire("extension_json")
    private String mStudentNumber;

    /**
     * Uses the same three-way split on actionType as getTitleResId, getBindDeviceText and
     * initViews; keep all four in step when adding a type.
     */
    private String getConnectingText() {
        if ("13".equals(actionType)) {
            return getFormattedString(R.string.device_connecting_fmt, R.string.device_badge);
        } else if ("14".equals(actionType)) {
            return getFormattedString(R.string.device_connecting_fmt, R.string.connect_jumping_rope_title);
        } else {
            return getFormattedString(R.string.device_connecting_fmt, R.string.device_band);
        }
    }

    private int getTitleResId() {
        if ("13".equals(actionType)) {
            return R.string.ble_badge_title;
        } else if ("14".equals(actionType)) {
            return R.string.connect_jumping_rope_title;
        } else {
            return R.string.ble_title;
        }
    }

    /**
     * Created on first use from the application context and reused for every later bind request.
     */
    private BandRequestSender getBandClient() {
        if (bandClient == null) {
            bandClient = new BandRequestSender(getActivity().getApplicationContext());
        }
        return bandClient;
    }

    private String getBindDeviceText() {
        if ("13".equals(actionType)) {
            return getFormattedString(R.string.bind_device_fmt, R.string.device_badge);
        } else if ("14".equals(actionType)) {
            return getFormattedString(R.string.bind_device_fmt, R.string.connect_jumping_rope_title);
        } else {
            return getFormattedString(R.string.bind_device_fmt, R.string.device_band);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.ble_devices;
    }

    @Override
    public String[] getNamePrefixes() {
        if ("13".equals(actionType)) {
            return new String[]{"VBadge"};
        }
        // "9" gives VBand. Any other value that is not "13", including "14" and null, falls
        // through to "wozuil".
        return "9".equals(actionType) ? new String[]{"VBand"} : new String[]{"wozuil"};
    }

    @Override
    public boolean shouldScan() {
        // Scans only when no address was supplied; with an address, onActivityCreated connects
        // directly instead.
        return StringUtils.isEmpty(mMac) && super.shouldScan();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null mJson gives a null requestInfo from Gson, which is then copied onto whichever
        // device gets bound.
        requestInfo = JsonUtils.getGson()
                .fromJson(mJson, BandRequest.BandUserInfo.class);
        connectTask = new Runnable() {
            public void run() {
                int cs = connectState.get();
                // State 2 is set below once a device is chosen, so repeat runs do nothing until
                // something resets it; the retry button sets 1 to allow a new pick.
                if(cs == 0 || cs == 2) {
                    return;
                }

                if(devices.isEmpty()){
                    return;
                }else {
                    sortDevicesByRssi(devices);
                    // Only the first device after sorting is offered; the others are ignored.
                    bindInfo = devices.get(0);
                    bindInfo.studenNumber = mStudentNumber;
					bindInfo.info = requestInfo;
                    setScanning(false);
                    connectState.set(2);
                }
                // Because the dialog is reused, its positive listener reads the bindInfo field at
                // click time, so a later pick is the one bound.
                if(dialog == null) {
                    dialog = UIAction.createCustomDialog(getActivity());
                    dialog.setMessage(getString(R.string.confirm_device_hint,getString(getTitleResId())));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.bind_imm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BandRequest request = new BandRequest();
                            BandRequest.BindResult vdev = new BandRequest.BindResult();
                            vdev.macAddress = bindInfo.mac;
                            request.vdevice = vdev;
                            vdev.type = actionType;
                            // Both ids must be numeric strings or Long.parseLong throws inside the
                            // click handler.
                            vdev.userId = Long.parseLong(mUserId);
                            vdev.schoolId = Long.parseLong(mSchoolId);
                            initHandler();
                            getBandClient().bindDevice(request, createWeakResponseListener());
                        }
                    });
                    dialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                }
                dialog.show();
            }
        };
        // With a preset address, any current connection is dropped and a device built from the
        // arguments is connected without scanning or a confirm dialog.
        if (!StringUtils.isEmpty(mMac)) {
            connectionManager.disconnect();
            BleDevice device = new BleDevice();
			device.userId = mUserId;
			device.mac = mMac;
			device.type = 2;
			device.info = requestInfo;
			startBind(device);
		}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // cancle_ble_connect defaults to true when missing; the other two flags default to false.
        cancelBleConnect = arguments.getBoolean("cancle_ble_connect",true);
        fromEverySport = arguments.getBoolean("extra_from_every_sport", false);
        fromVBadge = arguments.getBoolean("from_vbadge", false);
        Long bandDeviceId = arguments.getLong("id");
        String cardId = arguments.getString("card_id", "");
        actionType = arguments.getString("action_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the 15-second connection check so it cannot fire after the view is gone.
        TimerManager.getInstance().cancel("tag_timer_check_vband");
        if (echoesGroups != null) {
            echoesGroups.cancelAnimations();
        }
    }

    private void startBind(final BleDevice bindInfo) {
        connectDevice(bindInfo);
    }

    @Override
    protected void handleResponse(final Response response) {
        // Responses that arrive after the fragment is detached are dropped before any UI or field
        // access.
        if(!isAdded())
        	return;
        BandRequest request = null;
        final int requestId = response.getRequestInfo().getRequestId();
        // Both request ids count as a successful bind.
        if (requestId == 12032
                || requestId == 12040) {
            showToastText(R.string.smart_terminal_v_card_bind_success);
            bindSuccess = true;
            request = (BandRequest) response.getData();
            vdeviceId = request.vdevice.id;
            // A local broadcast tells in-app listeners that the user's base info changed.
            Intent intent = new Intent("base_info_chang");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);

            bindInfo.isNeedWriteVBand = true;
            bindInfo.userId = mUserId;
            bindInfo.studenNumber = mStudentNumber;
            bindInfo.schooId = mSchoolId;

            startBind(bindInfo);

            // Any earlier check with this tag is cancelled first, so at most one is pending. After
            // 15 s on the main thread, if the fragment is still added and BleManager reports no
            // connection, a timeout toast is shown.
            TimerManager.getInstance().cancel("tag_timer_check_vband");
            TimerManager.Builder bc = TimerManager.getInstance().newTimer();
            bc.tag("tag_timer_check_vband");
            bc.delay(15L, TimeUnit.SECONDS);
            bc.onMainThread();
            bc.task(new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    if(!isAdded())
                        return;
                    if (!BleManager.getInstance().isConnected())
                        ToastUtil.showShort(getAppContext(), getFormattedString(R.string.device_connect_timeout, getTitleResId()));
                }
            });
            bc.start();
            // Type "14" goes to the about page with the server id and MAC. Every other type goes
            // to card binding with the name from the parsed user info. The fragment finishes in
            // both cases.
            if ("14".equals(actionType)) {
                startActivity(AboutBandFragment.newIntent(getActivity(), mUserId, false,
                        vdeviceId, null, Long.parseLong(mSchoolId), bindInfo.mac));
                finishSelf();
                return;
            }
            startActivity(BindRFIDFragment.newIntent(getActivity(), mUserId, bindInfo.info.name, mSchoolId, bindInfo.mac,
                    cancelBleConnect, fromEverySport, fromVBadge, vdeviceId));
            finishSelf();
        }  else {
            super.handleResponse(response);
        }
    }

    @Override
    public void setScanning(boolean enable) {
        if(enable) {

            // Enabling posts a check after 30000 ms. Each time it fires outside state 2, scanning
            // is stopped and restarted and the check is re-posted after 15000 ms, so the scan is
            // cycled until a device is chosen. In state 2 it only stops the scan.
            stopScanTask = new Runnable() {
                @Override
                public void run() {
                    if(connectState.get() == 2) {
                        connectionManager.stopScan(ConnectVBandFragment.this);
                    }else {
                        connectionManager.stopScan(ConnectVBandFragment.this);
                        connectionManager.startScan(ConnectVBandFragment.this);
                        postTask(stopScanTask,3000*5);
                    }
                }
            };
            postTask(stopScanTask, 3000 * 10);
            connectionManager.startScan(ConnectVBandFragment.this);

        } else {
            connectionManager.stopScan(ConnectVBandFragment.this);
        }
    }

    @Override
    protected void initViews(View mContainerView) {
        UIAction.setTitleText(this, getBindDeviceText());
        statusText = (TextView) mContainerView.findViewById(R.id.conn_text);
        echoesGroups = (EchoesGroups) mContainerView.findViewById(R.id.echoes_groups);
        // The echo animation started here is stopped on failure and in onDestroyView, and
        // restarted by the retry button.
        echoesGroups.startAnimation(2000);
        statusText.setText(getConnectingText());
        ImageView bgView = (ImageView) mContainerView.findViewById(R.id.bg);
        if ("13".equals(actionType)) {
            bgView.setImageResource(R.drawable.icon_vbadge);
        } else if ("14".equals(actionType)) {
            bgView.setImageResource(R.drawable.icon_jumping_rope);
        } else {
            bgView.setImageResource(R.drawable.icon__animationbg);
        }
    }

    @Override
    protected void handleFailedResponse(Response response) {
        if(echoesGroups!=null){
            echoesGroups.cancelAnimations();
        }

        // The failure data is cast to BandRequest to read its server message, so failed responses
        // reaching here must carry that type.
        BandRequest request = (BandRequest) response.getData();
        final MgAlertDialog dialog = (MgAlertDialog) UIAction.createCustomDialog(getActivity());
        String message = request.getMessage();
        dialog.setMessage(message);
        dialog.setGravity(Gravity.CENTER);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.band_version_retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                    echoesGroups.startAnimation(2000);
                    // State 1 lets connectTask pick a device again. Scanning is stopped before
                    // init() restarts the flow.
                    connectState.set(1);
                    setScanning(false);
                    init();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel ends the screen with an empty result Intent.
                finishWithResult(new Intent());
            }
        });
        // The dialog cannot be dismissed by Back or an outside touch, so the user must choose
        // retry or cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        // Before a successful bind, the right button also shows a hint naming the device type.
        if (!bindSuccess)
            showToast(getFormattedString(R.string.bind_device_hint, getTitleResId()));
    }

}
