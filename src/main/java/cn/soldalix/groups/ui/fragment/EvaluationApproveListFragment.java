/*
 * Displays the approval results recorded for one evaluation contact as a list. onActivityCreated
 * builds a GenericAdapter, registers this fragment as the row binder and requests the records
 * through SummaryLogic using the "contact_id" argument. The response for request 10510 fills the
 * adapter, and bindItem draws each record's avatar, name and a pass or fail label.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("EvaluationApproveListFragment")
public class EvaluationApproveListFragment extends BaseListFragment implements GenericAdapter.OnItemBindListener{

    private GenericAdapter<ReportData.ApproveRecord> adapter;


    @Override
    public void bindItem(GenericAdapter.ViewHolder holder, int position, View view) {
        // Rows are bound from the adapter's current items, so this is only called after setItems
        // has filled it in handleResponse.
        ReportData.ApproveRecord item = adapter.getItem(position);

        ImageLoaderUtils.displayAvatarImage(holder.avatarView, item.userAvatar);
        holder.nameView.setText(StringUtils.nullToEmpty(item.userName));
        // Only approveResult 1 counts as a pass; every other value, including 0, shows the "no"
        // label.
        holder.resultView.setText(item.approveResult == 1 ? R.string.evaluation_approve_pass :R.string.evaluation_approve_no);

    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10510:
                // The response wraps the list in an ApproveRecord whose records field holds the
                // rows; a null result shows an error and leaves the list as it was.
                ReportData.ApproveRecord data = (ReportData.ApproveRecord)response.getData();
                if (data == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                adapter.setItems(data.records);
                // Without this call the list view would keep drawing its previous item count.
                adapter.notifyDataSetChanged();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.evaluation_approve_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The contact id is read from the arguments and sent with the request below.
        String id = getArguments().getString("contact_id");
        adapter = new GenericAdapter<>(getActivity());
        // The bind listener is registered before the adapter is attached, so every row is drawn
        // through bindItem.
        adapter.setOnItemBindListener(this);
        listView.setAdapter(adapter);
        // Called before the request is made.
        initHandler();
        new SummaryLogic(getActivity().getApplicationContext()).getApproveList(id, getCurrentUserId(), new WeakRefResponseListener(this));
    }
}
