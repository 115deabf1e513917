/*
 * Shows dorm places' ratings for one rating project and lets the user score each place. onCreate
 * rebuilds the project RatingItem from its JSON argument and applies its rule's point limits.
 * onActivityCreated then requests the places for the project's category id, and handleResponse
 * puts the returned records or statistics into the adapter. Clicks, star changes and level picks
 * set placeId from the touched row before the base class handles them, while ratingItem keeps
 * holding the project. Save replies, and for the point type a local save broadcast, reload the
 * list, and showChildsDialog offers the project's child options with the row's recorded choices
 * marked.
 */
package app.dorm.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 宿舍评分(按评分项目)
 */
@FragmentName("PublishDormRatingFromProjectFragment")
public class DormProjectRatingFragment extends RatingBaseFragment implements Handler.Callback {
    /**
     * Created in onActivityCreated before the first load, which needs it.
     */
    private DormRatingManager requester;
    private UIAction.CommonReceiver receiver;
    /**
     * Read from the max and min arguments, 0 when missing, and passed unchanged to the editor by
     * onPointSelected.
     */
    private Integer maxScore, minScore;
    /**
     * The project's rule; null when no data argument was given, in which case getMaxScore returns
     * 10.
     */
    private RatingItem selectedRating;


    /**
     * 加载该评分项目下各宿舍的评分
     */
    private void hideScorePicker() {
        // Loads the places rated under the project; categoryId must be a decimal number string,
        // since Long.parseLong throws on null or other text.
        requester.loadPlacesFromItem(groupNumber, Long.parseLong(categoryId), "", new WeakRefResponseListener(this));
    }

    /**
     * ratingItem must be non-null because its JSON becomes the data extra that onCreate parses
     * back.
     */
    public static Intent newIntent(Context context, String categoryId, String categoryName, String groupNumber, String ratingType,
                                   String parentId, RatingItem ratingItem) {
        Intent intent = NormalActivity.createIntent(context, DormProjectRatingFragment.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("data", ratingItem.toJson());
        NormalActivity.prepareIntent(intent);
        return intent;
    }

    @Override
    protected synchronized void showChildsDialog(int position) {
        List<CategoryResp.Category> categories = ratingItem.getChilds();
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) contentView.findViewById(com.huawei.hms.R.id.title);
            childsBar = (RatingChildsBar) contentView.findViewById(R.id.childs);
            childsBar.setMultiSelect(multiSelect);
            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                }
            });
            contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                    // After dismissing, the OK button is forwarded to the fragment's own onClick.
                    DormProjectRatingFragment.this.onClick(v);
                }
            });
            childsDialog.setContentView(contentView);
        }
        childsTitle.setText(StringUtils.emptyIfNull(getTitleText(ratingItem)));
        // position indexes the adapter directly, with no header offset.
        RatingItem item = (RatingItem) adapter.getItem(position);
        // Fresh copies carrying only id, name and extension are made on each call, so marks from
        // earlier calls or rows do not reach the options shown now; applySelection marks the
        // copies.
        List<CategoryResp.Category> categoryList = new ArrayList<CategoryResp.Category>(categories.size());
        // Stays empty when the row has no recorded rating, which makes applySelection mark
        // nothing.
        String selectedJson = "";
        if (item.dormitoryRating != null && StringUtils.isNotEmpty(item.dormitoryRating.ratingJson)) {
            selectedJson = item.dormitoryRating.ratingJson;
        }
        for (CategoryResp.Category c : categories) {
            CategoryResp.Category category = new CategoryResp.Category();
            category.setId(c.getId());
            category.setName(c.getName());
            category.setExtension(c.getExtension());
            categoryList.add(category);
        }
        applySelection(categoryList, selectedJson);
        childsBar.setChilds(categoryList);
        childsDialog.show();
    }

    @Override
    protected Integer getMaxScore() {
        // Defaults to 10 until onCreate has read a rule; otherwise the rule's maxScore is used.
        Integer maxView = 10;
        if (selectedRating != null)
            maxView = selectedRating.maxScore;
        return maxView;
    }

    @Override
    protected void openAddRemark() {
        // Opens the remark editor for the whole project with rating_by 2, using groupNumber as the
        // parent group.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, null, categoryName, null,
                "128501");
        intent.putExtra("rating_by", 2);
        intent.putExtra("parent_group_number", groupNumber);
        intent.putExtra("category_id", String.valueOf(categoryId));
        intent.putExtra("category_name", categoryName);
        startActivity(intent);
    }

    @Override
    protected void openViewRemarks() {
        // Shows the project's remarks with mode 2, with groupNumber as both group and parent.
        Intent intent = DormRatingRemarkListFragment.newIntent(getActivity(), groupNumber, null, categoryId,
                categoryName, groupNumber, 2);
        startActivity(intent);
    }

    @Override
    public String getTitleText(RatingItem item) {
        return StringUtils.emptyIfNull(item.getName());
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Reply to a save: on success the place list is reloaded.
            case 4867:
                BaseResp2 result = (BaseResp2) response.getData();
                dismissLoading();
                if (result != null && result.getCode() == 1) {
                    hideScorePicker();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // Place records arrive in groupRecords and become the list rows.
            case 4866:
                RatingResp result2 = (RatingResp) response.getData();
                if (result2 != null && result2.getCode() == 1) {
                    setAdapterData(result2.groupRecords);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 69637:
                BaseResp2 result3 = (BaseResp2) response.getData();
                dismissLoading();
                if (result3 != null && result3.getCode() == 1) {
                    hideScorePicker();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Statistics replies fill the list from dormitoryRatingStatistics instead.
            case 69635:
                DormRatingData result4 = (DormRatingData) response.getData();
                dismissLoading();
                if (result4 != null && result4.getCode() == 1) {
                    setAdapterData(result4.dormitoryRatingStatistics);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onPointSelected(RatingItem item) {
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, item.getGroupId(), item.getName(), null,
                "128501");
        intent.putExtra("category_id", String.valueOf(categoryId));
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("category_name", ratingItem.getName());
        intent.putExtra("placeId", item.placeId);
        intent.putExtra("max", maxScore);
        intent.putExtra("min", minScore);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // What 1 comes from the save broadcast receiver; the reload is skipped once the fragment
        // is detached.
        if (what == 1) {
            if (!isAdded()) {
                return false;
            }
            hideScorePicker();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requester = new DormRatingManager(getActivity().getApplicationContext());

        hideScorePicker();

        // Only the point rating type listens for the save broadcast that triggers a reload.
        if ("point".equals(ratingType)) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        ratingType = arg.getString("ratingType");
        // Missing keys make getInt return 0, so both limits are 0 unless passed.
        maxScore = arg.getInt("max");
        minScore = arg.getInt("min");
        String ratingItemStr = arg.getString("data");
        if (StringUtils.isNotEmpty(ratingItemStr)) {
            // ratingItem is the project being rated, and its rule drives the point limits and
            // getMaxScore.
            ratingItem = RatingItem.parseJson(ratingItemStr);
            // The project's rule sets the point limits here and later drives getMaxScore.
            selectedRating = ratingItem.rule;
            checkPointLimit(selectedRating);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //点击的是头部视图时不处理
        if (adapterView instanceof ListView
                && position - ((ListView) adapterView).getHeaderViewsCount() < 0) {
            return;
        }
        // Only placeId changes, and ratingItem keeps the project; the cast expects every
        // non-header row to be a RatingItem.
        placeId = ((RatingItem) adapterView.getItemAtPosition(position)).placeId;
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            RatingItem item = (RatingItem) ratingBar.getTag();
            if (item == null) {
                return;
            }
            // The star bar's tag names the place, whose id becomes placeId before the base class
            // handles the change.
            placeId = item.placeId;
            super.onRatingChanged(ratingBar, rating, fromUser);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(categoryName));
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setSubTitle(this, DateUtils.formatDate(getActivity(), new Date()));
    }

    @Override
    protected void setAdapterData(List data) {
        super.setAdapterData(data);
        if (data != null) {
            Object first = data.isEmpty() ? null : data.get(0);
            if (first instanceof RatingItem) {
                ((RatingItem) first).getGroupId();
            }
        }
    }


    /**
     * Marks copies for the self rating type only; with multi-select "4,9" marks options 4 and 9,
     * otherwise the whole string must equal one option id.
     */
    private void applySelection(List<CategoryResp.Category> categoryList, String ratingJson) {
        if (!"self".equals(ratingType)) {
            return;
        }
        if (StringUtils.isEmpty(ratingJson)) {
            return;
        }
        String[] jsonArray = multiSelect ? ratingJson.split(",") : new String[]{ratingJson};
        if (Utility.isNotEmpty((Collection<?>) categoryList)) {
            for (String id : jsonArray) {
                for (CategoryResp.Category c : categoryList) {
                    if (id.equals(String.valueOf(c.getId()))) {
                        c.setIsSelect(1);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLevelSelected(RatingLevelsBar bar, int childPosition, float point) {
        RatingItem item = (RatingItem) bar.getTag();
        if (item == null) {
            return;
        }
        // As with star changes, the bar's tag names the place being rated.
        placeId = item.placeId;
        super.onLevelSelected(bar, childPosition, point);
    }

    @Override
    protected List<CategoryResp.Category> getSelectedChilds(RatingItem item) {
        RatingItem r = item.dormitoryRating;
        if (r == null || StringUtils.isEmpty(r.ratingJson)) {
            return null;
        }
        List<CategoryResp.Category> selected = null;
        String ratingJson = r.ratingJson;
        String[] jsonArray = multiSelect ? ratingJson.split(",") : new String[]{ratingJson};
        List<CategoryResp.Category> categoryList = ratingItem.getChilds();
        selected = new ArrayList<CategoryResp.Category>();
        if (Utility.isNotEmpty((Collection<?>) categoryList)) {
            for (String id : jsonArray) {
                for (CategoryResp.Category c : categoryList) {
                    if (id.equals(String.valueOf(c.getId()))) {
                        c.setIsSelect(1);
                        selected.add(c);
                    }
                }
            }
            return selected;
        }

        return null;
    }
}
