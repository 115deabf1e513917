/*
 * Shows the detail of one push message on top of the base summary screen. onCreate reads message
 * id, group and message type from the arguments, loadData passes them to queryPushMessageDetail,
 * and handleResponse takes the reply with request id 10501, keeps its ReportData as pushMessage
 * and renders its table through showSummary. The management, target-loading and footer hooks are
 * empty or return false, and the date text is hidden, so the screen only displays.
 */
package app.push.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 推送消息的详情
 */
@FragmentName("PushMessageDetailFragment")
public class PushMessageDetailFragment extends BaseSummaryFragment {

    /**
     * group_name is not put here, so groupName in onCreate stays null unless the caller adds it.
     */
    public static Intent newIntent(Context context ,String msgId, String groupNumber, String messageType) {
        Intent intent = NormalActivity.createIntent(context, PushMessageDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes the fragment has arguments.
        messageId = bundle.getString("msg_id");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }

    @Override
    protected void setupTitleBar(View view) {
        UIAction.setTitleText(this, R.string.detail);
        UIAction.setLeftTitleImageButton(view,
                R.drawable.ic_back,
                this);
    }

    @Override
    protected void showManagerItem(int menuSize) {
        //no-op
    }

    @Override
    protected void loadData(){
        getTransportService().queryPushMessageDetail(groupNumber, messageType, messageId, new WeakRefResponseListener(this));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden after the parent has set up its views, so the date never shows on this screen.
        dateText.setVisibility(View.GONE);
    }

    @Override
    public void loadTargetData(String type, String id){}

    @Override
    protected boolean isLoadableType(){
        return false;
    }

    @Override
    protected synchronized void refreshFooter(boolean changeManagerStatus){}

    @Override
    protected void handleResponse(Response response) {
        // Replies with any other request id are left to the parent.
        if(response.getRequestInfo().getRequestId() != 10501) {
            super.handleResponse(response);
        } else {
            ReportData data = (ReportData)response.getData();
            // On a missing body or a code other than 1 the server message is shown and the
            // previous pushMessage is kept.
            if(data == null ||data.getCode() != 1) {
                UIAction.showResponseMessage(this,getActivity(),response,0);
                return;
            }
            pushMessage = data;
            showSummary(data.getTable());
        }
    }
}
