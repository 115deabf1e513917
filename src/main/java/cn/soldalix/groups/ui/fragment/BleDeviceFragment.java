/*
 * Shows the current user's stored card reader and lets the user unbind it. onCreate reads the
 * device once from the preferences, as JSON under CARD_READER for the current user. onViewCreated
 * then renders the device or the unbound text, and the click handler either closes the page or
 * unbinds the device and finishes with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The bound card reader of the user (OtherHareFragment, titled with the device's name, "name"):
 * the device stored under "FW_ble_card_reader" and the button that unbinds it. Unbinding removes
 * the stored device and returns an OK result, on which OtherHareFragment reads the state again.
 */
@FragmentName("BleDeviceFragment")
public class BleDeviceFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Package-private, so other classes in this package can use the same preference key.
     */
    static final String CARD_READER = "FW_ble_card_reader";

    /**
     * Null when nothing is stored; the page then shows the unbound text and hides the unbind
     * button.
     */
    private BleDevice device;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read in onCreate, before the view is built, so onViewCreated can rely on device
        // already being set.
        String json = AppPreferences.getBleDevice(getActivity(), CARD_READER, getCurrentUserId());
        // Empty or missing JSON gives null and is never parsed.
        device = StringUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, BleDevice.class);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ble_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        String name = getArguments() != null ? getArguments().getString("name") : null;
        // A missing or empty "name" falls back to the teacher_band string.
        UIAction.setTitle(this, StringUtils.isEmpty(name) ? getString(R.string.teacher_band) : name);
        TextView info = (TextView) view.findViewById(R.id.device_info);
        if (device != null) {
            // The name and MAC are formatted into one line, and a null for either shows as empty.
            info.setText(getString(R.string.ble_device_info_fmt, StringUtils.nullToEmpty(device.deviceName),
                    StringUtils.nullToEmpty(device.mac)));
        } else {
            info.setText(R.string.ble_unbind);
        }
        View unbind = view.findViewById(R.id.unbind);
        unbind.setOnClickListener(this);
        // Without a device the button is gone, and onClick also checks device, so an unbind never
        // runs on null.
        unbind.setVisibility(device != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.unbind && device != null) {
            // Saves the device for the current user with the flag true, then finishes with an
            // empty Intent as the result.
            AppPreferences.saveBleDevice(getActivity(), device, getCurrentUserId(), true);
            finishWithResult(new Intent());
        }
    }
}
