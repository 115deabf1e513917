package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Writes one student's weekly review: a teacher writes the teacher's review, a parent the
 * parent's. The review goes back as the student's profile JSON under "text"; the review list
 * publishes it.
 */
@FragmentName("InputEvaluationFragment")
public class InputEvaluationFragment extends EditSingleTextFragment {

    private EvaluationResp.EvaluationProfile profile;
    private boolean teacherMode;

    /**
     * @param profileJson the review entered before for this student, or null
     */
    public static Intent a(Context context, Long studentId, String name, String time, String startDate, String endDate,
                           String profileJson, String extraInfo) {
        return NormalActivity.createIntent(context, InputEvaluationFragment.class)
                .putExtra("student_id", studentId)
                .putExtra("student_name", name)
                .putExtra("title", name)
                .putExtra("time", time)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("json", profileJson)
                .putExtra("extra_info", extraInfo);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        teacherMode = CommUtils.isSubTypeTwo(ContentQueries.Member.queryType(getActivity(),
                GroupSession.getGroupNumber(), getCurrentUserId(), getCurrentUserId()));
        if (args == null) {
            return;
        }
        String json = args.getString("json");
        if (!StringUtils.isEmpty(json)) {
            profile = JsonUtils.getGson().fromJson(json, EvaluationResp.EvaluationProfile.class);
        }
        if (profile == null) {
            profile = new EvaluationResp.EvaluationProfile();
            profile.studentId = (Long) args.getSerializable("student_id");
            profile.name = args.getString("student_name");
            profile.teacherReview = args.getString("category_type");
            profile.parentReview = args.getString("area_name");
            // No rating items are chosen here; the review list reads the list when it publishes.
            profile.items = new java.util.ArrayList<EvaluationResp.EvaluationCategory>();
        }
        // The review written before opens in the box.
        args.putString("text", teacherMode ? profile.teacherReview : profile.parentReview);
    }

    @Override
    protected void returnText(String text) {
        if (teacherMode) {
            profile.teacherReview = text;
        } else {
            profile.parentReview = text;
        }
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(profile)));
    }
}
