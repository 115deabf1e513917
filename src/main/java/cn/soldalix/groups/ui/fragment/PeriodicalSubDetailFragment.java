/*
 * Lets the user pick one subscription size for a periodical and subscribe to it. onCreate reads
 * msg_id and creates the BookLogic requester, and onActivityCreated asks it for the sizes. The
 * reply that fills the list also sets the header name. Tapping a row marks it as selectedItem, and
 * the confirm button sends a subscribe request for that item. A successful subscribe reply closes
 * the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Description:单元选择
 */
@FragmentName("PeriodicalSubDetailFragment")
public class PeriodicalSubDetailFragment extends WithKVRecycleViewFragment<PeriodicalPage.SubscribeSize> {

    /**
     * Null until the first tap; onRightImageButtonClick refuses to submit while it is null.
     */
    private PeriodicalPage.SubscribeSize selectedItem;

    private String msgId;

    private BookLogic requester;

    private TextView headerText;

    /**
     * Runs in onViewCreated, before onActivityCreated sends the list request, so headerText exists
     * when the reply arrives.
     */
    private void initHeader(){
        View header = addHeader(R.layout.header_periodical_sub_size);
        headerText = (TextView) header.findViewById(R.id.name);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // 7960 is the reply that fills the list and 7961 is the reply to the subscribe request;
        // every other id goes to the superclass.
        if(7960 == requestId){
            dismissLoading();
            PeriodicalPage page = (PeriodicalPage) response.getData();
            if(page != null && 1 == page.getCode()){
                adapter.setNewData(page.getSubscribeSizes());
                String name = page.getName();
                // The header text changes only when the reply has a non-empty name; otherwise the
                // layout's default text stays.
                if(StringUtils.isNotEmpty(name)){
                    headerText.setText(name);
                }
            } else {
                UIAction.handleFailedResponse(this, getActivity(), response, 0);
            }
        } else if(7961 == requestId){
            dismissLoading();
            PeriodicalPage result = (PeriodicalPage) response.getData();
            if(result == null || 1 != result.getCode()){
                UIAction.handleFailedResponse(this,getActivity(),response,0);
            } else {
                // Only a result with code 1 closes the screen; a failure leaves it open for
                // another try.
                finishSelf();
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        if(selectedItem == null){
            showToast(R.string.please_select_unit);
        } else {
            PeriodicalPage.SubscribeRequest request = new PeriodicalPage.SubscribeRequest();
            request.setUserId(getCurrentUserId());
            // The group comes from GroupSession rather than from this fragment's arguments.
            request.setGroupId(GroupSession.getGroupNumber());
            request.setSubscribeSizeId(selectedItem.getId());
            request.setSubscribeId(selectedItem.getSubscribeId());
            showLoadingData();
            requester.submitPeriodicalSubscribe(request,createWeakResponseListener());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingData();
        // msgId is null when the fragment was created without arguments.
        requester.requestSubscribeSize(msgId,createWeakResponseListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            msgId = bundle.getString("msg_id");
        }
        // Built with the application instance, so the requester does not hold this fragment's
        // activity.
        requester = new BookLogic(MGApp.getInstance());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Every item is unchecked first, so the tapped item always ends up as the only checked one
        // and becomes selectedItem.
        List<PeriodicalPage.SubscribeSize> datas = this.adapter.getData();
        for (PeriodicalPage.SubscribeSize check : datas) {
            check.setCheck(false);
        }
        PeriodicalPage.SubscribeSize item = datas.get(position);
        boolean checked = item.isCheck();
        if(checked){
            item.setCheck(false);
        } else {
            item.setCheck(true);
        }
        // Redraws every row, so bindItem refreshes all checkboxes from their isCheck values.
        this.adapter.notifyDataSetChanged();
        selectedItem = item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightImageButton(view,R.drawable.ic_ok,this);
        showTitle(R.string.subcribe_detail);
        initHeader();
    }

    /**
     * Stores the message id under the "msg_id" key that onCreate reads.
     */
    public static Intent newIntent(Context context,String msgId){
        Intent intent = BaseFragment.createIntent(context, PeriodicalSubDetailFragment.class);
        intent.putExtra("msg_id",msgId);
        return intent;
    }

    /**
     * The checkbox mirrors isCheck. The key shows the subscription size and period count, and the
     * value shows the price, each through a format string.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, PeriodicalPage.SubscribeSize item) {
        ((CheckBox)holder.getView(R.id.checkbox)).setChecked(item.isCheck());
        holder.setText(R.id.key,getString(R.string.total_period,item.getSubscribeSize(),item.getPeriodNumber()));
        holder.setText(R.id.value,getString(R.string.yuan_str_fmt,item.getPrice()));
    }
}
