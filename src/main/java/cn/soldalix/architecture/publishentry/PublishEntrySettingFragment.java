package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.MetaData;

/**
 * The entry app's setting as the summary page opens it: one field of the group's entry form in
 * PublishEnterMessageSettingFragment, a new one when no field is given. "from_setting" marks an
 * opening from the app's settings.
 */
public class PublishEntrySettingFragment {

    public static Intent createIntent(Context context, String groupNumber, boolean fromSetting, MetaData field) {
        return PublishEnterMessageSettingFragment.createIntent(context, field)
                .putExtra("group_number", groupNumber)
                .putExtra("from_setting", fromSetting);
    }
}
