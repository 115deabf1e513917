/*
 * Shows the periodical issue numbers for a named group, fetched through BookLogic as request 7952.
 * onCreate computes the user key, reads the name and message type, and registers for the refresh
 * broadcast. The list loads when the activity is created and again on each
 * "periodical_cycle_list_refresh" broadcast. Tapping an issue opens its detail screen with the
 * same message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("PeriodicalCycleFragment")
public class PeriodicalCycleFragment extends WithKVRecycleViewFragment<PeriodicalPage.Periodical> {

    private String userKey;
    private String groupName;
    private String messageType;
    /**
     * The loading view is shown only until the first successful response; later loads, such as
     * broadcast refreshes, update quietly. A failed load leaves it true.
     */
    private boolean firstLoad = true;

    private void loadList() {
        // Without a group name no request is made.
        if(StringUtils.isEmpty(groupName)){
            return;
        }
        if(firstLoad){
            showLoadingData();
        }
        new BookLogic(getAppContext()).requestPeriodicalCycle(userKey, groupName, createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        if (7952 == requestId) {
            // Called even when no loading view was shown, because only the first load shows one.
            dismissLoading();
            PeriodicalPage res = (PeriodicalPage) response.getData();
            if (res == null || 1 != res.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            firstLoad = false;
            List<PeriodicalPage.Periodical> list = res.getPeriodicals();
            // An empty or null list triggers refreshEmptyState, and setNewData is not called.
            if (Utility.isCollectionEmpty(list)) {
                refreshEmptyState();
            } else {
                adapter.setNewData(list);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onLocalBroadcast(Intent intent) {
        if ("periodical_cycle_list_refresh".equals(intent.getAction())){
            loadList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The remote key is fixed at creation from the current user and the session's group
        // number.
        userKey = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupName = bundle.getString("name");
            messageType = bundle.getString("message_type");
        }

        // Registration is what lets onLocalBroadcast receive the refresh action.
        registerLocalActions(new String[]{"periodical_cycle_list_refresh"});
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from this fragment's own adapter field by position rather than from the adapter
        // parameter.
        PeriodicalPage.Periodical data = (PeriodicalPage.Periodical) this.adapter.getData().get(position);
        startActivity(PeriodicalCycleDetailFragment.newIntent(getActivity(), data.getName(), data.getPeriodicalNo(), messageType));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.periodical_query);
    }

    /**
     * The extra keys match the ones onCreate reads from its arguments.
     */
    public static Intent newIntent(Context context, String name, String type) {
        Intent intent = BaseFragment.createIntent(context, PeriodicalCycleFragment.class);
        intent.putExtra("name", name);
        intent.putExtra("message_type", type);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, PeriodicalPage.Periodical item) {
        // Only the issue number is bound to each row.
        holder.setText(R.id.key, item.getPeriodicalNo());
    }
}
