/*
 * Opens a screen whose content is a BaseSearchLocationFragment built from the launching intent.
 * newIntent adds no extras, and createContentFragment passes the activity's own intent to the
 * static createFragment, which other code can also call with an intent of its own.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseSearchLocationFragment;

public class BaseSearchLocation extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context){
        return new Intent(context, BaseSearchLocation.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static BaseSearchLocationFragment createFragment(Intent intent) {
        return createFragment(BaseSearchLocationFragment.class, intent);
    }
}
