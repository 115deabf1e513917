package cn.soldalix.architecture.setting;

import cn.soldalix.groups.utils.FragmentName;

/**
 * What can be done with an app in a group, opened from the group's app list: the app's settings
 * entries. Its extras (group_number, group_type, group_name, group_id, message_type, title) are
 * SettingEntryFragment's.
 */
@FragmentName("AppOperateDetailFragment")
public class AppOperateDetailFragment extends SettingEntryFragment {
}
