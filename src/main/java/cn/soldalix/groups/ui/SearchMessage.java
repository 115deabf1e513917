package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/**
 * 搜索消息
 */
public class SearchMessage extends MGBaseFragmentActivity {
    /**
     * Options travel as the JSON string from toJson70 under "options", so options must not be
     * null. CLEAR_TOP closes activities above an existing SearchMessage in the task.
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", options.toJson70())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Sets no "options" extra, only CLEAR_TOP.
     */
    public static Intent createTopIntent(Context context) {
        return new Intent(context, SearchMessage.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent createIntentNoFlags(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", options.toJson70());
    }

    /**
     * The given flags are added to the flags already on the intent, not swapped for them.
     */
    public static Intent createIntentWithFlags(Context context, SearchMessageFragment.SearchOptions options, int flags) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", options.toJson70())
                .addFlags(flags);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static SearchMessageFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SearchMessageFragment.class, intent);
    }

    @Override
    protected boolean isSkipAuth() {
        return UserInfo.isVisitorEnabled();
    }
}
