/*
 * Extends the generic message-publishing screen with a video-meeting form: a meeting name field, a
 * start-time row that opens a date-hour picker, and a participant row that opens a group member
 * multi-select screen. The picker reports through onConfirm and onCancel and stores the chosen
 * Date. The member screen returns under request code 1 and sets selectedMembers and selectAll.
 * buildMessage takes the parent's message, checks name, members and date, then fills in title,
 * sub-type "1", the members as "cc" contacts and one "start" time entry. onViewCreated must run
 * before the click, picker and result callbacks, because they use the views it looks up.
 */
package cn.soldalix.architecture.video_meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishVideoMeetingFragment")
public class PublishVideoMeetingFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    private EditText nameEditText;
    private TextView startTimeView;
    private TextView personView;
    private DateHourPicker datePicker;


    /**
     * Forced to true whenever the member screen returns no data, an empty payload, an empty or
     * unparsable list, or its own select_all flag.
     */
    private boolean selectAll;
    /**
     * Stays null until onConfirm receives a date from the picker; buildMessage passes it to
     * validateInputRes and gives up while that check returns true.
     */
    private Date date;
    /**
     * Parsed from the JSON returned by the member screen; null whenever the whole group was
     * chosen, and reused in onClick to pre-select the same people.
     */
    private List<GroupRelationInfo> selectedMembers;


    /**
     * A footer panel showing or hiding dismisses the date picker, so the two are never shown at once.
     */
    @Override
    public void onPanelStateChanged(int pickerId) {
        super.onPanelStateChanged(pickerId);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    public void onConfirm() {
        // The field is replaced even when the picker returns null, but the label is only rewritten
        // for a non-null date; the picker is hidden either way.
        date = datePicker.getDate();
        if (date != null) {
            startTimeView.setText(DateUtils.formatTime(getActivity(), date.getTime()));
        }
        datePicker.hide();
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = (EditText) UIAction.initEditItem(view, R.id.video_meeting_name_item, R.string.meeting_name);
        startTimeView = UIAction.initClickItem(view, R.id.video_meeting_start_time_item, R.string.meeting_start_time, this, false);
        personView = UIAction.initClickItem(view, R.id.video_meeting_person_item, R.string.video_meeting_person, this, false);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker opens at the current time until the user confirms another one.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the parent untouched, so backing out of the member
        // screen keeps the previous selection and label.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is the one used by the participant row in onClick.
            case 1: {
                if (data == null) {
                    selectedMembers = null;
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    selectedMembers = null;
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                // Even a non-empty list collapses to "all" when the member screen sets select_all;
                // for example, 3 parsed members with select_all true show the all-members label,
                // while selectedMembers still holds the 3 entries.
                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.parseJsonArray(json, GroupRelationInfo.class);
                if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                    personView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                } else {
                    if (selectedMembers != null && !selectedMembers.isEmpty()) {
                        // The label shows the count, so 4 chosen members format the string with 4.
                        personView.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    } else {
                        personView.setText("");
                    }
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_meeting_start_time_item ) {
            datePicker.show();
            return;
        } else if (id == R.id.video_meeting_person_item ) {
            Intent intent;
            // IDs of the current selection are passed so the member screen opens with them
            // pre-checked; the list stays null when nothing specific has been chosen.
            ArrayList<String> list = null;
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                list = new ArrayList<>();
                for (GroupRelationInfo groupRelationInfo : selectedMembers) {
                    String mId = groupRelationInfo.getUserId();
                    // Skips repeated user IDs, so the same member listed twice is sent only once.
                    if (!list.contains(mId)) {
                        list.add(mId);
                    }
                }
            }
            intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, list, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.putSelectAll(intent, true);
            GroupMembers.putShowSelectAll(intent, true);
            // The result comes back to onActivityResult under the same request code 1.
            startActivityForResult(intent, 1);

            return;
        }
        super.onClick(v);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_video_meeting_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_video_meeting;
    }

    @Override
    protected Message buildMessage(boolean isOneMessages) {
        // The parent builds the shared parts of the message; a null from it aborts before any
        // meeting fields are read.
        Message message = super.buildMessage(isOneMessages);
        String meetingName = nameEditText.getText().toString();
        // The checks short-circuit in order name, members, date, so only the first input that
        // fails its check is reported.
        if (message == null ||validateInputRes(meetingName, 0, R.string.meeting_name)
                || validateInputRes(selectedMembers, 1, R.string.video_meeting_person)
                || validateInputRes(date,1, R.string.meeting_start_time)) {
            return null;
        }
        message.setTitle(meetingName);
        message.setSubType("1");
        // Each selected member becomes a contact with the role "cc".
        message.setContacts(ContactData.fromRelations(selectedMembers, "cc"));
        ArrayList<MsgTime> msgTimeList = new ArrayList<>();
        MsgTime msgTime = new MsgTime();
        msgTime.setType("start");
        // The start time is stored as a formatted date string in a single-entry list tagged
        // "start".
        msgTime.setTime(DateUtils.formatDate(getActivity(), date));
        msgTimeList.add(msgTime);
        message.setMsgTimes(msgTimeList);
        return message;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.meeting_summary;
    }
}
