/*
 * Work-circle settings screen that adds a Wi-Fi item to the inherited settings list; tapping it
 * turns Wi-Fi on and opens the work Wi-Fi list for the current group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 工作圈->设置
 */
@FragmentName("WorkSettingFragment")
public class WorkSettingFragment extends SettingFragment {
    /**
     * Builds the fragment intent with three string extras under "message_type", "group_type" and
     * "group_number", the last one being the group id passed in as gid.
     */
    public static Intent newIntent(Context context, String messageType, String type, String gid) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, WorkSettingFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", type);
        intent.putExtra("group_number", gid);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //wifi管理
        addTextItem(R.id.wifi_setting,R.string.wifi_work,this);
    }

    @Override
    public void onClick(View v) {
        // Other clicks go to the base class; groupNumber used below is inherited, since this class
        // does not declare it.
        if (R.id.wifi_setting == v.getId()){
            WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is switched on before the list opens, and the boolean result of setWifiEnabled
            // is ignored.
            wifiManager.setWifiEnabled(true);
            startActivity(WorkWifiListFragment.newIntent(getActivity(),groupNumber));
        } else {
            super.onClick(v);
        }
    }
}
