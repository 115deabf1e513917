/*
 * Composes an outgoing phone SMS: recipient numbers come from SmsSendTargetFragment and an
 * optional send time from a date-hour picker, and both are gathered in one SmsSendData. When the
 * activity is created, a metadata query for sms_out_show_school_name decides whether the preview
 * text includes the group name. The title button runs sendSms, which checks the content and
 * numbers, sets the time to now if none was chosen, and shows a preview whose confirm button calls
 * the inherited no-argument submitMessage. buildMessage adds the trimmed text and the SmsSendData
 * JSON to the message built by the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.SmsSendData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;
import java.util.List;

/**
 * 发布手机短信
 */
@FragmentName("PublishOutSMSFragment")
public class PublishOutSmsFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {
    private TextView targetView;
    /**
     * Created in onCreate and kept for the fragment's life; onClick, sendSms and buildMessage all
     * use it without a null check.
     */
    private SmsSendData sendTarget;
    private TextView timeView;
    private DateHourPicker datePicker;
    private Date selectedDate;
    /**
     * Stays false until the metadata response sets it.
     */
    private boolean showSchoolName;
    private AlertDialogExt previewDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageManager.getInstance(getAppContext()).queryMetaDataByUser(getCurrentUserId(),
                groupNumber, "sms_out_show_school_name", createWeakResponseListener());
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
    }

    @Override
    protected Message buildMessage(boolean validate) {
        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }
        msg.setContent(editText.getText().toString().trim());
        msg.setMsgJson(sendTarget.toJson());
        return msg;
    }

    private void sendSms() {
        String content = editText.getText().toString().trim();
        // The content is checked first and then the recipients; each failure shows its own message
        // and sends nothing.
        if (StringUtils.isEmpty(content)) {
            showMessage(getString(R.string.sms_content_need_input));
            return;
        }

        if (Utility.isCollectionEmpty(sendTarget.getMobiles())) {
            showMessage(getString(R.string.sms_out_need_inptut_number));
            return;
        }
        // No chosen time means send now. The current time is stored in sendTarget, so later sends
        // reuse that value unless a new time is picked.
        if (StringUtils.isEmpty(sendTarget.getSendTime())) {
            sendTarget.setSendTime(DateUtils.formatDateTime(new Date()));
        }

        // The dialog is built once; only the positive button sends, and cancel has no listener and
        // just dismisses.
        if (previewDialog == null) {
            previewDialog = UIAction.createCustomDialog(getActivity());
            previewDialog.setTitle(R.string.sms_preview);
            previewDialog.setGravity(Gravity.CENTER);
            previewDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            previewDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok_send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitMessage();
                        }
                    });
            previewDialog.setDialogType(-1);
        }
        // The preview text is rebuilt on every send, so edits to the content and the flag show up.
        String previewText = buildSmsText(content);
        previewDialog.setMessage(previewText);
        previewDialog.show();
    }

    private String buildSmsText(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("【").append(getString(R.string.smart_campus)).append("】");
        // With the flag off and content hi, the text is the bracketed smart_campus string followed
        // by :hi; with the flag on and a group for which CommUtils.isTypeFive is true, the group
        // name goes before the colon.
        if (showSchoolName) {
            if (CommUtils.isTypeFive(groupType)){
                sb.append(groupName);
            }
        }
        sb.append(":").append(content);
        return sb.toString();
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Request id 9747 carries the metadata list; a null list is ignored and other ids go to
        // the superclass.
        if (9747 == requestId) {
            MetaDataList listData = (MetaDataList) response.getData();
            if (listData == null) {
                return;
            }
            parseSchoolNameFlag(listData.getMetas());
        } else {
            super.handleResponse(response);
        }
    }

    private void parseSchoolNameFlag(List<MetaData> data) {
        if (Utility.isCollectionEmpty(data)) {
            return;
        }
        // Only the first entry is checked, and only if its type matches; its obj must be exactly
        // "1" to turn the flag on.
        MetaData metaData = data.get(0);
        if ("sms_out_show_school_name".equals(metaData.getMetaType())) {
            showSchoolName = "1".equals(metaData.getObj());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (data == null) {
                    return;
                }
                String target = data.getStringExtra("text");
                if (StringUtils.isEmpty(target)) {
                    return;
                }
                // Only a parsed SmsSendData with at least one mobile replaces the recipients, and
                // the label then shows their count.
                SmsSendData sendData = SmsSendData.fromJson(target);
                if (sendData == null || sendData.getMobiles().isEmpty()) {
                    return;
                }
                targetView.setText(getString(R.string.group_info_count_fmt, sendData.getMobiles().size()));
                sendTarget.setMobiles(sendData.getMobiles());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            sendSms();
        } else if (id == R.id.send_target) {
            Intent intent = SmsSendTargetFragment.newIntent(getActivity());
            // Any existing recipients are sent to the target screen as JSON in the text extra.
            if (sendTarget.getMobiles() != null && Utility.isCollectionNotEmpty(sendTarget.getMobiles())) {
                intent.putExtra("text", sendTarget.toJson());
            }
            startActivityForResult(intent, 1001);
        } else if (id == R.id.send_time) {
            // The picker opens at the last chosen date, or at now if none was chosen.
            Date initDate = selectedDate == null ? new Date() : selectedDate;
            datePicker.setTitleText(getString(R.string.sms_send_now_title));
            datePicker.setDate(initDate);
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A null date keeps the picker open; otherwise the date is stored both as selectedDate,
        // for reopening, and as the formatted send time in sendTarget.
        if (date == null) {
            return;
        }
        datePicker.hide();
        selectedDate = date;
        sendTarget.setSendTime(DateUtils.formatDateTime(selectedDate));
        timeView.setText(DateUtils.formatDisplayTime(getActivity(), selectedDate.getTime()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sendTarget = new SmsSendData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both rows send their clicks to onClick, and picker events come back through onCancel and
        // onConfirm.
        targetView = UIAction.setItemWithHint(view,
                R.id.send_target, R.string.sms_send_target, this, R.string.hint_should);
        timeView = UIAction.setItemWithHint(view,
                R.id.send_time, R.string.sms_send_time, this, R.string.sms_send_now);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_sms;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sms_out_new;
    }
}
