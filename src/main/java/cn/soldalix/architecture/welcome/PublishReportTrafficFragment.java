/*
 * Publishes a traffic report task: a title, recipients, a date range, an address, a rule
 * configuration and an optional description are collected and sent as one message. Recipients and
 * the rule configuration come back as JSON from picker screens through request codes 1 and 2.
 * Start and end dates come from an embedded day-only picker. onClick sets pickingStart to tell the
 * shared onConfirm which date the pick is for. On submit each field is validated in screen order,
 * the message and a TrafficPublishRequest are built, and the request is serialized into the
 * message body. A successful send closes the screen with an OK result. A back press with unsaved
 * input asks for confirmation first.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionGroupResult;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPublishRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布交通上报
 */
@FragmentName("PublishReportTrafficFragment")
public class PublishReportTrafficFragment extends BaseFragment implements PickerBase.PickerEventListener,
        LayoutCallback,
        BackPressListener,
        DialogInterface.OnClickListener {

    /**
     * 结束时间
     */
    private Date endTime;
    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 是否点击开始时间
     */
    private boolean pickingStart;

    /**
     * 日期选择器
     */
    private DateHourPicker datePicker;

    /**
     * 标题编辑
     */
    private EditText titleEdit;

    /**
     * 上报人员
     */
    private TextView personView;

    /**
     * 开始时间
     */
    private TextView startTimeView;

    /**
     * 结束时间
     */
    private TextView endTimeView;

    /**
     * 地址
     */
    private EditText addressEdit;

    /**
     * 上报规则
     */
    private TextView roleView;

    /**
     * 描述
     */
    private FaceEditText contentEdit;

    /**
     * 上报人员
     */
    private AdmissionGroupResult admissionPerson;

    /**
     * 上报规则配置
     */
    private TrafficPublishRequest roleConfig;

    /**
     * 放弃编辑确认对话框
     */
    private AlertDialogExt cancelEditDialog;


    /**
     * 是否跟用户输入信息
     *
     * @return true, 有用户输入信息, 否则没有
     */
    private boolean hasInput() {
        // Any one non-blank text field, either date or either selection counts as unsaved input.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        return !StringUtils.isEmpty(title)
                || !StringUtils.isEmpty(content)
                || startTime != null
                || endTime != null
                || !StringUtils.isEmpty(address)
                || admissionPerson != null
                || roleConfig != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        if (hasInput()) {
            cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            cancelEditDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSelectedAt(int position) {
        // Switching panels closes a picker that is still open.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLeftButtonClick(View view, int position) {
        // The soft keyboard is hidden before the default left-button handling runs.
        UiUtils.hideSoftInput(getActivity(), getView());
        super.onLeftButtonClick(view, position);
    }

    /**
     * 提交信息
     */
    @Override
    protected void onRightImageButtonClick(View v, int position) {
        super.onRightImageButtonClick(v, position);

        String title = titleEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        String attachment = contentEdit.getText().toString().trim();

        // Fields are checked top to bottom; only the first missing one is reported, and submission
        // stops there.
        if (StringUtils.isEmpty(title)) {
            showToast(getString(R.string.please_input_fmt,
                    getString(R.string.report_traffic_title)));
            return;
        }

        if (admissionPerson == null || admissionPerson.getGroupIds() == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.report_traffic_person)));
            return;
        }

        if (startTime == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.report_traffic_start_time)));
            return;
        }

        if (endTime == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.report_traffic_end_time)));
            return;
        }

        if (StringUtils.isEmpty(address)) {
            showToast(getString(R.string.please_input_fmt,
                    getString(R.string.report_traffic_address)));
            return;
        }

        if (roleConfig == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.publish_role_title)));
            return;
        }


        Message message = new Message();
        message.setType("1355");

        Utility.fillMessageSender(message);
        String schoolId = GroupSession.getGroupNumber();
        message.setGroupId(GroupSession.getGroupNumber());

        // The ref id comes from MessageManager.getMessage().
        message.setRefId(MessageManager.getMessage());

        Member me = Member.queryLatest(getActivity(),
                schoolId,
                getUserId(),
                getUserId());
        if (me != null) {
            message.setFromUserName(me.getName());
            message.setFromUserAvatar(me.getAvatar());
        }

        message.setFromUserId(Long.valueOf(getUserId()));
        String schoolNumberId = Utility.getRemoteId(getActivity(), getUserId(), schoolId);
        // The remote school id is only tested for presence here; without it the method returns
        // silently before any dialog or network call.
        if (StringUtils.isEmpty(schoolNumberId)) {
            return;
        }
        List<GroupInfo> list = admissionPerson.getGroupInfos();
        List<PraiseInfo> toUsers = new ArrayList<>();
        // Each chosen group becomes one "to" recipient with status "1", copying its id, name,
        // avatar and user type.
        for (GroupInfo groupInfo : list) {
            PraiseInfo info = new PraiseInfo();
            toUsers.add(info);
            info.setStatus("1");
            info.setGroupId(groupInfo.getGroupId());
            info.setName(groupInfo.getName());
            info.setAvatar(groupInfo.getAvatar());
            info.setType("to");
            info.setUserType(groupInfo.getUserType());
        }
        message.setToUsers(toUsers);

        TrafficPublishRequest req = new TrafficPublishRequest();
        req.setAddress(address);
        // Picks are day-only, so the range is widened to whole days. If start and end are both the
        // same day, the request runs from that day's start to its end.
        req.setStartTime(DateUtils.formatDateTime(DateUtils.getDayStart(startTime)));
        req.setEndTime(DateUtils.formatDateTime(DateUtils.getDayEnd(endTime)));

        TrafficPublishRequest.TrafficPublishSetting setting = new TrafficPublishRequest.TrafficPublishSetting();
        TrafficPublishRequest.TrafficPublishSetting roleConfigSetting = roleConfig.getSetting();

        // The rule settings are copied field by field into a new object instead of reusing the one
        // returned by the rule picker.
        setting.setFinishTypeName(roleConfigSetting.getFinishTypeName());
        setting.setFinishType(roleConfigSetting.getFinishType());
        setting.setMustFinish(roleConfigSetting.isMustFinish());
        setting.setAllowModify(roleConfigSetting.isAllowModify());
        setting.setDeadline(roleConfigSetting.getDeadline());

        List<TrafficPublishRequest.TrafficPublishSetting.TrafficVerifier> verifiers = new ArrayList<>();

        // Each related user becomes a verifier with only its id and name; when there are no
        // relations an empty verifier list is still sent.
        List<GroupRelationInfo> relationInfos = roleConfig.getRelationInfos();
        if (relationInfos != null && !relationInfos.isEmpty()) {
            for (GroupRelationInfo info : relationInfos) {
                TrafficPublishRequest.TrafficPublishSetting.TrafficVerifier verifier = new TrafficPublishRequest.TrafficPublishSetting.TrafficVerifier();
                verifier.setId(info.getUserIdLong());
                verifier.setName(info.getName());
                verifiers.add(verifier);
            }
        }

        setting.setVerifiers(verifiers);

        req.setSetting(setting);

        message.setMsgJson(Utility.toJsonString(req));
        // The description goes into the message body text and may be empty, since it is not
        // validated.
        message.setContent(attachment);
        message.setTitle(title);
        showProgressDialog(R.string.submitting_data);
        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), getResponseListener());
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        Date now = new Date();
        // Dates before today's start are rejected, and today itself is allowed. At 15:00, a pick
        // of today's 00:00 is not after today's start and passes, while yesterday fails.
        if (DateUtils.getDayStart(now).after(date)) {
            showToastRes(R.string.admission_notice_time_after_toast);
            return;
        }
        if (pickingStart) {
            // Start may equal end but not come after it. With end set to day 10, a start of day 10
            // passes and a start of day 11 is refused.
            if (endTime != null && endTime.before(date)) {
                showToastRes(R.string.report_traffic_end_time_after);
                return;
            }
            startTime = date;
            startTimeView.setText(DateUtils.formatDate(startTime));
        } else {
            if (startTime != null && date.before(startTime)) {
                showToastRes(R.string.report_traffic_end_time_before);
                return;
            }
            endTime = date;
            endTimeView.setText(DateUtils.formatDate(endTime));
        }
        // The picker closes only after a valid pick; a rejected pick leaves it open for another
        // try.
        datePicker.hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                String response = data.getStringExtra("text");
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                AdmissionGroupResult c = Utility.fromJsonString(response, AdmissionGroupResult.class);
                if (c == null) {
                    return;
                }
                admissionPerson = c;
                personView.setText(getString(R.string.admission_person_fmt,
                        admissionPerson.getTotalCount()));
                break;
            }

            case 2: {
                String response = data.getStringExtra("text");
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                // Unlike the recipient branch, an unparseable result replaces the earlier config
                // with null and clears the label, so submit will then ask for the rule again.
                roleConfig = Utility.fromJsonString(response, TrafficPublishRequest.class);
                if (roleConfig == null) {
                    roleView.setText("");
                } else {
                    roleView.setText(R.string.content_config);
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping any row closes an open picker first, so at most one picker action is pending.
        if (datePicker != null) {
            datePicker.hide();
        }

        if (id == R.id.person_item) {
            Intent intent = SelectAdmissionNoticePersonFragment.newIntent(
                    getActivity(),
                    admissionPerson == null ? "" : Utility.toJsonString(admissionPerson));
            startActivityForResult(intent, 1);
        } else if (id == R.id.start_time_item) {
            if (datePicker == null) {
                return;
            }
            // The picker opens on the current start date, or on today when none is set.
            if (startTime != null) {
                datePicker.setDate(startTime);
            } else {
                datePicker.setDate(new Date());
            }
            pickingStart = true;
            datePicker.show();
        } else if (id == R.id.end_time_item) {
            if (datePicker == null) {
                return;
            }

            // The end date can only be picked after a start exists; the picker then opens on the
            // current end date, or on the start date.
            if (startTime == null) {
                showToast(getString(R.string.please_select_fmt,
                        getString(R.string.report_traffic_start_time)));
                return;
            }
            if (endTime != null) {
                datePicker.setDate(endTime);
            } else {
                datePicker.setDate(startTime);
            }
            pickingStart = false;
            datePicker.show();
        } else if (id == R.id.publish_role_item) {
            Intent intent = PublishReportTrafficRoleFragment.newIntent(
                    getActivity(),
                    roleConfig == null ? "" : Utility.toJsonString(roleConfig));
            NormalActivity.prepareIntent(intent);
            // Request code 2 routes the rule picker's result to the second branch of
            // onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A still-showing discard dialog is dismissed and its reference dropped along with the
        // view.
        if (cancelEditDialog != null) {
            if (cancelEditDialog.isShowing()) {
                cancelEditDialog.dismiss();
            }
            cancelEditDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 使键盘能够影响布局
        DetectKeyboardRelativeLayout container = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // This fragment receives the container's layout callbacks; its onLayout, onPanelSwitch and
        // isInteractive below do nothing and return false.
        container.setCallback(this);
        container.setDisplayFrameOnMeasure(true);


        UIAction.setTitleText(this, R.string.report_traffic_title_publish);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        View item = view.findViewById(R.id.title_item);
        TextView textView = (TextView) item.findViewById(R.id.key);
        textView.setText(R.string.report_traffic_title);

        titleEdit = (EditText) item.findViewById(R.id.value);
        titleEdit.setHint(R.string.hint_should);

        item.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

        personView = UIAction.setOptionalItem(view, R.id.person_item,
                R.string.report_traffic_person, this, false);

        startTimeView = UIAction.setOptionalItem(view, R.id.start_time_item,
                R.string.report_traffic_start_time, this, false);

        endTimeView = UIAction.setOptionalItem(view, R.id.end_time_item,
                R.string.report_traffic_end_time, this, false);

        addressEdit = UIAction.setEditItem(view, R.id.address_item,
                R.string.report_traffic_address, false, false);

        roleView = UIAction.setOptionalItem(view, R.id.publish_role_item,
                R.string.publish_role_title, this, false);

        View v = view.findViewById(R.id.text_wrapper);
        contentEdit = (FaceEditText) v.findViewById(com.huawei.hms.R.id.text);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Hours are turned off, so picks are whole days; submission later stretches them to day
        // boundaries.
        datePicker.setHourEnabled(false);
        datePicker.setDate(new Date());

        contentEdit.setHint(R.string.publish_input_detail_hint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public boolean onPanelSwitch(int position) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only this request id is handled here. Success requires code 1 and returns an empty
        // Intent as the result, and a failure shows the error without reaching the base handler.
        if (requestId == 1026) {
            hideProgressDialog();
            BaseResp2 r = (MessageListResp) response.getData();
            if (r != null && r.getCode() == 1) {
                Intent data = new Intent();
                finishWithResult(data);
            } else {
                showResponseError(response);
                return;
            }
        }
        super.handleResponse(response);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button of the discard dialog that reaches this listener closes the screen; the
        // button index is not checked.
        if (dialog == cancelEditDialog) {
            finishSelf();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_report_traffic;
    }
}
