/*
 * Shows periodical types fetched from the server for the current group and returns the tapped type
 * to the caller. onActivityCreated sends the request with a channel built from the user and the
 * group number. handleResponse fills the adapter for request id 7957, and a tap encodes the item
 * as JSON and finishes the activity with RESULT_OK.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * <p>期刊分类列表
 */

@FragmentName("PeriodicalCategoryFragment")
public class PeriodicalCategoryFragment extends WithKVRecycleViewFragment<PeriodicalPage.Periodical> {

    @Override
    protected void handleResponse(Response response) {
        // Only request id 7957 is handled here. A null body or a code other than 1 shows the
        // response message and leaves the list as it was.
        if (7957 == response.getRequestInfo().getRequestId()) {

            dismissLoading();

            PeriodicalPage data = (PeriodicalPage) response.getData();
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                adapter.setNewData(data.getPeriodicalTypes());
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The channel is the remote id for the current user and the group in GroupSession; the
        // reply arrives in handleResponse.
        String channel = Utility.getRemoteId(getActivity(), getCurrentUserId(),GroupSession.getGroupNumber());
        new BookLogic(MGApp.getInstance()).requestSchoolPeriodicalType(channel, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<PeriodicalPage.Periodical> data = adapter.getData();
        int size = data.size();
        // Positions past the end of the adapter data are ignored.
        if (position >= size) {
            return;
        }

        selectItem(data.get(position));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.periodical_type);
    }

    private void selectItem(PeriodicalPage.Periodical item) {
        // Hands the chosen type back as JSON in the "text" extra that the caller reads.
        Intent result = new Intent();
        result.putExtra("text", Utility.toJsonString(item));
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * Builds an intent that hosts this fragment; start it for a result to receive the "text"
     * extra.
     */
    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, PeriodicalCategoryFragment.class);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, PeriodicalPage.Periodical item) {
        // Each row shows only the type's view name in the key text view.
        helper.setText(R.id.key, item.getViewName());
    }
}
