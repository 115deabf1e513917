package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;

/**
 * Shows the state of a group's IoT devices: the group's places in VIotGroupListFragment, from
 * which each place lists its devices and switches.
 */
public class VlotsStatusListFragment {

    public static void start(Context context, String groupNumber, String groupName) {
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(groupNumber).setGroupName(groupName)
                .setTitle(groupName).setMessageType("1207").setManager(Boolean.TRUE).build();
        Intent intent = VIotGroupListFragment.newIntent(context, entity);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** One place of the school: its devices and their state, in VIotDevicesListFragment. */
    public static void start(Context context, String parentId, VIotPlacesResp.VIotPlace place) {
        VIotDevicesListFragment.start(context, place);
    }
}
