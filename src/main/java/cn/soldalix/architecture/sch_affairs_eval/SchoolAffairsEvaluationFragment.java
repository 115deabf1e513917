/*
 * Shows a group's rating items, loads their record, and sends one rating at a time in the mode the
 * record names: "self", "rank", "star", "point" or "score". loadData requests the record, and
 * handleResponse reads the method, its metadata, the total score and the items, which are then
 * shown flat or grouped under parent headers. A click, a rating bar, a level bar, the score picker
 * or the child dialog stores selectedItem, currentScore and deleteFlag, then calls isSelectable,
 * which builds the request and submits it. A submit reply clears deleteFlag and reloads the
 * record.
 */
package cn.soldalix.architecture.sch_affairs_eval;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.a.a.appraisal.BaseAppraisalFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RatingRequestSender;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.RatingData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.ui.view.picker.ClassRatingScorePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("SchoolAffairsEvaluationFragment")
public class SchoolAffairsEvaluationFragment extends BaseAppraisalFragment<RatingData.RatingItem> implements RatingLevelsBar.LevelSelectCallback, RatingBar.OnRatingBarChangeListener {
    /**
     * Created on first use by loadData or isSelectable, whichever runs first, and then reused.
     */
    private RatingRequestSender ratingRequestSender;
    /**
     * Injected from the "startDate" extra that createIntent puts, and passed with every record
     * request.
     */
    @SimpleAutowire("startDate")
    String sdate;
    /**
     * Injected from the "can_modify" extra and true by default. When false, click, rating, level
     * and score handlers return before anything is submitted, and the rating and level bars are
     * disabled.
     */
    @SimpleAutowire("can_modify")
    boolean canModify = true;
    /**
     * Set by the picker's confirm, onItemRated and onItemScored, and read only by prepareRating.
     */
    private float currentScore;
    /**
     * The item that the next submission is for. It must be set before isSelectable runs, because
     * both payload builders read its fields.
     */
    private RatingData.RatingItem selectedItem;
    /**
     * Taken only from the record reply, so it stays null until the first load completes. Until
     * then isSelectable returns false and bindItem binds no rating control.
     */
    private String ratingMethod;
    /**
     * When true, prepareRating sends isDelete "1" instead of a score. Rating handlers set it, and
     * the submit reply resets it to false.
     */
    private boolean deleteFlag;
    private ClassRatingScorePicker scorePicker;

    /**
     * Builds the picker once, hidden, with a starting score of 0. If the fragment has no view yet,
     * the picker is still stored but never attached, and later calls do not try to attach it
     * again.
     */
    private void addScorePicker() {
        scorePicker = new ClassRatingScorePicker(getActivity());
        scorePicker.setScore(0);
        scorePicker.setVisibility(View.GONE);
        scorePicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                dismissScorePicker();
                // The picker is hidden before the check, so a confirm with no chosen item just
                // closes it.
                if (SchoolAffairsEvaluationFragment.this.selectedItem == null) {
                    return;
                }
                // deleteFlag is left unchanged here, so the submission uses whatever value an
                // earlier handler set.
                currentScore = scorePicker.getScore();
                isSelectable();
            }

            @Override
            public void onCancel() {
                dismissScorePicker();
            }
        });
        View view = getView();
        if (view != null) {
            RelativeLayout window = view.findViewById(R.id.window);
            // Full width, content height, pinned to the bottom edge of the window layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            window.addView(scorePicker, layoutParams);
        }
    }

    private void dismissScorePicker() {
        if (null != scorePicker && scorePicker.isShowing()) {
            scorePicker.hide();
        }
    }

    /**
     * Opens the message composer for the current group with message type "128301" and extra
     * "rating_by" 3. onClick calls this for the footer whose id is custom_id.
     */
    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, GroupSession.getGroupNumber(),
                GroupSession.getGroupName(), null, "128301");
        intent.putExtra("rating_by", 3);
        intent.putExtra("parent_group_number", GroupSession.getGroupNumber());
        startActivity(intent);
    }

    @Override
    protected void loadData() {
        if (null == ratingRequestSender) {
            ratingRequestSender = new RatingRequestSender(getAppContext());
        }
        // The reply arrives in handleResponse through the weak listener. Its 4871 branch reads the
        // rating record.
        ratingRequestSender.requestRatingRecord(GroupSession.getGroupNumber(), sdate, getCurrentUserId(), createWeakResponseListener());
    }

    /**
     * Builds the payload for selectedItem and sends it. It returns false without sending anything
     * when the method is unknown or prepareRating rejects the score, and true once the request is
     * sent.
     */
    @Override
    protected boolean isSelectable() {
        super.isSelectable();
        // An empty method means the record has not loaded yet, so there is nothing valid to
        // submit.
        if (StringUtils.isEmpty(getRatingMethod())) {
            return false;
        }
        RatingData ratingData = new RatingData();
        if ("self".equals(getRatingMethod())) {
            // collectSelectedChilds reads dialogChilds, so this branch relies on showChildsDialog
            // having built the dialog first.
            collectSelectedChilds(ratingData);
        } else {
            if (prepareRating(ratingData)) return false;
        }
        initHandler();
        // The 4872 branch of handleResponse dismisses this loading indicator and reloads the list.
        showLoadingRes(R.string.submitting_data, false);
        if (null == ratingRequestSender) {
            ratingRequestSender = new RatingRequestSender(getActivity().getApplicationContext());
        }
        ratingRequestSender.submitRating(ratingData, createWeakResponseListener());
        return true;
    }

    /**
     * Opens the remark list for the current group with message type "128301". onClick routes here
     * for views with id R.id.item, which is the id of the total-score header row.
     */
    @Override
    protected void onSelectionCleared() {
        super.onSelectionCleared();
        Intent intent = NormalActivity.createIntent(getActivity(), GroupSession.getGroupNumber(), GroupSession.getGroupName(),
                (String) null, (String) null, GroupSession.getGroupNumber(), 3);
        intent.putExtra("message_type", "128301");
        intent.putExtra("from_where", "1");
        startActivity(intent);
    }

    public String getRatingMethod() {
        return ratingMethod;
    }

    /**
     * Only custom_id and item are handled here. All other ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_id) {
            onRefreshData();
            return;
        } else if (id == R.id.item) {
            onSelectionCleared();
            return;
        }
        super.onClick(v);
    }

    /**
     * Sends a tap to the action for the current method. "star" and "rank" rows are left out
     * because their bars get their own listeners in bindItem.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (!canModify) {
            return;
        }
        // Stored so that the child dialog's OK button and the picker's confirm, which run later,
        // know which item to submit.
        selectedItem = (RatingData.RatingItem) adapter.getItem(position);
        String method = getRatingMethod();
        if ("self".equals(method)) {
            showChildsDialog(selectedItem);
        } else if ("point".equals(method)) {
            onItemChanged(selectedItem);
        } else if ("score".equals(method)) {
            showScorePicker(selectedItem, position);
        }
    }

    @Override
    public void onRatingChanged(RatingBar rattingBar, float rating, boolean fromUser) {
        if (fromUser) {
            // bindItem sets the tag, so a bar whose item was never bound is ignored.
            RatingData.RatingItem item = (RatingData.RatingItem) rattingBar.getTag();
            if (null == item) {
                return;
            }
            onItemRated(item, rating);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.scho_aff_title);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_rating_bar;
    }

    /**
     * Shows the item's chosen children read-only, drawing only the selected ones. When the item
     * has no children, setChilds is skipped and the bar is hidden.
     */
    private void bindChildsBar(BaseRVHolderWrapper wrapper, RatingData.RatingItem item) {
        List<CategoryResp.Category> childs = item.childs;
        RatingChildsBar childsBar = (RatingChildsBar) wrapper.getView(R.id.childs);

        if (Utility.isCollectionNotEmpty(childs)) {
            childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
            childsBar.setItemClickable(false);
            childsBar.setShowOnlySelected(true);
            childsBar.setChilds(childs);
        }

        // Runs after setChilds, so the arrow is hidden when the bar has no child views or its
        // first child view is not visible.
        wrapper.setGone(R.id.arrow, childsBar.getChildCount() < 1 || childsBar.getChildAt(0).getVisibility() != View.VISIBLE);
        childsBar.setVisibility(Utility.isCollectionNotEmpty(childs) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper wrapper, RatingData.RatingItem item) {
        super.onItemChanged(wrapper, item);
        wrapper.setText(R.id.section_title, item.name);
    }

    public static Intent createIntent(Context context, boolean canModify, String sdate) {
        return cn.soldalix.groups.ui.base.BaseFragment.createIntent(context, SchoolAffairsEvaluationFragment.class)
                .putExtra("can_modify", canModify)
                .putExtra("startDate", sdate);
    }

    // Returns true when the current score may not be submitted.
    private boolean prepareRating(RatingData ratingData) {
        // "star", "point" and "rank" skip the score check. For "score", 0 is allowed and only a
        // negative value is rejected. For any other method, the score must be above 0. For
        // example, "score" with 0 is submitted, but an unlisted method with 0 returns true.
        RatingData.RatingInfo ratingInfo = new RatingData.RatingInfo();
        float score = currentScore;
        if (!"star".equals(getRatingMethod()) && !"point".equals(getRatingMethod()) && !"rank".equals(getRatingMethod())) {
            if ("score".equals(getRatingMethod())) {
                if (score < 0) {
                    return true;
                }
            } else if (score <= 0) {
                return true;
            }
        }
        ratingInfo.groupId = GroupSession.getGroupNumber();
        ratingInfo.method = getRatingMethod();
        ratingInfo.parentId = selectedItem.parentId;
        ratingInfo.type = selectedItem.name;
        ratingInfo.typeId = selectedItem.id;
        ratingInfo.userId = getCurrentUserId();
        // A delete request carries no score, only the item fields set above.
        if (deleteFlag) {
            ratingInfo.isDelete = "1";
        } else {
            ratingInfo.score = score;
        }
        ratingData.rating = ratingInfo;
        return false;
    }

    /**
     * Opens the composer for one category and passes its id, name, rating type, last rating time
     * and point limits. Only "point" waits for a result, on request code 36866, and reloads the
     * record when one comes back.
     */
    @Override
    protected void onItemChanged(RatingData.RatingItem item) {
        super.onItemChanged(item);
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, GroupSession.getGroupNumber(),
                item.name, null, "128301");
        intent.putExtra("category_id", String.valueOf(item.id));
        intent.putExtra("category_name", item.name);
        intent.putExtra("ratingType", getRatingMethod());
        RatingData.RatingInfo ratingInfo = item.rating;
        // "time" is null when the item has never been rated.
        intent.putExtra("time", ratingInfo != null ? DateUtils.formatTime(DateUtils.parseDate(getActivity(), ratingInfo.createTime)) : null);
        if (item.rule != null) {
            intent.putExtra("max", item.rule.maxPoint);
            intent.putExtra("min", item.rule.minPoint);
        }
        if ("point".equals(getRatingMethod())) {
            startActivityWithCallback(intent, 36866, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadData();
                }
            });
        } else {
            startActivity(intent);
        }
    }

    /**
     * Set from the record's metadata: an extension of "1" means single choice, and any other value
     * means multiple choice. It is false until metadata arrives.
     */
    private boolean multiSelect;

    /**
     * Marks the item's children whose ids appear in the stored ratingJson. In multi-select mode,
     * "12,15" marks the children with ids 12 and 15. In single mode, the whole string must equal
     * one id. Children are only ever set to selected here, never cleared.
     */
    private void markSelectedChilds(RatingData.RatingItem item) {
        if (item == null) {
            return;
        }
        RatingData.RatingInfo ratingInfo = item.rating;
        if (ratingInfo == null) {
            return;
        }
        String ratingJson = ratingInfo.ratingJson;
        if (StringUtils.isEmpty(ratingJson)) {
            return;
        }
        String[] ids;
        if (multiSelect) {
            ids = ratingJson.split(",");
        } else {
            ids = new String[]{ratingJson};
        }
        List<CategoryResp.Category> childs = item.childs;
        if (Utility.isCollectionNotEmpty(childs)) {
            for (String id : ids) {
                for (CategoryResp.Category child : childs) {
                    if (id.equals(String.valueOf(child.getId()))) {
                        child.setIsSelect(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills a row's name and rater line, then shows the one control that fits the current method
     * and hides the others. With no method, only the text is bound.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, RatingData.RatingItem item) {
        super.bindItem(wrapper, item);
        wrapper.setText(R.id.key, StringUtils.nullToEmpty(item.name));

        RatingData.RatingInfo ratingInfo = item.rating;
        wrapper.setGone(R.id.value, ratingInfo != null);
        if (ratingInfo != null) {
            String ratingName = ratingInfo.name;
            // The date is shown only if createTime parses, otherwise an empty string is used in
            // the rater line.
            Date rateTime = DateUtils.parseDate(getActivity(), ratingInfo.createTime);
            String dateString = rateTime != null ? DateUtils.formatDate(getActivity(), rateTime) : null;
            wrapper.setText(R.id.value, getString(R.string.rating_person_fmt, StringUtils.nullToEmpty(ratingName),
                    StringUtils.nullToEmpty(dateString)));
        }

        String ratingMethod = getRatingMethod();
        if (StringUtils.isNotEmpty(ratingMethod)) {
            if ("self".equals(ratingMethod)) {
                setGoneItems(wrapper, R.id.rating_bar, R.id.levels, R.id.score);
                bindChildsBar(wrapper, item);
            } else if ("rank".equals(ratingMethod)) {
                setGoneItems(wrapper, R.id.rating_bar, R.id.score, R.id.arrow, R.id.childs);
                RatingLevelsBar levels = (RatingLevelsBar) wrapper.getView(R.id.levels);
                levels.setEnabled(canModify);
                levels.setTag(item);
                levels.setCallback(this);
                wrapper.setGone(R.id.levels, true);
                // A missing rating or a missing score reaches the bar as 0.
                levels.setRating(ratingScore(ratingInfo));
            } else if ("star".equals(ratingMethod)) {
                setGoneItems(wrapper, R.id.levels, R.id.score, R.id.arrow, R.id.childs);
                wrapper.setGone(R.id.rating_bar, true);
                RatingBar bar = (RatingBar) wrapper.getView(R.id.rating_bar);
                bar.setEnabled(canModify);
                bar.setOnRatingBarChangeListener(this);
                // If the star metadata gave no positive count, 5 stars are used.
                if (starCount <= 0) {
                    starCount = 5;
                }
                bar.setNumStars(starCount);
                bar.setTag(item);
                bar.setRating(ratingScore(ratingInfo));
            } else if ("point".equals(ratingMethod) || "score".equals(ratingMethod)) {
                setGoneItems(wrapper, R.id.levels, R.id.rating_bar, R.id.childs);
                wrapper.setGone(R.id.score, true);
                wrapper.setGone(R.id.arrow, true);
                // An unrated item shows the "add" prompt instead of a number.
                wrapper.setText(R.id.score, ratingInfo == null ? getString(R.string.class_rating_point_add) : String.valueOf(ratingInfo.score));
            }
        }
    }

    /**
     * These three are created once, on the first call to showChildsDialog, and reused for every
     * item after that.
     */
    private TextView dialogTitle;
    private RatingChildsBar dialogChilds;
    private Dialog childsDialog;

    /**
     * Opens the child picker for one item. Items with no children are ignored. The dialog's OK
     * button submits through isSelectable, which reads the choices back from dialogChilds. Cancel
     * only closes it.
     */
    protected void showChildsDialog(RatingData.RatingItem item) {
        if (item == null) {
            return;
        }
        List<CategoryResp.Category> childs = item.childs;
        if (childs == null || childs.isEmpty()) {
            return;
        }
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
            dialogTitle = (TextView) view.findViewById(com.huawei.hms.R.id.title);
            dialogChilds = (RatingChildsBar) view.findViewById(R.id.childs);
            // multiSelect is read only when the dialog is first built.
            dialogChilds.setMultiSelect(multiSelect);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null) {
                        if (childsDialog.isShowing()) {
                            childsDialog.dismiss();
                        }
                    }
                }
            });
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null) {
                        if (childsDialog.isShowing()) {
                            childsDialog.dismiss();
                        }
                    }
                    // Runs after the dialog closes, with selectedItem already set by onItemClick.
                    isSelectable();
                }
            });
            childsDialog.setContentView(view);
        }
        dialogTitle.setText(StringUtils.nullToEmpty(item.name));
        // The dialog gets copies of id, name, selection and extension, so toggling choices there
        // does not change the item's own Category objects.
        ArrayList<CategoryResp.Category> data = new ArrayList<>(childs.size());
        for (CategoryResp.Category category : childs) {
            CategoryResp.Category category1 = new CategoryResp.Category();
            category1.setId(category.getId());
            category1.setName(category.getName());
            category1.setIsSelect(category.getIsSelect());
            category1.setExtension(category.getExtension());
            data.add(category1);
        }
        dialogChilds.setChilds(data);
        childsDialog.show();
    }

    /**
     * 4871 carries the rating record and 4872 the submit result. Other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 4871: {
                RatingData.RatingRecord ratingRecord = ((RatingData) response.getData()).ratingRecord;
                if (ratingRecord == null) {
                    return;
                }
                ratingMethod = ratingRecord.ratingMethod;
                RatingData.RatingMetaData metaData = ratingRecord.ratingMethodMetaData;
                if (metaData != null) {
                    // Any extension other than "1", including null, turns multi-select on.
                    multiSelect = !"1".equals(metaData.extension);
                    if ("star".equals(getRatingMethod())) {
                        // For "star", the extension is parsed as the star count, so it has to be a
                        // whole-number string.
                        starCount = Integer.parseInt(metaData.extension);
                    } else if ("score".equals(getRatingMethod()) && scorePicker == null) {
                        addScorePicker();
                    }
                }
                List<RatingData.RatingItem> ratingItems = ratingRecord.ratingItems;
                if (Utility.isCollectionEmpty(ratingItems)) {
                    return;
                }
                // The first item's remark decides the layout for the whole list: "1" groups rows
                // under parent headers and "0" shows them flat. Any other value still updates the
                // header but leaves the list as it was.
                String grouped = ratingItems.get(0).remark;
                addScoreHeader(ratingRecord.totalScore, grouped);
                if ("1".equals(grouped)) {
                    showGroupedItems(ratingItems);
                } else if ("0".equals(grouped)) {
                    onDataLoaded(ratingItems);
                }
                break;
            }
            case 4872: {
                dismissLoading();
                // Clearing the flag here stops a past delete from being applied to the next score.
                deleteFlag = false;
                loadData();
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * A rating of 0 means the item's rating should be removed. For example, a star bar dragged to
     * 0 sets deleteFlag, and prepareRating then sends isDelete "1". Any other value sends that
     * value as the score.
     */
    @Override
    protected void onItemRated(RatingData.RatingItem item, float rating) {
        super.onItemRated(item, rating);
        if (!canModify) {
            return;
        }
        this.selectedItem = item;
        this.currentScore = rating;
        if (0 == rating) {
            deleteFlag = true;
        } else {
            deleteFlag = false;
        }
        isSelectable();
    }

    /**
     * Groups rows by parentName. Each group gets a header row, with itemType 1 and its name set to
     * the key, placed before the group's items. In "self" mode, the saved choices are marked on
     * each item's children.
     */
    protected void showGroupedItems(List<RatingData.RatingItem> items) {
        final ListGrouper<String, RatingData.RatingItem> grouper = new ListGrouper<>();
        grouper.setItems(items);

        grouper.setKeyExtractor(new ListGrouper.KeyExtractor<String, RatingData.RatingItem>() {
            @Override
            public String extractKey(RatingData.RatingItem item) {
                return item.parentName;
            }

        });

        grouper.setCollector(new ListGrouper.GroupCollector<String, RatingData.RatingItem>() {
            @Override
            public void collect(String key, List<RatingData.RatingItem> items, List<RatingData.RatingItem> destination) {
                RatingData.RatingItem item = new RatingData.RatingItem();
                item.itemType = 1;
                item.name = key;
                destination.add(item);
                if (Utility.isCollectionNotEmpty(items)) {
                    destination.addAll(items);
                    if ("self".equals(getRatingMethod())) {
                        for (RatingData.RatingItem child : items) {
                            markSelectedChilds(child);
                        }
                    }
                }
            }
        });

        List<RatingData.RatingItem> data = grouper.group();
        adapter.setDataList(data);
    }

    /**
     * Builds a "self" payload from the dialog's current choices. Children with no id or not
     * selected are skipped, and the ids are joined by commas. The score is the sum of the
     * children's integer extensions. For example, ids 3 (extension "2") and 7 (extension "5") give
     * ratingJson "3,7" and score 7.0. With nothing selected, a delete is sent instead.
     */
    protected void collectSelectedChilds(RatingData ratingData) {
        RatingData.RatingInfo ratingInfo = new RatingData.RatingInfo();
        ratingData.rating = ratingInfo;
        ratingInfo.type = selectedItem.name;
        ratingInfo.typeId = selectedItem.id;
        ratingInfo.groupId = GroupSession.getGroupNumber();
        ratingInfo.userId = getCurrentUserId();
        ratingInfo.parentId = selectedItem.parentId;
        ratingInfo.method = getRatingMethod();

        List<CategoryResp.Category> childs = dialogChilds.getChilds();
        StringBuilder builder = new StringBuilder();
        BigDecimal bigDecimal = new BigDecimal(0);
        for (CategoryResp.Category child : childs) {
            Long id = child.getId();
            if (id == null) {
                continue;
            }
            Integer isSelect = child.getIsSelect();
            if (isSelect == null || 1 != isSelect) {
                continue;
            }
            builder.append(id).append(",");
            bigDecimal = bigDecimal.add(new BigDecimal(Integer.parseInt(child.getExtension())));
        }

        if (builder.length() < 1) {
            ratingInfo.isDelete = "1";
        } else {
            ratingInfo.score = bigDecimal.floatValue();
            // Removes the comma left after the last id.
            ratingInfo.ratingJson = builder.deleteCharAt(builder.length() - 1).toString();
        }
    }

    /**
     * Returns 0 when either the rating or its score is missing, so callers can treat 0 as "no
     * score".
     */
    public float ratingScore(RatingData.RatingInfo ratingInfo) {
        if (ratingInfo == null) {
            return 0;
        }
        Float score = ratingInfo.score;
        if (score == null) {
            return 0;
        }
        return score;
    }

    @Override
    protected void onItemScored(RatingData.RatingItem item, float score) {
        super.onItemScored(item, score);
        if (!canModify) {
            return;
        }
        selectedItem = item;
        // Choosing the same non-zero score again asks for deletion. For example, with a stored 4,
        // picking 4 sets deleteFlag, and picking 5 sends 5. currentScore is not changed on delete
        // because prepareRating ignores it then.
        float oScore = ratingScore(selectedItem.rating);
        if (oScore != 0 && oScore == score) {
            deleteFlag = true;
        } else {
            currentScore = score;
            deleteFlag = false;
        }
        isSelectable();
    }

    /**
     * Opens the bottom picker for one item, with a range of 0 up to the rule's maxScore, or 10
     * when there is no rule. The start value is the stored score, truncated and clamped: 12.7 with
     * a max of 10 gives 10, and -3 gives 0. An item with no rating starts at 0, and a rating
     * without a score starts at the max.
     */
    protected void showScorePicker(RatingData.RatingItem item, int position) {
        if (scorePicker == null) {
            addScorePicker();
        }
        ViewUtil.showIfHidden(scorePicker);
        scorePicker.setTitleText(StringUtils.nullToEmpty(item.name));
        RatingData.RatingItem.RatingRule rule = item.rule;
        int maxScore = 10;
        if (null != rule) {
            maxScore = rule.maxScore;
        }
        scorePicker.setEnd(maxScore);

        Float score = 0f;
        RatingData.RatingInfo ratingInfo = item.rating;
        if (null != ratingInfo) {
            score = ratingInfo.score;
        }
        if (null != score) {
            int score1 = score.intValue();
            if (score1 <= maxScore) {
                score1 = score1 < 0 ? 0 : score1;
            } else {
                score1 = maxScore;
            }
            scorePicker.setScore(score1);
        } else {
            scorePicker.setScore(maxScore);
        }


        scorePicker.show();
        // Scrolls the tapped row into view 50 ms after the picker is shown, once it is on screen.
        recyclerView.postDelayed(() -> {
            recyclerView.scrollToPosition(position);
        }, 50);
    }

    /**
     * The level number is not used. Only the level's score goes on to onItemScored.
     */
    @Override
    public void onLevelSelected(RatingLevelsBar bar, int level, float score) {
        if (!canModify) {
            return;
        }
        RatingData.RatingItem item = (RatingData.RatingItem) bar.getTag();
        if (item == null) {
            return;
        }
        onItemScored(item, score);
    }

    @Override
    protected void onDataLoaded(List<RatingData.RatingItem> items) {
        super.onDataLoaded(items);
        if ("self".equals(getRatingMethod())) {
            for (RatingData.RatingItem item : items) {
                markSelectedChilds(item);
            }
        }
        adapter.setDataList(items);
    }

    /**
     * The number of stars from the record metadata. bindItem replaces a value of 0 or less with 5.
     */
    private int starCount;
    private View headerView;
    private TextView headerValueView;

    /**
     * Inflates the total-score header once. When the list is grouped, the header's bottom margin
     * is set to 0. The score text is refreshed on every load, with a null total shown as "0.0".
     * Footers are added only on the first load. "point" records get only the view-remarks footer,
     * while other methods also get an add-remark footer with id custom_id.
     */
    private void addScoreHeader(Float score, String grouped) {
        if (headerView == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_header_view, recyclerView, false);
            TextView textView = view.findViewById(R.id.value);
            textView.setGravity(Gravity.CENTER);
            headerView = view.findViewById(R.id.item);
            headerValueView = (TextView) headerView.findViewById(R.id.value);
            if ("1".equals(grouped)) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                marginLayoutParams.bottomMargin = 0;
                headerView.setLayoutParams(marginLayoutParams);
            }
            adapter.addHeaderView(view);
        }
        headerValueView.setText(getString(R.string.supervisor_evaluation_all_score, String.valueOf(NullDefaults.floatOrDefault(score, 0.0F))));
        // Once the adapter has a footer layout, reloads do not add the footers again.
        if (adapter.getFooterLayout() != null) {
            return;
        }
        if (!"point".equals(getRatingMethod())) {
            UIAction.addFooterSpacer(getActivity(), adapter);
            View footer = createHeaderView(R.string.class_rating_add_remark, 0);
            footer.setId(R.id.custom_id);
            footer.setOnClickListener(this);
        }
        UIAction.addFooterSpacer(getActivity(), adapter);
        createHeaderView(R.string.class_rating_view_remarks, 0).setOnClickListener(this);
    }

}
