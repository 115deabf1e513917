/*
 * Activity that hosts a join application screen and picks its fragment from the launching intent
 * through fragmentForIntent. The createIntent overloads build those intents. The group number
 * variant leaves join_type unset, while the other two set join_type 0 and group_type "2". Optional
 * extras are added only when non-empty.
 */
package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ApplyJoinSchoolFragment;
import cn.soldalix.groups.utils.StringUtils;

public class ApplyJoinClass extends MGBaseFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        // Delegates to the static fragmentForIntent so the same choice can be made from any
        // intent, not only this activity's own.
        return fragmentForIntent(getIntent());
    }

    public static Intent createIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        // group_type goes in as a String, so the receiver must read it with getStringExtra, not
        // getIntExtra.
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    /**
     * A missing join_type defaults to 1. So the four-argument createIntent, which never sets it,
     * opens ApplyJoinClassFragment. Any other value opens ApplyJoinSchoolFragment.
     */
    public static ApplyJoinClassFragment fragmentForIntent(Intent intent) {
        int joinType = intent.getIntExtra("join_type", 1);
        if (1 == joinType) {
            return createFragment(ApplyJoinClassFragment.class, intent);
        } else {
            return createFragment(ApplyJoinSchoolFragment.class, intent);
        }
    }

    public static Intent createIntent(Context context, String groupName, String schoolId, String campusId, String schoolType, String year, String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("school_id", schoolId);
        // Skipping empty values means the receiver gets null from getStringExtra rather than an
        // empty string; campusId and schoolType use camel-case keys, unlike the snake-case ones.
        if (!StringUtils.isEmpty(campusId))//校区id
            intent.putExtra("campusId", campusId);
        if (!StringUtils.isEmpty(schoolType))//分校区的学校类型
            intent.putExtra("schoolType", schoolType);
        if (!StringUtils.isEmpty(year))//年级
            intent.putExtra("year", year);
        if (!StringUtils.isEmpty(avatar))//头像
            intent.putExtra("avatar", avatar);
        intent.putExtra("join_type", 0);
        intent.putExtra("group_type", "2");
        return intent;
    }

    /**
     * Carries no school_id, campus or year, only the name and an optional avatar, yet it routes to
     * the same fragment as the seven-argument variant.
     */
    public static Intent createIntent(Context context, String groupName, String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("join_type", 0);
        intent.putExtra("group_type", "2");
        if (!StringUtils.isEmpty(avatar))//头像
            intent.putExtra("avatar", avatar);
        return intent;
    }
}
