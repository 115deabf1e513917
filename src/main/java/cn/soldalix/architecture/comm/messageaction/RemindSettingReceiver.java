/*
 * Adds a broadcast listener to the reminder presenter. The constructor stores the group info and
 * registers an MGReceiver on the given fragment for action_set_remind_data. Each such intent's
 * text extra becomes the description of a new RemindSet, which is shown through applyRemindSet
 * without replacing the stored remindSet. unregister stops the listener.
 */
package cn.soldalix.architecture.comm.messageaction;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import cn.soldalix.architecture.comm.adapter.RemindSettingPresenter;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.MGReceiver;

/**
 *
 *公共应用的提醒，接收提醒设置的广播
 */
public class RemindSettingReceiver extends RemindSettingPresenter {

    private final MGReceiver receiver;

    public RemindSettingReceiver(BaseFragment2 v, Context context, String groupId, String type, String currentUid) {
        setGroupInfo(groupId,type,currentUid);
        receiver = new MGReceiver(v, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int requestCode) {
                // Only the description is filled in, so the new set has no id.
                String description = intent.getStringExtra("text");
                RemindSettingsResp.RemindSet set = new RemindSettingsResp.RemindSet();
                set.description = description;
                applyRemindSet(set);
            }
        }, "action_set_remind_data");
    }

    public void bindView(ViewGroup viewGroup, int id){
    }

    public void unregister(){
        if (receiver != null){
            receiver.unregister();
        }
    }
}
