package cn.soldalix.groups.ui.publish;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * Opens the setting page of an app that hands its work to executers (research work "1203", bug
 * "1306"): SettingExecuterFragment, for one group.
 */
public final class SettingIntentFactory {

    private SettingIntentFactory() {
    }

    /**
     * @param groupNumber the group's number (the report matrix calls it its group id)
     */
    public static Intent createIntent(Context context, String appType, String groupNumber, String gradeName,
                                      String groupType, String groupName) {
        Intent intent = NormalActivity.createIntent(context, SettingExecuterFragment.class);
        intent.putExtra("message_type", appType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("grade_name", gradeName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("group_name", groupName);
        return intent;
    }
}
