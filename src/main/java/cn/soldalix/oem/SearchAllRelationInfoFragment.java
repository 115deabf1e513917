package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 群内搜索
 * <p>
 * Searches everything of a group (its messages, by keyword, sender and date) from the group's
 * menu or the main page's title: the message search, with the group's options under "options".
 */
@FragmentName("SearchAllRelationInfoFragment")
public class SearchAllRelationInfoFragment extends SearchMessageFragment {

    public static Intent newIntent(Context context, LaunchParams.SearchParams params) {
        return optionsIntent(context, params.toJson());
    }

    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions options) {
        return optionsIntent(context, options.toJson70());
    }

    private static Intent optionsIntent(Context context, String optionsJson) {
        Bundle args = new Bundle();
        args.putString("options", optionsJson);
        return NormalActivityUtil.createFragmentIntent(context, SearchAllRelationInfoFragment.class, args);
    }
}
