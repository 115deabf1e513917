/*
 * Edits one camera of a vision terminal's place. The place's camera list and the camera being
 * edited arrive as Gson JSON, and onCreate parses them, using a blank camera when none is given.
 * The title button trims and checks the input, writes it into that camera and returns it as the
 * result. An address is refused when any other camera in the list already holds it.
 */
package app.evrovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets one camera of a place that a vision terminal records: its name and local address. The
 * edited camera goes back under "data"; an address that another camera of the place already
 * uses is refused.
 */
@FragmentName("VisionDeviceFragment")
public class VisionDeviceFragment extends BaseFragment {

    /**
     * Every camera of the place, the edited one included; only isUsedByOther reads it.
     */
    private List<EvroVexResp.Device> devices;
    /**
     * Never null after onCreate; its id is what tells it apart from the other entries in devices.
     */
    private EvroVexResp.Device device;
    private EditText nameEdit;
    private EditText addressEdit;

    /**
     * A null device leaves text unset, which onCreate takes as adding a new camera.
     */
    public static Intent newIntent(Context context, ArrayList devices, String schoolId, Object device, String groupNumber) {
        return NormalActivity.createIntent(context, VisionDeviceFragment.class)
                .putExtra("json", JsonUtils.getGson().toJson(devices))
                .putExtra("school_id", schoolId)
                .putExtra("text", device != null ? JsonUtils.getGson().toJson(device) : null)
                .putExtra("group_number", groupNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            devices = Utility.fromJsonList(args.getString("json"), EvroVexResp.Device.class);
            String text = args.getString("text");
            if (!StringUtils.isEmpty(text)) {
                device = JsonUtils.getGson().fromJson(text, EvroVexResp.Device.class);
            }
        }
        // This also covers missing arguments, so onViewCreated and the button handler can read the
        // camera's fields without null checks.
        if (device == null) {
            device = new EvroVexResp.Device();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.vision_device;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.vision_device_title);
        UIAction.setRightTitleButton(view, R.string.ok, this);
        nameEdit = view.findViewById(R.id.name_edit);
        addressEdit = view.findViewById(R.id.address_edit);
        nameEdit.setText(StringUtils.nullToEmpty(device.name));
        addressEdit.setText(StringUtils.nullToEmpty(device.localAddress));
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // Both values are trimmed, so input made only of spaces counts as empty and is refused.
        String name = nameEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(address)) {
            ToastUtil.showShort(getActivity(), R.string.vision_device_empty);
            return;
        }
        if (isUsedByOther(address)) {
            ToastUtil.showShort(getActivity(), R.string.vision_device_address_used);
            return;
        }
        // The fields change only after both checks pass, so a refused edit leaves the camera as it
        // was.
        device.name = name;
        device.localAddress = address;
        finishWithResult(createResultIntent().putExtra("data", (Parcelable) (Object) device));
    }

    /**
     * Another camera is one with another id.
     */
    private boolean isUsedByOther(String address) {
        // With no list, as when the json extra is missing, any address is accepted.
        if (devices == null) {
            return false;
        }
        for (EvroVexResp.Device d : devices) {
            // The address must match exactly, and only the new value was trimmed. For example,
            // editing camera 5 to address A is refused if camera 7 holds A, but accepted if only
            // camera 5 itself holds A.
            if (d != null && address.equals(d.localAddress) && !StringUtils.isEqual(d.id, device.id)) {
                return true;
            }
        }
        return false;
    }
}
