package cn.soldalix.architecture.crm.lend;

import cn.soldalix.groups.ui.fragment.InputAddressInfoFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The receiving address of a lending (NormalActivity.createSubActionIntent, "arg3" 2): the address
 * page under its title bar, whose OK hands the address back under "text".
 */
@FragmentName("CrmLendAddressFragment")
public class CrmLendAddressFragment extends InputAddressInfoFragment {

    @Override
    protected boolean shouldShowTitleBar() {
        return true;
    }
}
