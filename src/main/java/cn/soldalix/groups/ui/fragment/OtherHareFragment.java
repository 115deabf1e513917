/*
 * Shows whether a BLE card reader is bound for the current user and opens the bind screen or the
 * device screen from one row. The bound device is stored as JSON in AppPreferences under
 * "FW_ble_card_reader" for each user. updateBindState parses that JSON into bleDevice and sets the
 * row text. It runs when the activity is created and again when either child screen returns
 * RESULT_OK with data. A null bleDevice sends the click to the bind flow rather than the device
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("OtherHareFragment")
public class OtherHareFragment extends BaseFragment {

    private BleDevice bleDevice;

    private TextView bindStatusText;

    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, OtherHareFragment.class);
    }

    private void updateBindState(String deviceJson) {
        // Null or empty JSON means unbound: bleDevice becomes null and the row shows the unbind
        // string; any other value is parsed with the shared Gson.
        bleDevice = StringUtils.isEmpty(deviceJson) ? null :
                JsonUtils.getGson().fromJson(deviceJson, BleDevice.class);
        bindStatusText.setText(StringUtils.isEmpty(deviceJson) ?
                R.string.ble_unbind : R.string.ble_binded
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateBindState(AppPreferences.getBleDevice(
                getActivity(), "FW_ble_card_reader", getCurrentUserId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one without data, leaves the stored state unread, so the row
        // keeps its previous text.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only request code 36866 re-reads the preference, and both branches of onClick start
        // their screen with it.
        if (requestCode == 36866) {
            updateBindState(AppPreferences.getBleDevice(
                    getActivity(), "FW_ble_card_reader", getCurrentUserId()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.teacher_band) {
            if (bleDevice == null) {
                startActivityForResult(NormalActivity.createBindBleDeviceIntent(getActivity()), 36866);
            } else {
                // The device name becomes the title of the BleDeviceFragment screen.
                String deviceName = bleDevice.deviceName;
                startActivityForResult(NormalActivity.createFragmentIntent(getActivity(), deviceName,
                        false, BleDeviceFragment.class), 36866);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.other_hare);
        // bindStatusText is set here, before onActivityCreated calls updateBindState, which writes
        // to it.
        bindStatusText = setItemValueRightAlignedClickable(R.id.teacher_band, R.string.teacher_band);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_hare;
    }
}
