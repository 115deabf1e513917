/*
 * Shows one road gate read-only in the shared device form. The name field is disabled, the serial
 * field is hidden, and the info text reports how many of the gate's devices are normal and how
 * many have errors. start puts the school, the group and the gate entry into a Bundle through
 * AutowireUtils. No request is made and no action is offered; the screen only displays mEntry.
 */
package cn.soldalix.hardware.terminal.vroadgate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VRoadGateResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 道闸详情
 * <p>
 * One road gate of the list: its name and how many of its devices work or fail.
 */
@FragmentName("VRoadGateDetailsFragment")
public class VRoadGateDetailsFragment extends BaseFragment {

    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("data")
    private VRoadGateResp.VRoadGateEntry mEntry;

    public static void start(Fragment fragment, String schoolId, String groupNumber,
                             VRoadGateResp.VRoadGateEntry entry, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), VRoadGateDetailsFragment.class);
        Bundle extras = new Bundle();
        AutowireUtils.putValueToBundle(extras, schoolId, "school_id");
        AutowireUtils.putValueToBundle(extras, groupNumber, "group_number");
        AutowireUtils.putValueToBundle(extras, entry, "data");
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_vroadgate_details);
        EditText nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        nameEdit.setEnabled(false);
        ViewUtil.hideView(view.findViewById(R.id.serial_num_edit_text));
        // Without an entry, the name stays empty and the info text keeps whatever the layout gives
        // it.
        if (mEntry == null) {
            return;
        }
        nameEdit.setText(StringUtils.nullToEmpty(mEntry.name));
        TextView info = (TextView) view.findViewById(R.id.device_info_text);
        // The normal count comes from getNormalCount() and the error count from the errCount
        // field, in that order. With 5 normal and 2 failing devices, the format string gets 5 as
        // its first argument and 2 as its second.
        info.setText(AppResources.formatString(R.string.vroad_gate_normal_and_erro_devices,
                new Object[]{Integer.valueOf(mEntry.getNormalCount()), Integer.valueOf(mEntry.errCount)}));
    }
}
