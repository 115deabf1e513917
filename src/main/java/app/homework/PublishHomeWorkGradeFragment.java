/*
 * Shows the students of one homework message as an editable grade list and submits their grades.
 * When the activity is created, the score type is restored from preferences. Cached categories and
 * cached students are then applied, and network requests for the student list and the metadata are
 * sent. handleResponse routes each reply by request id: student replies merge rows through
 * addStudents, the metadata reply fixes the score type and defaultCategory and may fetch
 * sub-categories, and the publish reply closes the screen. The score type decides how rows are
 * edited (a category popup for "1", a star dialog otherwise, no tap for "0") and how the submit
 * button builds the ratings sent through submitRequest.
 */
package app.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import app.ui.homework.ScoreEditAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment4;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PercentUtils;
import cn.soldalix.groups.utils.SoftHideKeyBoardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布作业评分
 */
@FragmentName("PublishHomeWorkGradeFragment")
public class PublishHomeWorkGradeFragment extends BaseListFragment4 implements OptionsDialog.OnItemSelectedListener, BackPressListener {

    //发布完成后根据该标记决定返回方式
    protected boolean fromVc;

    /**
     * Id of the homework message being graded; parsed with Long.parseLong when a submission is
     * built, and an empty value makes onCreate leave the screen.
     */
    protected String msgId;
    protected String groupNumber;
    protected OptionsDialog categoryPopup;
    /**
     * Row last tapped in the list; the category popup and the star dialog write their choice into
     * this item.
     */
    protected HomeworkRecord.HomeworkRating selectedItem;
    /**
     * One rating per student, created only in addStudents, which also hands the list to the
     * adapter, so the adapter exists whenever this list is non-empty.
     */
    protected List<HomeworkRecord.HomeworkRating> gradeItems;
    protected ScoreEditAdapter gradeAdapter;
    /**
     * Built only from the metadata reply; while it is null, sub-categories are not loaded, submit
     * does nothing and back is not intercepted.
     */
    protected CategoryResp.Category defaultCategory;
    /**
     * Category applied by updateItemScores to every row in score type "1"; set to the first entry
     * of each non-empty category list.
     */
    private CategoryResp.Category selectedCategory;
    protected List<CategoryResp.Category> categoryList;
    /**
     * Id text taken from the matching metadata entry, sent as parentId for sub-categories and
     * parsed into defaultCategory's id.
     */
    private String categoryId;
    private Dialog ratingDialog;

    private RatingBar ratingBar;
    /**
     * Score type as a string: "1" grades by category, while "0" and "2" grade by numeric score.
     */
    private String scoreType;
    protected AlertDialogExt confirmDialog;
    protected AlertDialogExt tipDialog;

    /**
     * Public and non-final, so a subclass can change the request type used in cache keys and
     * queries.
     */
    public String getRequestType() {
        return "1002";
    }

    /**
     * Metadata type that the metadata reply is matched against to find the score-type entry.
     */
    public String getScoreTypeKey() {
        return "m_homework_score_type";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        fromVc = args.getBoolean("from_vc", false);
        // onBackPressed is asked to leave, but the method does not return, so the keyboard helper
        // below still runs.
        if (StringUtils.isEmpty(msgId)) {
            getActivity().onBackPressed();
        }
        SoftHideKeyBoardUtils.assistActivity(getActivity());
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_home_work_grade;
    }

    @Override
    protected int getEmptyTipRes() {
        return R.string.attendance_empty_value;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes the check-mark title button to this fragment's onClick, where it triggers
        // submission.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        listView.setAdapter(getGradeAdapter());
    }

    /**
     * Creates the adapter lazily so setScoreType and addStudents can use it before or after the
     * view exists.
     */
    public ScoreEditAdapter getGradeAdapter() {
        if (gradeAdapter == null) {
            gradeAdapter = new ScoreEditAdapter(getActivity());
        }
        return gradeAdapter;
    }

    // 分级评分时先从缓存读取分类
    private void loadCategoryType() {
        // Only score type "1" uses categories. restoreCategory must run first, or scoreType is
        // still null here and the cache is skipped.
        if (!StringUtils.isEmpty(scoreType) && scoreType.equals("1")) {
            String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null, "34", null, null, null, getRequestType());
            CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                setCategories(resp.getCategorys());
            }
        }
    }

    /**
     * Picks the first category as the default for all rows; an empty list leaves selectedCategory
     * unchanged. It then re-applies scores so rows loaded earlier receive that default.
     */
    public void setCategories(List<CategoryResp.Category> categoryList) {
        this.categoryList = categoryList;
        if (Utility.isNotEmpty(this.categoryList)) {
            selectedCategory = this.categoryList.get(0);
        }
        updateItemScores(scoreType);
    }

    public void loadSubCategories() {
        // Returns at once on first creation, because defaultCategory is only set by the metadata
        // reply, which calls this again for score type "1".
        if (defaultCategory == null)
            return;

        final HashMap<String, String> categoryParams = new HashMap<>();
        categoryParams.put("type", "34");
        categoryParams.put("parentId", categoryId + "");
        categoryParams.put("isDefault", "0");

        final CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        request.queryCategories(categoryParams, getCurrentUserId(), 0L, "34",
                getRequestType(), true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; touching getActivity or the views
        // then would fail.
        if (!isAdded())
            return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Publish reply: success leaves the screen, and when fromVc is set it first broadcasts
            // a local intent and returns an empty result intent to the caller.
            case 1049:
            case 1061: {
                dismissLoading();
                BaseResp2 resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (fromVc) {
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS"));
                        finishWithResult(new Intent());
                    } else {
                        finishSelf();
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // Student list replies; a non-empty relation list is merged into the existing rows, so
            // rows shown from cache are kept.
            case 283:
            case 2054:
            case 2064: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> relations = resp.getRelations();
                    if (relations != null && !relations.isEmpty()) {
                        addStudents(relations);
                    }
                }
                break;
            }
            // Metadata reply: each entry whose type matches getScoreTypeKey stores its obj as
            // categoryId, persists its key as the score type, applies it and builds
            // defaultCategory with the type as its remark.
            case 6659: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<MetaData> categoryResp = resp.getMetaDatas();
                    if (Utility.isNotEmpty(categoryResp)) {
                        for (MetaData category : categoryResp) {
                            if (getScoreTypeKey().equals(category.getMetaType())) {
                                categoryId = category.getObj();
                                saveCategory(category.getKey());
                                setScoreType(category.getKey());
                                defaultCategory = new CategoryResp.Category();
                                defaultCategory.setId(Long.valueOf(categoryId));
                                defaultCategory.setRemark(scoreType);
                                // Sub-categories are only needed for category grading, and
                                // loadSubCategories now passes its defaultCategory check.
                                if ("1".equals(scoreType))
                                    loadSubCategories();
                            }
                        }
                    }

                }
                break;
            }
            // Sub-category reply; a success replaces the category list and applies the first
            // category to the rows.
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    setCategories(resp.getCategorys());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * Looks up the group id for groupNumber and asks for metadata, whose reply is handled under
     * request id 6659.
     */
    public void loadGroupInfo() {
        String cacheKey = GroupManager.getGroupId(getActivity(), groupNumber, getCurrentUserId());
        new HomeworkApi(getActivity()).queryMetaData(cacheKey, getRequestType(), "1", this);
    }

    protected String getScoreType() {
        return scoreType;
    }

    public void loadStudentList() {
        new GroupClassRequest(getActivity().getApplicationContext()).queryHomeworkStudents(getCurrentUserId(), msgId, new WeakRefResponseListener(this));
    }

    /**
     * Maps the score type to a case: "1" gives the selected category (id, name, value as score and
     * value), while "2" and "0" set each score to "100". Any other type leaves rows untouched, and
     * each call applies to every row, existing ones included.
     */
    public synchronized void updateItemScores(String sType) {
        if (StringUtils.isEmpty(sType)) {
            return;
        }
        // Category grading cannot start before a category list has supplied selectedCategory.
        if (sType.equals("1") && selectedCategory == null)
            return;
        if (Utility.isNotEmpty(gradeItems)) {
            for (HomeworkRecord.HomeworkRating item : gradeItems) {
                int scoreType = -1;
                switch (sType) {
                    case "1":
                        scoreType = 0;
                        break;
                    case "2":
                        scoreType = 1;
                        break;
                    case "0":
                        scoreType = 2;
                        break;
                }
                switch (scoreType) {
                    case 0:
                        item.setOptionId(selectedCategory.getId());
                        item.setOptionValue(selectedCategory.getName());
                        item.setScore(selectedCategory.getValue());
                        item.setValue(selectedCategory.getValue());
                        break;
                    case 1:
                    case 2:
                        item.setScore("100");
                        break;
                }
            }
            // gradeAdapter is not null here, because gradeItems is only filled in addStudents
            // after the adapter is created.
            gradeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the last saved score type so rows can be set up before the metadata reply arrives;
     * an empty saved value is ignored by setScoreType.
     */
    public void restoreCategory () {
        setScoreType(AppPreferences.getHomeworkScoreType(getActivity()));
    }

    protected void saveCategory(String type) {
        AppPreferences.saveHomeworkScoreType(getActivity(), type);
    }

    /**
     * Shows the student list cached under this user and message at once, before the network reply.
     */
    public void loadLocalGroups() {
        String cacheKey = GroupClassRequest.homeworkStudentKey(getCurrentUserId(), msgId);
        GroupResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, GroupResp.class);
        if (resp != null) {
            addStudents(resp.getRelations());
        }
    }

    /**
     * An empty type is ignored, so a known type is never cleared; otherwise the type is pushed to
     * the adapter and default scores are applied.
     */
    public void setScoreType(String scoreType) {
        if (StringUtils.isEmpty(scoreType)) {
            return;
        }
        this.scoreType = scoreType;
        getGradeAdapter().setScoreType(scoreType);
        updateItemScores(scoreType);
    }

    /**
     * Synchronized with updateItemScores, because cached and network student lists both pass
     * through here.
     */
    protected synchronized void addStudents(List<GroupRelationInfo> students) {
        if (students == null || students.isEmpty()) {
            return;
        }
        // Merges by user id: if A and B are shown and the reply holds B and C, only C is appended.
        // Duplicates inside a single list are not checked when the rows start empty.
        if (gradeItems != null && !gradeItems.isEmpty()) { // 有数据，就增量添加
            for (GroupRelationInfo s : students) {
                boolean notExists = true;
                final long userId = s.getUserIdLong();
                for (HomeworkRecord.HomeworkRating d : gradeItems) {
                    if (userId == d.getUserId()) {
                        notExists = false;
                        break;
                    }
                }
                if (notExists) {
                    final HomeworkRecord.HomeworkRating aimg = new HomeworkRecord.HomeworkRating();
                    aimg.setUserId(s.getUserIdLong());
                    aimg.setUserName(s.getName());
                    aimg.setExtension(s.getExtension());
                    gradeItems.add(aimg);
                }
            }
        } else {
            gradeItems = new ArrayList<HomeworkRecord.HomeworkRating>();
            for (GroupRelationInfo s : students) {
                final HomeworkRecord.HomeworkRating aimg = new HomeworkRecord.HomeworkRating();
                aimg.setUserId(s.getUserIdLong());
                aimg.setUserName(s.getName());
                aimg.setExtension(s.getExtension());
                gradeItems.add(aimg);
            }
        }
        final ScoreEditAdapter adapter = getGradeAdapter();
        adapter.setItems(gradeItems);
        adapter.notifyDataSetChanged();
        // New rows start without scores, so the current type's defaults are applied again.
        updateItemScores(scoreType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            if (gradeItems == null || gradeItems.isEmpty()) {
                return;
            }

            // Without defaultCategory there is no category id to submit, so the button waits for
            // the metadata reply.
            if (defaultCategory == null)
                return;

            // Numeric types go through validateScores, which counts unscored rows and may ask for
            // confirmation.
            if ("0".equals(getScoreType()) || "2".equals(getScoreType())) {
                validateScores();
                return;
            } else {
                // Category grading sends each row's category value as its score, together with the
                // chosen option id.
                List<HomeworkRecord.HomeworkRating> ratings = new ArrayList<>();
                for (HomeworkRecord.HomeworkRating d : gradeItems) {
                    final HomeworkRecord.HomeworkRating rating = new HomeworkRecord.HomeworkRating();
                    rating.setUserId(d.getUserId());
                    rating.setOptionId(d.getOptionId());
                    rating.setScore(d.getValue());
                    ratings.add(rating);
                }

                HomeworkRecord homework = new HomeworkRecord();
                homework.setMsgId(Long.parseLong(msgId));
                homework.setCategoryId(defaultCategory.getId());
                setItems(homework, ratings);
                initHandler();
                showLoadingRes(R.string.submitting_data, false);
                submitRequest(homework);

            }
        }else if (R.id.ok == id) {
            // The rating is truncated to whole stars, and PercentUtils converts it against the
            // star count into the score text for the tapped row.
            int rating = (int) ratingBar.getRating();
            int progress = PercentUtils.percentOf(ratingBar.getNumStars(), rating);
            selectedItem.setScore(String.valueOf(progress));
            gradeAdapter.notifyDataSetChanged();
            ratingDialog.dismiss();
        } else if (R.id.cancel == id) {
            ratingDialog.dismiss();
        } else {
            super.onClick(v);
        }
    }

    protected void setItems(HomeworkRecord homework, List<HomeworkRecord.HomeworkRating> ratings) {
        homework.setDatas(ratings);
    }

    protected void submitRequest(HomeworkRecord homework) {
        MessageManager.getInstance(getAppContext())
                .publishHomeworkGrade3(getCurrentUserId(), groupNumber,
                        !fromVc, homework, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are not tappable in score type "0".
        if ("0".equals(getScoreType()))
            return;

        if (parent instanceof ListView) {
            // Taps on header rows give a negative adjusted position and are ignored;
            // getItemAtPosition still takes the raw position.
            final int p = position - ((ListView) parent).getHeaderViewsCount();
            if (p < 0)
                return;
        }

        selectedItem = (HomeworkRecord.HomeworkRating) parent.getItemAtPosition(position);
        if (selectedItem == null) {
            return;
        }

        if ("1".equals(getScoreType())) {
            if (this.categoryList == null || this.categoryList.isEmpty()) {
                return;
            }
            // The popup is reused, so items from the previous tap are recycled before the list is
            // rebuilt.
            if (this.categoryPopup != null) {
                this.categoryPopup.recycleItems();
            }
            ArrayList<OptionsDialog.OptionItem> items = new ArrayList<OptionsDialog.OptionItem>();
            for (CategoryResp.Category category : categoryList) {
                // The row's current category is left out; for example, with three categories and
                // one already chosen, the popup offers two, and if none remain it is not shown.
                if (selectedItem.getOptionId() != null && selectedItem.getOptionId().equals(category.getId())) {
                    continue;
                }
                items.add(OptionsDialog.obtainItem(categoryPopup, 0, category.getName(), category));
            }
            if (items.isEmpty()) {
                return;
            }
            if (categoryPopup == null) {
                categoryPopup = new OptionsDialog(getActivity());
                categoryPopup.setTitleVisible(true);
                categoryPopup.setTitle(selectedItem.getUserName());
                categoryPopup.setOnItemSelectedListener(this);
            }
            categoryPopup.setTitle(selectedItem.getUserName());
            categoryPopup.setItems(items);
            categoryPopup.show();
        } else {
            showRatingDialog();
        }
    }

    /**
     * The dialog and bar are built once and reused until onDestroyView clears them; the rating is
     * reset to 0 on every show.
     */
    public void showRatingDialog() {
        if (this.ratingDialog == null) {
            this.ratingDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            ratingBar.setNumStars(5);
            // Fine steps let the drag report fractional values, which the listener rounds up: 2.3
            // becomes 3, and values above the bar's max are capped. A setRating call made by the
            // code reports fromUser false, so the listener does not loop.
            ratingBar.setStepSize(0.1F);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        if (rating > 0) {
                            int r = (int) Math.ceil(rating);
                            ratingBar.setRating(r > ratingBar.getMax() ? ratingBar.getMax() : r);
                        } else {
                            ratingBar.setRating(0);
                        }
                    }
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.ok).setOnClickListener(this);
            this.ratingDialog.setContentView(view);
        }
        ratingBar.setRating(0);
        this.ratingDialog.show();
    }

    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem item) {
        // Only the category popup is handled; the chosen category's tag fills option id, name and
        // value, while the score field stays as it was.
        if (d == categoryPopup) {
            if (selectedItem == null) {
                return;
            }
            CategoryResp.Category category = (CategoryResp.Category) item.getTag();
            if (category == null) {
                return;
            }
            selectedItem.setOptionId(category.getId());
            selectedItem.setOptionValue(category.getName());
            selectedItem.setValue(category.getValue());
            getGradeAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the saved type must be set before cached categories are read and before
        // cached students get their default scores, and the network requests come after the cached
        // data is shown.
        restoreCategory();
        loadCategoryType();
        loadLocalGroups();
        initHandler();
        loadStudentList();
        loadSubCategories();
        loadGroupInfo();
    }

    @Override
    public void onDestroyView() {
        // Dialogs belong to the old view's activity, so they are dismissed and dropped here;
        // ratingBar lives inside the rating dialog's layout and goes with it.
        super.onDestroyView();

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }

        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
            ratingBar = null;
        }

        if (categoryPopup != null) {
            if (categoryPopup.isShowing()) {
                categoryPopup.dismiss();
            }
            categoryPopup = null;
        }
    }

    /**
     * Null scores count as unscored. With none, scores are sent at once; otherwise the user is
     * shown the count, for example 1 of 3.
     */
    private void validateScores() {
        if (gradeItems == null || gradeItems.isEmpty()) {
            return;
        }
        int unScoredCount = 0;
        for (HomeworkRecord.HomeworkRating rating : gradeItems) {
            if (rating.getScore() == null) {
                unScoredCount++;
            }
        }
        if (unScoredCount == 0) {
            submitScores();
        } else {
            showUnscoredConfirm(unScoredCount);
        }
    }

    /**
     * Unscored rows are sent as "0" and the option id is cleared, because numeric grading uses no
     * category.
     */
    private void submitScores() {
        if (gradeItems == null || gradeItems.isEmpty()) {
            return;
        }

        if (defaultCategory == null)
            return;

        List<HomeworkRecord.HomeworkRating> ratings = new ArrayList<>();
        for (HomeworkRecord.HomeworkRating d : gradeItems) {
            final HomeworkRecord.HomeworkRating rating = new HomeworkRecord.HomeworkRating();
            rating.setUserId(d.getUserId());
            rating.setOptionId(null);
            if (d.getScore() != null) { // 有评分
                rating.setScore(d.getScore());
            } else { // 无评分
                rating.setScore("0");
            }
            ratings.add(rating);
        }

        HomeworkRecord homework = new HomeworkRecord();
        homework.setMsgId(Long.parseLong(msgId));
        homework.setCategoryId(defaultCategory.getId());
        setItems(homework, ratings);
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        submitRequest(homework);

    }


    /**
     * The dialog is created once and reused; each call sets a new message with the count and a
     * positive button that submits.
     */
    protected void showUnscoredConfirm(int num) {
        String message = getString(R.string.grade_confirm_tip, num);
        if (confirmDialog == null) {
            confirmDialog = UIAction.createCustomDialog(getActivity());
        }
        confirmDialog.setTitle(R.string.tip);
        confirmDialog.setMessage(message);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingRes(R.string.submitting_data, true);
                submitScores();
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the default back handling run; true keeps the user here while the
        // leave prompt is shown.
        if (gradeItems == null || gradeItems.isEmpty()) {
            return false;
        }
        if (defaultCategory == null)
            return false;

        if ("0".equals(getScoreType())) {
            int scoredCount = 0;
            // The loop stops at the first scored row, so scoredCount only shows whether any row
            // has a score.
            for (HomeworkRecord.HomeworkRating rating : gradeItems) {
                if (rating.getScore() != null) {
                    scoredCount++;
                    break;
                }
            }
            if (scoredCount > 0) {
                tipDialog = UIAction.createCancelEditDialog(getActivity(), this);
                tipDialog.show();
                return true;
            }
        }
        return false;
    }
}
