/*
 * Runs the screen for publishing or editing a meeting message. The form collects a title, members,
 * start and end times, a room and optional scan-sign settings. Picker activities return results to
 * onActivityResult under request codes 402 to 405, and the inline date-hour picker reports to
 * onConfirm. Both store their results in fields that buildMessage later validates and turns into a
 * Message. When editing, submitMessage fills the same fields from a stored message. The category
 * list comes first from user preferences; if that is empty, it is requested from the server and
 * stored through loadCategories.
 */
package app.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.AddressListResp;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.AddressRecord;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishAndEditMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 发布会议
 */
@FragmentName("PublishMeetingFragment")
public class PublishMeetingFragment extends PublishAndEditMessageFragment implements PickerBase.PickerEventListener {

    private EditText meetingTitle;          // 输入标题
    private TextView personText;            // 选择参会人
    private TextView memberText;            // 选择会议成员
    private TextView startTimeText;         // 设置开始时间
    private TextView endTimeText;           // 设置结束时间
    private TextView addressText;           // 设置地址
    private DateHourPicker datePicker;
    /**
     * True means the person picker ended in "all" mode or was cleared; it is sent back to the
     * picker so it reopens in the same mode.
     */
    private boolean selectAllPersons = true;
    /**
     * Set alongside memberList by onActivityResult; a cleared or empty member result sets it back
     * to true.
     */
    private boolean selectAllMembers = true;
    private List<GroupRelationInfo> personList;
    private List<GroupRelationInfo> memberList;
    /**
     * Recipients of the message being edited. buildMessage removes entries from this list as it
     * matches them, so each stored recipient id is carried over at most once.
     */
    private List<ContactData> messageMembers;
    private AddressListResp.RoomInfo address;
    private Date startTime;
    private Date endTime;
    /**
     * Tells onConfirm whether the shared date picker was opened for the start time (true) or the
     * end time (false).
     */
    private boolean pickingStart;
    private boolean scanSign = false;
    private TextView scanSignText;
    /**
     * Categories that are attached to the message when scan-sign is on; responseCategories only
     * keeps the last server list that loadCategories accepted.
     */
    private List<CategoryResp.Category> categories;
    private List<CategoryResp.Category> responseCategories;
    /**
     * Passed through unchanged as ActivityInfo.allowNonuser. It is replaced by whatever string the
     * settings screen returns, which can be null if that extra is absent.
     */
    private String supportOutsideSign = "0";
    private Location location;
    private String effectiveRange;
    /**
     * Null until the settings screen returns; buildMessage then falls back to 15.
     */
    private Integer checkInEarly;
    private String qrCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_meeting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.meeting_new_title;
    }

    @Override
    protected boolean hasExtraFields() {
        return true;
    }

    @Override
    protected int getContentVisibility() {
        return View.GONE;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.meeting_content_empty_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.meeting_content_hint;
    }

    @Override
    protected Message buildMessage(boolean isSend) {
        // When isSend is false, none of the checks below run, so a message can be built from a
        // half-filled form. When isSend is true, the first failing check shows its toast and
        // returns null.
        String title = meetingTitle.getText().toString();
        if (isSend && StringUtils.isEmpty(title)) {
            showToastText(R.string.meeting_name_empty_toast);
            return null;
        }
        // A null memberList also fails this check. That includes the case where the member picker
        // was cleared, even though its label then reads "all".
        if (isSend && (memberList == null || memberList.isEmpty())) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_member));
            return null;
        }
        if (isSend && startTime == null) {
            showToastText(R.string.meeting_start_time_toast);
            return null;
        }
        if (isSend && endTime == null) {
            showToastText(R.string.meeting_end_time_toast);
            return null;
        }
        // endTime is already known to be non-null here. Equal times are rejected, so a start and
        // end of 10:00 and 10:00 fail even though the picker accepted them.
        if (isSend && (startTime.equals(endTime) || endTime.before(startTime))) {
            showToastText(R.string.meeting_end_before_start_toast);
            return null;
        }
        if (isSend && address == null) {
            showToastText(R.string.meeting_address_empty_toast);
            return null;
        }
        // Scan-sign needs at least one category, because the categories become the meeting items
        // in the activity JSON below.
        if (isSend && scanSign && Utility.isCollectionEmpty(categories)) {
            showToastText(R.string.meeting_message_empty_toast);
            return null;
        }

        // The base class builds the common message body and may itself refuse; its null is passed
        // on.
        Message m = super.buildMessage(isSend);
        if (m == null) {
            return null;
        }
        // A single record holds the time window and the room. Each value is set only if present,
        // which matters when isSend is false.
        AddressRecord r = new AddressRecord();
        if (startTime != null) {
            r.setStartTime(DateUtils.formatServerTime(getActivity(), startTime));
        }
        if (endTime != null) {
            r.setEndTime(DateUtils.formatServerTime(getActivity(), endTime));
        }
        if (address != null) {
            r.setAddress(address.getName());
            r.setAddressId(address.getId());
        }

        // 接收人列表
        List<ContactData> users = new ArrayList<>();
        // Builds one recipient per selected member. If the edited message already had a recipient
        // with the same user id, that recipient's id is reused and the entry is removed, so the
        // server can match it to the existing row.
        if (memberList != null && !memberList.isEmpty()) {
            for (GroupRelationInfo u : memberList) {
                ContactData user = new ContactData();
                users.add(user);
                if (Utility.isCollectionNotEmpty(messageMembers)) {
                    Iterator<ContactData> iterator = messageMembers.iterator();
                    while (iterator.hasNext()) {
                        ContactData c = iterator.next();
                        if (c.getUserId().equals(u.getUserIdLong())) {
                            user.setId(c.getId());
                            iterator.remove();
                            break;
                        }
                    }
                }
                user.setType("enroll");
                user.setStatus("1");
                user.setUserId(u.getUserIdLong());
                user.setName(u.getName());
                user.setAvatar(u.getAvatar());
                user.setUserType(u.getUserType());
            }
        }

        // With scan-sign on, the message type is set to the enabled state and the sign-in settings
        // are serialised into msgJson. submitMessage restores scanSign by comparing msgType with
        // "1".
        if (scanSign) {
            m.setMsgType(String.valueOf(Constants.EnableState.enabled));
            ActivityInfo activityInfo = new ActivityInfo();
            if (location != null) {
                ActivityInfo.MapLocation mapLocation = new ActivityInfo.MapLocation();
                // GeoPoint receives longitude first and latitude second.
                mapLocation.point = new ActivityInfo.GeoPoint(location.getLongitude(), location.getLatitude());
                mapLocation.address = location.getAddress();
                mapLocation.title = location.getName();
                activityInfo.mapLocation = mapLocation;
            }
            // Example: if the settings screen was never opened, checkInEarly is null and
            // openSignTime becomes 15.
            activityInfo.openSignTime = NullDefaults.firstNonNull(checkInEarly, 15);
            if (StringUtils.isNotEmpty(effectiveRange)) {
                activityInfo.effectiveRange = effectiveRange;
            }
            activityInfo.allowNonuser = supportOutsideSign;
            if (Utility.isCollectionNotEmpty(categories)) {
                // Each category is copied with only its name and extension, so no other fields of
                // the stored categories reach the message.
                List<CategoryResp.Category> categories = new ArrayList<>(this.categories.size());
                for (CategoryResp.Category category : this.categories) {
                    CategoryResp.Category copy = new CategoryResp.Category();
                    copy.setName(category.getName());
                    copy.setExtension(category.getExtension());
                    categories.add(copy);
                }
                activityInfo.meetingItem = categories;
            }
            activityInfo.genaralQRCode = qrCode;
            m.setMsgJson(activityInfo.toJsonString());
        }

        m.setToUsers(users);

        // The message carries exactly one address record, the one built above.
        List<AddressRecord> records = new ArrayList<>();
        records.add(r);
        m.setAddressDates(records);
        m.setTitle(title);
        m.setIsPrivate(String.valueOf(Constants.EnableState.enabled));
        m.setGroupId(getGroupId());

        // 填充发送者信息
        Utility.fillMessageSender(m);
        // prepareMessage runs after the sender is filled in, and version is set last, so whatever
        // prepareMessage does, the built message is sent with version "2".
        prepareMessage(m);
        m.version = "2";
        return m;
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
        // Refills the form from an existing message for editing. The time and room come from a
        // local location record, not from the message itself.
        String title = message.getTitle();
        meetingTitle.setText(StringUtils.nullToEmpty(title));
        String content = message.getContent();
        editText.setText(StringUtils.nullToEmpty(content));
        // Kept so buildMessage can reuse these recipients' ids. memberList is rebuilt from them so
        // the member row shows the stored count.
        messageMembers = message.getToUsers();
        memberList = new ArrayList<>(messageMembers.size());
        for (ContactData c : messageMembers) {
            GroupRelationInfo u = GroupRelationInfo.fromContactData(c);
            memberList.add(u);
        }
        memberText.setText(getString(R.string.publish_notice_members_fmt, memberList.size()));

        // Only the first location record for this user and message is used. Its account id is
        // turned into the room id.
        ArrayList<ContentQueries.LocationRecord> locations = ContentQueries.LocationRecord.queryRecords(getActivity(), getCurrentUserId(), getMessageId());
        if (Utility.isCollectionNotEmpty(locations)) {
            ContentQueries.LocationRecord locationRecord = locations.get(0);
            address = new AddressListResp.RoomInfo();
            address.setName(locationRecord.getAddress());
            address.setId(Long.valueOf(locationRecord.getAccountId()));
            addressText.setText(address.getName());

            // A missing start or end string becomes an empty string before it is parsed.
            startTime = DateUtils.parseDate((Context) null, StringUtils.nullToEmpty(locationRecord.getStartTime()));
            startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
            endTime = DateUtils.parseDate((Context) null, StringUtils.nullToEmpty(locationRecord.getEndTime()));
            endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
        }
        setScanSign("1".equals(message.getMsgType()));
    }

    /**
     * Keeps the flag and the settings row label in step; scanSignText must already be bound, which
     * onViewCreated ensures.
     */
    public void setScanSign(boolean scanSign) {
        this.scanSign = scanSign;
        scanSignText.setText(this.scanSign? R.string.on :
                R.string.publish_homework_send_time_disabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Categories are loaded only when no draft was restored. Preferences are tried first, and
        // the server is queried only if they give nothing.
        if (!restoreDraft()) {
            String categoriestemp = UserPreferences.getMeetingMessageDatas(
                    getActivity(), getCurrentUserId());
            if (StringUtils.isNotEmpty(categoriestemp)) {
                List<CategoryResp.Category> newList = Utility.fromJsonList(categoriestemp, CategoryResp.Category.class);
                categories = new ArrayList<>();
                categories.addAll(newList);
            }

            if (Utility.isCollectionEmpty(categories)) {
                initHandler();
                CategoryRequest categoryRequest = new CategoryRequest(getActivity());
                // The response is delivered through a WeakRefResponseListener on this fragment, so
                // the request does not hold the fragment in memory.
                categoryRequest.queryCategoryNewListByType(getCurrentUserId(), 0L, "193", true, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment was detached; its views must not be touched then.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results for any request code are left to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Room picker. No data clears the room. An empty "text" extra keeps the previous room,
            // and the label is then redrawn from whatever address holds.
            case 402:
                if (data == null) {
                    addressText.setText("");
                    address = null;
                    return;
                }
                String json = data.getStringExtra("text");
                if (!StringUtils.isEmpty(json)) {
                    address = AddressListResp.RoomInfo.fromJsonString(json);
                }
                if (address == null) {
                    addressText.setText("");
                } else {
                    addressText.setText(address.getName());
                }
                break;
            // Person picker. No data or an empty result resets to "all" with no list, and the
            // label is left blank.
            case 403: {
                if (data == null) {
                    personList = null;
                    personText.setText("");
                    selectAllPersons = true;
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    personList = null;
                    personText.setText("");
                    selectAllPersons = true;
                } else {
                    selectAllPersons = data.getBooleanExtra("select_all", false);
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    try {
                        personList = JsonUtils.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        personList = null;
                        FileLogger.errorWithThrowable("PublishMeetingFragment", "at fromJson error", e);
                    }

                    // An empty or unparseable list blanks the label and returns, leaving
                    // selectAllPersons as the picker reported it.
                    if (personList == null || personList.isEmpty()) {
                        personText.setText("");
                        return;
                    }

                    // Only a non-empty list reaches this point, so the label shows "all" only when
                    // the picker reported select-all.
                    if (selectAllPersons || personList == null || personList.isEmpty()) {
                        personText.setText(R.string.publish_notice_members_all);
                        selectAllPersons = true;
                    } else {
                        personText.setText(getString(R.string.publish_notice_members_fmt, personList.size()));
                    }
                }
                break;
            }

            // Member picker. Unlike the person picker, a cleared result shows the "all" label but
            // leaves memberList null, and buildMessage will then refuse to send.
            case 404: {
                if (data == null) {
                    memberList = null;
                    memberText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    memberList = null;
                    memberText.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                } else {
                    selectAllMembers = data.getBooleanExtra("select_all", false);
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    try {
                        memberList = JsonUtils.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        memberList = null;
                        FileLogger.errorWithThrowable("PublishMeetingFragment", "at fromJson error", e);
                    }

                    // Select-all, a parse failure or an empty list all show "all" and force
                    // selectAllMembers to true; otherwise the label shows the count.
                    if (selectAllMembers || memberList == null || memberList.isEmpty()) {
                        memberText.setText(R.string.publish_notice_members_all);
                        selectAllMembers = true;
                    } else {
                        memberText.setText(getString(R.string.publish_notice_members_fmt, memberList.size()));
                    }
                }
                break;
            }
            // Settings screen. Categories are replaced only when a non-empty JSON list comes back,
            // and a list that fails to parse becomes empty. The other settings are always
            // overwritten from the extras.
            case 405:
                if (data != null) {
                    String jsonStr = data.getStringExtra("json");
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        categories = Utility.fromJsonList(jsonStr,
                                CategoryResp.Category.class);
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                    }
                    location = data.getParcelableExtra("DATA_MEETING_LOCATION");
                    effectiveRange = data.getStringExtra("DATA_EFFECTIVE_RANGE");
                    supportOutsideSign = data.getStringExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");
                    boolean tempScanSign = data.getBooleanExtra("DATA_SCAN_SIGN", false);
                    // If the extra is absent, checkInEarly becomes 15, the same value buildMessage
                    // uses for null.
                    checkInEarly = data.getIntExtra("CHECK_IN_EARLY", 15);
                    qrCode = data.getStringExtra("DATA_QR_CODE");
                    // Called last so the label reflects the returned scan-sign state.
                    setScanSign(tempScanSign);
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
        // For every row except meeting_setting, the click is ignored when restoreDraft() returns
        // true.
        if (id == R.id.start_time_item) {
            if (!restoreDraft()) {
                pickingStart = true;
                // With no start time yet, the picker opens at the current moment.
                Date date = startTime;
                if (date == null) {
                    date = new Date();
                }
                datePicker.setTitleText(getString(R.string.meeting_start_time));
                datePicker.setDate(date);
                datePicker.show();
            }
        } else if (id == R.id.end_time_item) {
            if (restoreDraft()) {
                return;
            }
            // The end time can only be picked after a start time; the picker then opens at the end
            // time, or at the start time if no end time is set yet.
            if (startTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }
            pickingStart = false;
            Date date = endTime != null ? endTime : startTime;
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(date);
            datePicker.show();
        } else if (id == R.id.address_time_item) {
            if (restoreDraft()) {
                return;
            }
            if (startTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }
            if (endTime == null) {
                showToastText(R.string.meeting_end_time_toast);
                return;
            }
            // The room search needs both times, because the room list intent is given the two
            // formatted dates. Equal times pass here but are rejected in buildMessage.
            if (endTime.before(startTime)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }
            Intent intent = NormalActivity.createMeetingRoomIntent(getActivity(), getGroupId(),
                    DateUtils.formatDate(getActivity(), startTime), DateUtils.formatDate(getActivity(), endTime));
            startActivityForResult(intent, 402);
        } else if (id == R.id.person_item) {
            if (restoreDraft()) {
                return;
            }
            Intent intent;
            ArrayList<String> selectedIds = null;
            // Already-selected user ids are passed to the picker, with duplicates dropped so each
            // id appears once.
            if (personList != null && !personList.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo info : personList) {
                    String userId = info.getUserId();
                    if (!selectedIds.contains(userId)) {
                        selectedIds.add(userId);
                    }
                }
            }
            intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, selectedIds, null);
            GroupMembers.putSelectAll(intent, selectAllPersons);
            startActivityForResult(intent, 403);
        } else if (id == R.id.member_item) {
            if (restoreDraft()) {
                return;
            }
            Intent intent;
            ArrayList<String> selectedIds = null;
            if (memberList != null && !memberList.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo info : memberList) {
                    String userId = info.getUserId();
                    if (!selectedIds.contains(userId)) {
                        selectedIds.add(userId);
                    }
                }
            }
            intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selectedIds, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.putTitle(intent, getString(R.string.meeting_member));
            startActivityForResult(intent, 404);
        } else if (id == R.id.meeting_setting) {
            // The settings screen is handed every current setting so that it opens pre-filled. The
            // category JSON is added only when restoreDraft() returns true.
            Intent intent = MeetingSettingFragment.createIntent(getActivity());
            if (restoreDraft()) {
                intent.putExtra("json", Utility.toJsonString(categories));
            }
            intent.putExtra("DATA_MEETING_LOCATION", (Parcelable) location);
            intent.putExtra("DATA_EFFECTIVE_RANGE", effectiveRange);
            intent.putExtra("DATA_SCAN_SIGN", scanSign);

            intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN", supportOutsideSign);
            intent.putExtra("CHECK_IN_EARLY", checkInEarly);
            intent.putExtra("DATA_QR_CODE", qrCode);

            startActivityForResult(intent, 405);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds each form row: every row gets this fragment as its click listener, a title and a
        // hint, and its value TextView is kept in a field for later updates.
        UIAction.setBackground(view.findViewById(R.id.input_line),
                R.drawable.bg_input_line_divider);
        meetingTitle = (EditText) view.findViewById(R.id.meeting_title);
        meetingTitle.setHint(R.string.meeting_name);
        View externalCon = view.findViewById(R.id.content);
        addSignatureItem((LinearLayout) externalCon, 1);
        View item = view.findViewById(R.id.member_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.meeting_member);
        memberText = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);
        item = view.findViewById(R.id.start_time_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.meeting_start_time);
        startTimeText = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);
        item = view.findViewById(R.id.end_time_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.meeting_end_time);
        endTimeText = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);
        item = view.findViewById(R.id.address_time_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.meeting_address);
        addressText = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);
        item = view.findViewById(R.id.person_item);
        item.setOnClickListener(this);
        // The person row is hidden, so personList can only change through an onActivityResult with
        // code 403.
        item.setVisibility(View.GONE);
        UIAction.setItemTitle(item, R.string.meeting_person_title);
        personText = (TextView) item.findViewById(R.id.value);
        personText.setText(R.string.publish_notice_members_all);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
        // scanSignText must be bound before setScanSign(false) below, which writes to it and sets
        // the initial "off" label.
        scanSignText = (TextView) UIAction.setupSettingItem(view, R.id.meeting_setting, R.string.meeting_setting, this,false);
        setScanSign(false);
    }

    @Override
    protected boolean hasContent() {
        // Any filled field counts as unsaved content; memberList and the scan-sign settings are
        // not checked here.
        return !StringUtils.isEmpty(meetingTitle.getText().toString())
                || startTime != null || endTime != null || address != null
                || personList != null || super.hasContent();
    }

    @Override
    public void showFooterPanel(int dataType) {
        super.showFooterPanel(dataType);
        // Opening a footer panel also dismisses the date picker, so the two are never shown
        // together.
        datePicker.dismiss();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment has been detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 分类列表
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                loadCategories(resp);
                break;
            }
            // 提交结果
            case 1026: {
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                // Code 1 means success: the screen finishes with an empty result intent. Any other
                // outcome shows the server message and records lastSubmitTime.
                if (resp != null && resp.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    lastSubmitTime = System.currentTimeMillis();
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Builds the launch intent. message_id is added only when it is non-empty, so a null or empty
     * id leaves the extra out.
     */
    public static Intent newIntent(Context context, String groupNumber,
                                   String groupId, String groupName, String groupType, String messageId) {
        Intent intent = NormalActivity.createIntent(context, PublishMeetingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        if (StringUtils.isNotEmpty(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }

    @Override
    public void onConfirm() {
        // Applies the picked date either to the start or to the end, depending on pickingStart.
        // The picker stays open whenever a check fails.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (pickingStart) {
            // A start time is rejected if it is after an existing end time or earlier than now. An
            // end time is rejected if it is before the start time; an equal end time passes.
            if (endTime != null && endTime.before(date)) {
                showToastText(R.string.meeting_start_before_end_toast);
                return;
            }
            if (date.before(new Date())) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            this.startTime = date;
            startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
        } else {
            if (startTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }
            if (date.before(startTime)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }
            // The gap is counted on the formatted dates. Example: a start on the 1st and an end on
            // the 10th gives 9, which is more than 7, so a confirmation dialog appears instead of
            // saving. An end on the 8th gives 7 and is saved directly.
            if (DateUtils.daysBetween(getActivity(), DateUtils.formatDate(getActivity(), startTime), DateUtils.formatDate(getActivity(), date)) > 7) {
                showWeekWarning(date);
                return;
            }
            datePicker.hide();
            this.endTime = date;
            endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
        }
    }

    /**
     * 开始与结束时间相隔超过一周时的确认提示
     */
    private void showWeekWarning(final Date date) {
        // Asks the user to confirm an end time more than a week after the start. Cancel leaves
        // endTime and the picker unchanged. Continue commits the date exactly as the normal path
        // in onConfirm does.
        AlertDialogExt alert = UIAction.createDialog(getActivity());
        alert.setMessageText(R.string.meeting_start_end_pass_week);
        alert.setMessageGravity(Gravity.CENTER);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.meeting_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.meeting_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                datePicker.hide();
                endTime = date;
                endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
            }
        });
        alert.show();
    }

    /**
     * 处理应用 回调
     */
    public void loadCategories(CategoryResp resp) {
        // The category list is always reset, so a failed or null response leaves it empty. On code
        // 1, a null or empty server list also gives an empty list.
        categories = new ArrayList<>();
        if (resp != null && resp.getCode() == 1) {
            responseCategories = resp.getCategorys();
            if (Utility.isCollectionEmpty(responseCategories)) {
                responseCategories = new ArrayList<>();
            }
            categories.addAll(responseCategories);
        }
    }
}
