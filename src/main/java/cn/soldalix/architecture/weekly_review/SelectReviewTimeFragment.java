/*
 * Lists the weekly review periods and returns the tapped one to the caller as JSON text. The list
 * is requested in onActivityCreated and filled when response 1338 arrives, and each row shows the
 * period's start and end dates. PublishWeeklyReviewFragment opens it through newIntent, parses the
 * returned text back into a Category, and reloads when its startTime differs.
 */
package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("SelectReviewTimeFragment")
public class SelectReviewTimeFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    /**
     * Opens this fragment through the shared fragment host activity.
     */
    public static Intent newIntent(Context ctx) {
        return NormalActivityUtil.createFragmentIntent(ctx, SelectReviewTimeFragment.class);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1338:
                dismissLoading();
                CategoryResp.Category category = (CategoryResp.Category) response.getData();
                List<CategoryResp.Category> categories = category.getDatas();
                // An empty period list returns early, so the list stays empty.
                if (Utility.isEmpty(categories)) {
                    return;
                }
                adapter.setNewData(categories);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryRequest request = new CategoryRequest(getActivity());
        request.queryWeeklyRattingTimes(createWeakResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_vscreen_periods);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        // The whole Category is serialized, so the caller gets its start and end times and dates
        // back.
        finishWithText(JsonUtils.getGson().toJson(category));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        // The key column shows the formatted start and end dates, in the same format the publish
        // screen's period header uses.
        holder.setText(R.id.key, getString(R.string.scap_asse_type, DateUtils.formatDate(DateUtils.parseDate(item.startDate)), DateUtils.formatDate(DateUtils.parseDate(item.endDate))));
    }
}
