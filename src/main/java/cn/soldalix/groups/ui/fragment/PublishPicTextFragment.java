/*
 * Lets the user compose a picture-and-text message, optionally bounded by a start and end time and
 * aimed at a chosen range of targets, then passes the built message to a next-step screen. When
 * the view is created, it hides unrelated input tools, adds a width filter to the text box, and
 * wires the range row, the two time rows and a date-hour picker to this fragment's click and
 * picker callbacks. Picker confirmations store startTime or endTime depending on pickingStart.
 * Range results from the selection screen fill the three GroupSelection2 fields. Tapping the
 * title's right button runs buildMessage, which validates times and images and adds targets and
 * times to the base message; the result is launched with request code 2, and an OK result for that
 * code is passed to finishWithResult. A publish-state request sent once the activity exists
 * decides whether that button stays visible.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentRequestApi;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishPicTextMessageFragment")
public class PublishPicTextFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    private TextView endTimeText;
    /**
     * Null until a start is confirmed; onConfirm accepts a start only if it is not before now and
     * not after an already chosen endTime.
     */
    private Date startTime;
    private TextView startTimeText;
    private DateHourPicker datePicker;
    /**
     * Null until an end is confirmed; the end row cannot open the picker while startTime is null.
     */
    private Date endTime;
    /**
     * Set by the start and end row clicks and read by onConfirm to decide which of the two dates
     * receives the picker's value.
     */
    private boolean pickingStart;
    private TextView rangeText;
    /**
     * The three selections are replaced together each time the range screen returns, and each is
     * null when its extra is absent; null or selectAll on all three means the whole range.
     */
    private GroupSelection2 classRange;
    private GroupSelection2 endClassRange;
    private GroupSelection2 stuPushRange;

    /**
     * The empty body means no recommendation list is loaded for this message type.
     */
    @Override
    protected void loadRecommendation(View recommendationListView) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_pic_text_message;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_pic_text_message_hint;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_pic_text_message_title;
    }

    @Override
    protected boolean isSendStatusFlag() {
        return false;
    }

    /**
     * Returns null after a toast when validation fails, so callers must check for null. The checks
     * run in order: times first, then images, then the superclass build, which may also return
     * null.
     */
    @Override
    protected Message buildMessage(boolean showChooseGroup) {
        // A start without an end is rejected. An end without a start passes here, but it is then
        // dropped because times are attached only when startTime is set.
        if (startTime != null &&  endTime == null) {
            showToastText(R.string.meeting_end_time_toast);
            return null;
        }

        // Equal times also fail; for example, a start and end both at 10:00 show the
        // end-before-start toast.
        if (startTime != null  && endTime != null && (startTime.equals(endTime) || endTime.before(startTime))) {
            showToastText(R.string.meeting_end_before_start_toast);
            return null;
        }
        ArrayList<Image> images = getImages();
        if (images == null || images.isEmpty()) {
            showToastText(R.string.publish_pic_text_empty_tip);
            return null;
        }
        Message message = super.buildMessage(showChooseGroup);
        if (message == null) {
            return null;
        }
        message.setMsgType("1");

        // For group types "1" and "2" no targets or range description are set, which matches
        // onViewCreated hiding the range row for those types.
        String groupType = getGroupType();
        if (!("1".equals(groupType) || "2".equals(groupType))){
            // The message carries the "all" range description only when all three selections are
            // null or selectAll. Otherwise it is marked private and its targets come from every
            // non-null selection. All three else branches do the same work. Example: classRange
            // holds two groups with selectAll false and the others are null, so the message gets
            // isPrivate "1", two targets with userType "class", and a description made from the
            // two names.
            if (stuPushRange == null || stuPushRange.selectAll) {
                if (endClassRange == null || endClassRange.selectAll) {
                    if (classRange == null || classRange.selectAll) {
                        ActivityInfo activityInfo = new ActivityInfo();
                        activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt,
                                getString(R.string.publish_vscreen_rang_all)));
                        String msgJson = activityInfo.toJson();
                        message.setMsgJson(msgJson);
                    } else {
                        message.setIsPrivate("1");
                        List<PraiseInfo> praiseInfos = CollectionUtils.newList();
                        if (stuPushRange != null) {
                            // The append order place, class, group also fixes the order of names
                            // in the range description.
                            praiseInfos.addAll(buildGroupTargets(stuPushRange.data,"place"));
                        }
                        if (classRange != null) {
                            praiseInfos.addAll(buildGroupTargets(classRange.data,"class"));
                        }
                        if (endClassRange != null) {
                            praiseInfos.addAll(buildGroupTargets(endClassRange.data,"group"));
                        }
                        message.setToUsers(praiseInfos);
                        String target = joinNames(praiseInfos);
                        ActivityInfo activityInfo = new ActivityInfo();
                        activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt,
                                target));
                        String msgJson = activityInfo.toJson();
                        message.setMsgJson(msgJson);
                    }
                } else {
                    message.setIsPrivate("1");
                    List<PraiseInfo> praiseInfos = CollectionUtils.newList();
                    if (stuPushRange != null) {
                        praiseInfos.addAll(buildGroupTargets(stuPushRange.data,"place"));
                    }
                    if (classRange != null) {
                        praiseInfos.addAll(buildGroupTargets(classRange.data,"class"));
                    }
                    if (endClassRange != null) {
                        praiseInfos.addAll(buildGroupTargets(endClassRange.data,"group"));
                    }
                    message.setToUsers(praiseInfos);
                    String target = joinNames(praiseInfos);
                    ActivityInfo activityInfo = new ActivityInfo();
                    activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt,
                            target));
                    String msgJson = activityInfo.toJson();
                    message.setMsgJson(msgJson);
                }
            }else {
                message.setIsPrivate("1");
                List<PraiseInfo> praiseInfos = CollectionUtils.newList();
                if (stuPushRange != null) {
                    praiseInfos.addAll(buildGroupTargets(stuPushRange.data,"place"));
                }
                if (classRange != null) {
                    praiseInfos.addAll(buildGroupTargets(classRange.data,"class"));
                }
                if (endClassRange != null) {
                    praiseInfos.addAll(buildGroupTargets(endClassRange.data,"group"));
                }
                message.setToUsers(praiseInfos);
                String target = joinNames(praiseInfos);
                ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.setRangeDesc(getString(R.string.publish_v_screen_rang_fmt,
                        target));
                String msgJson = activityInfo.toJson();
                message.setMsgJson(msgJson);
            }
        }

        // The earlier checks guarantee endTime is non-null whenever startTime is set, so the "end"
        // entry always has a value here.
        if (startTime != null) {
            ArrayList<MsgTime> msgTimes = new ArrayList<>();
            MsgTime msgTime = new MsgTime();
            msgTime.setType("start");
            // The sent value uses formatDateTime, while the on-screen text in onConfirm uses
            // formatDisplayTime.
            String timeValue = DateUtils.formatDateTime(getActivity(), startTime);
            msgTime.setSetTime(timeValue);
            msgTimes.add(msgTime);

            MsgTime msgTime2 = new MsgTime();
            msgTime2.setType("end");
            String timeValue2 = DateUtils.formatDateTime(getActivity(), endTime);
            msgTime2.setSetTime(timeValue2);
            msgTimes.add(msgTime2);

            message.setTimes(msgTimes);
        }
        return message;
    }

    /**
     * Appends each display name followed by 、 and then deletes the last character, which removes
     * the trailing separator; names A and B give "A、B". When Utility.isNotEmpty rejects the list,
     * the result is an empty string.
     */
    private String joinNames(List<PraiseInfo> praiseInfos) {
        StringBuilder sb = new StringBuilder();
        if (Utility.isNotEmpty((Collection<?>) praiseInfos)) {
            for (PraiseInfo info : praiseInfos) {
                sb.append(info.getDisplayName());
                sb.append("、");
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

    /**
     * Maps each group to one PraiseInfo carrying its id, name, type "cc" and the given userType.
     * Adding the object before setting its fields is harmless because the list holds the same
     * reference. Returns an empty list, never null, when the groups are empty.
     */
    @NonNull
    private List<PraiseInfo> buildGroupTargets(List<GroupInfo> groups,String userType) {
        List<PraiseInfo> targetList = CollectionUtils.newList();
        if (Utility.isNotEmpty((Collection<?>) groups)) {
            PraiseInfo target;
            for (GroupBaseInfo item : groups) {
                target = new PraiseInfo();
                targetList.add(target);
                target.setUserId(item.getId());
                target.setName(item.getName());
                target.setType("cc");
                target.setUserType(userType);
            }
        }
        return targetList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the publish-state request is sent; the reply comes back through
        // handleResponse via the weak listener.
        initHandler();
        new ContentRequestApi(getAppContext()).requestPublishState(groupNumber, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 5635 is handled here and every other id goes to the superclass. Loading
        // is dismissed first, so a null body still clears it. Code 1 sets the next-step text on
        // the title button, code 16 hides that button, and any other code leaves it as
        // onViewCreated set it.
        if (response.getRequestInfo().getRequestId() == 5635) {
            dismissLoading();
            BaseResp2 resp = (BaseResp2) response.getData();
            if (resp == null) {
                return;
            }
            if (resp.getCode() == 1) {
                UIAction.setTitleRightText(getView(), R.string.next_step, this);
            } else if (resp.getCode() == 16) {
                ViewUtil.hideViews(getView(), new int[]{R.id.title_right_btn});
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View share = view.findViewById(R.id.title_right_img_btn);
        share.setVisibility(View.GONE);

        // The next-step button is shown at once and may be hidden later by the publish-state
        // reply.
        UIAction.setTitleRightText(view, R.string.next_step, this);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        Utility.WidthLengthFilter lengthFilter = new Utility.WidthLengthFilter(getActivity());
        // The width filter is appended to the existing filters instead of replacing them. Its max
        // width is set after installation on the same object, so the installed filter sees the
        // value.
        getEditText().setFilters(appendFilter(getEditText().getFilters(), lengthFilter));
        lengthFilter.setMaxWidth(200);

        View rangeView = view.findViewById(R.id.members);
        UIAction.setItemTitle(rangeView, R.string.publish_marquee_message_to);
        rangeText = (TextView) rangeView.findViewById(R.id.value);
        // The default text matches the initial state in which all three selections are null.
        rangeText.setText(R.string.publish_vscreen_rang_all);

        // 开始时间
        View startTimeView = view.findViewById(R.id.start_time_item);
        UIAction.setItemTitle(startTimeView, R.string.meeting_start_time);
        UIAction.setItemHint(startTimeView, R.string.v_screen_time_hint);
        startTimeText = (TextView) startTimeView.findViewById(R.id.value);
        startTimeView.setOnClickListener(this);
        // 结束时间
        View endTimeView = view.findViewById(R.id.end_time_item);
        UIAction.setItemTitle(endTimeView, R.string.meeting_end_time);
        UIAction.setItemHint(endTimeView, R.string.v_screen_time_hint);
        endTimeText = (TextView) endTimeView.findViewById(R.id.value);
        endTimeView.setOnClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);

        // For group types "1" and "2" the range row is hidden and gets no click listener, so the
        // selection screen cannot be opened.
        String groupType = getGroupType();
        if ("1".equals(groupType) || "2".equals(groupType)) {
            view.findViewById(R.id.members).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.members).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result goes to the superclass. Only an OK result for request 2, the
        // next-step screen launched from onClick, finishes this screen with the returned data.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (2 == requestCode) {
            finishWithResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the current filters into an array one slot longer and puts the new filter last; with
     * two filters the result has length 3 and the new one at index 2. A null input gives a
     * one-element array.
     */
    private static InputFilter[] appendFilter(InputFilter[] current, InputFilter append) {
        InputFilter[] newFilters = new InputFilter[(current != null) ? current.length + 1 : 1];
        if (current != null && current.length > 0) {
            System.arraycopy(current, 0, newFilters, 0, current.length);
        }
        newFilters[newFilters.length - 1] = append;
        return newFilters;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Passing true for showChooseGroup; a null message means validation failed and a toast
            // was already shown.
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }
            message.setGroupId(getGroupNumber());
            fillExtraInfo(message);
            Utility.prepareMessage(message);
            Intent intent = NormalActivity.buildMessageIntent(getActivity(), message);
            NormalActivity.prepareIntent(intent);
            startActivityForResult(intent, 2);
        } else if(id == R.id.members){
            // Each current selection is passed as a list, or null when that selection is absent or
            // has no data.
            Intent intent = SelectPublishToVscreenFragment.newIntent(getActivity(), messageType, getGroupNumber(),
                    classRange != null && Utility.isNotEmpty(classRange.data)?Utility.toArrayList(classRange.data):null,
                    endClassRange != null && Utility.isNotEmpty(endClassRange.data)?Utility.toArrayList(endClassRange.data):null,
                    stuPushRange != null && Utility.isNotEmpty(stuPushRange.data)?Utility.toArrayList(stuPushRange.data):null);
            startActivityWithCallback(intent, 1, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    Gson gson = JsonUtils.getGson();
                    // All three fields are overwritten on every callback, so a key missing from
                    // the returned data clears that selection.
                    classRange = parseRange(data, gson, "class_is_open_anonymous");
                    endClassRange = parseRange(data, gson, "end_class_initiative ");
                    stuPushRange = parseRange(data, gson, "in_class_select_stu_push ");

                    // The label counts entries across the selections; for example, two class
                    // groups and three stuPushRange entries give a total of 5 in select_obj_fmt,
                    // while zero shows the "all" text.
                    int tCount = 0;
                    tCount = countTargets(classRange, tCount);
                    tCount = countTargets(endClassRange, tCount);
                    tCount = countTargets(stuPushRange, tCount);

                    if (tCount == 0) {
                        rangeText.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeText.setText(getString(R.string.select_obj_fmt, tCount));
                    }
                }
            });
        }else if (id == R.id.start_time_item) {
            // The start row opens the picker at the current start, or at now when none is set.
            pickingStart = true;
            datePicker.setTitleText(getString(R.string.meeting_start_time));
            if(startTime != null){
                datePicker.setDate(startTime);
            }else{
                datePicker.setDate(new Date());
            }
            datePicker.show();
            
        } else if (id == R.id.end_time_item) {
            // The end row needs a start first; the picker opens at the existing end, otherwise at
            // the start.
            pickingStart = false;
            Date date = startTime;
            if (date == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }
            if(endTime != null){
                date = endTime;
            }
            datePicker.setTitleText(getString(R.string.meeting_end_time));
            datePicker.setDate(date);
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Adds the selection's size to the running total and returns the total unchanged for a null or
     * empty selection.
     */
    private int countTargets(GroupSelection2 range, int count) {
        if (range != null && Utility.isNotEmpty(range.data)) {
            count += range.data.size();
        }
        return count;
    }

    /**
     * Returns null when the key is absent; otherwise parses the string extra with Gson into a
     * GroupSelection2.
     */
    private GroupSelection2 parseRange(Intent data, Gson gson, String cacheKey) {
        GroupSelection2 range = null;
        if (data.hasExtra(cacheKey)) {
            String newTarget = data.getStringExtra(cacheKey);
            range = gson.fromJson(newTarget, GroupSelection2.class);
        }
        return range;
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * The picker stays open on a rejected value because dismiss runs only after the checks pass. A
     * start equal to the end, or an end equal to the start, is accepted here but later rejected by
     * buildMessage.
     */
    @Override
    public void onConfirm() {
        Date selectedDate = datePicker.getDate();
        if (selectedDate == null) {
            return;
        }
        if (pickingStart) {
            Date e = endTime;
            if (e != null) {
                if (e.before(selectedDate)) {
                    showToastText(R.string.meeting_start_before_end_toast);
                    return;
                }
            }
            Date now = new Date();
            if (now.after(selectedDate)) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }
            datePicker.dismiss();
            startTime = selectedDate;
            startTimeText.setText(DateUtils.formatDisplayTime(getActivity(), startTime.getTime()));
            // After a start is set, the end row's hint changes to show that an end is now needed.
            endTimeText.setHint(R.string.hint_should);
        } else {
            Date s = startTime;
            if (s != null && selectedDate.before(s)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }
            datePicker.dismiss();
            endTime = selectedDate;
            endTimeText.setText(DateUtils.formatDisplayTime(getActivity(), endTime.getTime()));
        }
    }

    /**
     * The date picker is hidden whenever the superclass shows a footer panel.
     */
    @Override
    public void showFooterPanel(int type) {
        super.showFooterPanel(type);
        if (datePicker != null) {
            datePicker.hide();
        }
    }
}
