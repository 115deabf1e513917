/*
 * Shows and scores the dormitory rating items of one dorm place. onCreate reads the launch
 * arguments. onViewCreated sets the title and a date subtitle, then adds a list header whose
 * total-score row starts hidden. onActivityCreated asks DormRatingManager for the place's items,
 * and handleResponse takes the reply: it marks recorded choices, shows the total, applies the
 * first item's point limits and builds a grouped adapter list. Row clicks, star changes and level
 * picks each store the touched RatingItem in ratingItem before passing to RatingBaseFragment, and
 * for the point rating type a local save broadcast triggers a reload through handleMessage.
 */
package app.dorm.rating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 宿舍评分(按宿舍)
 */

@FragmentName("PublishDormRatingFromPlaceFragment")
public class DormPlaceRatingFragment extends RatingBaseFragment implements Handler.Callback {

    /**
     * Created in onActivityCreated just before the first load; showRankDialog relies on it, and
     * the broadcast that can trigger a reload is registered only after it exists.
     */
    DormRatingManager requester;
    /**
     * Registered only for the point rating type and set back to null once unregistered, so
     * onDestroyView removes it at most once.
     */
    private UIAction.CommonReceiver receiver;
    private String parentGroupNumber;
    /**
     * From the book_name argument; with manager status it decides in onActivityCreated whether
     * rows take clicks.
     */
    private Boolean bookFlag;
    /**
     * From the data argument; the click listener is considered only when this is 1.
     */
    private Integer mode;
    /**
     * Date string from the arguments: empty makes the subtitle show today, and it is passed on
     * unchanged when a point is published.
     */
    private String time;
    private String groupName;
    /**
     * Total-score row inside the list header; null until hideScorePicker runs from onViewCreated,
     * so showTotalScore and populateRating skip it before then.
     */
    private View itemView;

    /**
     * 添加头部视图,总分项先隐藏
     */
    private void hideScorePicker() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_header_view, listView, false);
        TextView tv = (TextView) headerView.findViewById(R.id.value);
        tv.setGravity(Gravity.CENTER);
        itemView = headerView.findViewById(R.id.item);
        // Stays hidden until showTotalScore receives a rating record.
        itemView.setVisibility(View.GONE);
        // Added as not selectable; it still counts in getHeaderViewsCount, which onItemClick uses
        // to ignore taps on it.
        listView.addHeaderView(headerView, listView, false);
    }

    /**
     * Wraps the values as extras for NormalActivity to host this fragment; onCreate reads
     * group_name, ratingType and parent_group_number back from the arguments.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String ratingType, String parentGroupNumber, String placeId) {
        Intent intent = NormalActivity.createIntent(context, DormPlaceRatingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("placeId", placeId);
        NormalActivity.prepareIntent(intent);
        return intent;
    }

    /**
     * 加载该宿舍的评分项
     */
    private void showRankDialog() {
        // The reply arrives in handleResponse as request 69636; this is called again after a save
        // reply and after a save broadcast, so the list and total are refreshed after each save.
        requester.loadItemsFromPlace(placeId, new WeakRefResponseListener(this));
    }


    /**
     * Flattens the reply into adapter rows: items keep server order, and items sharing a
     * parentName are gathered under the group where that name first appeared, using LinkedHashMap
     * order.
     */
    private void populateRating(DormRatingData result) {
        Map<String, List<RatingItem>> categories = new LinkedHashMap<String, List<RatingItem>>();
        List<RatingItem> noCategoryItems = new ArrayList<RatingItem>();
        List<RatingItem> rsi = result.ratingRecord.ratingItems;
        for (RatingItem item : rsi) {
            markChildSelection(item);
            String key = item.parentName;
            String parentId = String.valueOf(item.parentId);
            // Only items with parentId 0 and an empty parent name count as uncategorised; an item
            // with a nonzero parentId but empty name still forms a group under that empty key.
            if (parentId != null && parentId.equals("0")
                    && StringUtils.isEmpty(key)) {
                noCategoryItems.add(item);
                continue;
            }

            List<RatingItem> children = categories.get(key);
            if (children == null) {
                children = new ArrayList<RatingItem>();
                categories.put(key, children);
            }
            children.add(item);
        }

        // With no groups, just the uncategorised items are shown with no headers; if that list is
        // empty as well, setAdapterData is not called and the adapter keeps its previous rows.
        if (categories.isEmpty()) {
            if (!noCategoryItems.isEmpty()) {
                setAdapterData(noCategoryItems);
            }
        } else {
            // Mixed list of RatingItem and Category header objects, for example A (no group), B
            // and D (Hygiene), C (Safety) become [A, Hygiene, B, D, Safety, C].
            List<Object> data = new LinkedList<Object>();
            if (Utility.isNotEmpty((Collection<?>) noCategoryItems)) {
                data.addAll(noCategoryItems);
            }
            for (Map.Entry<String, List<RatingItem>> items : categories.entrySet()) {
                String title = items.getKey();
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(title);
                data.add(category);
                data.addAll(items.getValue());
            }

            // The total row's bottom margin is cleared only when grouped rows are shown.
            if (itemView != null) {
                //底部margin
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                params.bottomMargin = 0;
                itemView.setLayoutParams(params);
            }
            setAdapterData(data);
        }
    }

    private void showTotalScore(DormRatingData result) {
        if (itemView != null) {
            DormRatingData.RatingRecord rating = result.ratingRecord;
            if (rating != null) {
                // Goes through BigDecimal and back to double before formatting; the row becomes
                // visible only when a rating record exists.
                BigDecimal bigDecimal = new BigDecimal(rating.totalScore);
                itemView.setVisibility(View.VISIBLE);
                double d = bigDecimal.doubleValue();
                // Pattern ###.## keeps at most two decimals and drops trailing zeros: 85.50 shows
                // as 85.5, 90.0 as 90 and 87.456 as 87.46.
                DecimalFormat df = new DecimalFormat("###.##");
                ((TextView) itemView.findViewById(R.id.value)).setText(getString(R.string.supervisor_evaluation_all_score, df.format(d)));
            }
        }
    }

    /**
     * Acts only for the self rating type and marks children of item.category, not of the item
     * itself; an empty ratingJson, a missing category or an empty child list leaves everything
     * unmarked.
     */
    private void markChildSelection(RatingItem item) {
        if ("self".equals(ratingType)) {
            String json = item.ratingJson;
            if (StringUtils.isEmpty(json)) {
                return;
            }
            // With multi-select, ratingJson is a comma-separated id list, so "3,7" marks children
            // 3 and 7; otherwise the whole string must equal a single child id.
            String[] jsonArray = multiSelect ? json.split(",") : new String[]{json};
            CategoryResp.Category category = item.category;
            if (category == null) {
                return;
            }
            List<CategoryResp.Category> categoryList = category.getChilds();
            if (!Utility.isNotEmpty((Collection<?>) categoryList)) {
                return;
            }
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
    protected void openAddRemark() {
        // Opens the remark editor for this place with rating_by 1, passing maxStars as the rating
        // number.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, groupNumber, groupName, null,
                "128501");
        intent.putExtra("rating_by", 1);
        intent.putExtra("placeId", placeId);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("ratingNumber", maxStars);
        startActivity(intent);
    }

    @Override
    protected void openViewRemarks() {
        // Shows remarks for the group with mode 1 and from_where "1"; no category is given because
        // ratings here are per place.
        Intent intent = DormRatingRemarkListFragment.newIntent(getActivity(), groupNumber, groupName,
                null, null, parentGroupNumber, 1);
        intent.putExtra("from_where", "1");
        startActivity(intent);
    }

    /**
     * 发送点评
     */
    @Override
    protected void onPointSelected(RatingItem item) {
        // Builds the editor from the ratingItem field, set by the click, star and level handlers
        // before the base class calls this; ratingItem.rule must be non-null since its max and min
        // points are passed on.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, groupNumber, ratingItem.getName(), null,
                "128501");
        intent.putExtra("category_id", String.valueOf(ratingItem.id));
        intent.putExtra("category_name", ratingItem.getName());
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("ratingNumber", maxStars);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("time", time);
        intent.putExtra("placeId", placeId);
        intent.putExtra("max", ratingItem.rule.maxPoint);
        intent.putExtra("min", ratingItem.rule.minPoint);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 is the code the receiver is built with in onActivityCreated; the isAdded check
        // drops reloads after detach. Returning false in every case lets the Handler's own
        // handling still run.
        int what = msg.what;
        if (what == 1) {
            if (!isAdded()) {
                return false;
            }
            showRankDialog();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Must exist before showRankDialog below sends the first request.
        requester = new DormRatingManager(getAppContext());
        String userId = getCurrentUserId();
        // Checks whether the current user manages the parent group.
        final boolean isManager = ContentQueries.Member.isManager(getActivity(), parentGroupNumber, userId, userId);
        showRankDialog();
        if (mode != null && mode == 1) {
            if (isManager || bookFlag) {
                String time = AppPreferences.getTime(getActivity());
                // Only in mode 1, for a manager or when bookFlag is set, is the listener touched:
                // it is this fragment while AppPreferences holds no time and cleared otherwise; in
                // other cases it is left as it was.
                listView.setOnItemClickListener(StringUtils.isEmpty(time) ? this : null);
            }
        }
        if ("point".equals(ratingType)) {
            // The receiver posts message 1 to a Handler backed by this fragment, which
            // handleMessage turns into a reload.
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getBoolean and getInt return false and 0 for missing keys, so bookFlag is never null and
        // mode is 0 unless data was supplied.
        bookFlag = arguments.getBoolean("book_name");
        mode = arguments.getInt("data");
        time = arguments.getString("time");
        groupName = arguments.getString("group_name");
        ratingType = arguments.getString("ratingType");
        parentGroupNumber = arguments.getString("parent_group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            // Pairs with the registration in onActivityCreated, so broadcasts stop reaching a
            // fragment whose view is gone.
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
        // The clicked row is stored before the base handler runs because onPointSelected reads
        // ratingItem rather than its argument; a null row stops here.
        ratingItem = (RatingItem) adapterView.getItemAtPosition(position);
        if (ratingItem == null) {
            return;
        }
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user changes count; calls with fromUser false, as from programmatic setRating, are
        // ignored.
        if (fromUser) {
            // The bar's tag holds the row's RatingItem; a bar without one is ignored.
            RatingItem item = (RatingItem) ratingBar.getTag();
            if (item == null) {
                return;
            }
            ratingItem = item;
            super.onRatingChanged(ratingBar, rating, fromUser);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(groupName));
        UIAction.setLeftButton(getView(), R.drawable.ic_back, this);

        /**
         * 传入空:显示当前日期
         * 传入有日期:显示传入的日期
         */
        Date date = StringUtils.isEmpty(time) ? new Date() : DateUtils.parseDate(time);
        UIAction.setSubTitle(this, DateUtils.formatDate(getActivity(), date));
        // Runs after super.onViewCreated so listView exists when the header is added.
        hideScorePicker();
    }

    @Override
    public void onLevelSelected(RatingLevelsBar bar, int childPosition, float point) {
        // Like onRatingChanged, the level bar's tag picks which item becomes ratingItem.
        RatingItem item = (RatingItem) bar.getTag();
        if (item == null) {
            return;
        }
        ratingItem = item;
        super.onLevelSelected(bar, childPosition, point);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Order matters: selections and scores are set on the items before populateRating
            // hands them to the adapter, and the total row is shown even when the item list is
            // empty, in which case the list is left untouched.
            case 69636: {
                DormRatingData result = (DormRatingData) response.getData();
                if (result != null && result.getCode() == 1) {
                    DormRatingData.RatingRecord rating = result.ratingRecord;
                    if (rating == null) {
                        return;
                    }
                    applySelectedFlags(rating.ratingItems);
                    showTotalScore(result);
                    List<RatingItem> rsi = result.ratingRecord.ratingItems;
                    if (Utility.isEmpty((Collection<?>) rsi)) {
                        return;
                    }
                    RatingItem item = rsi.get(0);
                    // The first item's rule sets the point limits used for every row.
                    checkPointLimit(item.rule);
                    populateRating(result);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // A save reply closes the loading indicator and reloads the place on success.
            case 69637: {
                BaseResp2 result = (BaseResp2) response.getData();
                dismissLoading();
                if (result != null && result.getCode() == 1) {
                    showRankDialog();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * For each item with a recorded dormitoryRating, copies its score when ratingJson is present,
     * then marks a matching child; items without ratingJson or children only skip the marking.
     */
    private void applySelectedFlags(List<RatingItem> items) {
        if (!Utility.isNotEmpty((Collection<?>) items)) {
            return;
        }
        for (RatingItem item : items) {
            RatingItem ratingItem = item.dormitoryRating;
            String ratingJson = null;
            if (ratingItem != null) {
                ratingJson = ratingItem.ratingJson;
                if (ratingJson != null) {
                    item.setScore(Float.valueOf(ratingItem.getScoreValue()));
                }
            }
            List<CategoryResp.Category> categories = item.getChilds();
            if (!Utility.isNotEmpty((Collection<?>) categories) || ratingJson == null) {
                continue;
            }
            // A child matches only as a whole number: for ratingJson "12,3", child 2 fails because
            // a digit precedes it, while child 3 matches.
            for (CategoryResp.Category c : categories) {
                // This tests whether the child id text appears in ratingJson as a whole number and
                // stops at the first hit, so at most one child per item is marked here.
                if (Pattern.compile("(?<!\\d)" + Pattern.quote(c.getId().toString()) + "(?!\\d)").matcher(ratingJson).find()) {
                    c.setIsSelect(1);
                    break;
                }
            }
        }
    }

    @Override
    public String getTitleText(RatingItem item) {
        return item.getName();
    }
}
