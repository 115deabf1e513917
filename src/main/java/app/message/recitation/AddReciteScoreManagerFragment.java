/*
 * Builds intents that open the inherited score-type editor for recitation and gives that editor
 * the type code "171" and its own title rule. newIntentWithCategory adds an optional title and a
 * category serialized as JSON on top of newIntent's extras. onCreate copies a non-empty "title"
 * argument into defaultTitle, and updateTitle shows that value whenever the screen is not in add
 * mode.
 */
package app.message.recitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import app.homework.AddHomeWorkScoreManageFragment;

/**
 * 添加背诵评分类型
 */
@FragmentName("AddReciteScoreManagerFragment")
public class AddReciteScoreManagerFragment extends AddHomeWorkScoreManageFragment {

    /**
     * Stays empty unless onCreate finds a non-empty "title" argument, so an edit screen opened
     * without a title shows a blank title.
     */
    private String defaultTitle = "";

    public static Intent newIntent(Context context, String groupNumber, boolean isAdd) {
        Intent intent = NormalActivity.createIntent(context, AddReciteScoreManagerFragment.class);
        intent.putExtra("is_add_new_home_work_score", isAdd);
        intent.putExtra("group_number", groupNumber);
        NormalActivity.applyIntentFlags(intent);
        return intent;
    }

    public static Intent newIntentWithCategory(Context context, String groupNumber, boolean isAdd, String title,
                                               CategoryResp.Category category) {
        // A null or empty title is simply not put, so onCreate keeps the empty default.
        Intent intent = newIntent(context, groupNumber, isAdd);
        if (StringUtils.isNotEmpty(title)) {
            intent.putExtra("title", title);
        }
        // category must not be null here, because toJson is called on it directly.
        intent.putExtra("json", category.toJson());
        return intent;
    }

    @Override
    public String getCategoryType() {
        return "171";
    }

    @Override
    protected void updateTitle(boolean isNetWork) {
        // isNetWork is not consulted; only add mode versus edit mode decides the title.
        String title = isAddMode ? getString(R.string.add_evaluate_type) : defaultTitle;
        UIAction.setTitle(this, title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was given arguments; a null bundle would fail on the next line.
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        if (StringUtils.isNotEmpty(title)) {
            defaultTitle = title;
        }
    }
}
