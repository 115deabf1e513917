/*
 * Builds and previews an SMS inside a message-template screen. The user types text, which is
 * capped at 350 characters, picks recipients through one of two selection activities, optionally
 * picks a send time, and confirms in a preview dialog. Recipients and send time collect in one
 * GroupTarget.SendMessage, which buildMessage serializes into the message extension next to the
 * trimmed text. Recipients come back through onActivityResult under request code 1001 for contact
 * selection, or 1002 for range selection in groups where CommUtils.isTypeFive holds. The metadata
 * sync started in onActivityCreated, handled under request id 9747, decides whether the preview
 * includes the group name.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupTarget;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发短信
 */
@FragmentName("PublishSMSFragment")
public class PublishSMSFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener, TextWatcher {

    private TextView sendTargetView;
    private TextView sendTimeView;
    private DateHourPicker datePicker;
    /**
     * Stays null until the picker is confirmed; onClick then opens the picker at the current time.
     */
    private Date sendTime;
    private AlertDialogExt previewDialog;
    /**
     * Created in onCreate and filled in step by step by onActivityResult, onConfirm and
     * showPreview; buildMessage serializes it as the message extension.
     */
    private GroupTarget.SendMessage sendInfo;

    /**
     * Set only from a contact-selection result (1001); buildSmsContent reads it for type-two
     * groups.
     */
    private List<GroupRelationInfo> groupRelations;
    /**
     * Ids returned by range selection, sent back into the next range selection so the earlier
     * choice is preselected.
     */
    private ArrayList<String> selectedIds;
    // true： 在短信开头显示校名，否则不显示
    private boolean showSchoolName;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_sms;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sms_new;
    }

    @Override
    protected boolean isSmsMode() {
        return true;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.sms_hint;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendInfo = new GroupTarget.SendMessage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hint_should text stays on the target row until recipients are chosen, and the
        // send-time row shows the "send now" hint until a time is picked.
        sendTargetView = UIAction.setItemWithHint(view, R.id.send_target, R.string.sms_send_target, this, R.string.hint_should);
        sendTimeView = UIAction.setItemWithHint(view, R.id.send_time, R.string.sms_send_time, this, R.string.sms_send_now);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
        // Registers this fragment as the TextWatcher, so afterTextChanged enforces the
        // 350-character cap on every edit.
        editText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_right_img_btn) {
            showPreview();
        } else if (id == R.id.send_target) {
            // Type-five groups pick a display range instead of contacts, and the result returns
            // under 1002 as GroupTarget JSON.
            if (CommUtils.isTypeFive(groupType)) {
                Intent intent = SelectDisplayRangeFragment.createIntent(getActivity(), groupName, groupId);
                if (Utility.isNotEmpty(selectedIds)) {
                    intent.putStringArrayListExtra("selected_ids_in", selectedIds);
                }
                startActivityForResult(intent, 1002);
                return;
            }
            // Collects each user id from the current relations once, so the contact picker opens
            // with the earlier recipients already checked.
            ArrayList<String> checkedRelations = new ArrayList<String>();
            if (Utility.isNotEmpty(groupRelations)) {
                for (GroupRelationInfo r : groupRelations) {
                    String userId = r.getUserId();
                    if (!checkedRelations.contains(userId)) {
                        checkedRelations.add(userId);
                    }
                }
            }
            Intent intent = ContactSelectIntents.createSelectIntent(getActivity(), groupNumber, groupId, groupName, true, false,
                    0, checkedRelations, null);
            // Type-two groups narrow the picker with select_type 21 and user_type "3_4".
            if (CommUtils.isTypeTwo(groupType)) {
                intent.putExtra("select_type", 21);
                intent.putExtra("user_type", "3_4");
            }
            startActivityForResult(intent, 1001);
        } else if (id == R.id.send_time) {
            // Reopens the picker at the time chosen earlier, or at the current time if none was
            // chosen.
            Date date = sendTime == null ? new Date() : sendTime;
            datePicker.setTitleText(getString(R.string.sms_send_now_title));
            datePicker.setDate(date);
            datePicker.show();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // Example: pasting text that brings the length to 360 deletes chars 350 to 359 and
            // shows a toast. The delete fires this callback again, but the length is then 350, so
            // it does not loop.
            if (s.toString().length() > 350) {
                s.delete(350, s.length());
                showToastText(R.string.limit_input_350char);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void submitMessage(@NonNull Message msg) {
    }

    @Nullable
    @Override
    protected Message buildMessage(boolean checkInput) {
        final Message msg = super.buildMessage(checkInput);
        // super returns null when the input check fails, and that null is passed on unchanged.
        if (msg == null) {
            return null;
        }
        msg.setContent(editText.getText().toString().trim());
        // Targets and send time reach the message only through this extension JSON.
        msg.setExtension(sendInfo.toJson());
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageManager.getInstance(getAppContext()).syncMetaData(getCurrentUserId(),
                groupId, "sms_new_show_school_name", createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Request id 9747 is the metadata reply; every other response goes to the base class.
        if (9747 == response.getRequestInfo().getRequestId()) {
            MetaDataList metaDataList = (MetaDataList) response.getData();
            if(metaDataList != null){
                readSchoolNameFlag(metaDataList.getMetaDatas());
            }
        }else{
            super.handleResponse(response);
        }
    }

    //读取短信是否显示校名的标识
    private void readSchoolNameFlag(List<MetaData> metaDatas){
        // Only the first entry is read. Value "1" turns the flag on, any other value turns it off,
        // and an entry with a different key leaves the flag as it was.
        if(Utility.isEmpty(metaDatas)){
            return;
        }
        MetaData md = metaDatas.get(0);
        if("sms_new_show_school_name".equals(md.getKey())){
            showSchoolName = "1".equals(md.getValue());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1001 carries a GroupRelationInfo JSON list under "text". A missing or empty
        // result keeps the previous selection.
        if (1001 == requestCode) {
            if (data == null) {
                return;
            }
            String text = data.getStringExtra("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            List<GroupRelationInfo> relations = GroupRelationInfo.fromJsonList(text);
            if (Utility.isEmpty(relations)) {
                return;
            }
            groupRelations = relations;
            sendTargetView.setText(getString(R.string.group_info_count_fmt, groupRelations.size()));
            // Each relation is copied into a GroupTarget (type, user id, group id), and the new
            // list replaces the old targets.
            List<GroupTarget> targetList = new ArrayList<GroupTarget>();
            for (GroupRelationInfo r : groupRelations) {
                GroupTarget target = new GroupTarget();
                target.setType(r.getType());
                target.setUserId(r.getUserId());
                target.setGroupId(r.getGroupId());
                targetList.add(target);
            }
            sendInfo.setTargets(targetList);
        } else if (1002 == requestCode) {
            if (data == null) {
                return;
            }
            String text = data.getStringExtra("text");
            // The ids are stored before the text check, so they are kept even when the "text"
            // extra is missing.
            selectedIds = data.getStringArrayListExtra("selected_ids_in");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            List<GroupTarget> targets = GroupTarget.fromJsonList(text);
            // An empty result clears the selection: ids emptied, targets set to null and the row
            // back to its hint.
            if (Utility.isEmpty(targets)) {
                if (Utility.isNotEmpty(selectedIds)) {
                    selectedIds.clear();
                }
                sendInfo.setTargets(null);
                sendTargetView.setText(R.string.hint_should);
                return;
            }
            sendInfo.setTargets(targets);
            sendTargetView.setText(getString(R.string.publish_school_notice_members_fmt, targets.size()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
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
        // A null date keeps the picker open.
        if (date == null) {
            return;
        }
        datePicker.hide();
        sendTime = date;
        // The send time is stored in DateUtils.formatDate form for the message and shown in
        // display form on the row.
        sendInfo.setSendTime(DateUtils.formatDate(sendTime));
        sendTimeView.setText(DateUtils.formatDisplayTime(getActivity(), sendTime.getTime()));
    }

    private void showPreview() {
        final String content = editText.getText().toString().trim();
        // Content is checked before targets, so an empty text is reported first.
        if (StringUtils.isEmpty(content)) {
            showMessage(getString(R.string.sms_content_need_input));
            return;
        }

        if (Utility.isEmpty(sendInfo.getTargets())) {
            showMessage(getString(R.string.sms_need_select_send_target));
            return;
        }
        // With no time chosen, the current time is written into sendInfo and kept. If a preview at
        // 10:00 is cancelled and reopened at 10:05, it still carries 10:00.
        if (StringUtils.isEmpty(sendInfo.getSendTime())) {
            sendInfo.setSendTime(DateUtils.formatDate(new Date()));
        }

        // The dialog is built once and reused; later calls only replace its message.
        if (previewDialog == null) {

            previewDialog = UIAction.createAlertDialog(getActivity());
            previewDialog.setTitle(R.string.sms_preview);
            previewDialog.setMessageGravity(Gravity.CENTER);
            previewDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            previewDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok_send), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitMessage();
                }
            });
            previewDialog.setHighlightButton(DialogInterface.BUTTON_POSITIVE);
        }

        // The preview text has the bracketed prefix added, but buildMessage sends only the trimmed
        // text as content.
        previewDialog.setMessage(buildSmsContent(content));
        previewDialog.show();
    }

    private String buildSmsContent(String content){
        StringBuilder sb = new StringBuilder();
        // Output is the bracketed smart_campus string, then the group name if the flag is on and
        // the group is type five, then for type-two groups one relation name, then ":" and the
        // content.
        sb.append("【").append(getString(R.string.smart_campus)).append("】");
        if(showSchoolName && CommUtils.isTypeFive(groupType)){
            sb.append(groupName);
        }
        if(CommUtils.isTypeTwo(groupType)){
            // 取第一个符合类型的关系名称
            for(GroupRelationInfo r : groupRelations){
                // Only the first relation whose type passes isTypeFour adds its name; the rest are
                // skipped.
                if(CommUtils.isTypeFour(r.getType())){
                    sb.append(r.getName());
                    break;
                }
            }
        }

        sb.append(":").append(content);
        return sb.toString();
    }
}
