/*
 * Form for publishing or editing a type-1039 message that carries a work type, a set of recipients
 * and an end date, built on PublishAndEditMessageFragment. The type comes from ProjectListFragment
 * in mode 0 under request 400, and its default handlers prefill the recipients. Recipients can
 * also be picked in GroupMembers under request 401, and the date comes from an inline
 * DateHourPicker. setApprover, setMembers and setEndDate each store a value and update its row
 * text, so the views found in onViewCreated must exist first. buildMessage writes the three values
 * into the message, and submitMessage copies a message's values back into the form.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishAndEditMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布工单
 *
 */
@FragmentName("PublishWorkOrderFragment")
public class PublishWorkOrderFragment extends PublishAndEditMessageFragment
        implements  PickerBase.PickerEventListener{

    /**
     * Shown by the end-date row, hidden on confirm or cancel, and dismissed whenever a footer
     * panel opens.
     */
    private DateHourPicker datePicker;

    /**
     * Set only through setEndDate; the picker path stores the day-truncated date.
     */
    private Date endDate;

    /**
     * The chosen work type: its name becomes the message title, and its category id becomes both
     * the category and the extension type.
     */
    private ApprovalResp.ApprovalPerson approver;

    private TextView typeView;

    private TextView memberView;

    /**
     * Recipients; null or empty shows the "should fill" hint in the member row.
     */
    private List<GroupRelationInfo> members;

    /**
     * Echoed back by GroupMembers under 401 and handed to it again on the next pick, so the
     * select-all state survives between picks.
     */
    private boolean selectAll;

    private TextView endDateView;

    /**
     * 构造intent
     *
     * @param context   上下文信息
     * @param groupNumber 讨论组编号
     * @param groupId   讨论组id
     * @param groupName 讨论组名称
     * @param id        消息id
     * @return intent
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String id) {
        Intent intent = NormalActivity.createIntent(context, PublishWorkOrderFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_id", id);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_work_order_framgent;
    }

    @Override
    protected int getTitleResId() {
        // The title depends on restoreDraft: the edit title when it returns true, the publish
        // title otherwise.
        return restoreDraft() ? R.string.edit_work_title : R.string.publish_work_title;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.work_content_hint;
    }

    @Override
    public void showFooterPanel(int position) {
        super.showFooterPanel(position);
        // Closes the date picker whenever a footer panel opens, so the two are not open together.
        if (null != datePicker) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
        // Rebuilds the work type from the message's category id and title only; default handlers
        // are not restored here, the recipients come from the message itself.
        ApprovalResp.ApprovalPerson person = new ApprovalResp.ApprovalPerson();
        person.setCategoryId(message.getCategoryId());
        person.setName(message.getTitle());
        setApprover(person);
        // Takes the first time entry, so the message must carry at least one.
        String setTime = message.getTimes().get(0).getSetTime();
        setEndDate(DateUtils.toDate(getActivity(), setTime));
        List<ContactData> toUsers = message.getToUsers();
        // Each contact is converted to a relation so the same member row and picker logic work for
        // edited messages.
        List<GroupRelationInfo> relations = new ArrayList<>(toUsers.size());
        for (ContactData info : toUsers) {
            relations.add(GroupRelationInfo.fromContactData(info));
        }
        setMembers(relations);

        editText.setText(StringUtils.orEmpty(message.getContent()));
    }
    @Override
    protected Message buildMessage(boolean autoSave) {
      // The checks run in order (type, recipients, end date) and stop at the first that returns
      // true, which makes the method return null without building.
      if( validateInputRes(approver,
                1, R.string.work_type_title)||
               validateInputRes(members,
                        1, R.string.group_managers_crm_client_title)||
                validateInputRes(endDate,
                        1, R.string.publish_task_time)){
            return null;
        }
        Message message = super.buildMessage(autoSave);
        if (null == message) {
            return null;
        }
        message.setTitle(approver.getName());
        message.setCategoryId(approver.getCategoryId());
        // The extension type is the category id as text; category 7 gives "7".
        message.setExtensionType(String.valueOf(approver.getCategoryId()));
        ArrayList<MsgTime> times = new ArrayList<>(1);
        // A single time entry tagged "end" holds the end date truncated to its day and formatted
        // as date-time.
        times.add(new MsgTime("end",
                DateUtils.formatDateTime(getActivity(), DateUtils.truncateToDay(endDate))));
        message.setTimes(times);
        // All recipients go out with the "to" role.
        message.setToUsers(ContactData.fromRelations(members, "to"));
        return message;
    }

    /**
     * set work type
     */
    public void setApprover(ApprovalResp.ApprovalPerson approver) {
        this.approver = approver;
        // The approver must be non-null and the type row must already exist, because both are
        // dereferenced here.
        typeView.setText(StringUtils.orEmpty(approver.getName()));
    }
    /**
     * set endDate
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        endDateView.setText(DateUtils.formatDisplayDate(getActivity(), this.endDate));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 400 is the result of ProjectListFragment in mode 0, whose "text" is category JSON
            // read here as an ApprovalPerson; missing data or empty text only resets the row to
            // the hint and leaves the stored approver unchanged.
            case 400: {
                if (null == data) {
                    typeView.setText(R.string.hint_should);
                    return;
                }
                String work = data.getStringExtra("text");
                if (StringUtils.isEmpty(work)) {
                    typeView.setText(R.string.hint_should);
                    return;
                }

                ApprovalResp.ApprovalPerson approver = JsonUtils.getGson().fromJson(work, ApprovalResp.ApprovalPerson.class);
                setApprover(approver);
                // The type's default handlers replace the recipients only when the list is
                // present; a null list keeps the current recipients.
                List<ApprovalMetaData> toUsers = approver.toUsers;
                if(toUsers!=null){
                    List<GroupRelationInfo> res = new ArrayList<>(toUsers.size());
                    for (ApprovalMetaData approvalMetaData : toUsers) {
                        res.add(approvalMetaData.toRelationInfo());
                    }
                    setMembers(res);
                }

                break;
            }
            case 401: {
                if (null == data) {
                    return;
                }
                // 401 is the GroupMembers result; both the select-all flag and the recipient list
                // are replaced by it.
                selectAll = data.getBooleanExtra("select_all", false);
                setMembers(Utility.fromJsonList(data.getStringExtra("text"), GroupRelationInfo.class));
                break;
            }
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
        int id = v.getId();
        if (id == R.id.type_item) {
            // Mode 0 makes ProjectListFragment return the tapped category instead of editing it;
            // no category is preselected.
            Intent intent = ProjectListFragment.createIntent(getActivity(), null,null,getGroupId(),getGroupNumber(),getGroupName(),0);
            startActivityForResult(intent,400);

        } else if(id == R.id.approval_item) {
            if (null == memberView) {
                showToastRes(R.string.work_type_title);
                return;
            }

            // Builds the preselection from current recipients, skipping duplicate user ids; it
            // stays null when there are none.
            ArrayList<String> selectedIds = null;
            if (members != null && !members.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo r : members) {
                    String id2 = r.getUserId();
                    if (!selectedIds.contains(id2)) {
                        selectedIds.add(id2);
                    }
                }
            }

            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(), getGroupNumber(),
                    getGroupName(), true, selectedIds, null);
            // The select-all flag is passed back in, an empty selection is allowed, and selection
            // type 2 is requested.
            GroupMembers.putSelectAll(intent, selectAll);
            GroupMembers.putAllowEmpty(intent, true);
            GroupMembers.putSelectType(intent,2);
            startActivityForResult(intent, 401);

        }else if (id == R.id.end_date){
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so this message type takes effect for this screen.
        messageType = "1039";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeView = UIAction.setOptionalItem(view, R.id.type_item,
                R.string.work_type_title, this, false);
        memberView = UIAction.setOptionalItem(view, R.id.approval_item,
                R.string.group_managers_crm_client_title,this,false);
        endDateView = UIAction.setOptionalItem(view, R.id.end_date,
                R.string.publish_task_time,this,false);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        // Hours are disabled so only a day is picked, and the picker starts on the current date.
        datePicker.setHourEnabled(false);
        datePicker.setDate(new Date());
    }

    @Override
    public void onConfirm() {
        datePicker.hide();
        Date date = datePicker.getDate();
        if (null == date) {
            return;
        }
        // The truncated date is compared with the current moment rather than with the start of
        // today, so a truncated date for today, being earlier than now, is rejected with a toast
        // and only later days are accepted.
        Date date1 = DateUtils.truncateToDay(date);
        Date now = new Date();
        if (date1.before(now)) {
            showToastText(R.string.publish_task_start_before_now_toast);
            return;
        }
        datePicker.hide();
        setEndDate(date1);

    }
    /**
     * One recipient shows its name, several show a count (3 gives publish_notice_members_fmt with
     * 3), and null or empty shows the hint.
     */
    private void setMembers(List<GroupRelationInfo> members) {
        this.members = members;
        if (Utility.isCollectionNotEmpty(this.members)) {
            if (this.members.size() == 1) {
                memberView.setText(StringUtils.orEmpty(this.members.get(0).getName()));
            } else {
                memberView.setText(getString(R.string.publish_notice_members_fmt, this.members.size()));
            }
        } else {
            memberView.setText(R.string.hint_should);
        }
    }

}
