package cn.soldalix.architecture.crm;

import cn.soldalix.groups.ui.fragment.EventMessageListFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The CRM app's messages of a group (app 1046), listed as the event app lists its own.
 */
@FragmentName("CrmMessageListFragment")
public class CrmMessageListFragment extends EventMessageListFragment {
}
