package common.android.app.page;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * Intents of the result pages that a questionnaire's result screen opens.
 */
public class ResultIntentFactory {

    /**
     * The places answered to one map question of a questionnaire message. With a userId only that
     * user's place is listed.
     */
    public static Intent createIntent(Context context, String title, String subTitle, String msgId,
                                      String questionId, String userId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, MapResultFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("question_id", questionId);
        intent.putExtra("userId", userId);
        return intent;
    }
}
