package campus.arch.org.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.soldalix.architecture.comm.BaseViewInfoFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The groups of an education organisation whose members are not yet authenticated, loaded as the
 * organisation's child groups of type "un_auth"; a row opens its group's settings.
 */
@FragmentName("UnAuthMembersFragment")
public class UnAuthMembersFragment extends BaseViewInfoFragment {

    public static Intent createIntent(Context context, String schoolKey) {
        return BaseViewInfoFragment.createIntent(context, schoolKey, null, null, "un_auth", UnAuthMembersFragment.class);
    }

    @NonNull
    @Override
    protected String getGroupType() {
        return "un_auth";
    }

    @Override
    public int getTitleResId() {
        return R.string.un_auth_members_title;
    }
}
