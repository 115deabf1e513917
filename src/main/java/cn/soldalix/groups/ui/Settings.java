/*
 * Activity that hosts a SettingsFragment built from the launch intent. putCheckUpdate adds a
 * check_update flag, and back presses pass through only while UIAction does not report the
 * fragment as dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SettingsFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 设置
 */
public class Settings extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context context) {
        return new Intent(context, Settings.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // When the fragment is dirty the press is swallowed and the activity stays open.
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static SettingsFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SettingsFragment.class, intent);
    }

    /**
     * Without this call the check_update key is absent from the intent.
     */
    public static void putCheckUpdate(Intent intent, boolean fetchUpdate) {
        intent.putExtra("check_update", fetchUpdate);
    }
}
