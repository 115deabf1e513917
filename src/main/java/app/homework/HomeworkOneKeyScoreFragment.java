/*
 * Grades every member's answer to one homework message in a single step, then submits all the
 * ratings together. onActivityCreated requests homework metadata. If a score type is cached in
 * preferences, it also loads the members' score list at once. The 6659 branch of handleResponse
 * reads the score type and parentId from the metadata. For type "1" it loads the comment
 * categories and the score list. Replies are dispatched by request id: 6657 fills the
 * ExpenditureSummaryView through showScoreData, 1280 stores the categories, and a successful 1075
 * finishes with a result. submitRatings merges the default scores with the user's edits from the
 * view.
 */
package app.homework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ExpenditureSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一键作业打分
 */
@FragmentName("HomeworkOneKeyScoreFragment")
public class HomeworkOneKeyScoreFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * 作业的id
     */
    private String msgId;
    /**
     * 群组Id
     */
    private String groupNumber;
    /**
     * Kept so showScoreData can add the confirm button to the title bar once rows exist.
     */
    private View rootView;
    /***
     * 作业评分的类别
     */
    private ArrayList<CategoryResp.Category> categories;
    /**
     * Table that shows the rows, holds the user's edits and supplies them through getChangeList.
     */
    private ExpenditureSummaryView summaryView;
    private View sectionView;
    private TextView sectionTitle;
    private View emptyView;

    /***
     * scoreType的value=1的时候 表示使用父节点下的所有子节点的评语 否则为父节点的name
     */
    private String scoreType;
    /**
     * Category id taken from the score-type metadata; used as the parentId when loading categories
     * and as the submitted record's category id.
     */
    private String parentId;
    /**
     * Built lazily from groupNumber on the first submit.
     */
    private Uri fileUri;
    /**
     * 成员的评价list
     */
    private List<ScoreDetailResp.ScoreItem> scoreItems;

    /**
     * Builds one rating per loaded score item from its defaults and overlays any edit for the same
     * message id. It sends everything as one HomeworkRecord; with no items it returns before
     * showing a dialog or sending.
     */
    private void submitRatings() {
        if (fileUri == null) {
            fileUri = MessageManager.buildGroupUri(groupNumber);
        }
        List<HomeworkRecord.HomeworkRating> datas = new ArrayList<>();
        List<ScoreDetailResp.ScoreItem> changeItems = summaryView.getChangeList();
        if (scoreItems != null && !scoreItems.isEmpty()) {
            for (ScoreDetailResp.ScoreItem item : scoreItems) {
                HomeworkRecord.HomeworkRating homeworkRating = new HomeworkRecord.HomeworkRating();
                homeworkRating.setUserId(item.getUserId());
                // A parent score of 0 counts as unset and defaults to 100: a parent score of 85 is
                // sent as "85", and 0 is sent as "100".
                int score = item.getParentScore() == 0 ? 100 : item.getParentScore();
                String defalutScore = String.valueOf(score);
                homeworkRating.setScore(defalutScore);//默认100分；
                // The default option id is found by matching a category name to the item's parent
                // option name. The first match wins, and it stays unset if categories have not
                // loaded.
                String defalutOptionName = item.getParentOptionName();
                if (StringUtils.isNotEmpty(defalutOptionName)) {
                    if (Utility.isCollectionNotEmpty(categories)) {
                        for (CategoryResp.Category category : categories) {
                            if (category.getName().equals(defalutOptionName)) {
                                homeworkRating.setOptionId(category.getId());
                                break;
                            }
                        }
                    }

                }
                homeworkRating.setAnswerMsgId(Long.valueOf(item.getMsgId()));
                // An edited item overrides both the score and the option. The edit's getScoreType
                // holds the option id as a string, so it is parsed to Long.
                if (changeItems != null && !changeItems.isEmpty()) {
                    for (ScoreDetailResp.ScoreItem scoreItem : changeItems) {
                        if (scoreItem.getMsgId() == item.getMsgId()) {
                            homeworkRating.setScore(scoreItem.getSetScore());
                            String optionId = scoreItem.getScoreType();
                            if (StringUtils.isNotEmpty(optionId)) {
                                homeworkRating.setOptionId(Long.valueOf(optionId));
                            }
                            break;
                        }
                    }
                }

                datas.add(homeworkRating);
            }
        }

        HomeworkRecord homeworkRecord = new HomeworkRecord();
        // msgId must be numeric; Long.parseLong throws NumberFormatException otherwise.
        homeworkRecord.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        if (!StringUtils.isEmpty(parentId)) {
            homeworkRecord.setCategoryId(Long.valueOf(parentId));
        }
        homeworkRecord.setDatas(datas);
        // Checked only after the record is built, so an empty table means a silent return with no
        // request.
        if (datas.isEmpty()) {
            return;
        }
        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        MessageManager.getInstance(getAppContext()).publishHomeworkGrade2(getCurrentUserId(), groupNumber, true, homeworkRecord, new WeakRefResponseListener(this));


    }

    /**
     * 获取评分的类别
     */
    private void loadCategories(String parentId) {

        // The parentId comes from metadata; type and isDefault are fixed values.
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("type", "34");
        vars.put("parentId", parentId);
        vars.put("isDefault", "0");
        new CategoryRequest(getActivity().getApplicationContext()).queryCategoryWithParams(vars, getCurrentUserId(), 0L, "34", true, new WeakRefResponseListener(this));
    }

    /**
     * Loads the category list for this group's key; handleResponse's 6659 branch is where
     * score-type metadata is read.
     */
    public void requestHomeworkMetaData() {
        final String key = GroupManager.buildGroupKey(getActivity(), groupNumber, getCurrentUserId());
        new HomeworkApi(getActivity().getApplicationContext()).loadCategoryList(key, "1002", "1"
                , new WeakRefResponseListener(HomeworkOneKeyScoreFragment.this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_score_new_layout, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped, since getActivity() would
        // then return null.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1043: {
                // The loading dialog is dismissed only in the 1043 and 1075 branches.
                dismissLoading();
                MessageListResp r = (MessageListResp) response.getData();
                // Code 1 is treated as success in every branch; anything else shows the server
                // message and stops.
                if ((r == null) || (r.getCode() != 1)) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                break;
            }
            case 1075: {
                dismissLoading();
                MessageListResp r = (MessageListResp) response.getData();
                if ((r == null) || (r.getCode() != 1)) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // On success, the search lists are told to refresh and the screen finishes with an
                // empty Intent that serves only as a result signal.
                MessageManager.sendRefreshSearchList(getActivity());
                Intent intent = new Intent();
                finishWithResult(intent);
                break;
            }
            case 1280: {
                CategoryResp r = (CategoryResp) response.getData();
                if ((r == null) || (r.getCode() != 1)) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // Stored for the name matching in submitRatings and handed to the view as the
                // selectable options.
                categories = r.getCategorys();
                summaryView.setOptionsCategory(categories);
                break;
            }
            case 6657: {//成员打分列表
                ScoreDetailResp r = (ScoreDetailResp) response.getData();
                if ((r == null) || (r.getCode() != 1)) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    // A failed score-list reply also reveals the empty view, unlike the other
                    // branches.
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                showScoreData(r);
                break;
            }
            case 6659: {
                CategoryResp r = (CategoryResp) response.getData();
                if ((r == null) || (r.getCode() != 1)) {
                    // A failed metadata reply is ignored without any message.
                    return;
                }
                List<MetaData> metaDatas = r.getMetaDatas();
                if (Utility.isCollectionNotEmpty(metaDatas)) {
                    for (MetaData md : metaDatas) {
                        // Only "m_homework_score_type" entries are used: the key is the score type
                        // and obj is the parent category id.
                        if ("m_homework_score_type".equals(md.getMetaType())) {
                            scoreType = md.getKey();//1:默认所有 其他 parentName
                            parentId = md.getObj();
                            String lastScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
                            // The view's score type is updated only when it differs from the
                            // cached one, because onActivityCreated already applied the cached
                            // value.
                            if (!lastScoreType.equals(scoreType)) {
                                AppPreferences.saveHomeWorkLastScoreType(getActivity(), scoreType);
                                summaryView.setScoreType(scoreType);
                            }
                            // Only type "1" triggers the category and score-list loads. The return
                            // stops the scan at the first matching entry, and other types request
                            // nothing here.
                            if ("1".equals(scoreType)) {
                                //并且加载评语的类别
                                loadCategories(parentId);
                                new HomeworkApi(getActivity().getApplicationContext()).loadScoreDetail(getCurrentUserId(), groupNumber, msgId, "2", false
                                        , new WeakRefResponseListener(HomeworkOneKeyScoreFragment.this));
                                return;
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestHomeworkMetaData();
        String lastScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
        // With a cached score type the table loads without waiting for metadata; on a first run
        // with empty preferences it waits for the 6659 branch.
        if (StringUtils.isNotEmpty(lastScoreType)) {
            new HomeworkApi(getActivity().getApplicationContext()).loadScoreDetail(getCurrentUserId(), groupNumber, msgId, "2", false
                    , new WeakRefResponseListener(HomeworkOneKeyScoreFragment.this));
            summaryView.setScoreType(lastScoreType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitRatings();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing "msg_id" close the screen, because submitRatings parses
        // msgId.
        if (args == null) {
            finishSelf();
            return;
        }
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open rating dialog so it is not left showing after the view is gone.
        if (summaryView != null) {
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
        // Removes the table's padding for this screen.
        view.findViewById(R.id.table_layout).setPadding(0, 0, 0, 0);
        sectionView = view.findViewById(R.id.sectionView);
        sectionTitle = (TextView) view.findViewById(R.id.section_title);
        emptyView = view.findViewById(R.id.empty_view);
    }

    /***
     * 显示成员活动的打分展示
     */
    private void showScoreData(ScoreDetailResp r) {
        // No titles, or no rows, show the empty view. The confirm button is added only after rows
        // exist, so submitRatings cannot be triggered on an empty table.
        List<String> titles = r.getTitles();
        if (titles == null || titles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        summaryView.setEvaluateTittleInfo(titles);
        // The extension text, when present, becomes a section header above the table.
        if (!StringUtils.isEmpty(r.getExtension())) {
            sectionView.setVisibility(View.VISIBLE);
            sectionTitle.setText(r.getExtension());
        }

        List<ScoreDetailResp.ScoreItem> list = r.getHomeworkDatas();
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
            sectionView.setVisibility(View.GONE);
            return;
        }
        UIAction.setRightTitleImageButton(rootView, R.drawable.ic_ok, this);
        // Kept for submitRatings, which builds one rating per item.
        scoreItems = list;
        summaryView.addSummaryRows(list, titles, true);
    }
}
