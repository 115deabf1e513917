/*
 * Hosts the main tab of the file chooser. The intent carries a title, an optional default column
 * name under "text", and the "single" and "column_select" flags. createFragment builds
 * FileChooseMainTabFragment from that same intent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileChooseMainTabFragment;
import cn.soldalix.groups.utils.StringUtils;

public class FileChooseMainTab extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String titleStr, String defaultColumnName) {
        Intent intent = new Intent(context, FileChooseMainTab.class);
        intent.putExtra("title", titleStr);
        // "text" is written only when StringUtils.isEmpty reports false for the name, so an empty
        // name leaves the extra absent rather than stored.
        if(!StringUtils.isEmpty(defaultColumnName)) {
            intent.putExtra("text",defaultColumnName);
        }
        return intent;
    }

    /** 设置单选 */
    public static void putSingle(Intent i, boolean single) {
        i.putExtra("single", single);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static FileChooseMainTabFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(FileChooseMainTabFragment.class, intent);
    }

    /**
     * Like putSingle, this writes into the intent in place and returns nothing.
     */
    public static void putColumnSelect(Intent intent,boolean columnSelect) {
        intent.putExtra("column_select", columnSelect);
    }
}
