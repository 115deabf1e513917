/*
 * Looks for devices whose names start with one fixed prefix while an animation plays, restarting
 * the scan on a timer until connectState reaches 2. Three seconds after a match, connectTask picks
 * the strongest device and saves it for the current user. It then opens a device screen titled
 * with that device's name and finishes with an empty result.
 */
package cn.soldalix.hardware.band;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BleDeviceFragment;
import cn.soldalix.groups.ui.view.EchoesGroups;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@FragmentName("ConnectNFCBandFragment")
public class ConnectNfcBandFragment extends BaseBleHandlerFragment {
    private EchoesGroups echoesGroups;
    @Override
    protected int getRootLayoutId() {
        return R.layout.ble_devices;
    }

    @Override
    protected void initViews(View parentView) {
        statusText = (TextView) parentView.findViewById(R.id.conn_text);
        echoesGroups = (EchoesGroups) parentView.findViewById(R.id.echoes_groups);
        echoesGroups.startAnimation(2000);
    }

    @Override
    public void setScanning(boolean scanning) {
        if (scanning) {
            // The first run comes 30 seconds after scanning starts. Each run then stops and
            // restarts the scan and reposts itself every 15 seconds, and it stops for good once
            // connectState is 2.
            stopScanTask = new Runnable() {
                @Override
                public void run() {
                    BaseBleHandlerFragment mThis = ConnectNfcBandFragment.this;
                    if (connectState.get() == 2) {
                        connectionManager.stopScan(mThis);
                        return;
                    }
                    connectionManager.stopScan(mThis);
                    connectionManager.startScan(mThis);
                    postTask(stopScanTask, 15000);
                }
            };
            postTask(stopScanTask, 30000);
            connectionManager.startScan(this);
        } else {
            connectionManager.stopScan(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this,R.string.teacher_band);
        // Reached through the base class's repeated postTask calls. State 0 or 2 ends a run early,
        // and setting 2 below makes every later queued run and the scan restart loop quit.
        connectTask = new Runnable() {
            @Override
            public void run() {
                int state = connectState.get();
                if (state == 0 || state == 2) {
                    return;
                }
                if(!devices.isEmpty()) {
                    // Sorting puts the strongest signal at index 0, which is the device chosen.
                    sortDevicesByRssi(devices);
                    final BleDevice device = devices.get(0);
                    setScanning(false);
                    connectState.set(2);
                    AppPreferences.saveBleDevice(getActivity(),device,getCurrentUserId(),false);
                    startActivity(NormalActivity.newTitledIntent(getActivity(), device.deviceName, false, BleDeviceFragment.class));
                    finishWithResult(new Intent());
                }
            }
        };
    }

    @Override
    public String getNamePrefix() {
        return "FW_ble_card_reader";
    }
}
