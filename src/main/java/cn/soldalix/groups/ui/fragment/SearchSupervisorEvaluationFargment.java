package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 督导评估、学校评估---搜索某个校区或项目的评估消息。
 * The evaluation's type, id and school travel inside the search options; the score of a project
 * row (type 1) travels as the "score" extra.
 */
@FragmentName("SearchSupervisorEvaluationFargment")
public class SearchSupervisorEvaluationFargment extends SearchMessageFragment {

    public static Intent createIntent(Context context, SearchOptions options, int type, int score,
                                      String evaluationId, String schoolId) {
        options.setType(type);
        options.setEvaluationId(evaluationId);
        options.setSchoolId(schoolId);
        return NormalActivityUtil.createFragmentIntent(context, SearchSupervisorEvaluationFargment.class)
                .putExtra("options", options.toJson70())
                .putExtra("score", score);
    }

    /** The evaluation's title above, the tapped school or project row below. */
    @Override
    protected void updateTitle(String groupNumber) {
        super.updateTitle(groupNumber);
        if (options != null && !StringUtils.isEmpty(options.getSchoolName())) {
            UIAction.setSubtitle(this, options.getSchoolName());
        }
    }
}
