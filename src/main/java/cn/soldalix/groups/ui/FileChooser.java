/*
 * Hosts file selection. createFragment reads "mode" from the intent, defaulting to 1, and picks
 * one of three FileChooserFragment factories. A back press is held while UIAction reports the
 * fragment dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileChooserFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 文件选择
 */
public class FileChooser extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }


    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static Fragment createFragment(Intent intent) {
        // With mode 2, the name and length of the file go to newInstanceWithName; a missing length
        // becomes 0. Any other mode reads "file_filter_type" when present. A type of -1, or an
        // absent type, calls newInstance(mode); otherwise newInstanceWithFilter is called. For
        // example, mode 1 with a filter type of 3 gives newInstanceWithFilter(1, 3).
        int mode = intent.getIntExtra("mode", 1);
        int type = -1;
        if (mode == 2) {
            return FileChooserFragment.newInstanceWithName(mode,
                    intent.getStringExtra("file_name"),
                    intent.getLongExtra("file_length", 0L));
        } else {
            if (intent.hasExtra("file_filter_type")) {
                type = intent.getIntExtra("file_filter_type", -1);
            }
            if (type == -1) {
                return FileChooserFragment.newInstance(mode);
            } else {
                return FileChooserFragment.newInstanceWithFilter(mode, type);
            }
        }
    }
}
