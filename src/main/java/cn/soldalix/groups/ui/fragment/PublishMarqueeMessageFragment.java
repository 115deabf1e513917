/*
 * Builds a marquee message from a required sign, an optional start and end hour, and, for most
 * group types, a receiver range made of classes, groups and places. When the activity is created,
 * it asks the server for the control state and then shows or hides the title-bar confirm button
 * based on the reply code. Tapping the receiver row opens a selection screen, and its result
 * replaces the three selections. Tapping a time row opens the shared date-hour picker, and
 * pickingStart tells onConfirm which time to set. buildMessage reads all this state and adds it to
 * the message the parent class builds.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布走马灯消息界面
 */
@FragmentName("PublishMarqueeMessageFragment")
public class PublishMarqueeMessageFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * Sign field nested inside the sign row; buildMessage rejects it when the trimmed text is
     * empty.
     */
    private EditText signEdit;
    /**
     * Receiver row summary: the all-receivers text, or the number of selected items after a
     * selection returns.
     */
    private TextView rangeText;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * Read from the "title" argument in onCreate; getTitle turns null into an empty string.
     */
    private String title;

    /**
     * Both stay null until confirmed in the picker, and an end can only be picked once a start
     * exists.
     */
    private Date startTime;
    private Date endTime;

    /**
     * Set by the time-row clicks and read by onConfirm to decide whether the picked date becomes
     * startTime or endTime.
     */
    private boolean pickingStart;// 是否在选择开始时间
    private DateHourPicker datePicker;

    /**
     * Results from the receiver screen. Each is null until a result arrives or when the result
     * lacks its key; buildMessage treats null or selectAll as no restriction for that kind.
     */
    private GroupSelection2 classSelection;
    private GroupSelection2 groupSelection;
    private GroupSelection2 placeSelection;

    /**
     * Validates the local fields, then extends the parent's message; on any failure it shows a
     * toast and returns null, so the caller gets no message. Time checks come first: a start with
     * no end is rejected, and so is an end equal to or before the start. For example, start 10:00
     * and end 10:00 fails here even though onConfirm accepted both values.
     */
    @Override
    protected Message buildMessage(boolean feedback) {

        if (startTime != null && endTime == null) {
            showToastText(R.string.meeting_end_time_toast);
            return null;
        } else if (startTime != null && (startTime.equals(endTime) || endTime.before(startTime))) {
            showToastText(R.string.meeting_end_before_start_toast);
            return null;
        }

        String sign = signEdit.getText().toString().trim();
        if (StringUtils.isEmpty(sign)) {
            showToastText(R.string.publish_marquee_message_err_empty_sign);
            return null;
        }

        // The parent builds the base message only after the local checks pass, and its null result
        // is passed straight through.
        Message msg = super.buildMessage(feedback);
        if (msg == null) {
            return null;
        }

        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.setSign(sign);
        // At first the ext data carries only the sign. It is rewritten below once a range
        // description is added, and stays sign-only for group types 1 and 2.
        msg.setExtData(activityInfo.toJson());
        msg.setSubType("4");

        // Group types 1 and 2 skip range handling, matching the receiver row hidden for them in
        // onViewCreated; every other type gets either the all-receivers description or an explicit
        // receiver list.
        String groupType = getGroupType();
        if (!("1".equals(groupType) || "2".equals(groupType))) {
            // Only when all three selections are null or marked select-all does the message stay
            // unrestricted with the all-receivers description; any other mix falls into one of the
            // three identical branches that set range type 1 and list receivers.
            if (placeSelection == null || placeSelection.selectAll) {
                if (groupSelection == null || groupSelection.selectAll) {
                    if (classSelection == null || classSelection.selectAll) {
                        activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt,
                                getString(R.string.publish_vscreen_rang_all)));
                        msg.setExtData(activityInfo.toJson());
                    } else {
                        // Receivers are collected from every non-null selection, including ones
                        // marked select-all, in place, class, group order. Example: two classes
                        // picked plus a select-all group selection holding one group gives three
                        // receivers, and the description joins their three names.
                        msg.setRangeType("1");
                        List<PraiseInfo> members = CollectionUtils.newList();
                        if (placeSelection != null) {
                            members.addAll(buildGroupItems(placeSelection.data, "place"));
                        }
                        if (classSelection != null) {
                            members.addAll(buildGroupItems(classSelection.data, "class"));
                        }
                        if (groupSelection != null) {
                            members.addAll(buildGroupItems(groupSelection.data, "group"));
                        }
                        msg.setReceivers(members);
                        activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt, buildRangeText(members)));
                        msg.setExtData(activityInfo.toJson());
                    }
                } else {
                    msg.setRangeType("1");
                    List<PraiseInfo> members = CollectionUtils.newList();
                    if (placeSelection != null) {
                        members.addAll(buildGroupItems(placeSelection.data, "place"));
                    }
                    if (classSelection != null) {
                        members.addAll(buildGroupItems(classSelection.data, "class"));
                    }
                    if (groupSelection != null) {
                        members.addAll(buildGroupItems(groupSelection.data, "group"));
                    }
                    msg.setReceivers(members);
                    activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt, buildRangeText(members)));
                    msg.setExtData(activityInfo.toJson());
                }
            } else {
                msg.setRangeType("1");
                List<PraiseInfo> members = CollectionUtils.newList();
                if (placeSelection != null) {
                    members.addAll(buildGroupItems(placeSelection.data, "place"));
                }
                if (classSelection != null) {
                    members.addAll(buildGroupItems(classSelection.data, "class"));
                }
                if (groupSelection != null) {
                    members.addAll(buildGroupItems(groupSelection.data, "group"));
                }
                msg.setReceivers(members);
                activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt, buildRangeText(members)));
                msg.setExtData(activityInfo.toJson());
            }
        }

        // Start and end go out as two MsgTime entries tagged start and end, converted with
        // toServerTime; without a start, no times are attached at all.
        if (startTime != null) {
            List<MsgTime> msgTime = new ArrayList<MsgTime>();
            MsgTime msgTimeStart = new MsgTime();
            msgTimeStart.setType("start");
            msgTimeStart.setTime(DateUtils.toServerTime(getActivity(), startTime));
            msgTime.add(msgTimeStart);

            MsgTime msgTimeEnd = new MsgTime();
            msgTimeEnd.setType("end");
            msgTimeEnd.setTime(DateUtils.toServerTime(getActivity(), endTime));
            msgTime.add(msgTimeEnd);

            msg.setMsgTimes(msgTime);
        }

        return msg;
    }

    /**
     * Maps each group to a PraiseInfo receiver: the group id fills the user id field, the category
     * is fixed to cc, and groupType records which selection the item came from. A null or empty
     * list yields an empty list, so callers can addAll without checks.
     */
    private List<PraiseInfo> buildGroupItems(List<GroupInfo> infos, String type) {

        List<PraiseInfo> result = CollectionUtils.newList();
        if (Utility.isCollectionNotEmpty(infos)) {
            for (GroupBaseInfo i : infos) {
                PraiseInfo item = new PraiseInfo();
                result.add(item);
                item.setUserId(i.getId());
                item.setName(i.getName());
                item.setCategory("cc");
                item.setGroupType(type);
            }
        }
        return result;
    }

    /**
     * Joins display names with the 、 separator and then drops the trailing one, so names A and B
     * give A、B; a null or empty list gives an empty string.
     */
    private String buildRangeText(List<PraiseInfo> members) {

        StringBuilder sb = new StringBuilder();
        if (Utility.isCollectionNotEmpty(members)) {
            for (PraiseInfo i : members) {
                sb.append(i.getDisplayName()).append("、");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() == 0) {
                sb.append("");
            }
        }
        return sb.toString();
    }

    @Override
    protected String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The reply to this control-state query for the group and current user arrives in
        // handleResponse under request id 5635.
        new ContentRequestApi(getAppContext()).queryControlState(
                groupNumber, getCurrentUserId(), createWeakResponseListener());
    }

    /**
     * Dismissing the picker only hides it; previously confirmed times stay unchanged.
     */
    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.members) {
            FragmentActivity context = getActivity();
            // Passes the ids already chosen in each selection, or null when that selection is
            // absent or has no data, using request code 1.
            startActivityWithCallback(SelectPublishToVscreenFragment.newIntent(
                    context, messageType, getGroupNumber(),
                    classSelection != null && Utility.isCollectionNotEmpty(classSelection.data) ? Utility.getGroupIds(classSelection.data) : null,
                    groupSelection != null && Utility.isCollectionNotEmpty(groupSelection.data) ? Utility.getGroupIds(groupSelection.data) : null,
                    placeSelection != null && Utility.isCollectionNotEmpty(placeSelection.data) ? Utility.getGroupIds(placeSelection.data) : null),
                    1, new BaseFragment2.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {

                            Gson json = JsonUtils.getGson();
                            // Each selection is replaced by the returned extra, and a missing key
                            // makes it null, which buildMessage reads as no restriction for that
                            // kind.
                            classSelection = parseSelection(data, json, "class_is_open_anonymous");
                            groupSelection = parseSelection(data, json, "end_class_initiative ");
                            placeSelection = parseSelection(data, json, "in_class_select_stu_push ");

                            // Running total of items across the three selections; for example, 2
                            // classes, no groups and 3 places give 5, and a total of 0 shows the
                            // all-receivers text.
                            int selected = countSelected(classSelection, 0);
                            selected = countSelected(groupSelection, selected);
                            selected = countSelected(placeSelection, selected);

                            if (selected == 0) {
                                rangeText.setText(R.string.publish_vscreen_rang_all);
                            } else {
                                rangeText.setText(getString(R.string.select_obj_fmt, selected));
                            }
                        }

                    });

        } else if (id == R.id.start_time_item) {
            // Opens the picker at the current start, or at the present time when no start is set
            // yet.
            pickingStart = true;
            datePicker.setTitleText(getString(R.string.meeting_start_time));
            if (startTime != null) {
                datePicker.setDate(startTime);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.show();
        } else if (id == R.id.end_time_item) {
            pickingStart = false;
            // An end cannot be picked before a start exists; the picker then opens at the current
            // end, or at the start when no end is set.
            if (startTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }

            Date date = endTime != null ? endTime : startTime;
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(date);
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Parses the JSON string stored under key into a GroupSelection2 with the shared Gson,
     * returning null when the intent lacks that extra.
     */
    private GroupSelection2 parseSelection(Intent data, Gson json, String key) {

        if (data.hasExtra(key)) {
            return json.fromJson(data.getStringExtra(key), GroupSelection2.class);
        }
        return null;
    }

    /**
     * Adds the selection's item count to the running total; a null selection or empty data adds
     * nothing.
     */
    private int countSelected(GroupSelection2 selection, int selected) {

        if (selection != null && Utility.isCollectionNotEmpty(selection.data)) {
            return selected + selection.data.size();
        }
        return selected;
    }

    /**
     * Applies the picked date to whichever time pickingStart names. A rejected value shows a
     * toast, keeps the picker open and leaves the old time in place. A start must not be after an
     * existing end or in the past, and an end must not be before the start; an end equal to the
     * start passes here but is refused later by buildMessage.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        if (pickingStart) {
            if (endTime != null && endTime.before(date)) {
                showToastText(R.string.meeting_start_before_end_toast);
                return;
            }
            if (new Date().after(date)) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.hide();
            startTime = date;
            startTimeText.setText(DateUtils.formatDateHour(getActivity(), startTime.getTime()));
            // Once a start is set, the end row gets a new hint, since buildMessage now requires an
            // end as well.
            endTimeText.setHint(R.string.hint_should);
        } else {
            if (startTime != null && date.before(startTime)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }
            datePicker.hide();
            endTime = date;
            endTimeText.setText(DateUtils.formatDateHour(getActivity(), endTime.getTime()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
        }
    }

    @Override
    protected void handleResponse(Response response) {

        // Request 5635 carries the control state. Code 1 shows the confirm button in the title bar
        // with this fragment as its listener, code 16 hides that button, and other codes or a null
        // body leave the bar as it is. All other requests go to the parent.
        switch (response.getRequestInfo().getRequestId()) {
            case 5635:
                BaseResponse b = (BaseResponse) response.getData();
                if (b == null) {
                    return;
                }
                if (b.getCode() == 1) {
                    UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
                } else if (b.getCode() == 16) {
                    ViewUtil.hideViews(getView(), new int[]{R.id.title_right_img_btn});
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the image picker and the face, at, tag, record, file and apps controls, leaving
        // the text box with the sign, receiver and time rows.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);

        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        // The sign value field sits inside the sign row, hence the two nested lookups.
        signEdit = (EditText) view.findViewById(R.id.sign).findViewById(R.id.sign_value);
        View membersView = view.findViewById(R.id.members);
        UIAction.setItemTitle(membersView, R.string.publish_marquee_message_to);
        rangeText = (TextView) membersView.findViewById(R.id.value);
        rangeText.setText(R.string.publish_vscreen_rang_all);

        View start = view.findViewById(R.id.start_time_item);
        UIAction.setItemTitle(start, R.string.meeting_start_time);
        UIAction.setItemHint(start, R.string.v_screen_time_hint);
        startTimeText = (TextView) start.findViewById(R.id.value);
        start.setOnClickListener(this);

        View end = view.findViewById(R.id.end_time_item);
        UIAction.setItemTitle(end, R.string.meeting_end_time);
        UIAction.setItemHint(end, R.string.v_screen_time_hint);
        endTimeText = (TextView) end.findViewById(R.id.value);
        end.setOnClickListener(this);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Future dates are enabled in the picker; onConfirm still refuses a start that is already
        // past.
        datePicker.setSelectFutureEnabled(true);

        // Group type 5 hides the footer. Types 1 and 2 hide the receiver row, and buildMessage
        // skips range handling for them; other types make the row open the selection screen.
        String groupType = getGroupType();
        if ("5".equals(groupType)) {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
        }
        if ("1".equals(groupType) || "2".equals(groupType)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }

        EditText editText = getEditText();
        editText.setHint(R.string.publish_marquee_message_hint_content);
        // Caps the content with WidthLengthFilter at 200; setFilters replaces any filters already
        // on the field.
        editText.setFilters(new InputFilter[]{new Utility.
                WidthLengthFilter(getActivity(), 200)});
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_marquee_message;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Opening a footer panel also closes the date picker, so the two are not shown together.
     */
    @Override
    public void showFooterPanel(int position) {
        super.showFooterPanel(position);
        if (datePicker != null) {
            datePicker.hide();
        }
    }
}
