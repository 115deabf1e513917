package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The rules of the dormitory publication of freshmen, set as PublishClothingRuleFragment sets the
 * clothing handout's.
 */
@FragmentName("PublishDormitoryRoleFragment")
public class PublishDormitoryRoleFragment extends PublishClothingRuleFragment {

    public static Intent newIntent(Context context, String json) {
        return putJson(NormalActivity.createIntent(context, PublishDormitoryRoleFragment.class), json);
    }

    @Override
    protected int getTitleResId() {
        return R.string.welcome_rule_dormitory_title;
    }
}
