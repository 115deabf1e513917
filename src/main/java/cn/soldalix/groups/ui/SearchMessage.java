/*
 * Activity that hosts a SearchMessageFragment. Its intent builders differ only in whether they
 * carry search options and which flags they add. Options travel as a JSON string under "options",
 * produced by SearchOptions.toJson70 or by LaunchParams.SearchParams.toJson. createContentFragment
 * passes the launch intent to createFragment. Whether auth is skipped follows
 * UserInfo.isVisitorEnabled each time it is asked.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/**
 * 搜索消息
 */
public class SearchMessage extends MGBaseFragmentActivity {
    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing SearchMessage in the task
     * instead of stacking another on top. options must be non-null because toJson70 is called on
     * it.
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", options.toJson70())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Carries no "options" extra at all, only the clear-top flag.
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
     * addFlags ORs flags into the intent instead of replacing them. Passing 0 gives the same
     * intent as createIntentNoFlags.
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
        // Evaluated on each call, so the answer tracks the current visitor setting rather than a
        // value fixed at creation.
        return UserInfo.isVisitorEnabled();
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent createIntent(Context context) {
        return createTopIntent(context);
    }

    /** The launch parameters travel as their JSON under "options", read back as SearchOptions. */
    public static Intent newIntent(Context context, LaunchParams.SearchParams params) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", params.toJson())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Same extras as newIntent but without FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static Intent newAppIntent(Context context, LaunchParams.SearchParams params) {
        return new Intent(context, SearchMessage.class)
                .putExtra("options", params.toJson());
    }
}
