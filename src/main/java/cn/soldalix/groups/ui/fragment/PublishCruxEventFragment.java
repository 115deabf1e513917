/*
 * Publishes a message about one chosen group member, with a date and a positive or negative type,
 * on top of the shared publish-and-edit screen. The member comes back from the member list opened
 * with request code 306. The date comes from the inline DateHourPicker and the type from a
 * two-item options dialog; each result is kept in a field and shown in its row. buildMessage
 * checks those three fields and lets the parent build the base message. It then packs them with
 * the typed content into BehaviorRecord JSON on the message and notifies the chosen member, while
 * submitMessage reads that JSON back into the edit field.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BehaviorRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishAndEditMessageFragment;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("PublishCruxEventFragment")
public class PublishCruxEventFragment extends PublishAndEditMessageFragment implements PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener {
    private TextView personText;
    private TextView dateText;
    private TextView typeText;

    private DateHourPicker datePicker;
    private Date selectedDate;

    private GroupRelationInfo relationInfo;
    /**
     * 0 until the user picks a type; onItemSelected sets 1 for the positive option and 2 for the
     * negative one, and buildMessage refuses to publish while it is still 0.
     */
    private int leaveType;
    /**
     * Created on the first tap of the type row and reused after that.
     */
    private OptionsDialog typePicker;

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem optionItem) {
        int id = optionItem.getId();
        // The ids 1011 and 1012 are the ones registered in onClick; any other id leaves leaveType
        // and the label unchanged.
        if (1011 == id) {
            leaveType = 1;
            typeText.setText(R.string.positive);
        } else if (1012 == id) {
            leaveType = 2;
            typeText.setText(R.string.negative);
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void showFooterPanel(int firstVisibleItem) {
        super.showFooterPanel(firstVisibleItem);
        // Closes the date picker when the footer panel comes up; the local copy and null check
        // cover calls made before onViewCreated has found the picker.
        final PickerBase picker = this.datePicker;
        if (picker != null)
            picker.dismiss();
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_crux_event_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View personItem = view.findViewById(R.id.person_item);
        personItem.setOnClickListener(this);
        UIAction.setItemTitle(personItem, R.string.crux_person_title);
        personText = (TextView) personItem.findViewById(R.id.value);
        UIAction.setItemHint(personItem, R.string.hint_should);

        View dateItem = view.findViewById(R.id.end_time_item);
        dateItem.setOnClickListener(this);
        UIAction.setItemTitle(dateItem, R.string.crux_date_title);
        dateText = (TextView) dateItem.findViewById(R.id.value);
        UIAction.setItemHint(dateItem, R.string.hint_should);

        // Starts with today's date so the row is filled and the date check in buildMessage passes
        // without the user opening the picker.
        selectedDate = new Date();
        dateText.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);

        typeText = UIAction.initItem(view, R.id.item_type, R.string.teacher_leave_type_title, this, R.string.hint_should_optional);

        // Date-only picker that allows future days; it opens at the same date the row shows.
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectCommingDate(false);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setDate(selectedDate);
    }


    @Override
    protected int getEmptyContentError() {
        return R.string.crux_content_empty_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean hasContent() {
        // A chosen member or date counts as content even when the text field is empty.
        return relationInfo != null || selectedDate != null || super.hasContent();
    }

    @Override
    protected String getMessageType() {
        return "1190";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_crux_event;
    }

    @Override
    protected Message buildMessage(boolean needMetion) {

        // Checks run in the order person, date, type; the first missing one shows its toast and
        // returns null so nothing is published.
        if (relationInfo == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crux_person_title));
            return null;
        }

        if (selectedDate == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crux_date_title));
            return null;
        }

        if (leaveType == 0) {
            showToastRes(R.string.home_work_type_select_tips);
            return null;
        }

        // The parent builds the base message from the typed text and may itself return null, which
        // is passed on.
        Message message = super.buildMessage(needMetion);
        if(message == null){
            return null;
        }

        BehaviorRecord record = new BehaviorRecord();
        // The member's user id is parsed as a long, so it must be a numeric string or
        // Long.parseLong throws NumberFormatException.
        record.setUserId(Long.parseLong(relationInfo.getUserId()));
        // The content is copied into the record before the mention branch below replaces the
        // message content, so the JSON keeps the text the user typed.
        record.setContent(message.getContent());
        record.setTime(DateUtils.formatTimestamp(getActivity(), DateUtils.formatDate(selectedDate)));
        // leaveType is stored as the string "1" or "2".
        record.setType(String.valueOf(leaveType));
        message.setMsgJson(record.toJson());

        if(needMetion){
            String content = MentionUtil.buildMentionText(relationInfo.getName(), relationInfo.getUserId(), true);
            message.setContent(content);
        }

        // Only the chosen member is put in the notify list.
        ArrayList<String> notify = new ArrayList<>();
        notify.add(relationInfo.getUserId());
        message.setNotify(notify);
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped so the row views are not
        // touched.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the parent for every request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 306 is the request code used when opening the member list in onClick; a missing
            // intent, empty text or unparsable JSON returns early and keeps the previous
            // selection.
            case 306: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.parseJson(text);
                if (info == null) {
                    return;
                }
                relationInfo = info;
                personText.setText(StringUtils.nullToEmpty(relationInfo.getName()));
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
        // Reads the BehaviorRecord JSON from the message and puts its content back into the edit
        // field; an empty msgJson leaves the field as it is.
        String text = message.getMsgJson();
        if(StringUtils.isNotEmpty(text)){
            BehaviorRecord record = JsonUtils.getGson().fromJson(text, BehaviorRecord.class);
            editText.setText(StringUtils.nullToEmpty(record.getContent()));
        }
    }

    @Override
    public void onCancel() {
        // Hides the picker without touching selectedDate, so the row keeps the last confirmed
        // date.
        if (datePicker.isShowing()) {
            datePicker.hide();
        }
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A null date from the picker is ignored and the picker stays open.
        if (date == null) {
            return;
        }
        selectedDate = date;
        datePicker.hide();
        dateText.setText(DateUtils.formatDisplayDate(getActivity(), selectedDate));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.person_item == id) {
            // Opens the member list for this group; the result returns through onActivityResult
            // under request code 306.
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setRequestType(intent, 13);
            GroupMembers.setMemberType(intent, 0);
            GroupMembers.setTitle(intent,getString(R.string.crux_person_title));
            startActivityForResult(intent, 306);
        } else if (R.id.end_time_item == id) {
            datePicker.show();
        } else if (R.id.item_type == id) {
            // Built once with the two type options; later taps show the same dialog.
            if (typePicker == null) {
                typePicker = OptionsDialog.create(getActivity());
                typePicker.addItem(1011, R.string.positive);
                typePicker.addItem(1012, R.string.negative);
                typePicker.setOnItemSelectedListener(this);
            }
            typePicker.show();
        } else {
            // Any other view id goes to the parent.
            super.onClick(v);
        }
    }
}
