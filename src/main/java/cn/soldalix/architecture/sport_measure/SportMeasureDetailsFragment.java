package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A sport measure message (its id in the card's extension): its detail, as ViewMessageFragment
 * shows messages.
 */
@FragmentName("SportMeasureDetailsFragment")
public class SportMeasureDetailsFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId) {
        return NormalActivity.createIntent(context, SportMeasureDetailsFragment.class).putExtra("msg_id", msgId);
    }
}
