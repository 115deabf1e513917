/*
 * Builds a form for creating or editing a CRM project and sends it as a group message through the
 * base publish flow. onCreate reads the "msg_id" argument, and a non-empty id switches the title,
 * the send call and the message id into edit mode. onClick opens pickers or other screens by
 * request code, and onActivityResult stores each returned selection in a field and shows it in its
 * row. buildMessage checks the required fields, packs them into a ProjectList.Project serialized
 * into the message JSON, and handleResponse closes the screen once the server confirms.
 */
package cn.soldalix.architecture.crm.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 项目
 */
@FragmentName("PublishProjectFragment")
public class PublishProjectFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * Value view of the client row; it shows the name of the client returned for request 306.
     */
    protected TextView clientNameText;

    /**
     * Set only from the request 306 result. It counts toward hasContent and is required by
     * buildMessage when empty checks are on.
     */
    protected CrmClientInfoResp.ClientInfo clientInfo;

    protected EditText projectNameEdit;

    /**
     * Responsible person. For a new project it is prefilled in onActivityCreated and replaced by
     * the request 211 result; its user id is passed to the member picker as the preselection.
     */
    protected GroupRelationInfo principle;

    protected TextView principleText;

    protected TextView agentText; // 渠道

    /**
     * Optional channel from the request 210 result; it is copied into the project only when
     * non-null.
     */
    protected SchoolListResp.SchoolItem agentInfo; // 渠道

    protected TextView moneyText;

    /**
     * Contract returned by the money editor (request 307). buildMessage requires a non-empty
     * product list, and the contract is passed back to the editor as JSON when the row is
     * reopened.
     */
    protected Contract moneyInfo;

    protected DatePicker datePicker;

    /**
     * Starts as the current time in onViewCreated and is changed only through onConfirm, which
     * rejects days before today.
     */
    protected Date selectedDate;

    protected TextView dateText;

    /**
     * Read from the "msg_id" argument. When non-empty the title reads as an edit,
     * sendPendingMessage updates instead of sending, the message id is set from it, and the
     * responsible person is not prefilled.
     */
    protected String messageId;

    protected OptionsDialog optionDialog;

    protected TextView powerText; // 权限描述

    protected TextView bidsText; // 招投标

    private OptionsDialog bidsDialog;

    /**
     * Copied into the project id only when non-null.
     */
    protected Long projectId;

    /**
     * Progress id and name both come from the request 309 result; only the name is checked as
     * required.
     */
    protected String stateId;

    protected String stateName;

    protected TextView stateText; // 项目进展

    /**
     * Power id and description both come from the request 308 result; buildMessage requires the
     * description.
     */
    protected String powerId; // 权限id

    protected String powerDesc; // 权限描述

    /**
     * Stays null until an option is picked in the bids dialog, and buildMessage refuses to build
     * while it is null.
     */
    protected Integer isNeedBid; // 是否需要招投标 :1-需要 2-不需要

    /**
     * 发货日期
     */
    public Date deliveryDate;

    /**
     * 年月日
     */
    private DatePicker ymdPicker;

    /**
     * Shows deliveryDate after it is confirmed in the year-month-day picker.
     */
    protected TextView planText;

    /**
     * Read as free text in buildMessage and stored as the competitor only when non-empty.
     */
    protected TextView competitorsText;


    @Override
    protected int getLayoutResId() {
        return R.layout.publish_project_message;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // Reports unsaved input if a client is picked or the trimmed project name is non-blank,
        // else defers to the base. It reads projectNameEdit, so it only works after onViewCreated.
        return clientInfo != null || !StringUtils.isEmpty(projectNameEdit.getText().toString().trim()) || super.hasContent();
    }

    // 打开项目金额编辑
    private void openMoneyEditor() {
        // Stays null on first open; after that the current contract is passed as JSON so the
        // editor starts from the earlier values.
        String json = null;
        if (moneyInfo != null) {
            json = moneyInfo.toJson();
        }
        startActivityForResult(NormalActivity.newProjectMoneyIntent(getActivity(), getGroupNumber(), json, getString(R.string.crm_project_money)), 307);
    }

    // 选择是否需要招投标
    private void showBidsDialog() {
        // Created once and reused. The option ids 1 and 2 are stored directly as isNeedBid, and
        // the row text is updated to match.
        if (bidsDialog == null) {
            bidsDialog = new OptionsDialog(getActivity());
            bidsDialog.addItem(1, getString(R.string.yes));
            bidsDialog.addItem(2, getString(R.string.no));
            bidsDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
                    final int id = option.getId();
                    switch (id) {
                        case 1:
                            bidsText.setText(getString(R.string.yes));
                            isNeedBid = 1;
                            break;

                        case 2:
                            bidsText.setText(getString(R.string.no));
                            isNeedBid = 2;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        bidsDialog.show();
    }

    @Override
    protected void sendPendingMessage() {
        // In edit mode the pending message updates the existing one instead of being sent again.
        // The reply comes back through handleResponse via the weak-reference listener.
        if (!StringUtils.isEmpty(messageId)) {
            MessageManager.getInstance(getAppContext()).updateMessage(pendingMessage, getUserId(), 1, new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupNumber));
        } else {
            super.sendPendingMessage();
        }
    }

    @Override
    public void showFooterPanel(int pickerId) {
        // Dismisses the date picker so it is not left open together with the footer panel.
        super.showFooterPanel(pickerId);
        if (datePicker != null) {
            datePicker.dismiss();
        }

    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Dispatches on request id. 1026 and 1027 both close the screen with a result on code 1,
        // but only 1027 first broadcasts "is_from_project" locally. Any other id goes to the base.
        int key = response.getRequestInfo().getRequestId();
        switch (key) {
            default:
                super.handleResponse(response);
                break;

            case 1026:
            case 1027: {
                hideProgress();
                // The data is cast to MessageListResp and only its code is read; null data or any
                // code other than 1 shows the error instead of closing.
                BaseResp2 s = (MessageListResp) response.getData();
                if (s != null && s.getCode() == 1) {
                    if (key == 1027) {
                        Intent intent = new Intent("is_from_project");
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                    }
                    finishWithResult(new Intent());

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // Group detail reply: opens the first returned group's detail screen. A failed reply
            // shows an error, while an empty group list silently does nothing.
            case 3847: {
                hideProgress();
                GroupDetailResp gsp = (GroupDetailResp) response.getData();
                if (gsp == null || gsp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                List<GroupInfo> groupInfos = gsp.getGroupInfos();
                if (Utility.isEmpty(groupInfos)) {
                    return;
                }
                GroupBaseInfo info = groupInfos.get(0);
                startActivity(NormalActivity.newGroupDetailIntent(getActivity(), String.valueOf(info.getId()), info.getGroupId(), info.getName(), groupNumber));
            }
        }
    }

    @Override
    public void onConfirm() {
        // Compares against the start of today, so any time today passes and yesterday is rejected.
        // On rejection a toast is shown and the picker stays open with the old selectedDate kept.
        Date date = datePicker.getDate();
        if (date.before(DateUtils.getDayStart(new Date()))) {
            showToastText(R.string.crm_project_before_date);
            return;
        }

        selectedDate = date;
        dateText.setText(DateUtils.formatDate(getActivity(), selectedDate));
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefill runs only for a new project. If no member row is found, principle stays null and
        // buildMessage will ask the user to pick one.
        if (StringUtils.isEmpty(messageId)) {
            ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getUserId(), getUserId());
            if (member == null) {
                return;
            }
            GroupRelationInfo relationInfo = new GroupRelationInfo();
            relationInfo.setUserId(member.getPersonId());
            relationInfo.setAvatar(member.getAvatar());
            relationInfo.setName(member.getName());
            relationInfo.setUserType(member.getUserType());
            principle = relationInfo;
            principleText.setText(member.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped so no views are touched.
        if (!isAdded()) {
            return;
        }

        // Non-OK results go to the base so its own request codes still get their cancel handling.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 306: {
                if (data == null) {
                    return;
                }
                // Selection screens return JSON in the "text" extra. Missing, empty or unparseable
                // data returns early and keeps the earlier client.
                String string = data.getStringExtra("text");
                if (StringUtils.isEmpty(string)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.parseJson(string);
                if (info == null) {
                    return;
                }

                clientInfo = info;
                clientNameText.setText(StringUtils.emptyIfNull(info.getName()));
            }
            break;

            case 307: {
                if (data == null) {
                    return;
                }
                String string = data.getStringExtra("text");
                if (StringUtils.isEmpty(string)) {
                    return;
                }
                Contract c = Contract.fromJson(string);
                if (c == null) {
                    return;
                }
                moneyInfo = c;
                // Sums through BigDecimal and strips trailing zeros for display. For example, a
                // total of 1500.0 becomes 1.5E+3 and prints as "1500", and 12.50 prints as "12.5".
                BigDecimal totalMoney = new BigDecimal("0");
                totalMoney = totalMoney.add(BigDecimal.valueOf(moneyInfo.getTotalAmount().doubleValue()));
                moneyText.setText(totalMoney.stripTrailingZeros().toPlainString());
            }
            break;

            case 308:
            case 309: {
                // Both requests use the same field editor and return "category_id" and
                // "category_name". 309 fills the project progress and 308 fills the power fields.
                String category_name = data.getStringExtra("category_name");
                String category_id = data.getStringExtra("category_id");
                if (requestCode == 309) {
                    stateId = category_id;
                    stateName = category_name;
                    stateText.setText(StringUtils.emptyIfNull(stateName));
                } else {
                    powerId = category_id;
                    powerDesc = category_name;
                    powerText.setText(StringUtils.emptyIfNull(powerDesc));
                }
            }
            break;

            case 210: {
                String extra = data.getStringExtra("text");
                if (StringUtils.isEmpty(extra)) {
                    return;
                }

                // The channel is parsed from the "text" extra, and its name is shown only if
                // parsing returns an item.
                agentInfo = SchoolListResp.SchoolItem.fromJson(extra);
                if (agentInfo == null) {
                    return;
                }
                agentText.setText(StringUtils.emptyIfNull(agentInfo.getName()));
            }
            break;

            case 211: {
                if (data == null) {
                    return;
                }
                String string = data.getStringExtra("text");
                if (StringUtils.isEmpty(string)) {
                    return;
                }
                // A parsed member replaces the responsible person; failed parsing keeps the
                // earlier one.
                GroupRelationInfo info = GroupRelationInfo.parseJson(string);
                if (info == null) {
                    return;
                }

                principle = info;
                principleText.setText(info.getName());
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // Both date pickers are hidden before routing the click, so at most one picker is open at
        // a time.
        if (datePicker != null) {
            datePicker.hide();
        }
        if (ymdPicker != null) {
            ymdPicker.hide();
        }

        final int id = v.getId();
        if (id == R.id.crm_client_item) {
            startActivityForResult(NormalActivity.newClientSelectIntent(getActivity(), getGroupNumber(), getGroupName()), 306);
        } else if (id == R.id.crm_project_principle) {
            // The current responsible person's id is passed as the preselected list, or null when
            // none is chosen yet.
            ArrayList<String> list = null;
            if (principle != null) {
                list = new ArrayList<String>();
                list.add(principle.getUserIdString());
            }
            startActivityForResult(GroupMembers.newIntent(getActivity(), String.valueOf(groupId), groupNumber,
                    groupName, false, null, list), 211);
        } else if (id == R.id.crm_project_money_item) {
            openMoneyEditor();
        } else if (id == R.id.crm_project_date_item) {
            datePicker.show();
        } else if (id == R.id.crm_agent_item) {
            startActivityForResult(NormalActivity.newAgentSelectIntent(getActivity(), groupNumber, 2), 210);
        } else if (id == R.id.crm_project_power_item) {
            // Power and progress use the same editor screen with different first arguments and
            // titles; results return as 308 and 309.
            Intent intent = EditCRMClientInfoField.newIntent(getActivity(), "53", groupNumber, false,
                    getString(R.string.crm_client_info_v1p1_power), null);
            startActivityForResult(intent, 308);
        } else if (id == R.id.crm_project_state_item) {
            Intent intent = EditCRMClientInfoField.newIntent(getActivity(), "166", groupNumber, false,
                    getString(R.string.crm_project_state), null);
            startActivityForResult(intent, 309);
        } else if (id == R.id.crm_project_bids_item) {
            showBidsDialog();
        } else if (id == R.id.crm_project_plan_item) {
            ymdPicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected Message buildMessage(boolean isCheckEmpty) {
        // Required fields are checked in a fixed order: name, responsible person, client, money
        // products, power, bids, progress. The first one missing shows a toast and returns null.
        // All checks are skipped when isCheckEmpty is false.
        String projectName = projectNameEdit.getText().toString().trim();
        if (isCheckEmpty && StringUtils.isEmpty(projectName)) {
            showToast(formatString(R.string.hint_input_what, R.string.crm_project_name));
            return null;
        }

        if (isCheckEmpty && principle == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_project_principle));
            return null;
        }

        if (isCheckEmpty && clientInfo == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
            return null;
        }

        if (isCheckEmpty && (moneyInfo == null || moneyInfo.getProducts() == null || moneyInfo.getProducts().isEmpty())) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_project_money));
            return null;
        }

        if (isCheckEmpty && StringUtils.isEmpty(powerDesc)) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_power));
            return null;
        }
        if (isCheckEmpty && isNeedBid == null) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_project_need_bids));
            return null;
        }

        if (isCheckEmpty && StringUtils.isEmpty(stateName)) {
            showToast(formatString(R.string.please_select_fmt_toast, R.string.crm_project_state));
            return null;
        }


        // The base builds the message only after the project checks pass. A null result from the
        // base stops the build.
        Message message = super.buildMessage(isCheckEmpty);
        if (message == null) {
            return null;
        }

        // The typed text is kept as the project remark, and the message content is then cleared so
        // the text travels only inside the project JSON.
        String remark = message.getContent();
        message.setGroupId(getGroupNumber());
        Utility.prepareMessage(message);
        message.setRefId(MessageManager.getMessage());
        fillExtraInfo(message);
        message.setContent((String) null);

        ProjectList.Project project = new ProjectList.Project();
        if (projectId != null) {
            project.setId(projectId);
        }
        project.setClientId(clientInfo.getId());
        project.setClientName(clientInfo.getName());

        if (agentInfo != null) {
            project.agentId = agentInfo.getItemId();
            project.agentName = agentInfo.getName();
        }

        // selectedDate is set in onViewCreated, so the project date is present even if the user
        // never opened the picker.
        project.setProjectDate(DateUtils.formatServerDate(getActivity(), selectedDate));
        // The delivery date is optional and is sent only after the year-month-day picker has been
        // confirmed.
        if (deliveryDate != null) {
            project.deliveryDate = DateUtils.formatServerDate(getActivity(), deliveryDate);
        }
        project.setName(projectName);
        project.userId = principle.getUserIdString();
        project.userName = principle.getName();
        project.setProducts(moneyInfo.getProducts());
        project.setRemark(remark);

        // 权限 及 招投标
        project.setPower(powerId);
        project.powerDesc = powerDesc;
        project.isNeedBid = isNeedBid;

        // 项目状态
        project.progress = stateId;
        project.progressDesc = stateName;

        //竞争对手
        String competitors = competitorsText.getText().toString();
        if (StringUtils.isNotEmpty(competitors)) {
            project.competitor = competitors;
        }

        // In edit mode the message id is parsed from messageId, so the update targets the existing
        // message.
        if (!StringUtils.isEmpty(messageId)) {
            message.setId(Long.parseLong(messageId));
        }
        // The whole project goes into the message JSON, and the message is given type "108501".
        message.setMsgJson(project.toJsonString());
        message.setType("108501");
        return message;
    }

    /**
     * Left empty so this form loads no recommendations.
     */
    @Override
    protected void loadRecommendation(View v) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be supplied, and uses "msg_id" to decide between create and edit
        // mode.
        Bundle bundle = getArguments();
        messageId = bundle.getString("msg_id");
        bundle.getString("text");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty messageId gets the new-project title; otherwise the edit title is formatted
        // with the project label.
        if (StringUtils.isEmpty(messageId)) {
            UIAction.setTitle(this, R.string.crm_new_project_title);
        } else {
            UIAction.setTitleText(this, formatString(R.string.edit_fmt, R.string.crm_project_title));
        }

        // The client row is wired by hand with a "should fill" hint, while the other rows go
        // through UIAction.setupItem.
        View v = view.findViewById(R.id.crm_client_item);
        v.setOnClickListener(this);
        clientNameText = (TextView) v.findViewById(R.id.value);
        UIAction.setItemTitle(v, R.string.publish_sign_client);
        UIAction.setItemHint(v, R.string.hint_should);

        projectNameEdit = (EditText) view.findViewById(R.id.crm_project_name);
        principleText = UIAction.setupItem(view, R.id.crm_project_principle, R.string.crm_project_principle, this, false);
        agentText = UIAction.setupItem(view, R.id.crm_agent_item, R.string.crm_client_info_v1p1_channel, this, true);
        moneyText = UIAction.setupItem(view, R.id.crm_project_money_item, R.string.crm_project_money, this, false);

        dateText = UIAction.setupItem(view, R.id.crm_project_date_item, R.string.crm_project_date, this, false);

        bidsText = UIAction.setupItem(view, R.id.crm_project_bids_item, R.string.crm_project_need_bids, this, false);
        stateText = UIAction.setupItem(view, R.id.crm_project_state_item, R.string.crm_project_state, this, false);
        competitorsText = UIAction.setupItem(view, R.id.crm_competitors_item, R.string.crm_competitors, this, true);
        // The competitors row keeps its text but hides its arrow.
        ViewUtil.hideView((View) competitorsText.getTag(R.id.arrow));

        // The fragment itself listens to this picker, so onConfirm and onCancel above handle the
        // project date.
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        selectedDate = new Date();
        datePicker.setDate(selectedDate);
        datePicker.setPickerEventListener(this);

        dateText.setText(DateUtils.formatDate(getActivity(), selectedDate));

        // Hides the base composer's mention, tag, visibility, recording and file options, which
        // this form does not use.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);

        powerText = UIAction.setupItem(view, R.id.crm_project_power_item, R.string.crm_client_info_v1p1_power, this, false);
        planText = UIAction.setupItem(view, R.id.crm_project_plan_item, R.string.crm_contract_plan, this, false);

        // The delivery picker starts hidden and allows future dates. Its own listener sets
        // deliveryDate without the before-today check used for the project date.
        ymdPicker = (DatePicker) view.findViewById(R.id.date_picker_ymd);
        ymdPicker.hide();
        ymdPicker.setDate(new Date());
        ymdPicker.setSelectFutureEnabled(true);
        ymdPicker.setPickerEventListener(new PickerBase.PickerEventListener() {
            @Override
            public void onConfirm() {
                deliveryDate = ymdPicker.getDate();
                planText.setText(DateUtils.formatDate(getActivity(), deliveryDate));
                ymdPicker.hide();
            }

            @Override
            public void onCancel() {
                ymdPicker.hide();
            }
        });
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

}
