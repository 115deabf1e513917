/*
 * Shows a payment report for one message and lets the user send a payment reminder. With type 0 it
 * shows the overall report. Tapping a row that carries a group id opens this same screen with type
 * 1 for that group, and type 1 adds the group to the report, unpaid-count and reminder requests.
 * The unpaid count is fetched once the activity is created and kept in unPaidNum. Until that count
 * arrives, the right title button only shows a loading toast; after that it opens an options
 * dialog whose single item sends the reminder.
 */
package app.publish.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PayService;
import cn.soldalix.groups.logic.transport.data.AppPayUserList;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSummaryFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;

import java.util.HashMap;

@FragmentName("PaymentSituationFragment")
public class PaymentSituationFragment extends BaseSummaryFragment implements OptionsDialog.OnItemSelectedListener {

    private String messageId;
    private String groupName;
    /**
     * 0 for the overall view and 1 for a single group. The report, unpaid-count and reminder
     * requests add the group only when the type is 1.
     */
    public int type = 0;

    private OptionsDialog optionsDialog;
    private PayService payService;
    /**
     * Stays null until the unpaid-count reply succeeds, and onClick treats null as still loading.
     */
    private Integer unPaidNum;


    /**
     * The Intent is built with NormalActivity rather than BaseFragment. The keys here must match
     * the ones read in onCreate.
     */
    public static Intent newIntent(Context context, String groupNumber, String messageId, int type, String groupName) {
        Intent intent = NormalActivity.createIntent(context, PaymentSituationFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_id", messageId);
        intent.putExtra("type", type);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected void setupTitleBar(View content) {
        ((TextView) content.findViewById(R.id.title_text)).setText(R.string.payment_detail);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        // Passing this as the listener sends the back and right-button taps to onClick.
        UIAction.setLeftButton(content, R.drawable.ic_back, this);
        UIAction.setRightTextButton(content, R.string.expand_more, this);
    }

    @Override
    protected boolean isLoadableType() {
        return false;
    }

    @Override
    protected void loadContent(String type) {

    }

    @Override
    public void loadTargetData(String first, String second) {

    }

    @Override
    protected void loadData() {
        // For example, with type 1 and group "g1" the map holds classId=g1, msgId and
        // noTempletReport=1. With type 0 it holds only the last two.
        HashMap<String, String> map = new HashMap<>();
        if (type == 1){
            map.put("classId", groupNumber);
        }
        map.put("msgId", messageId);
        map.put("noTempletReport", "1");
        getTransportService().loadReport(getCurrentUserId(), groupNumber, messageType, map, this);
    }

    @Override
    protected void handleResponse(Response r) {
        switch (r.getRequestInfo().getRequestId()) {
            case 28676:
                AppPayUserList respCode = (AppPayUserList) r.getData();
                if (respCode != null && respCode.getCode() == 1) {
                    // A failed reply leaves unPaidNum null, so the right button keeps showing the
                    // loading toast.
                    unPaidNum = respCode.unPaidNum;
                } else {
                    UIAction.handleResponseError(this, getActivity(), r, 0);
                }
                break;
            case 28677:
                BaseResp2 resp2 = (AppPayUserList) r.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    showToastText(R.string.call_for_payment_success);
                } else {
                    UIAction.handleResponseError(this, getActivity(), r, 0);
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These base-class views are null-checked and hidden only when they are present.
        if (principalView != null) {
            principalView.setVisibility(View.GONE);
        }
        if (managerItemView != null) {
            managerItemView.setVisibility(View.GONE);
        }
        payService = new PayService(getAppContext());
        AppPayUserList.CardPayUser payUser = new AppPayUserList.CardPayUser();
        payUser.appPayUser = new AppPayUserList.CardPayUser.PayUserKey();
        payUser.appPayUser.msgId = messageId;
        // This uses the same key shape as the reminder in onItemSelected: msgId always, and
        // groupId only for type 1.
        if (type == 1) {
            payUser.appPayUser.groupId = groupNumber;
        }
        payService.loadUnpaidCount(payUser, new WeakRefResponseListener(this));
    }

    public Integer showApproveDialog() {
        return unPaidNum;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            if (showApproveDialog() == null) {
                showToastText(R.string.loading_data);
                return;
            }
            // The dialog is built once, with the count known at the first open. Later opens reuse
            // the same label.
            if (optionsDialog == null) {
                optionsDialog = OptionsDialog.create(getActivity());
                optionsDialog.addItem(0, getString(R.string.not_payment_count_fmt, showApproveDialog()));
                optionsDialog.setOnItemSelectedListener(this);
            }
            optionsDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageId = bundle.getString("message_id");
        groupName = bundle.getString("group_name");
        // loadData sends this report type with each report request.
        this.messageType = "1265";
        this.title = getString(R.string.payment_detail);
        type = bundle.getInt("type", 0);
    }

    @Override
    public void onItemClick(int position, Object model) {
        ReportData.ReportTable.ReportRow row = (ReportData.ReportTable.ReportRow) model;
        if (row == null) {return;}
        // Each row's extension JSON must hold string fields named groupId and title.
        JsonObject extension = row.getExtension();
        String g_id = extension.get("groupId").getAsString();
        String title = extension.get("title").getAsString();
        // Drill-down goes only one level: a type 1 screen ignores row taps, and rows with an empty
        // group id are skipped.
        if (type == 0 && StringUtils.isNotEmpty(g_id)) {
            Intent intent = newIntent(getActivity(), g_id, messageId, 1, title);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int id = item.getId();
        // Id 0 is the only item that onClick adds. The success toast comes from the reply that
        // handleResponse handles.
        if (id == 0){  // 催款
            AppPayUserList.CardPayUser payUser = new AppPayUserList.CardPayUser();
            payUser.appPayUser = new AppPayUserList.CardPayUser.PayUserKey();
            payUser.appPayUser.msgId = messageId;
            if (type == 1) {
                payUser.appPayUser.groupId = groupNumber;
            }
            payService.remindPayment(payUser, new WeakRefResponseListener(this));
        }
    }
}
