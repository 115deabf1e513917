/*
 * Hosts PraxisDetailFragment for one practice question, built from the launching intent.
 * createIntent stores the text and position, and two setters add display flags.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisDetailFragment;

/**
 * 练习题问题
 * 
 */
public class PraxisQuestionDetail extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static PraxisDetailFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(PraxisDetailFragment.class, intent);
    }

    public static Intent createIntent(Context context, String text, int position) {
        Intent intent = new Intent(context, PraxisQuestionDetail.class);
        intent.putExtra("text", text);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * Changes the intent in place, storing the flag under "disp_uncorrect".
     */
    public static void setDispUncorrect(Intent intent, boolean disp) {
        intent.putExtra("disp_uncorrect", disp);
    }

    public static void setShowFlag(Intent intent, boolean showFlag) {
        // The fragment's own TEACHER_KEY constant is used as the key, so the fragment reads the
        // value under the same name.
        intent.putExtra(PraxisDetailFragment.TEACHER_KEY, showFlag);
    }

}
