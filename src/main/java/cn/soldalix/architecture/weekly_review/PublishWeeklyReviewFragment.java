/*
 * Shows the students of one review period and lets the current user write per-student weekly
 * reviews, then sends them as one message. On start it fetches the periods, picks the middle one
 * and loads that period's profiles. Tapping a student opens the input screen, and its JSON result
 * is stored in reviewsByStudentId and copied into the list row. The right title button offers
 * publish or save, and submitReview serializes only the stored edited profiles. Picking a
 * different period discards the stored edits, and teacherMode decides throughout whether teacher
 * or parent fields are read and written.
 */
package cn.soldalix.architecture.weekly_review;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PublishWeeklyReviewFragment")
public class PublishWeeklyReviewFragment extends WithKVRecycleViewFragment<EvaluationResp.EvaluationProfile> implements OptionsDialog.OnItemSelectedListener {

    /**
     * startTime is compared with a newly picked period to decide whether to reload. The dates go
     * to the input screen and into the submitted rating. applyCategory sets all four together.
     */
    protected String startTime;
    protected String endTime;
    protected String startDate;
    protected String endDate;

    /**
     * Passed unchanged to the input screen. Nothing in this class assigns it, so it stays null
     * unless a subclass sets it.
     */
    protected String extraInfo;


    /**
     * Row last tapped. The input screen's result callback writes the new review text into it in
     * place, so the list shows the new state without reloading.
     */
    protected EvaluationResp.EvaluationProfile selectedStudent;

    /**
     * Profiles of the loaded rating and also the adapter's data. Its size is the first number in
     * the count header.
     */
    private List<EvaluationResp.EvaluationProfile> students;

    /**
     * Edited profiles keyed by studentId, filled only from input-screen results. Only these are
     * submitted, and an empty map blocks the action menu. Editing the same student again replaces
     * the earlier entry, and switching to a different period clears the map.
     */
    protected Map<Long, EvaluationResp.EvaluationProfile> reviewsByStudentId = new HashMap<Long, EvaluationResp.EvaluationProfile>(10);

    protected TextView timeText;

    /**
     * Built on first use and reused after that.
     */
    private AlertDialogExt switchDataDialog;

    /**
     * Created once. Its items are rebuilt each time it opens.
     */
    private OptionsDialog actionMenu;

    /**
     * True makes every read and write use the teacher fields (teacherReview, teacherSelected,
     * teacherRatingCount). False makes them use the parent fields.
     */
    protected boolean teacherMode;

    /**
     * Null until response 1340 brings a rating, so the save item stays hidden before then. Its
     * counts are increased in place as reviews are added.
     */
    private EvaluationResp.EvaluationRating rating;

    protected TextView countText;

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        super.onRightImageButtonClick(view, id);
        // Nothing is offered until at least one student review has been stored in this session.
        if (Utility.isMapEmpty(reviewsByStudentId)) {
            showToastText(R.string.weekly_review_empty_hint);
            return;
        }
        if (actionMenu == null) {
            actionMenu = OptionsDialog.create(getActivity());
            actionMenu.setOnItemSelectedListener(this);
        }
        // Items are cleared first because the menu is reused and whether the save item appears
        // depends on the current rating.
        actionMenu.clearItems();
        // Item id 2 publishes and id 1 saves. onItemSelected sends id 1 as submitReview(1) and any
        // other id as 0.
        actionMenu.addItem(2, R.string.publish_resource_menu);
        if (rating != null && "1".equals(rating.isPrivate)) {
            actionMenu.addItem(1, R.string.save);
        }
        actionMenu.show();
    }

    protected void initTimeView() {
        timeText = UIAction.setupPrefItem(addHeader(R.layout.pref_item_a),
                R.id.item, R.string.smart_terminal_vscreen_periods, this, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the items are dropped. The dialog object is kept and reused if the view is created
        // again.
        if (actionMenu != null) {
            actionMenu.clearItems();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedStudent = (EvaluationResp.EvaluationProfile) adapter.getItem(position);
        // A review already stored in this session is sent to the input screen as JSON so it opens
        // with those values. Otherwise data stays null.
        EvaluationResp.EvaluationProfile profile = reviewsByStudentId.get(selectedStudent.studentId);
        String data = null;
        if (profile != null) {
            data = JsonUtils.getGson().toJson(profile);
        }
        Intent intent = InputEvaluationFragment.a(getActivity(), selectedStudent.studentId,
                selectedStudent.name, timeText.getText().toString(),
                startDate, endDate, data, extraInfo);
        // The row's teacher and parent review texts travel under these two extra keys.
        intent.putExtra("category_type", selectedStudent.teacherReview);
        intent.putExtra("area_name", selectedStudent.parentReview);
        // Subclasses can add extras here before the input screen starts.
        prepareIntent(intent);
        startActivityWithCallback(intent, 24576, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // An empty result leaves the map, the row and the counts unchanged.
                String result = Utility.getResultText(data);
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                EvaluationResp.EvaluationProfile evaluationProfile = JsonUtils.getGson().fromJson(result, EvaluationResp.EvaluationProfile.class);
                // Compares the row before the update with the result, so only a first non-empty
                // review by the current reviewer counts. Example: in teacherMode, a row with empty
                // teacherReview and a result of "Good" gives true. Editing an existing review
                // gives false.
                boolean newlyReviewed = StringUtils.isEmpty(teacherMode ? selectedStudent.teacherReview : selectedStudent.parentReview)
                        && !StringUtils.isEmpty(teacherMode ? evaluationProfile.teacherReview : evaluationProfile.parentReview);
                reviewsByStudentId.put(evaluationProfile.studentId, evaluationProfile);
                if (teacherMode) {
                    selectedStudent.teacherReview = evaluationProfile.teacherReview;
                } else {
                    selectedStudent.parentReview = evaluationProfile.parentReview;
                }
                // Qualified with the outer instance because the adapter parameter of onItemClick
                // hides the field.
                PublishWeeklyReviewFragment.this.adapter.notifyDataSetChanged();
                if (newlyReviewed && teacherMode) {
                    rating.teacherRatingCount += 1;
                } else if (newlyReviewed) {
                    rating.parentRatingCount += 1;
                }
                // Rebuilds the header as the total number of students, then teacher and parent
                // counts. Null counts are shown as 0.
                countText.setText(getString(R.string.weekly_review_num_hint,
                        students.size(),
                        NullDefaults.integerOrZero(rating.teacherRatingCount),
                        NullDefaults.integerOrZero(rating.parentRatingCount)));
            }
        });
    }

    protected void prepareIntent(Intent intent) {

    }

    /**
     * Fetches the period list. Its 1338 response goes to handleCategories, which then loads one
     * period's profiles.
     */
    protected void requestData() {
        showProgress(R.string.please_wait);
        CategoryRequest request = new CategoryRequest(getActivity());
        request.queryWeeklyRattingTimes(createWeakResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
        // Decides whether the current user reviews as teacher or as parent
        teacherMode = CommUtils.isSubTypeTwo(ContentQueries.Member.queryType(
                getActivity(),
                GroupSession.getGroupNumber(),
                getCurrentUserId(),
                getCurrentUserId()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The period header row opens the switch dialog. Every other click goes to the base class.
        if (id == R.id.item) {
            showSwitchDataDialog();
        } else {
            super.onClick(v);
        }
    }

    private void showSwitchDataDialog() {
        if (switchDataDialog == null) {
            switchDataDialog = UIAction.createDialog(getActivity());
            switchDataDialog.setMessageRes(R.string.weekly_review_swith_data_hint);
            switchDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            switchDataDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming opens the period picker, which returns the chosen Category as
                    // JSON text.
                    startActivityWithCallback(SelectReviewTimeFragment.newIntent(getActivity()), 36866, new BaseFragment2.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            String result = Utility.getResultText(data);
                            if (StringUtils.isEmpty(result)) {
                                return;
                            }
                            CategoryResp.Category category = JsonUtils.getGson().fromJson(result, CategoryResp.Category.class);
                            if (category == null) {
                                return;
                            }
                            // Picking the period already shown does nothing. A different startTime
                            // drops all stored edits before the new period's profiles are
                            // requested.
                            if (!startTime.equals(category.startTime)) {
                                reviewsByStudentId.clear();
                                applyCategory(category);
                            }
                        }
                    });
                }
            });
        }
        switchDataDialog.show();
    }


    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The period list arrived.
            case 1338:
                dismissLoading();
                handleCategories((CategoryResp.Category) response.getData());
                break;

            // Response 1026 closes this screen.
            case 1026:
                dismissLoading();
                finishSelf();
                break;

            case 1340:
                dismissLoading();
                // Profiles for one period. A null rating returns early and leaves the previous
                // list and counts on screen.
                EvaluationResp.EvaluationRating loaded = ((EvaluationResp) response.getData()).rating;
                if (loaded == null) {
                    return;
                }
                // rating is replaced before the profile check, so an empty profile list still
                // updates rating but not the list or header.
                rating = loaded;
                students = rating.profiles;
                if (Utility.isEmpty(students)) {
                    return;
                }
                // The hook runs before the counts are normalized and before the list is shown.
                onRatingLoaded(rating);
                // Null counts become 0 so the later += 1 in the input callback starts from a
                // number.
                rating.teacherRatingCount = NullDefaults.integerOrZero(rating.teacherRatingCount);
                rating.parentRatingCount = NullDefaults.integerOrZero(rating.parentRatingCount);
                countText.setText(getString(R.string.weekly_review_num_hint,
                        students.size(), rating.teacherRatingCount, rating.parentRatingCount));
                adapter.setNewData(students);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Empty hook for subclasses. It is called with each loaded rating that has profiles.
     */
    protected void onRatingLoaded(EvaluationResp.EvaluationRating eval) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.weekly_review_publish_title);
        // Headers are added in order: first the period row, then the count section, whose text
        // starts with all three numbers at 0.
        initTimeView();
        refreshEmptyView();
        View itemView = addHeader(R.layout.list_section_item);
        countText = UIAction.setSectionTitle(itemView, getString(R.string.weekly_review_num_hint, 0, 0, 0));
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
    }

    /**
     * Requests the profiles for the category's date range first, then records its times and dates.
     * The profile response is handled in handleResponse.
     */
    protected void applyCategory(CategoryResp.Category category) {
        CategoryRequest request = new CategoryRequest(getAppContext());
        request.queryProfiles(
                null,
                GroupSession.getGroupNumber(),
                category.startDate,
                category.endDate,
                createWeakResponseListener());
        startTime = category.startTime;
        endTime = category.endTime;
        startDate = category.startDate;
        endDate = category.endDate;
        // The period header shows the formatted start and end dates.
        timeText.setText(getString(R.string.scap_asse_type,
                DateUtils.formatDate(DateUtils.parseDate(startDate)),
                DateUtils.formatDate(DateUtils.parseDate(category.endDate))));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, EvaluationResp.EvaluationProfile item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
        // The value column shows two states, teacher first and parent second. Each reads as
        // waiting when its review text is empty and as done otherwise.
        holder.setText(R.id.value, getString(R.string.weekly_review_remark_hint,
                getString(StringUtils.isEmpty(item.teacherReview) ? R.string.grow_evaluate_state_wait : R.string.teacher_appraisal_appraisaled),
                getString(StringUtils.isEmpty(item.parentReview) ? R.string.grow_evaluate_state_wait : R.string.teacher_appraisal_appraisaled)));
    }

    private void handleCategories(CategoryResp.Category root) {
        List<CategoryResp.Category> categories = root.getDatas();
        // With no periods, the empty state is shown and no profiles are requested.
        if (Utility.isEmpty(categories)) {
            refreshEmptyState();
            return;
        }
        // Start with the period in the middle of the list
        int size = (int) Math.floor(categories.size() / 2);
        // Integer division picks the middle index. Examples: 5 periods give index 2, 4 periods
        // give index 2, 1 period gives index 0.
        applyCategory(categories.get(size));
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Any item id other than 1 submits with 0.
        submitReview(item.getId() == 1 ? 1 : 0);
    }

    protected void submitReview(int pub) {
        showProgress(R.string.please_wait);
        Message msg = new Message();
        Utility.initMessage(msg);
        // isPrivate carries 1 for save and 0 for publish.
        msg.setIsPrivate(String.valueOf(pub));
        msg.setGroupId(GroupSession.getGroupNumber());
        msg.setType("1308");
        // msgJson is set only when edits exist. Otherwise the message goes out without it.
        if (Utility.isMapNotEmpty(reviewsByStudentId)) {
            EvaluationResp.EvaluationRating rating = buildSubmitRating();
            msg.setMsgJson(JsonUtils.getGson().toJson(rating));
        }
        MessageManager manager = MessageManager.getInstance(getAppContext());
        manager.sendMessage(msg, getCurrentUserId(), createWeakResponseListener());
    }

    /**
     * Builds a fresh rating for the current dates that holds one trimmed profile per stored edit.
     * Each profile keeps ids, the name, the reviewer's text and the chosen options.
     */
    private EvaluationResp.EvaluationRating buildSubmitRating() {
        EvaluationResp.EvaluationRating r = new EvaluationResp.EvaluationRating();
        r.startDate = startDate;
        r.endDate = endDate;
        r.profiles = new ArrayList<EvaluationResp.EvaluationProfile>();
        Collection<EvaluationResp.EvaluationProfile> items = reviewsByStudentId.values();
        for (EvaluationResp.EvaluationProfile item : items) {
            EvaluationResp.EvaluationProfile profile = new EvaluationResp.EvaluationProfile();
            r.profiles.add(profile);
            profile.id = item.id;
            profile.studentId = item.studentId;
            // The current reviewer's own review text is sent.
            profile.review = teacherMode ? item.teacherReview : item.parentReview;
            // Every submitted profile is flagged as modified.
            profile.isModified = "1";
            profile.name = item.name;
            profile.datas = new ArrayList<EvaluationResp.EvaluationOption>();
            for (EvaluationResp.EvaluationCategory c : item.items) {
                // A top-level category without an id or children contributes nothing. Options are
                // read only from its children.
                if (c.id == null) {
                    continue;
                }
                if (Utility.isEmpty(c.children)) {
                    continue;
                }
                for (EvaluationResp.EvaluationCategory cc : c.children) {
                    if (Utility.isEmpty(cc.options)) {
                        continue;
                    }
                    // Only the first option selected by the current reviewer counts
                    for (EvaluationResp.EvaluationOption o : cc.options) {
                        if (NullDefaults.booleanOrFalse(teacherMode ? o.teacherSelected : o.parentSelected)) {
                            addSelectedOption(profile.datas, cc, o);
                            break;
                        }
                    }
                }
            }
        }
        return r;
    }

    private void addSelectedOption(List<EvaluationResp.EvaluationOption> datas, EvaluationResp.EvaluationCategory theCategory, EvaluationResp.EvaluationOption option) {
        EvaluationResp.EvaluationOption o = new EvaluationResp.EvaluationOption();
        // The option is tied to the child category's id, not the top-level one.
        o.itemCategoryId = theCategory.id;
        o.optionCategoryId = option.id;
        datas.add(o);
    }
}
