package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SchoolAppCenterFragment;

/**
 * 应用中心
 * <p>
 * The app center opened from the group page's menu: the school's app list, with the group that
 * the opening intent carries ("group_id", "group_number", "group_type").
 */
public class AppCenter extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AppCenter.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(SchoolAppCenterFragment.class, getIntent());
    }
}
