package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A free text input, such as the reason for not joining a meeting: the single-text editor with a
 * title, a hint, the toast shown for empty text and the starting text. The text returns under
 * "text".
 */
@FragmentName("TextInputFragment")
public class TextInputFragment extends EditSingleTextFragment {

    public static Intent newIntent(Context context, String title, String emptyToast, String text,
                                   @StringRes int hintResId, boolean allowEmpty) {
        Intent intent = NormalActivity.createIntent(context, TextInputFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint_text", context.getString(hintResId));
        intent.putExtra("empty_text_toast", emptyToast);
        intent.putExtra("update_course_info ", allowEmpty);
        intent.putExtra("lines", 4);
        intent.putExtra("max_length", 200);
        return intent;
    }
}
