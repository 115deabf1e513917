/*
 * Composes and publishes a leave request whose form holds the leave person, a leave category, an
 * optional symptom start time, start and end times, approvers and copied members. Setup reads
 * local records to pick one of two time modes: free date and hour picking, or class-hour slots
 * from a cached or freshly loaded schedule. Network replies come back through handleResponse, and
 * picker screens report back through onActivityResult; both fill the shared fields. On submit,
 * buildMessage checks the form, serializes a HealthRecord into the table data and returns either
 * the base message or a LeaveMessageData. For groupType "1", sendPendingMessage hands the result
 * to a follow-up screen instead of sending it.
 */
package app.groups.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.approval.AbsSelectApprovalPerFragment;
import cn.soldalix.architecture.approval.ApprovalPersonFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.e.request.invite.HealthRecord;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;
import cn.soldalix.groups.logic.transport.data.TimeListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布老师请假
 */
@FragmentName("PublishTeacherLeaveFragment")
public class PublishTeacherLeaveFragment extends PublishApprovalFragment implements PickerBase.PickerEventListener {

    /**
     * True means start and end are free date-and-hour picks. False means they come from class-hour
     * slots. onActivityCreated sets it from the "m_leave_time_type" record, and only the value "1"
     * turns it off.
     */
    private boolean flexibleTime = true;

    /**
     * Slots chosen through applyPickedDate when times are not flexible. fillLeaveMessage reads
     * them for type-one groups.
     */
    private TimeListResp.TimeSlot startHour;
    private TimeListResp.TimeSlot endHour;

    /**
     * When times are not flexible, these are rewritten to the picked day plus the chosen slot's
     * start or end clock time.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Set only by the symptom picker, pickerType 3.
     */
    private Date symptomStartTime;

    /**
     * Built by fillLeaveMessage and returned from buildMessage. sendAfterCheck later publishes
     * this same object once its media are done.
     */
    private LeaveMessageData mMessage;

    /**
     * Copied members, split off in bindMembers or chosen on the result for request 16385.
     */
    private List<GroupRelationInfo> otherMembers;
    /**
     * Approvers. bindMembers fills them from entries typed "to", or they come from the selector or
     * the default approver reply.
     */
    private List<GroupRelationInfo> toMembers;
    /**
     * The last full list passed to bindMembers, kept so the split can be redone after a category
     * result.
     */
    private List<GroupRelationInfo> allTeacherList;

    /**
     * Set from the "m_sick_leave_symptoms_start_time" meta entry equal to "1". It decides whether
     * a category with sub-items shows the symptom row, and whether the symptom time is written
     * into the record.
     */
    private boolean symptomStartRequired;

    /**
     * Sub-categories from the last category result, sent back to the category screen as
     * "time_desc" so it can restore the choice.
     */
    private List<CategoryResp.Category> categories;

    private GroupRelationInfo leavePerson;

    /**
     * True when the "m_student_leave_isapprove" record equals "1". It then shows the approver row
     * for type-two groups and makes the approver required.
     */
    private boolean m2Approval;

    private TextView mRelationValue;
    private View mSymptomStartItem;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView symptomStartText;

    private DateHourPicker dateHourPicker;

    /**
     * Which picker is open: 1 for start, 2 for end, 3 for symptom start. The pick* methods set it
     * before showing the picker, and the confirm paths read it.
     */
    private int pickerType;

    /**
     * Non-null once the schedule has come from the cache or a reply. When times are not flexible,
     * no picker opens without it.
     */
    private TimeListResp mTimeListInfo;
    /**
     * Slots chosen through confirmPickedTime, the type-two, non-flexible path. buildLeaveMessage
     * writes them as time items.
     */
    private TimeListResp.TimeSlot mStartHour;
    private TimeListResp.TimeSlot mEndHour;

    private AlertDialogExt mProgressDialog;

    /**
     * Single approver for type-two groups, from the default-approver reply or the result for
     * request 426. buildLeaveMessage turns it into the only "to" contact.
     */
    private GroupRelationInfo row;

    /**
     * Built lazily by refreshCcMembers the first time a selector opens, then reused.
     */
    private ParameterEntity mParameter;

    /**
     * Serialized to JSON as the only table-data item. prefillRelationDetail or
     * handleCategoryResult create it.
     */
    private HealthRecord mRelationDetail;

    /**
     * Stays 1 unless the group is type two and the user's type is three or four, which makes it 2.
     * It picks the relation load, the member select mode, and goes to the category screen as
     * "text".
     */
    private Integer mLeaveType = 1;

    /**
     * Number of the group that shares this group's pId, falling back to groupNumber. Schedule
     * cache keys and config records are looked up by it.
     */
    private String mScheduleId;

    @Override
    public void showFooterPanel(int picker) {
        // Opening a footer panel also dismisses the date-hour picker.
        super.showFooterPanel(picker);
        dateHourPicker.dismiss();
    }

    @Override
    public void onCancel() {
        // Hides the picker on cancel; the null check covers a callback that arrives before the
        // view has been bound.
        PickerBase picker = this.dateHourPicker;
        if (picker != null) {
            picker.hide();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_teacher_leave;
    }

    @Override
    protected boolean hasTextInput() {
        return true;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.teacher_leave_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.teacher_leave_hint;
    }

    @Override
    protected boolean hasContent() {
        // The form counts as started when the base input or any of the start, end, leave-person or
        // type labels has text. All of these views are bound in onViewCreated.
        return super.hasContent()
                || !StringUtils.isEmpty(startTimeText.getText().toString())
                || !StringUtils.isEmpty(endTimeText.getText().toString())
                || !StringUtils.isEmpty(mRelationValue.getText().toString())
                || !StringUtils.isEmpty(typeValueView.getText().toString());
    }

    /**
     * Validates the form and returns true to stop the build, false only when it may go on.
     * Type-one groups need start and end, plus slots when times are not flexible, and the end must
     * be strictly after the start. Type-two groups need leave person, approver when m2Approval
     * holds, type, symptom time when its row is visible, and a start and end as date or slot. They
     * also stop silently while mRelationDetail is null. Any other group type always returns true,
     * so nothing is built.
     */
    private boolean refreshMembers() {
        if (!CommUtils.isTypeOne(groupType)) {
            if (CommUtils.isTypeTwo(groupType)) {
                if (StringUtils.isEmpty(mRelationValue.getText().toString())) {
                    showToastText(R.string.leave_person_tip);
                    return true;
                }
                if (!"1".equals(groupType) && StringUtils.isEmpty(personValueView.getText().toString()) && m2Approval) {
                    showToastText(R.string.please_selected_approval_person);
                    return true;
                }
                if (StringUtils.isEmpty(typeValueView.getText().toString())) {
                    showToastText(R.string.leave_type_tip);
                    return true;
                }
                if (mSymptomStartItem.getVisibility() == View.VISIBLE && symptomStartTime == null) {
                    showToastText(R.string.symptom_start_time_hint);
                    return true;
                }

                // A type-two start passes if either the date or the class slot is set. Order is
                // not checked here because confirmPickedTime and applyPickedDate reject an end
                // that is not after the start.
                if (startTime == null && mStartHour == null) {
                    showToastText(R.string.meeting_start_time_toast);
                    return true;
                }

                if (endTime == null && mEndHour == null) {
                    showToastText(R.string.meeting_end_time_toast);
                    return true;
                }

                return mRelationDetail == null;
            }
            return true;
        }
        if (startTime == null || (!flexibleTime && startHour == null)) {
            showToastText(R.string.meeting_start_time_toast);
            return true;
        }
        if (endTime == null || (!flexibleTime && endHour == null)) {
            showToastText(R.string.meeting_end_time_toast);
            return true;
        }

        // Example: start 09:00 and end 09:00 are equal, so the toast shows. End 08:00 is before
        // the start and shows it too. Only an end such as 10:00 returns false.
        if (!startTime.equals(endTime) && !endTime.before(startTime)) {
            return false;
        }
        showToastText(R.string.meeting_end_before_start_toast);
        return true;
    }

    private void refreshCcMembers() {
        // Built once from the group's id, name and number and reused for every selector intent.
        if (mParameter == null) {
            mParameter = ParameterEntity.builder()
                    .groupId(groupId)
                    .groupName(groupName)
                    .groupNumber(groupNumber)
                    .build();
        }
    }

    /**
     * Resolves mScheduleId if it is still unset, using the same pId lookup as onActivityCreated.
     * It then feeds the picker with cached class hours and, in slot mode, asks for a fresh
     * schedule.
     */
    private void refreshPersonText() {
        if (mScheduleId == null) {
            // The current group's pId links it to sibling groups. Without a pId, the method stops
            // before any cache read or request.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri,
                    groupNumber, getCurrentUserId());
            String pId = group.getPId();

            if (StringUtils.isEmpty(pId)) {
                return;
            }

            ArrayList<ContentQueries.GroupInfo2> groupInfo2List = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.uri, getCurrentUserId());
            if (groupInfo2List != null && !groupInfo2List.isEmpty()) {
                // Scans every local group with the same pId, and the last match wins. The current
                // group also matches itself.
                for (ContentQueries.GroupInfo2 g : groupInfo2List) {
                    if (StringUtils.isEmpty(g.getPId()) || !StringUtils.equals(g.getPId(), pId)) {
                        continue;
                    }

                    mScheduleId = g.getNumber();
                }
            }

            if (StringUtils.isEmpty(mScheduleId)) {
                mScheduleId = groupNumber;
            }
        }

        // The key combines the user, the schedule id and the "schedule_infos" kind. A hit lets the
        // picker show class hours before any reply arrives.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), mScheduleId,
                "", "schedule_infos", "", "", "", "");
        TimeListResp timeInfo = Utility.getContentFromCache(getActivity(), getCurrentUserId(),
                key, TimeListResp.class);

        if (timeInfo != null) {
            mTimeListInfo = timeInfo;
            List<TimeListResp.TimeSlot> classHours = timeInfo.getTimes();
            if (classHours != null && !classHours.isEmpty() && dateHourPicker != null) {
                dateHourPicker.setClassHoursList(classHours);
            }
        }

        // A fresh load is requested only in slot mode. The TimeListResp reply is stored in
        // mTimeListInfo and pushed to the picker in handleResponse.
        if (!flexibleTime) {
            initHandler();
            new CategoryRequest(getActivity().getApplicationContext()).loadScheduleInfos(
                    getCurrentUserId(), "schedule_infos", mScheduleId, true, new WeakRefResponseListener(this));
        }
    }

    private void reloadSchedule() {
        // Retry entry used by the pickers when no schedule has arrived yet.
        refreshPersonText();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound before the other rows so the leave-person label exists when bindMemberInfo
        // prefills it.
        bindRelationView(view);

        mSymptomStartItem = view.findViewById(R.id.symptom_start_time);

        symptomStartText = (TextView) mSymptomStartItem.findViewById(R.id.value);
        UIAction.setKeyText(mSymptomStartItem, R.string.symptom_start);
        UIAction.setValueHint(mSymptomStartItem, R.string.hint_should);
        mSymptomStartItem.setOnClickListener(this);
        View startTimeItem = view.findViewById(R.id.start_time_item);
        startTimeItem.setOnClickListener(this);
        UIAction.setKeyText(startTimeItem, R.string.start);
        UIAction.setValueHint(startTimeItem, R.string.hint_should);
        startTimeText = (TextView) startTimeItem.findViewById(R.id.value);

        View endTimeItem = view.findViewById(R.id.end_time_item);
        endTimeItem.setOnClickListener(this);
        UIAction.setKeyText(endTimeItem, R.string.end);
        UIAction.setValueHint(endTimeItem, R.string.hint_should);
        endTimeText = (TextView) endTimeItem.findViewById(R.id.value);

        dateHourPicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Future dates can be picked, since leave is usually planned ahead.
        dateHourPicker.setSelectFutureEnabled(true);
        dateHourPicker.setPickerEventListener(this);

        // For groupType "1", approver and copy rows are hidden, and a "next step" title button
        // replaces the image button. Its click runs submitThrottled, which leads to
        // sendPendingMessage's hand-off.
        if ("1".equals(groupType)) {
            personItemView.setVisibility(View.GONE);
            ccItemView.setVisibility(View.GONE);
            UIAction.setRightTitleButton(view, R.string.next_step, this);
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
    }

    /**
     * The order of steps matters here. mLeaveType is fixed before requestLeaveInfo reads it, and
     * mScheduleId is resolved before the records keyed by it are read. flexibleTime is set before
     * reloadSchedule, which requests a schedule only in slot mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String type = null;
        // The user's type within this group is preferred, and the profile type is the fallback
        // when none is found.
        if (!StringUtils.isEmpty(groupNumber)) {
            type = ContentQueries.Member.queryUserType(getActivity(), groupNumber,
                    getCurrentUserId(), getCurrentUserId());
        }

        if (StringUtils.isEmpty(type)) {
            type = ContentQueries.UserProfile.queryType(getActivity(), getCurrentUserId());
        }

        // Example: in a type-two group, a user whose type is three gets leave type 2. Anyone else,
        // or any other group type, gets 1.
        if (CommUtils.isTypeTwo(groupType)) {
            if (CommUtils.isTypeThree(type) || CommUtils.isTypeFour(type)){
                mLeaveType = 2;
            } else{
                mLeaveType = 1;
            }
        } else {
            mLeaveType = 1;
        }

        //判断是否需要日程申请
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber,
                getCurrentUserId());
        String pId = groupInfo.getPId();

        // With no pId this returns early. flexibleTime then stays true, and no schedule, cached
        // member list, request or meta query happens.
        if (StringUtils.isEmpty(pId)) {
            return;
        }

        ArrayList<ContentQueries.GroupInfo2> groupInfo2List = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.uri, getCurrentUserId());
        if (groupInfo2List != null && !groupInfo2List.isEmpty()) {
            // Same lookup as refreshPersonText: the last group sharing the pId becomes the
            // schedule id.
            for (ContentQueries.GroupInfo2 g : groupInfo2List) {
                if (StringUtils.isEmpty(g.getPId()) || !StringUtils.equals(g.getPId(), pId)) {
                    continue;
                }

                mScheduleId = g.getNumber();
            }
        }

        if (StringUtils.isEmpty(mScheduleId)) {
            mScheduleId = groupNumber;
        }

        String needScheduleValue = ContentQueries.MessageRecord2.
                queryObjByMtEx(getActivity(), getCurrentUserId(), "m_leave_time_type", mScheduleId);
        // Example: a record of "1" gives slot mode. "0", any other value, or nothing gives free
        // picking.
        flexibleTime = StringUtils.isEmpty(needScheduleValue) || !"1".equals(needScheduleValue);
        if (CommUtils.isTypeTwo(groupType)) {
            //根据任教老师审批配置状态显示审批人
            String m2Value = ContentQueries.MessageRecord2.queryObjByMtEx(getActivity(),
                    getCurrentUserId(), "m_student_leave_isapprove",
                    mScheduleId);
            m2Approval = "1".equals(m2Value);
            if (m2Approval) {
                personItemView.setVisibility(View.VISIBLE);
            } else {
                personItemView.setVisibility(View.GONE);
            }
        }

        reloadSchedule();

        // A cached TeacherLeaveResp is bound at once, so approver and copy counts show before any
        // reply.
        String cacheKey = TeacherManager.teacherFileKey(9732);

        TeacherLeaveResp leaveResp = Utility.getContentFromCache(getActivity(), getCurrentUserId(),
                cacheKey, TeacherLeaveResp.class);
        if (leaveResp != null) {
            bindMembers(leaveResp.getTeacherLeavePersons());
        }

        requestLeaveInfo();

        String groupId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        // The reply is a MetaDataList. parseMetaData turns it into symptomStartRequired.
        MessageManager.getInstance(getAppContext()).queryMetaData(groupId, "m_sick_leave_symptoms_start_time", createWeakResponseListener());
    }

    /**
     * Leave type 2 loads "group_child" relations; the first one returned becomes the leave person.
     * Type-two groups also ask for their default approver.
     */
    private void requestLeaveInfo() {
        initHandler();
        if (mLeaveType == 2) {
            GroupManager manager = new GroupManager(MGApp.getInstance());
            manager.loadRelations(getCurrentUserId(), groupNumber, "group_child",
                    true, 0L, createWeakResponseListener());
        }

        if (CommUtils.isTypeTwo(groupType)) {
            new TeacherManager(getAppContext()).queryApprovalPerson(groupNumber, createWeakResponseListener());
        }
    }

    /**
     * Steps run in order: base build, validation, times, then the record serialized as table data.
     * After that, type-one groups get copied members as executors and, in slot mode, return the
     * LeaveMessageData from fillLeaveMessage. Type-two groups return a new LeaveMessageData from
     * buildLeaveMessage. Only type one in free mode reaches setMessageType and returns the base
     * message.
     */
    @Override
    protected Message buildMessage(boolean dryRun) {
        Message message = super.buildMessage(dryRun);
        if (message == null) {
            return null;
        }

        // A true result means a toast was shown or the record is missing, so no message is built.
        if (refreshMembers()) {
            return null;
        }

        ArrayList<MsgTime> times = new ArrayList<>();

        this.addMessageTimes(times);

        message.setTimes(times);

        Message.TableData tableData = new Message.TableData();

        List<String> items = new ArrayList<>();

        // The remark is the trimmed input text. For type-one groups, the chosen category name goes
        // into the record too.
        mRelationDetail.setRemark(editText.getText().toString().trim());
        if (CommUtils.isTypeOne(groupType)) {
            mRelationDetail.setCategoryText(categoryName);
        }

        // The symptom time is recorded only when the meta flag is set, the row is visible and a
        // time was actually picked.
        if (symptomStartRequired && mSymptomStartItem.getVisibility() == View.VISIBLE && symptomStartTime != null) {
            mRelationDetail.setSymptomStartTime(DateUtils.format(symptomStartTime));
        }

        items.add(JsonUtils.getGson().toJson(mRelationDetail));

        tableData.setItems(items);

        message.setTableData(tableData);

        super.hideInputMethod();

        if (CommUtils.isTypeOne(groupType)) {
            showMessage(message);
            if (fillLeaveMessage(message, times, tableData)){
                // mMessage is returned in place of the base message, so the caller sends the
                // slot-aware copy.
                return mMessage;
            }
        } else if (CommUtils.isTypeTwo(groupType)) {
            return buildLeaveMessage(message, tableData);
        }

        setMessageType(message);

        return message;
    }

    @Override
    protected boolean isPersonEmpty() {
        // True only for a type-two group that needs approval and has no approver picked yet.
        return CommUtils.isTypeTwo(groupType) && row == null && m2Approval;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies are routed by request id. An early return inside a case leaves the method
        // without calling the base handler.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 283: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // The first relation becomes the leave person. An empty list or a null first
                    // entry leaves the form unchanged.
                    List<GroupRelationInfo> relations = resp.getRelations();
                    if (Utility.isCollectionEmpty(relations)) {
                        return;
                    }
                    GroupRelationInfo relation = relations.get(0);
                    if (relation == null) {
                        return;
                    }
                    mRelationValue.setText(StringUtils.emptyIfNull(relation.getName()));
                    leavePerson = new GroupRelationInfo();
                    leavePerson.setUserId(relation.getUserId());
                    leavePerson.setName(relation.getName());

                    // Copies the new leave person into the record, creating the record if needed,
                    // then restores the chosen category text.
                    prefillRelationDetail();

                    if (categoryName != null) {
                        mRelationDetail.setCategoryText(categoryName);
                    }
                }
            }
            break;
            case 9741:{
                GroupRuleInfo data = (GroupRuleInfo) response.getData();
                if (data == null) {
                    return;
                }
                // The default approver becomes both row, for buildLeaveMessage, and the sole entry
                // of toMembers.
                GroupRelationInfo person = data.person;
                if (person == null) {
                    return;
                }
                row = person;
                personValueView.setText(person.getName());
                toMembers = new ArrayList<>();
                toMembers.add(person);
            }
            break;
            case 9732:{
                TeacherLeaveResp teacherLeaveResp = (TeacherLeaveResp) response.getData();
                if (teacherLeaveResp == null || teacherLeaveResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // Fresh list: bindMembers splits it into approvers and copied members when the
                    // group and leave type allow.
                    bindMembers(teacherLeaveResp.getTeacherLeavePersons());
                }
            }
            break;
            case 9747: {
                MetaDataList metaDataList = (MetaDataList) response.getData();
                if (metaDataList != null) {
                    parseMetaData(metaDataList.getMetas());
                }
                break;
            }
            case 1302: {
                TimeListResp response1 = (TimeListResp) response.getData();
                if (response1 == null || response1.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // Storing the schedule also unlocks the pickers in slot mode.
                    mTimeListInfo = response1;
                    List<TimeListResp.TimeSlot> times = response1.getTimes();
                    if (times != null && !times.isEmpty() && dateHourPicker != null) {
                        dateHourPicker.setClassHoursList(times);
                    }
                }

                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Only the first entry is read. If its type is not "m_sick_leave_symptoms_start_time",
     * symptomStartRequired keeps its value.
     */
    private void parseMetaData(List<MetaData> metaDataList) {
        if (Utility.isCollectionEmpty(metaDataList)) {
            return;
        }

        MetaData metaData = metaDataList.get(0);
        if ("m_sick_leave_symptoms_start_time".equals(metaData.getMetaType())) {
            String processStr = metaData.getObj();
            symptomStartRequired = "1".equals(processStr);
        }
    }

    /**
     * Runs only when leave type is not 2 and the group is not type two. Entries whose type2 is
     * "to" become approvers and all others become copied members. Example: types "to", "x", "to"
     * give 2 approvers and 1 copied member, and the two labels show those counts.
     */
    private void bindMembers(List<GroupRelationInfo> list) {
        if (mLeaveType != 2 && !CommUtils.isTypeTwo(groupType)) {
            allTeacherList = list;
            toMembers = new LinkedList<>();
            otherMembers = new LinkedList<>();
            if (Utility.isCollectionNotEmpty(list)) {
                for (GroupRelationInfo r : list) {
                    if (r.getType2().equals("to")) {
                        toMembers.add(r);
                    } else {
                        otherMembers.add(r);
                    }
                }
            }
            // The approvers also become personMembers, the base class's approver list.
            personMembers = toMembers;
            personValueView.setText(getString(R.string.publish_notice_members_fmt, personMembers.size()));
            ccValueView.setText(getString(R.string.publish_notice_members_fmt, otherMembers.size()));
        }
    }

    /**
     * Adds a "start" entry, then an "end" entry, each in server format. A null time is skipped, so
     * the list may hold 0, 1 or 2 entries.
     */
    private void addMessageTimes(ArrayList<MsgTime> times) {
        if (startTime != null) {
            MsgTime time = new MsgTime();
            time.setType("start");
            time.setTime(DateUtils.formatForServer(getActivity(), startTime));
            times.add(time);
        }
        if (endTime != null) {
            MsgTime time = new MsgTime();
            time.setType("end");
            time.setTime(DateUtils.formatForServer(getActivity(), endTime));
            times.add(time);
        }
    }

    /**
     * Sets up the leave-person row, held here in ccItemLayout. Type-two groups hide the copy row.
     * Type-one groups prefill the leave person with the current user's latest membership. In a
     * type-two group, a member whose user type is "4" is locked to themselves: the row is no
     * longer clickable and its arrow is hidden.
     */
    private void bindRelationView(View view) {
        View ccItemLayout = view.findViewById(R.id.leave_person_item);
        ccItemView.setVisibility(CommUtils.isTypeTwo(groupType) ? View.GONE : View.VISIBLE);
        mRelationValue = UIAction.setOptionalItem(view,
                R.id.leave_person_item,
                R.string.leave_person_title,
                this, false);

        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), getGroupNumber(),
                getCurrentUserId(), getCurrentUserId());
        if (CommUtils.isTypeOne(groupType)) {
            bindMemberInfo(member);
        }else if (CommUtils.isTypeTwo(groupType)){
            if ("4".equals(member.getUserType())){
                ccItemLayout.setClickable(false);
                ccItemLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
                bindMemberInfo(member);
            }
        }
    }

    /**
     * A null member leaves the row empty. Otherwise the member's person id and name become the
     * leave person and are copied into the record.
     */
    private void bindMemberInfo(ContentQueries.Member member) {
        if (member == null) {
            return;
        }

        mRelationValue.setText(StringUtils.emptyIfNull(member.getName()));

        leavePerson = new GroupRelationInfo();
        leavePerson.setUserId(member.getPersonId());
        leavePerson.setName(member.getName());

        prefillRelationDetail();

        if (categoryName != null) {
            mRelationDetail.setCategoryText(categoryName);
        }
    }

    /**
     * Creates the record on first use, then overwrites its user id, name and type with the leave
     * person's. leavePerson must be set before this is called.
     */
    private void prefillRelationDetail() {
        if (mRelationDetail == null) {
            mRelationDetail = new HealthRecord();
        }
        mRelationDetail.setUserId(leavePerson.getUserIdLong());
        mRelationDetail.setUserName(leavePerson.getName());
        mRelationDetail.setType(leavePerson.getType2());
    }

    @Override
    protected void submitMessage() {
        // The message type is fixed before any build, because the build reads it. A class's leave
        // keeps its app's type (1235), which its card's approval reads.
        if (!CommUtils.isTypeTwo(groupType)) {
            messageType = "1330";
        }

        // Free mode uses the base submit flow unchanged. Slot mode first does a dry-run build to
        // see whether a LeaveMessageData with media is coming.
        if (flexibleTime) {
            super.submitMessage();
        } else {
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }
            super.hideInputMethod();
            message.setGroupId(groupNumber);
            Utility.fillMessageSender(message);
            fillExtraInfo(message);

            List<Media> medias = message.getMedias();

            // Only a LeaveMessageData with media takes the custom path: the message is kept in
            // pendingMessage and checked at once. Everything else goes back to the base submit.
            if ((message instanceof LeaveMessageData) && medias != null && !medias.isEmpty()) {
                initHandler();
                showLoadingRes(R.string.submitting_data, false);
                pendingMessage = message;
                sendAfterCheck();
            } else {
                super.submitMessage();
            }
        }
    }

    @Override
    protected void sendAfterCheck() {
        final Message message = pendingMessage;
        List<Media> medias = message.getMedias();
        if (!flexibleTime && medias != null && !medias.isEmpty()) {
            int mediasSize = medias.size();
            if (sendStatus == mediasSize) {
                MessageManager requestManager = MessageManager.getInstance(getAppContext());

                requestManager.publishLeaveMessage(mMessage,
                        getCurrentUserId(), this.shouldNotifyGroup(), new WeakRefResponseListener(this));
            } else {
                super.sendAfterCheck();
            }
        } else {
            super.sendAfterCheck();
        }
    }

    @Override
    protected void sendPendingMessage() {
        // For groupType "1", nothing is sent here. The pending message is serialized to JSON and
        // opened in PublishLeaveFragment with the start and end dates. The reply comes back as
        // request 427.
        if ("1".equals(groupType)) {
            dismissLoading();

            Message message = pendingMessage;

            String object = JsonUtils.getGson().toJson(message);
            startActivityForResult(PublishLeaveFragment.newIntent(getActivity(),
                    DateUtils.toDateString(startTime),
                    DateUtils.toDateString(endTime),
                    groupNumber,
                    groupId,
                    groupName,
                    object), 427);
        } else {
            super.sendPendingMessage();
        }
    }

    @Override
    public void onClick(View v) {
        // Click routing by view id. Ids not listed here fall through to the base handler.
        int id = v.getId();
        if (id == R.id.start_time_item) {
            pickStartTime();
        } else if (id == R.id.title_right_btn) {
            submitThrottled();
        } else if (id == R.id.end_time_item) {
            pickEndTime();
        } else if (id == R.id.approval_person_view) {
            openApprovalSelect();
        } else if (id == R.id.approval_relation_item) {
            handleOtherMembers();
        } else if (id == R.id.approval_type_view) {
            openCategorySelect();
        } else if (id == R.id.leave_person_item) {
            // The current leave person is passed as the preselected id. Select mode is 0 outside
            // type-two groups, 4 for leave type 2 and 13 otherwise, and the result comes back as
            // 302.
            ArrayList<String> personIds = null;
            if (leavePerson != null){
                personIds = new ArrayList<>();
                personIds.add(String.valueOf(leavePerson.getUserId2()));
            }
            Intent intent = GroupMembers.newIntent(getActivity(),
                    getGroupId(), getGroupNumber(), getGroupName(), false,
                    null, personIds);
            int selectType = 0;
            if (CommUtils.isTypeTwo(groupType)) {
                if (mLeaveType == 2) {
                    selectType = 4;
                } else {
                    selectType = 13;
                }
            }
            intent.putExtra("title", getString(R.string.leave_person_title));
            GroupMembers.setSelectMode(intent, selectType);
            startActivityForResult(intent, 302);
        } else if (R.id.symptom_start_time == id) {
            pickSymptomStartTime();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detached fragment ignores results. Non-OK results go to the base class, and OK results
        // without data are dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 302: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // If parsing fails, the label is cleared but the record keeps the earlier person's
                // details, because prefillRelationDetail is skipped.
                leavePerson = GroupRelationInfo.parseJson(text);
                if (leavePerson == null) {
                    mRelationValue.setText("");
                } else {
                    prefillRelationDetail();
                    mRelationValue.setText(StringUtils.emptyIfNull(leavePerson.getName()));
                }
                break;
            }
            case 426: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                row = GroupRelationInfo.parseJson(text);
                if (row == null) {
                    return;
                }
                personValueView.setText(StringUtils.emptyIfNull(row.getName()));
                break;
            }
            case 16385:
                // otherMembers takes the parsed list even when it is null. The label is updated
                // only for a non-null list.
                this.ccMembers = GroupRelationInfo.parseJsonList(data.getStringExtra("text"));
                if (ccMembers != null) {
                    ccValueView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
                }
                otherMembers = ccMembers;
                break;
            case 16386:{
                this.personMembers = GroupRelationInfo.parseJsonList(data.getStringExtra("text"));
                if (personMembers != null) {
                    personValueView.setText(getString(R.string.publish_notice_members_fmt, personMembers.size()));
                }
                // The chosen approvers replace toMembers, which bindMembers had set up.
                toMembers = personMembers;
                break;
            }
            case 16387: {
                // For type-one groups the base class applies the category first. bindMembers then
                // rebuilds approvers and copied members from allTeacherList, so earlier manual
                // picks go back to the defaults.
                if (CommUtils.isTypeOne(groupType)) {
                    super.onActivityResult(requestCode, resultCode, data);
                    bindMembers(allTeacherList);
                } else if (CommUtils.isTypeTwo(groupType)) {
                    String text = data.getStringExtra("text");
                    handleCategoryResult(text, data);
                }
            }
            break;
            case 427:
                // No break follows, so the base onActivityResult also receives the 427 result.
                handlePublishResult(data);
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * "text" holds the chosen sub-categories and "category_name" holds the parent category as
     * JSON. With no sub-categories, the parent's name, id and status fill the form and the symptom
     * row is hidden. Otherwise a summary is built as "parent:" followed by items joined with "、".
     */
    private void handleCategoryResult(String text, Intent data) {
        List<CategoryResp.Category> categories = Utility.fromJsonList(text,
                CategoryResp.Category.class);
        String category_name = data.getStringExtra("category_name");
        CategoryResp.Category cat = JsonUtils.getGson().fromJson(category_name,
                CategoryResp.Category.class);
        this.categories = categories;
        if (mRelationDetail == null) {
            mRelationDetail = new HealthRecord();
        }
        if (Utility.isCollectionEmpty(categories)) {
            if (cat != null) {
                final String name = cat.getName();
                typeValueView.setText(name);
                categoryId = String.valueOf(cat.getId());
                categoryName = name;

                mRelationDetail.setCategoryText(name);
                mRelationDetail.setType(cat.getStatus());
                mSymptomStartItem.setVisibility(View.GONE);
            }
        } else {
            if (symptomStartRequired) {
                mSymptomStartItem.setVisibility(View.VISIBLE);
            }
            // The parent is read here without a null check, so a non-empty list expects a parent
            // category as well.
            mRelationDetail.setType(cat.getStatus());
            StringBuilder sb = new StringBuilder();
            StringBuilder categoryIds = new StringBuilder();
            StringBuilder sickDatasb = new StringBuilder();
            sb.append(cat.getName());
            sb.append(":");
            for (CategoryResp.Category category : categories) {
                // Reassigned on each pass, so categoryId ends as the last sub-category's id, while
                // categoryIds collects all of them.
                categoryId = String.valueOf(category.getId());
                if ("2".equals(category.getStatus())) {
                    String s = getString(R.string.temperature_name_fmt, category.getName(), category.getExtension());
                    sb.append(s);
                    // Status "2" items carry a temperature in their extension. Double.parseDouble
                    // throws for a non-numeric value.
                    mRelationDetail.temperature = Double.parseDouble(category.getExtension());
                    sickDatasb.append(s);
                    sickDatasb.append("、");
                } else if ("5".equals(category.getStatus())){
                    sb.append(StringUtils.emptyIfNull(category.getExtension()));
                    mRelationDetail.setExtension(StringUtils.emptyIfNull(category.getExtension()));
                    sickDatasb.append(StringUtils.emptyIfNull(category.getExtension()));
                    sickDatasb.append("、");
                }else {

                    sb.append(StringUtils.emptyIfNull(category.getName()));
                    sickDatasb.append(category.getName());
                    sickDatasb.append("、");
                }
                sb.append("、");
                categoryIds.append(category.getId());
                categoryIds.append(",");
            }
            // The list is non-empty here, so each builder ends with exactly one trailing separator
            // to drop. Example: parent "P", items "A" (status 1) and "B" (status 5, extension "e")
            // give "P:A、e", and the ids give "idA,idB".
            sb.deleteCharAt(sb.length() - 1);
            categoryIds.deleteCharAt(categoryIds.length() - 1);
            sickDatasb.deleteCharAt(sickDatasb.length() - 1);

            // Diagnosis extras are used only when the result carries them. Status "7" also stores
            // the diagnosis text separately.
            if (data.hasExtra("diagnosisCauseId")) {
                String diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
                String diagnosisCauseText = data.getStringExtra("diagnosisCauseText");
                String status = data.getStringExtra("status");
                if (!StringUtils.isEmpty(diagnosisCauseText)) {
                    sb.append(getString(R.string.leave_diagonse_fmt, StringUtils.emptyIfNull(diagnosisCauseText)));
                }
                if (!StringUtils.isEmpty(diagnosisCauseId)) {
                    mRelationDetail.setDiagnosisCauseId(diagnosisCauseId);
                    mRelationDetail.setCategoryIds(categoryIds.toString());
                }
                if ("7".equals(status)) {
                    mRelationDetail.setDiagnosisText(StringUtils.emptyIfNull(diagnosisCauseText));
                }
                mRelationDetail.diagnosis = StringUtils.emptyIfNull(diagnosisCauseText);
            }

            // This local shadows the categoryName field, so in this branch only the record and the
            // label get the summary text.
            String categoryName = sb.toString();
            mRelationDetail.setCategoryText(categoryName);
            mRelationDetail.sickData = sickDatasb.toString();

            typeValueView.setText(categoryName);
        }
    }

    /**
     * Adds copied members as "executor" contacts with status "1". If any executor is already
     * present, it stops, so repeated builds of the same message do not add them twice.
     */
    private void showMessage(Message message) {
        List<ContactData> contactDatas = message.getToUsers();
        if (contactDatas == null) {
            // A new recipient list is attached to the message only when cc members will fill it.
            if (Utility.isCollectionEmpty(otherMembers)) {
                return;
            }
            contactDatas = message.setToUsers(new LinkedList<ContactData>());
        }
        // An existing executor entry means this message was already filled.
        if (Utility.isCollectionNotEmpty(contactDatas)) {
            for (ContactData data : contactDatas) {
                if ("executor".equals(data.getType())) {
                    return;
                }
            }
        }
        if (Utility.isCollectionNotEmpty(otherMembers)) {
            for (GroupRelationInfo m : otherMembers) {
                ContactData contact = new ContactData();
                contactDatas.add(contact);
                contact.setStatus("1");
                contact.setUserId(m.getUserIdLong());
                contact.setName(m.getName());
                contact.setAvatar(m.getAvatar());
                contact.setType("executor");
            }
        }
    }

    private void setMessageType(Message message){
        String extension = null;
        // Extension "2" marks type-one groups and "3" type-two groups; other types get null.
        if (CommUtils.isTypeOne(groupType)) {
            extension = "2";
        }else if (CommUtils.isTypeTwo(groupType)){
            extension = "3";
        }
        message.setExtension(extension);
    }

    @Override
    public void onConfirm() {
        Date date = dateHourPicker.getDate();
        // The symptom picker just stores its date and time. Start and end go through
        // confirmPickedTime for type-two groups in slot mode, and through applyPickedDate
        // otherwise, including type one in slot mode.
        if (pickerType != 3) {
            if (CommUtils.isTypeTwo(groupType) && !flexibleTime) {
                confirmPickedTime();
            } else {
                applyPickedDate(date);
            }
        } else {
            dateHourPicker.hide();
            symptomStartTime = date;
            symptomStartText.setText(DateUtils.formatDateTime(date));
        }
    }

    /**
     * Builds a fresh LeaveMessageData from the table data, the times, the slot items from
     * mStartHour and mEndHour, and row as the only "to" contact. Only the type and a non-empty
     * privacy flag are taken from the base message.
     */
    @Nullable
    private LeaveMessageData buildLeaveMessage(Message message, Message.TableData tableData) {
        LeaveMessageData messageData = new LeaveMessageData();

        messageData.setTableData(tableData);

        ArrayList<MsgTime> times = new ArrayList<>();

        addMessageTimes(times);

        messageData.setTimes(times);

        List<LeaveMessageData.LeaveTime> timeItems = new ArrayList<>();
        if (mStartHour != null) {
            LeaveMessageData.LeaveTime timeItem = new LeaveMessageData.LeaveTime();
            timeItem.setName(mStartHour.getName());
            timeItem.setSectionIndex(String.valueOf(mStartHour.getSectionIndex()));
            timeItem.setType("start");
            timeItems.add(timeItem);
        }
        if (mEndHour != null) {
            LeaveMessageData.LeaveTime timeItem = new LeaveMessageData.LeaveTime();
            timeItem.setName(mEndHour.getName());
            timeItem.setSectionIndex(String.valueOf(mEndHour.getSectionIndex()));
            timeItem.setType("end");
            timeItems.add(timeItem);
        }
        messageData.setTimeItems(timeItems);

        if (row != null) {
            LinkedList<ContactData> toUsers = new LinkedList<ContactData>();
            ContactData contactData = new ContactData();
            contactData.setUserId(row.getUserIdLong());
            contactData.setName(row.getName());
            contactData.setAvatar(row.getAvatar());
            contactData.setType("to");
            contactData.setUserType(row.getUserType());
            toUsers.add(contactData);
            messageData.setToUsers(toUsers);
        }

        setMessageType(messageData);

        messageData.setType(message.getType());
        if (!StringUtils.isEmpty(message.getIsPrivate())) {
            messageData.setIsPrivate(message.getIsPrivate());
        }

        return messageData;
    }

    /**
     * In slot mode only, copies the base message's category, content, titles, type, media, notify,
     * tagging and recipients into a new mMessage. It adds time items from startHour and endHour
     * and returns true. In free mode it builds nothing and returns false.
     */
    private boolean fillLeaveMessage(Message message, List<MsgTime> times, Message.TableData tableData) {
        if (!flexibleTime) {
            mMessage = new LeaveMessageData();

            mMessage.setTableData(tableData);

            mMessage.setCategoryId(message.getCategoryId());
            mMessage.setContent(message.getContent());
            mMessage.setExtensionType(message.getExtensionType());
            mMessage.setTitle(message.getTitle());
            mMessage.setType(message.getType());
            if (!StringUtils.isEmpty(message.getIsPrivate())) {
                mMessage.setIsPrivate(message.getIsPrivate());
            }

            if (message.getMedias() != null) {
                mMessage.setMedias(message.getMedias());
            }
            if (message.getNotify() != null) {
                mMessage.setNotify(message.getNotify());
            }
            if (message.getTagging() != null) {
                mMessage.setTagging(message.getTagging());
            }
            if (message.getToUsers() != null) {
                mMessage.setToUsers(message.getToUsers());
            }

            mMessage.setTimes(times);

            List<LeaveMessageData.LeaveTime> timeItems = new ArrayList<>();
            if (startHour != null) {
                LeaveMessageData.LeaveTime time = new LeaveMessageData.LeaveTime();
                time.setName(startHour.getName());
                time.setSectionIndex(String.valueOf(startHour.getSectionIndex()));
                time.setType("start");
                timeItems.add(time);
            }
            if (endHour != null) {
                LeaveMessageData.LeaveTime time = new LeaveMessageData.LeaveTime();
                time.setName(endHour.getName());
                time.setSectionIndex(String.valueOf(endHour.getSectionIndex()));
                time.setType("end");
                timeItems.add(time);
            }
            mMessage.setTimeItems(timeItems);

            setMessageType(mMessage);

            return true;
        }else {
            return false;
        }
    }

    /**
     * Applies a start or end pick. Free mode rejects a start that is not before the end, and an
     * end that is not after the start. Slot mode takes the picker's slot and rewrites the time to
     * the picked day at the slot's clock time. Example: a pick with slot start 08:00 becomes that
     * day at 08:00.
     */
    private void applyPickedDate(Date date) {
        if (date == null) {
            return;
        }
        if (pickerType == 1) {
            if (endTime != null && flexibleTime && (endTime.before(date) || date.equals(endTime))) {
                showToastText(R.string.meeting_start_before_end_toast);
                return;
            }

            dateHourPicker.hide();
            startTime = date;
            if (flexibleTime) {
                startTimeText.setText((DateUtils.isToday(startTime) ? DateUtils.formatTodayTime(getActivity(),
                        startTime.getTime()) : DateUtils.formatDayTime(getActivity(), startTime)));
            } else {
                startHour = dateHourPicker.getSelectData();
                // The label shows the day plus the slot name, while startTime keeps the parsed
                // clock time used for comparisons and the server.
                startTimeText.setText((DateUtils.isToday(startTime) ? DateUtils.formatToday(startTime) : DateUtils.formatDate(startTime)) + " " + StringUtils.emptyIfNull(startHour.getName()));
                startTime = DateUtils.parse(DateUtils.formatDate(startTime) + " " + StringUtils.emptyIfNull(startHour.getStartTime()));
            }

        } else if (pickerType == 2) {
            // The end is stored before the check, which is why the comparison reads endTime.
            endTime = date;
            if (flexibleTime && startTime != null && (endTime.before(startTime) || startTime.equals(endTime))) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }

            dateHourPicker.hide();

            if (flexibleTime) {
                endTimeText.setText((DateUtils.isToday(endTime) ? DateUtils.formatTodayTime(getActivity(), endTime.getTime()) : DateUtils.formatDayTime(getActivity(), endTime)));
            } else {
                endHour = dateHourPicker.getSelectData();
                endTimeText.setText((DateUtils.isToday(endTime) ? DateUtils.formatToday(endTime) : DateUtils.formatDate(endTime)) + " " + StringUtils.emptyIfNull(endHour.getName()));
                endTime = DateUtils.parse(DateUtils.formatDate(endTime) + " " + StringUtils.emptyIfNull(endHour.getEndTime()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A progress dialog still showing would outlive the view, so it is dismissed and the
        // reference dropped.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * For groupType "1", it finds the group whose pId matches this group's and opens the category
     * screen with that group's type, number and code; if no such group exists, nothing opens.
     * Other groups use their own id, number and name. The leave type, groupType and earlier
     * sub-categories go along as extras, and the result arrives as 16387.
     */
    private void openCategorySelect() {
        Intent intent = null;
        String scheduleId = getGroupNumber();
        if ("1".equals(groupType)) {
            scheduleId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), scheduleId);
            ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByPId(getActivity(),
                    ContentUris2.GroupUris.uri, getCurrentUserId(), scheduleId);
            if (groupInfo2 == null) {
                return;
            }
            intent = NormalActivity.newLeaveCategoryIntent(getActivity(), categoryId, categoryName, getMessageType(),
                    groupInfo2.getType(), groupInfo2.getNumber(), groupInfo2.getQCode());
        } else {
            intent = NormalActivity.newLeaveCategoryIntent(getActivity(), categoryId, categoryName, getMessageType(),
                    getGroupId(), getGroupNumber(), getGroupName());
        }
        intent.putExtra("text", mLeaveType);
        intent.putExtra("appCategoryId", groupType);
        if (Utility.isCollectionNotEmpty(categories)) {
            String gson = JsonUtils.getGson().toJson(categories);
            intent.putExtra("time_desc", gson);
        }
        startActivityForResult(intent, 16387);
    }

    private void pickEndTime() {
        pickerType = 2;
        // In slot mode with no schedule yet, it shows a toast and starts a reload instead of
        // opening the picker.
        if (!flexibleTime && mTimeListInfo == null) {
            showToastText(R.string.not_get_schedule_info);
            reloadSchedule();
            return;
        }
        // An end needs a start first. The picker then opens at the current end or, failing that,
        // at the start.
        if (startTime == null) {
            showToastText(R.string.meeting_start_time_toast);
            return;
        }
        updatePickerMode();

        Date tmp = endTime == null ? startTime : endTime;
        dateHourPicker.setTitleText(getString(R.string.leave_end_time));
        dateHourPicker.setDate(tmp);
        dateHourPicker.show();
    }

    private void pickStartTime() {
        pickerType = 1;
        if (!flexibleTime && mTimeListInfo == null) {
            showToastText(R.string.not_get_schedule_info);
            reloadSchedule();
            return;
        }
        Date tmp = startTime;

        updatePickerMode();

        // Opens at the current start or, when none is set, at the present moment.
        tmp = tmp == null ? new Date() : tmp;
        dateHourPicker.setTitleText(getString(R.string.leave_start_time));
        dateHourPicker.setDate(tmp);
        dateHourPicker.show();
    }

    private void pickSymptomStartTime() {
        pickerType = 3;
        // In slot mode the symptom picker also waits for the schedule, although it uses the hour
        // wheel.
        if (!flexibleTime && mTimeListInfo == null) {
            showToastText(R.string.not_get_schedule_info);
            reloadSchedule();
            return;
        }
        Date tmp = symptomStartTime;

        updatePickerMode();

        tmp = tmp == null ? new Date() : tmp;
        dateHourPicker.setTitleText(getString(R.string.symptom_start_time));
        dateHourPicker.setDate(tmp);
        dateHourPicker.show();
    }

    /**
     * Slot-mode confirm for type-two groups. Both a date and a slot must be selected. A start must
     * come before any existing end, then becomes the day at the slot's start time. An end becomes
     * the day at the slot's end time and must be after the start. Example: start slot 08:00–08:45,
     * end on the same slot gives 08:45 after 08:00, which is accepted.
     */
    private void confirmPickedTime() {
        Date date = dateHourPicker.getDate();
        if (date == null) {
            return;
        }
        TimeListResp.TimeSlot time = dateHourPicker.getSelectData();
        if (time == null) {
            return;
        }

        if (pickerType == 1) {

            // This compares the raw picked date with the stored end, before the slot's start time
            // is applied.
            if (endTime != null && (endTime.before(date) || date.equals(endTime))) {
                showToastText(R.string.meeting_start_before_end_toast);
                return;
            }

            dateHourPicker.hide();
            startTime = date;
            mStartHour = time;
            startTimeText.setText((DateUtils.isToday(startTime) ? DateUtils.formatToday(startTime) : DateUtils.formatDate(startTime))
            + " " + StringUtils.emptyIfNull(mStartHour.getName()));

            startTime = DateUtils.parse(DateUtils.formatDate(startTime) + " " + StringUtils.emptyIfNull(mStartHour.getStartTime()));

        } else if (pickerType == 2) {

            if (startTime == null) {
                return;
            }

            endTime = date;
            mEndHour = time;
            endTime = DateUtils.parse(DateUtils.formatDate(endTime) + " " + StringUtils.emptyIfNull(mEndHour.getEndTime()));
            if (startTime.equals(endTime) || endTime.before(startTime)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }

            dateHourPicker.hide();

            endTimeText.setText((DateUtils.isToday(endTime) ? DateUtils.formatToday(endTime) : DateUtils.formatDate(endTime))
                    + " " + StringUtils.emptyIfNull(mEndHour.getName()));
        }
    }

    private void updatePickerMode() {
        // Free picking and the symptom picker use the hour wheel. Start and end in slot mode
        // switch to the class-hour wheel.
        if (flexibleTime) {
            dateHourPicker.setHourEnabled(true);
            dateHourPicker.setClassHourEnadle(false);
        } else {
            if (pickerType == 3) {
                dateHourPicker.setHourEnabled(true);
                dateHourPicker.setClassHourEnadle(false);
            }else {
                dateHourPicker.setHourEnabled(false);
                dateHourPicker.setClassHourEnadle(true);
            }
        }
    }

    private void handleOtherMembers() {
        // A non-empty approver list is replaced by an empty one before the copy selector opens.
        if (Utility.isCollectionNotEmpty(toMembers)) {
            toMembers = new LinkedList<>();
        }
        refreshCcMembers();
        // The current copied members are passed as JSON so the selector can mark them.
        // "select_default" 1 and the result code 16385 route the reply.
        String stringMembers = GroupRelationInfo.toJsonList(otherMembers);
        Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), mParameter, stringMembers, ApprovalPersonFragment.class);
        intent.putExtra("select_default", 1);
        startActivityForResult(intent, 16385);
    }

    private void openApprovalSelect() {
        // Type-two groups choose one member in select mode 14, with the result as 426. Other
        // groups open the approval selector with the current approvers, "select_default" 2 and
        // result 16386.
        if (CommUtils.isTypeTwo(groupType)){
            Intent intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setSelectMode(intent, 14);
            startActivityForResult(intent, 426);
        } else {
            refreshCcMembers();
            String stringMembers = GroupRelationInfo.toJsonList(toMembers);
            Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), mParameter, stringMembers, ApprovalPersonFragment.class);
            intent.putExtra("select_default", 2);
            startActivityForResult(intent, 16386);
        }
    }
}
