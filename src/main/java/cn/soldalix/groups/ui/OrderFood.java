package cn.soldalix.groups.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.cook_book.CookBookDetailFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Hosts the food ordering page (CookBookDetailFragment), which receives this activity's launching
 * intent unchanged.
 */
public class OrderFood extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static CookBookDetailFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(CookBookDetailFragment.class, intent);
    }
}
