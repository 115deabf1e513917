/*
 * Opens the inherited grade-publishing screen for recitation and supplies its recitation values:
 * request type "1186", the score-type key, the title resource and the stored last score type.
 * restoreCategory reads from AppPreferences the same value that saveCategory writes, so the last
 * chosen score type comes back on the next visit.
 */
package app.message.recitation;

import android.content.Context;
import android.content.Intent;

import app.homework.PublishHomeWorkGradeFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 发布背诵评分
 */
@FragmentName("OfflineReciteEvaluateFragment")
public class OfflineReciteEvaluateFragment extends PublishHomeWorkGradeFragment {

    public static Intent newIntent(Context context, String msgId,String groupNumber,String title) {
        Intent intent = NormalActivity.createIntent(context, OfflineReciteEvaluateFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        // The passed title travels under the "remark" extra, not "title".
        intent.putExtra("remark",title);
        NormalActivity.applyIntentFlags(intent);
        NormalActivity.applyExtraIntentFlags(intent);
        return intent;
    }


    @Override
    public String getRequestType() {
        return  "1186";
    }

    @Override
    public String getScoreTypeKey() {
        return "m_recite_score_type";
    }



    /**
     * 获取最后一次选择的评分项
     */
    @Override
    public void restoreCategory() {
        // Reads back what saveCategory stored for recitation, keeping it separate from the
        // parent's own stored choice.
        setScoreType(AppPreferences.getKeyReciteLastScoreType(this.getActivity()));
    }

    @Override
     protected void saveCategory(String category) {
        AppPreferences.saveKeyReciteLastScoreType(getActivity(), category);
    }

    @Override
    protected int getTitleRes() {
        return R.string.recitation_publish_recite_score;
    }
}
