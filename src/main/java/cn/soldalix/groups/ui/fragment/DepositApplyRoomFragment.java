/*
 * Collects what a deposit opening request needs (two group members, a start time and an end time)
 * and submits it. Taps on the four rows go through onClick, which opens either the member picker
 * activity or the shared DateHourPicker. onActivityResult and onConfirm then write the chosen
 * values into the fields and their TextViews. The flags pickingStart and selectingEnd record which
 * row opened a picker, so each result lands on the right row. submitApply validates the four
 * values, builds an OpenAllotData and sends it, and handleResponse closes the screen when the
 * server reports success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DepositLogic;
import cn.soldalix.groups.logic.content.ContentUris2.GroupUris;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.OpenAllotData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("DepositApplyRoomFragment")
public class DepositApplyRoomFragment extends BaseFragment implements PickerBase.PickerEventListener {

    /**
     * Filled from the group_name extra by the autowire annotation; shown as the subtitle and
     * passed on to the member picker.
     */
    @SimpleAutowire(value = "group_name")
    private String mGroupName;
    /**
     * Used for two things: to look up the group record whose parent id becomes the school id, and
     * as the group id sent in the request.
     */
    @SimpleAutowire(value = "group_number")
    private String mGroupNumber;

    /**
     * Only passed on to the member picker.
     */
    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Each of these is the value child of one row and shows the current choice for that row.
     */
    private TextView startPersonView;
    private TextView endPersonView;
    private TextView startTimeView;
    private TextView endTimeView;
    private DateHourPicker datePicker;
    /**
     * True when the shared date picker was opened from the start-time row, false when it was
     * opened from the end-time row; onConfirm branches on it.
     */
    private boolean pickingStart;
    /**
     * Set in onClick just before the member picker is launched, because both person rows use the
     * same request code and only this flag tells onActivityResult which member to replace.
     */
    private boolean selectingEnd;

    /**
     * Null until a start time is confirmed; the end-time row refuses to open while it is null.
     */
    private Date startTime;

    /**
     * Reset to null when a newly confirmed end time fails the checks in onConfirm.
     */
    private Date endTime;

    /**
     * Sent as the help id; its getUserId2 goes into the request, while getUserId is used to
     * preselect it in the picker.
     */
    private GroupRelationInfo startPerson;

    /**
     * Sent as the witness id, in the same way as startPerson.
     */
    private GroupRelationInfo endPerson;


    /**
     * Packs the given values into the intent extras for this fragment class through AutowireUtils.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,String begin, String end) {
        Intent intent = BaseFragment.createIntent(context, DepositApplyRoomFragment.class);
        AutowireUtils.injectIntentExtras(intent, DepositApplyRoomFragment.class, groupId, groupNumber, groupName, begin, end);
        return intent;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.deposit_apply_room;
    }

    /**
     * 提交申请
     */
    private void submitApply() {

        // The checks run in a fixed order and stop at the first missing value, so each tap shows
        // at most one prompt.
        if (startPerson == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.help_room_person_1));
            return;
        }

        if (endPerson == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.help_room_person_2));
            return;
        }

        if (startTime == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_start_time));
            return;
        }

        if (endTime == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_end_time));
            return;
        }
        // The group record found by number and current user supplies the school id through its
        // parent id; when there is no record or no parent id, the submit returns without any
        // message.
        GroupInfo2 groupInfo2 = GroupInfo2.findGroupByNumber(getActivity(), GroupUris.CONTENT_URI, mGroupNumber, getCurrentUserId());
        if (groupInfo2 == null) {
            return;
        }
        String schoolId = groupInfo2.getPId();
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        // The group number, not mGroupId, is sent as the group id.
        OpenAllotData.OpenInfo openInfo = new OpenAllotData.OpenInfo();
        openInfo.setSchoolId(schoolId);
        openInfo.setGroupId(mGroupNumber);
        openInfo.setHelpId(startPerson.getUserId2());
        openInfo.setWitnessId(endPerson.getUserId2());
        openInfo.setUserId(getCurrentUserId());
        // Both times are sent as text formatted by DateUtils.formatDateTime from their millisecond
        // values.
        openInfo.setBegin(DateUtils.formatDateTime(startTime.getTime()));
        openInfo.setEnd(DateUtils.formatDateTime(endTime.getTime()));
        OpenAllotData data = new OpenAllotData();
        data.setOpen(openInfo);

        // The handler is set up and the loading indicator is shown before the request goes out;
        // the indicator is dismissed later in handleResponse.
        initHandler();
        final Context context = getActivity().getApplicationContext();
        showLoadingRes(R.string.submitting_data, false);
        DepositLogic mImpl = new DepositLogic(context);
        mImpl.openHelp(data, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment has been detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Only a response with this request id is treated as the reply to submitApply; every other
        // response goes to the base class.
        if (response.getRequestInfo().getRequestId() != 12288) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            OpenAllotData data = (OpenAllotData) response.getData();
            // A null body or any code other than 1 shows the server message and keeps the screen
            // open, so the user can submit again.
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            } else {
                finishSelf();
            }
        }
    }

    /**
     * Applies the picker's date to the time that pickingStart says is being edited, keeping start
     * no later than end and the gap at most 1000*60*5 = 300000 ms. For example, with an end of
     * 10:04, a start of 10:00 gives 240000 ms and is accepted. A start of 09:58 gives 360000 ms
     * and only shows the tip.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (pickingStart) {
            // With no end time yet there is nothing to compare against, so any start time is
            // accepted.
            if (endTime == null) {
                startTime = date;
                startTimeView.setText(DateUtils.formatDateTime(startTime.getTime()));
                datePicker.hide();
            } else {
                // A rejected start time keeps the picker open and the old start time. Equal times
                // give a gap of 0 and are accepted.
                if (date.after(endTime)) {
                    showToastText(R.string.meeting_end_before_start_toast);
                } else {
                    long diff = endTime.getTime() - date.getTime();
                    if (diff > 1000 * 60 * 5) {
                        showToastText(R.string.deposit_time_tip);
                    } else {
                        startTime = date;
                        startTimeView.setText(DateUtils.formatDateTime(startTime.getTime()));
                        datePicker.hide();
                    }
                }
            }
        } else {
            // startTime is non-null here because onClick opens the picker for the end row only
            // after a start time exists. A rejected end time also clears the previous end time and
            // its text, and the picker stays open.
            if (startTime.after(date)) {
                showToastText(R.string.meeting_start_before_end_toast);
                endTime = null;
                endTimeView.setText("");
            } else {
                long diff = date.getTime() - startTime.getTime();
                if (diff > 1000 * 60 * 5) {
                    showToastText(R.string.deposit_time_tip);
                    endTime = null;
                    endTimeView.setText("");
                } else {
                    endTime = date;
                    endTimeView.setText(DateUtils.formatDateTime(endTime.getTime()));
                    datePicker.hide();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        // datePicker stays null until onViewCreated has run.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Handles the result of the member picker launched with request code 1; every other request
     * code is left to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the fragment is detached, the result goes to the base class untouched.
        if (!isAdded()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                if (data == null) {
                    break;
                }
                // The picker returns the chosen member as JSON in the text extra; a missing
                // intent, an empty string or JSON that does not parse leaves both members
                // unchanged.
                String jsonData = data.getStringExtra("text");
                if (StringUtils.isEmpty(jsonData)) {
                    break;
                }
                GroupRelationInfo info = GroupRelationInfo.parseJson(jsonData);
                if (info == null) {
                    break;
                }
                // selectingEnd was set by whichever person row launched the picker.
                if(selectingEnd) {
                    endPerson = info;
                    endPersonView.setText(StringUtils.nullToEmpty(endPerson.getName()));
                }else {
                    startPerson = info;
                    startPersonView.setText(StringUtils.nullToEmpty(startPerson.getName()));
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
        final int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            submitApply();

        } else if (id == R.id.help_room_person_start_view) {

            // An open time picker is hidden before the screen switches to the member picker.
            if (datePicker.isShowing()) {
                datePicker.hide();
            }

            selectingEnd = false;

            // Both current members are passed as already selected, whichever row was tapped.
            ArrayList<String> selectedUserList = new ArrayList<>();
            if (startPerson != null) {
                selectedUserList.add(startPerson.getUserId());
            }

            if (endPerson != null) {
                selectedUserList.add(endPerson.getUserId());
            }

            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(),
                    mGroupId, mGroupNumber, mGroupName, false, null,
                    selectedUserList);
            startActivityForResult(intent, 1);

        } else if (id == R.id.help_room_person_end_view) {
            if (datePicker.isShowing()) {
                datePicker.hide();
            }

            selectingEnd = true;

            ArrayList<String> selectedUserList = new ArrayList<>();
            if (startPerson != null) {
                selectedUserList.add(startPerson.getUserId());
            }

            if (endPerson != null) {
                selectedUserList.add(endPerson.getUserId());
            }

            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(),
                    mGroupId, mGroupNumber, mGroupName, false, null,
                    selectedUserList);
            startActivityForResult(intent, 1);

        } else if (id == R.id.help_room_start_time_view) {
            // The picker opens on the previous start time, or on the current time if none has been
            // chosen yet.
            pickingStart = true;

            if (startTime != null) {
                datePicker.setDate(startTime);
            } else {
                datePicker.setDate(new Date());
            }

            datePicker.show();
        } else if (id == R.id.help_room_end_time_view) {
            // The end time cannot be picked before a start time exists; the end branch of
            // onConfirm relies on this to compare the two.
            if (startTime == null) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.meeting_start_time));
                return;
            }
            pickingStart = false;

            if (endTime != null) {
                datePicker.setDate(endTime);
            } else {
                datePicker.setDate(new Date());
            }

            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.deposit_title);
        UIAction.setSubTitleText(this, mGroupName);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        // Every row has the same layout: a key label set here and a TextView with id value that
        // shows the choice.
        View helpRoomPersonStart = view.findViewById(R.id.help_room_person_start_view);
        UIAction.setKeyText(helpRoomPersonStart, R.string.help_room_person_1);
        helpRoomPersonStart.setOnClickListener(this);
        startPersonView = (TextView) helpRoomPersonStart.findViewById(R.id.value);
        View helpRoomPersonEnd = view.findViewById(R.id.help_room_person_end_view);
        UIAction.setKeyText(helpRoomPersonEnd, R.string.help_room_person_2);
        helpRoomPersonEnd.setOnClickListener(this);
        endPersonView = (TextView) helpRoomPersonEnd.findViewById(R.id.value);

        View helpRoomStartTime = view.findViewById(R.id.help_room_start_time_view);
        UIAction.setKeyText(helpRoomStartTime, R.string.meeting_start_time);
        helpRoomStartTime.setOnClickListener(this);
        startTimeView = (TextView) helpRoomStartTime.findViewById(R.id.value);

        View helpRoomEndTime = view.findViewById(R.id.help_room_end_time_view);
        UIAction.setKeyText(helpRoomEndTime, R.string.meeting_end_time);
        helpRoomEndTime.setOnClickListener(this);
        endTimeView = (TextView) helpRoomEndTime.findViewById(R.id.value);

        // The picker accepts future dates and reports confirm and cancel back to this fragment
        // through onConfirm and onCancel.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
    }
}
