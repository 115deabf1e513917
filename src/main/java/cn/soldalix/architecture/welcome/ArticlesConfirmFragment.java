package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A teacher confirms, after scanning a freshman's code, that the freshman got the articles reserved by a publication (type 1357).
 */
@FragmentName("ArticlesConfirmFragment")
public class ArticlesConfirmFragment extends ClothingConfirmFragment {

    public static Intent createIntent(Context context, String publishId, String studentId, String teacherId) {
        return putArgs(NormalActivity.createIntent(context, ArticlesConfirmFragment.class), publishId, studentId, teacherId, null);
    }

    @Override
    protected String getMessageType() {
        return "1357";
    }

    @Override
    protected int getTitleResId() {
        return R.string.articles_confirm_title;
    }
}
