/*
 * Shows the score table of one homework message. onCreate reads the message id, sender, group
 * number and represent flag from the arguments and closes the fragment when the arguments or the
 * id are missing. onViewCreated sets up the title bar and the summary view, using the last saved
 * score type. onActivityCreated sends the score-detail query, and its 6657 reply fills the table.
 * The sender or a represent user gets a rating button that opens the rating screen with request
 * code 1, and an OK result carrying data reloads the scores.
 */
package app.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ExpenditureSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/***
 * 表示作业评价的
 */
@FragmentName("HomeworkScoreNewFragment")
public class HomeworkScoreNewFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Kept so that showScores can add the right title button after the reply arrives.
     */
    private View rootView;
    private ExpenditureSummaryView summaryView;
    private String msgId;
    private String fromUserId;
    private View emptyView;
    private String groupNumber;
    /**
     * Grants the rating button even when the current user is not the sender.
     */
    private boolean isRepresent;

    public HomeworkScoreNewFragment() {

    }

    private void showScores(ScoreDetailResp resp) {
        // The titles are the table columns; with no titles only the empty view is shown. With
        // titles but no rows, the summary view is also hidden. The rating button is added only
        // when rows exist.
        List<String> titles = resp.getTitles();
        if (titles == null || titles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        summaryView.setEvaluateTittleInfo(titles);
        final List<ScoreDetailResp.ScoreItem> expenditures = resp.getHomeworkDatas();
        if (expenditures == null || expenditures.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
            return;
        }
        // The sender id comes from the "messaeg_from_user_id" argument.
        if (StringUtils.isEqual(fromUserId, getCurrentUserId())||isRepresent) {
            UIAction.setRightTitleButton(rootView, R.string.homework_rating_score, this);
        }
        summaryView.addSummaryRows(expenditures, titles, false);
    }

    /**
     * Queries the score detail. It runs on start and again after a rating
     * comes back.
     */
    private void loadScoreDetail() {
        initHandler();
        HomeworkApi api = new HomeworkApi(getActivity().getApplicationContext());
        // The reply reaches handleResponse through a weak listener, and each call builds a new
        // HomeworkApi.
        api.queryScoreDetail(getCurrentUserId(), groupNumber, msgId,
                "1", false, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_score_new_layout, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // On failure the server message is shown and the table stays as it was, with no empty
            // view set.
            case 6657:
                ScoreDetailResp data = (ScoreDetailResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                showScores(data);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadScoreDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results other than OK go to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                // Request code 1 reloads only when result data is present; an OK result with null
                // data is ignored.
                if (data == null) {
                    return;
                }
                loadScoreDetail();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Request code 1 must match the case in onActivityResult for the table to reload
                // after rating.
                startActivityForResult(NormalActivity.buildScoreRatingIntent(getActivity(),
                        msgId, groupNumber), 1);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            finishSelf();
            return;
        }
        msgId = args.getString("msg_id");
        fromUserId = args.getString("messaeg_from_user_id");
        groupNumber = args.getString("group_number");
        isRepresent = args.getBoolean("is_represent", false);
        // Closing early on a missing id keeps loadScoreDetail from querying without a message id.
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (summaryView != null) {
            // Closes any rating dialog the summary view still has open when the view goes away.
            summaryView.dismissRatingDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        UIAction.setTitleText(this, R.string.home_work_grade_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        summaryView = (ExpenditureSummaryView) view.findViewById(R.id.summary);
        summaryView.setIsHomeWorkEva(true);
        // This preference is written by HomeworkOnlineItemTypeDetailFragment when the metadata
        // score type changes.
        String scoreType  = AppPreferences.getHomeWorkLastScoreType(getActivity());
        summaryView.setScoreType(scoreType);
        view.findViewById(R.id.table_layout).setPadding(0, 0, 0, 0);
        emptyView = view.findViewById(R.id.empty_view);
    }
}
