/*
 * Grades the members of a group for one homework message. On start it restores the last score type
 * from preferences, reads cached categories and requests the group's score-type metadata; that
 * reply stores the type and either fetches category items or refreshes the list. onUserListUpdated
 * gives each user a default grade record for the current type. Tapping a user, or confirming in
 * multi-select mode, opens CorrectScoreFragment with request code 100, and its result is merged
 * back into allUsers. Confirming in single mode submits every record and closes the screen on
 * success. selectedCategory, categories and multiSelect are shared by all these paths.
 */
package app.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("RoutineCorrectSelectUsersFragment")
public class RoutineCorrectSelectUsersFragment extends UserSelectFragment {
    /**
     * Mutates the caller's option so the list shows scores, allows one selection and uses a custom
     * title.
     */
    public static Intent createIntent(Context context, UserSelectOption option) {
        option.showScore = true;
        option.multiSelect = false;
        option.customTitle = true;
        return UserSelectOption.newIntent(context, option, RoutineCorrectSelectUsersFragment.class);
    }

    private AlertDialogExt loadingDialog2;
    private Button rightButton;
    /**
     * Toggled by the title's right button; false means tapping a user opens scoring for that user
     * alone.
     */
    private boolean multiSelect;
    /**
     * Stays null until the cache or the category response fills it. With remark "1", onConfirm and
     * onBindItem refuse to open scoring while it is null.
     */
    protected List<CategoryResp.Category> categories;
    /**
     * Its remark picks the scoring mode: "0" or "2" send a plain score, and "1" sends a category
     * id with that category's value.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * 按分类评分时，从缓存读取评分分类
     */
    private void loadCategories() {
        // Only category scoring uses cached items, so this must run after restoreCategory has set
        // selectedCategory.
        if (selectedCategory == null || !"1".equals(selectedCategory.getRemark())) {
            return;
        }
        // Built from the same type "34" and request type "1002" that loadCategoryItems requests
        // with.
        String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null, "34",
                null, null, null, "1002");
        CategoryResp response = Utility.readCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        // A code of 1 marks success in every response this class checks.
        if (response != null && response.getCode() == 1) {
            categories = response.getCategorys();
        }
    }

    /**
     * Both this method and onUserListUpdated lock the fragment, so records are not read here while
     * they are being replaced there.
     */
    private synchronized void submitScores() {
        if (Utility.isEmpty(allUsers) || selectedCategory == null) {
            return;
        }
        showLoadingRes(R.string.submitting_data, false);
        List<HomeworkRecord.GradeInfo> gradeInfoList = new ArrayList<>();
        for (GroupRelationInfo i : allUsers) {
            // Users with no grade record are left out of the submission.
            if (i == null || i.gradeInfo == null) {
                continue;
            }
            HomeworkRecord.GradeInfo gradeInfo = new HomeworkRecord.GradeInfo();
            gradeInfo.setUserId(i.gradeInfo.getUserId());
            // An empty state is sent as null; a non-numeric state makes Integer.valueOf throw.
            gradeInfo.setState(StringUtils.isEmpty(i.gradeInfo.getState()) ? null : Integer.valueOf(i.gradeInfo.getState()));
            // Example: with remark "2" a missing score is sent as "0" with no category. With
            // remark "1" the record's category id is sent and categoryValue becomes the score.
            if ("0".equals(selectedCategory.getRemark())
                    || "2".equals(selectedCategory.getRemark())) {
                gradeInfo.setScore(i.gradeInfo.getScore() != null ? i.gradeInfo.getScore() : "0");
                gradeInfo.setCategoryId((Long) null);
            } else {
                gradeInfo.setCategoryId(i.gradeInfo.getCategoryId());
                gradeInfo.setScore(i.gradeInfo.getCategoryValue());
            }
            // Medals with a null id are skipped. If every id is null, medalIds is set to null; if
            // the list is empty, medalIds is not set at all.
            List<Long> mgS = null;
            if (Utility.isNotEmpty(i.gradeInfo.medalList)) {
                for (CategoryResp.Category r : i.gradeInfo.medalList) {
                    if (r.getId() == null) {
                        continue;
                    }
                    if (mgS == null)
                        mgS = new ArrayList<>();
                    mgS.add(r.getId());
                }
                gradeInfo.setMedalIds(mgS);
            }
            gradeInfoList.add(gradeInfo);
        }

        HomeworkRecord homeworkRecord = new HomeworkRecord();
        // The option's keyword carries the message id; a non-numeric keyword makes parseLong
        // throw.
        homeworkRecord.setMessageId(Long.parseLong(getOption().keyword));
        homeworkRecord.setCategoryId(selectedCategory.getId());
        homeworkRecord.setGradeInfos(gradeInfoList);

        // The handler is set up before the request so that the listener's reply reaches
        // handleResponse.
        initHandler();
        MessageManager.getInstance(getAppContext())
                .publishHomeworkGrade3(getCurrentUserId()
                        , getOption().targetId, true, homeworkRecord, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280: {
                // A successful category list replaces categories and redraws the pages; a failure
                // goes to the shared failure handler.
                CategoryResp b = (CategoryResp) response.getData();
                if (b != null && b.getCode() == 1) {
                    categories = b.getCategorys();
                    refreshPages();
                } else {
                    UIAction.handleFailure(this, getActivity(), response, 0);
                }
                break;
            }
            case 6659: {
                CategoryResp b = (CategoryResp) response.getData();
                if (b != null && b.getCode() == 1) {
                    // Only the first entry whose type matches getMetaKey is used; its obj is the
                    // category id and its key the remark. If nothing matches, nothing changes.
                    List<MetaData> metaDatas = b.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        for (MetaData m : metaDatas) {
                            if (getMetaKey().equals(m.getMetaType())) {
                                String categoryId = m.getObj();
                                String remark = m.getKey();
                                // Both values are saved so that restoreCategory can rebuild the
                                // selection the next time the screen opens.
                                AppPreferences.saveScoreType(getActivity(), remark);
                                AppPreferences.saveScoreTypeId(getActivity(), categoryId);

                                selectedCategory = new CategoryResp.Category();
                                // Long.valueOf throws if obj is not numeric.
                                selectedCategory.setId(Long.valueOf(categoryId));
                                selectedCategory.setRemark(remark);
                                // Category scoring needs its items first, so the refresh waits for
                                // the reply to loadCategoryItems.
                                if ("1".equals(remark)) {
                                    loadCategoryItems();
                                } else {
                                    refreshPages();
                                }
                                // Returning here skips the break once a match has been handled.
                                return;
                            }
                        }
                    }
                } else {
                    UIAction.handleFailure(this, getActivity(), response, 0);
                }
                break;
            }
            case 1049: {
                // Closes the loading dialog that submitScores opened, whether the submission
                // succeeded or failed.
                dismissLoading();
                BaseResp2 data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.handleFailure(this, getActivity(), response, 0);
                } else {
                    finishSelf();
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View v, int position) {
        // Taps within 500 ms of the last one are ignored.
        if (ClickUtils.isRepeatClick(v, 500)) {
            return;
        }
        multiSelect = !multiSelect;
        rightButton.setText(multiSelect ? R.string.cancel_select_type_multiple : R.string.relay_select_type_multiple);
        // Leaving multi-select mode drops every selection.
        if (!multiSelect && selectedSet != null) {
            selectedSet.clear();
        }
        refreshPages();
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    public String getMetaKey() {
        return "m_homework_score_type";
    }

    /**
     * 确定
     */
    @Override
    protected void onConfirm(View v, int position) {
        // Multi-select needs a score type and, for remark "1", loaded categories. Logical AND
        // binds tighter than OR, so the check reads "no category, or remark 1 with no categories".
        if (multiSelect) {
            if (selectedCategory == null
                    || "1".equals(selectedCategory.getRemark()) && categories == null) {
                return;
            }
            List<GroupRelationInfo> data = new ArrayList<>();
            // An empty selection still reaches openSelectActivity, which shows a toast instead of
            // opening the scorer.
            if (Utility.isNotEmpty(getSelectedSet())) {
                data.addAll(getSelectedSet());
            }
            openSelectActivity(data, true);
        } else {
            // Outside multi-select mode, confirming submits every user's current record.
            submitScores();
        }
    }

    public void loadCategoryItems() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "34");
        // Requests the child items of the selected score type.
        params.put("parentId", "" + selectedCategory.getId());
        params.put("isDefault", "0");
        new CategoryRequest(getActivity().getApplicationContext())
                .requestCategories(params, getCurrentUserId(), 0L, "34", "1002", true, new WeakRefResponseListener(this));
    }

    public void requestData() {
        // Resolves the group number from the target id and passes it on as selectedUserId.
        String selectedUserId = GroupManager.getGroupNumber(getActivity(), getOption().targetId, getCurrentUserId());
        HomeworkApi api = new HomeworkApi(getActivity());
        api.requestMetaData(selectedUserId, "1002", "1", this);
    }

    public void restoreCategory() {
        String setting = AppPreferences.getScoreType(getActivity());
        String id = AppPreferences.getScoreTypeId(getActivity());
        // A type is restored only when both the remark and the id are non-empty; a non-numeric id
        // makes Long.valueOf throw.
        if (StringUtils.isAllNotEmpty(new String[]{setting, id})) {
            selectedCategory = new CategoryResp.Category();
            selectedCategory.setId(Long.valueOf(id));
            selectedCategory.setRemark(setting);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: loadCategories reads the selectedCategory that restoreCategory sets,
        // and initHandler must run before requestData sends a request.
        restoreCategory();
        loadCategories();
        initHandler();
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results that are not OK, or that carry no data, go to the parent.
        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 100: {
                // The extra "datas" holds a JSON array of users carrying their updated grade
                // records.
                String resultData = data.getStringExtra("datas");
                if (!StringUtils.isNotEmpty(resultData)) {
                    return;
                }
                List<GroupRelationInfo> users =
                        Utility.parseArray(resultData, GroupRelationInfo.class);
                if (!Utility.isNotEmpty(users)) {
                    return;
                }
                for (GroupRelationInfo u : users) {
                    if (u == null) {
                        continue;
                    }
                    // Each returned user's record replaces the record of the first list user with
                    // the same id, and that user is unchecked.
                    for (GroupRelationInfo i : allUsers) {
                        if (i == null
                                || !StringUtils.isEqual(u.getUserId(), i.getUserId())) {
                            continue;
                        }
                        i.gradeInfo = u.gradeInfo;
                        i.setChecked(false);
                        break;
                    }
                }
                // After a multi-user scoring pass the screen leaves multi-select mode and clears
                // the selection. A single-user pass notifies only for the first returned user.
                if (multiSelect) {
                    multiSelect = false;
                    rightButton.setText(R.string.relay_select_type_multiple);
                    if (selectedSet != null) {
                        selectedSet.clear();
                    }
                    refreshPages();
                } else {
                    notifyPagesAdded(users.get(0));
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog2 != null) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleImageButton(view, R.drawable.ic_ok, this);
        // The text button starts with the label for entering multi-select mode.
        UIAction.setTitleTextButton(view, R.string.relay_select_type_multiple, this);
        // The right title button is fetched so onRightButtonClick and onActivityResult can change
        // its label; it gets a 35dp right margin.
        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
        if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) rightButton.getLayoutParams()).setMargins(0, 0, UiUtils.dp2px(getContext(), 35), 0);
        }
    }

    @Override
    protected synchronized void onUserListUpdated(List<GroupRelationInfo> users) {
        // Without a score type, records are left untouched.
        if (Utility.isEmpty(users) || selectedCategory == null) {
            return;
        }

        // The first loaded category is the default score for category scoring.
        CategoryResp.Category defaultCategoryItem = null;
        if (Utility.isNotEmpty(categories)) {
            defaultCategoryItem = categories.get(0);
        }
        for (GroupRelationInfo u : users) {
            // 评分类型变化时重新生成评分信息
            if (u.gradeInfo == null
                    || !StringUtils.isEqual(u.gradeInfo.getScoreType(), selectedCategory.getRemark())) {
                u.gradeInfo = new HomeworkRecord.HomeworkRating();
                u.gradeInfo.setUserId(u.getUserIdLong());
                u.gradeInfo.setName(u.getName());
                u.gradeInfo.setExtension(u.getExtension());
                u.gradeInfo.setScoreType(selectedCategory.getRemark());
                u.gradeInfo.setState("1");
                if (defaultCategoryItem != null && "1".equals(selectedCategory.getRemark())) {
                    u.gradeInfo.setCategoryId(defaultCategoryItem.getId());
                    u.gradeInfo.setCategoryName(defaultCategoryItem.getName());
                    u.gradeInfo.setScore(defaultCategoryItem.getValue());
                } else {
                    u.gradeInfo.setScore("100");
                }
            }
            // Outside multi-select mode, all check marks are cleared. isSelectMode mirrors the
            // current mode in each record.
            if (!multiSelect) {
                u.setChecked(false);
            }
            u.gradeInfo.isSelectMode = multiSelect;
        }
    }

    @Override
    public void onBindItem(GroupRelationInfo selected, BaseUserSelectFragment fragment, int position) {
        // In multi-select mode a tap toggles the user in the selection set and rebroadcasts the
        // item. Otherwise it opens scoring for that one user, behind the same guard as onConfirm.
        if (multiSelect) {
            boolean checked = !selected.isChecked();
            if (checked) {
                addSelected(selected);
            } else {
                removeSelected(selected);
            }
            selected.setChecked(checked);
            broadcastItem(fragment, selected);
        } else {
            if (selectedCategory == null || "1".equals(selectedCategory.getRemark()) && categories == null) {
                return;
            }
            List<GroupRelationInfo> data = new ArrayList<>();
            data.add(selected);
            openSelectActivity(data, false);
        }

    }

    private void openSelectActivity(List<GroupRelationInfo> users, boolean isMultiSelect) {
        // An empty user list shows a tip instead of opening the scorer.
        if (Utility.isEmpty(users)) {
            showToastText(R.string.correct_score_select_tips);
            return;
        }

        Intent intent = CorrectScoreFragment.newIntent(getActivity()
                , selectedCategory.getRemark()
                , categories
                , users, isMultiSelect);

        NormalActivity.putGroupExtras(intent
                , getOption().targetType
                , getOption().targetId
                , getOption().targetNumber
                , null);

        // Request code 100 is the value that onActivityResult matches to merge the returned
        // grades.
        startActivityForResult(intent, 100);
    }
}
