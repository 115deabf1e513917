package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.AddEssayQuestionFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Adds or edits a data collection item of a clock-in task (question type "4"): a question whose
 * answer is filled in, edited as AddEssayQuestionFragment edits a written question. The question
 * comes and goes back as JSON under "text"; "IS_DELETED" reports a removal.
 */
@FragmentName("ClockDataCollectionFragment")
public class ClockDataCollectionFragment extends AddEssayQuestionFragment {

    public static Intent newIntent(Context context, String questionJson) {
        return NormalActivity.createIntent(context, ClockDataCollectionFragment.class)
                .putExtra("text", questionJson)
                .putExtra("type", "4")
                .putExtra("show_image_icon", false);
    }
}
