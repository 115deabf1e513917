/*
 * Shows the detail report table for one message in a group, reusing SummaryFragment's display.
 * createIntent stores the message id, group number and message type as extras, and onCreate reads
 * keys with the same names, plus group_name, from the arguments. loadData picks one of three
 * transport calls from messageType. Replies with request id 10501 or 10516 are kept in reportData
 * and passed to showSummary. The title is chosen from the same messageType, and the base hooks for
 * paging, the footer, the manager menu and target loading are overridden with empty bodies or
 * false.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("BookDetailReportFragment")
public class BookDetailReportFragment extends SummaryFragment {
    /**
     * 工厂方法
     * @param context 上下文
     * @param msgId 消息ID
     * @param groupNumber 群组编号
     * @param messageType 消息type
     * @return 意图
     */
    public static Intent createIntent(Context context, String msgId, String groupNumber, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, BookDetailReportFragment.class);
        // These keys match the ones onCreate reads. group_name is not set here, so gradeName stays
        // null for intents built by this method.
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    protected void loadData() {
        // Two types send a different type code instead of messageType: "115008" uses the by-book
        // call with "115001", and "135306" uses getDetailTable with "135305". Any other type is
        // passed through to getDetailTableByMsg.
        if ("115008".equals(messageType)) {
            getTransportService().getDetailTableByBook("115001", groupNumber, msgId, new WeakRefResponseListener(this));
        } else if ("135306".equals(messageType)) {
            getTransportService().getDetailTable("135305", groupNumber, msgId, new WeakRefResponseListener(this));
        } else {
            getTransportService().getDetailTableByMsg(messageType, groupNumber, msgId, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Both ids are handled as a report reply. On a null reply or a code other than 1, the
        // message is shown and the previous reportData and table are kept.
        if (10501 == requestId ||
                10516 == requestId) {
            ReportData resp = (ReportData) response.getData();
            if (resp == null || 1 != resp.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            reportData = resp;
            showSummary(resp.getTable());
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * This override and the three that follow return false or do nothing, so these SummaryFragment
     * hooks have no effect on this screen.
     */
    @Override
    protected boolean isLoadableType() {
        return false;
    }

    @Override
    protected void setupTitleBar(View rootView) {
        UIAction.setLeftTitleImageButton(rootView, R.drawable.ic_back, this);
    }

    @Override
    protected void showManagerItem(int menuId) {
    }

    @Override
    protected synchronized void refreshFooter(boolean isLoading) {
    }

    @Override
    public void loadTargetData(String gid, String messageId) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after super.onActivityCreated, and the date line stays hidden on this screen.
        dateText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, every field read below keeps its earlier value.
        if (args != null) {
            msgId = args.getString("msg_id");
            gradeName = args.getString("group_name");
            groupNumber = args.getString("group_number");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Types without a matching branch fall back to the generic detail title. "115006" and
        // "135301" share the storage title, and "135303" and "115007" share the scrap title.
        if ("115008".equals(messageType)) {
            UIAction.setTitleText(this, R.string.book_record);
        } else if ("135306".equals(messageType)) {
            UIAction.setTitleText(this, R.string.book_journal);
        } else if ("115006".equals(messageType) || "135301".equals(messageType)) {//入库记录
            UIAction.setTitleText(this, R.string.storage_detail);
        } else if ("115002".equals(messageType)) {//捐赠记录
            UIAction.setTitleText(this, getString(R.string.donate_detail));
        } else if ("135302".equals(messageType)) {//捐赠过刊
            UIAction.setTitleText(this, getString(R.string.donate_detail_periodical));
        } else if ("135303".equals(messageType) || "115007".equals(messageType)) {//报废过刊或记录
            UIAction.setTitleText(this, getString(R.string.scrap_detail));
        } else {
            UIAction.setTitleText(this, R.string.detail);
        }
    }
}
