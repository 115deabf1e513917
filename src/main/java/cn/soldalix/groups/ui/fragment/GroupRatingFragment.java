/*
 * Loads and rates one class's rating items for a given day. onCreate takes the rating method,
 * class name, parent group number and day from the arguments, onActivityCreated sends the
 * rating-record request, and handleResponse turns the record into RatingItem rows for the base
 * list. Picking an item or adding a remark opens the publish screen under message type "1176" with
 * the group, parent group and day attached. A successful answer to request 4873 fetches the items
 * again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RatingRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.RatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * 班级评分: one class's rating items of the day, rated in the way the school's rating method
 * gives (opened from ClassRatingFragment through NormalActivity.createGroupRatingIntent).
 */
@FragmentName("GroupRatingFragment")
public class GroupRatingFragment extends ClassRatingBaseFragment {

    /**
     * Created on the first load and reused each time the items are fetched again.
     */
    private RatingRequestSender requester;
    private String groupName;
    private String parentGroupNumber;
    /**
     * The day being rated, as the arguments give it; it is sent with the record request and passed
     * on to the publish screen.
     */
    private String time;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ratingType = args.getString("rating_method");
        groupName = args.getString("group_name");
        parentGroupNumber = args.getString("parent_group_number");
        time = args.getString("time");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(groupName));
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // No day means today; otherwise the string is parsed for the subtitle only, while requests
        // still carry the raw string.
        Date date = StringUtils.isEmpty(time) ? new Date() : DateUtils.parseDate(time);
        UIAction.setSubTitle(this, DateUtils.formatDate(getActivity(), date));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadItems();
    }

    /** 加载该班级的评分项 */
    private void loadItems() {
        if (requester == null) {
            requester = new RatingRequestSender(getAppContext());
        }
        requester.requestRatingRecord(groupNumber, time, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // An answer that arrives after the fragment has left its activity is dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 4871: {
                RatingData result = (RatingData) response.getData();
                // Code 1 is success; a successful record without items leaves the current rows in
                // place.
                if (result != null && result.getCode() == 1) {
                    if (result.ratingRecord != null && result.ratingRecord.ratingItems != null) {
                        // The record's items carry the same fields as the rows the base binds.
                        Gson gson = JsonUtils.getGson();
                        // The JSON round trip copies the record's items into RatingItem objects
                        // field by field by name; fields RatingItem lacks are dropped.
                        List<RatingItem> items = gson.fromJson(gson.toJson(result.ratingRecord.ratingItems),
                                new TypeToken<List<RatingItem>>() {
                                }.getType());
                        setItems(items);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            case 4873: {
                BaseResp2 result = (BaseResp2) response.getData();
                dismissLoading();
                // After a successful answer the items are requested again so the rows show the
                // server's current state.
                if (result != null && result.getCode() == 1) {
                    loadItems();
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

    @Override
    protected String getItemTitle(RatingItem item) {
        return item.getName();
    }

    @Override
    protected void onAddRemark() {
        // A general remark carries no category, so the publish screen gets only the group, parent
        // group and day.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, groupNumber, groupName, null, "1176");
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("time", time);
        startActivity(intent);
    }

    @Override
    protected void onViewRemarks() {
        // Opens the remark list of this class together with its parent group.
        startActivity(NormalActivity.createRatingListIntent(getActivity(), groupNumber, groupName, null, null,
                parentGroupNumber, 1));
    }

    /** 发送点评 */
    @Override
    protected void onPointItemSelected(RatingItem item) {
        Intent intent = PublishMessage.createIntentWithType(getActivity(), null, groupNumber, groupName, null, "1176");
        intent.putExtra("category_id", String.valueOf(item.id));
        intent.putExtra("category_name", item.getName());
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("time", time);
        // Bounds go along only when the item has a rule; without one the publish screen receives
        // no max or min.
        if (item.rule != null) {
            intent.putExtra("max", item.rule.maxPoint);
            intent.putExtra("min", item.rule.minPoint);
        }
        startActivity(intent);
    }
}
