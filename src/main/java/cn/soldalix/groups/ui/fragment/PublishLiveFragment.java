/*
 * Extends the message publishing screen into a live-broadcast form with a title and start and end
 * times, and hides the image, record, file and apps buttons. One DateHourPicker serves both times:
 * onClick sets mStart to mark which field it edits, and onConfirm checks the picked date and
 * stores it. buildMessage validates the fields when checked is true, then writes the title and
 * times as JSON into the message extension. restoreFromMessage reads that extension back, and
 * hasContent counts these fields alongside the base content.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TimeRange;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

/**
 * 发布直播
 */
@FragmentName("PublishLiveFragment")
public class PublishLiveFragment extends PublishMessageFragment
        implements PickerBase.PickerEventListener {

    /**
     * A blank title blocks a checked build.
     */
    private EditText mLiveTitle;
    private TextView mStartTimeValue;
    private TextView mEndTimeValue;
    private DateHourPicker mDatePicker;

    /**
     * Null until picked or restored; a build without checks may leave them null.
     */
    private Date mStartTime;
    private Date mEndTime;
    /**
     * True while the picker edits the start time, false for the end time; onConfirm reads it to
     * decide which field to set.
     */
    private boolean mStart;

    @Override
    public void showFooterPanel(int panel) {
        super.showFooterPanel(panel);
        // Dismisses the date picker whenever a footer panel is shown.
        mDatePicker.dismiss();
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setItemBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        mLiveTitle = (EditText) view.findViewById(R.id.live_title);
        mLiveTitle.setHint(R.string.live_name_hint);
        View item = view.findViewById(R.id.start_time_item);
        item.setOnClickListener(this);
        UIAction.setKeyText(item, R.string.meeting_start_time);
        mStartTimeValue = (TextView) item.findViewById(R.id.value);
        UIAction.setValueHint(item, R.string.hint_should);
        item = view.findViewById(R.id.end_time_item);
        item.setOnClickListener(this);
        mEndTimeValue = (TextView) item.findViewById(R.id.value);
        UIAction.setKeyText(item, R.string.meeting_end_time);
        UIAction.setValueHint(item, R.string.hint_should);

        mDatePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        mDatePicker.setPickerEventListener(this);
        // Turns on hour selection for both the start and end pickers.
        mDatePicker.setHourEnabled(true);

        // Hides the attachment buttons, leaving text input only.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            mStart = true;
            Date date = mStartTime;
            // With no start time yet, the picker opens at the current time.
            if (date == null) {
                date = new Date();
            }
            mDatePicker.setTitleText(getString(R.string.meeting_start_time));
            mDatePicker.setDate(date);
            mDatePicker.show();

        } else if (id == R.id.end_time_item) {
            mStart = false;
            Date startTime = mStartTime;
            // The end time cannot be picked before a start time exists.
            if (startTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return;
            }
            Date date = mEndTime;
            if (date == null) {
                // With no end time yet, the picker opens at the start time.
                date = startTime;
            }
            mDatePicker.setTitleText(getString(R.string.meeting_end_time));
            mDatePicker.setDate(date);
            mDatePicker.show();

        } else {
            // Any other view goes to the base publishing handler.
            super.onClick(v);
        }
    }

    @Override
    protected Message buildMessage(boolean checked) {
        String liveTitle = mLiveTitle.getText().toString();
        // Only a checked build validates; a build without checks keeps partial data. Example:
        // start 10:00 with end 10:00 (equal) or end 9:00 (before) is rejected.
        if (checked) {
            if (StringUtils.isEmpty(liveTitle)) {
                showToastText(R.string.live_name_empty_toast);
                return null;
            }

            if (mStartTime == null) {
                showToastText(R.string.meeting_start_time_toast);
                return null;
            }

            if (mEndTime == null) {
                showToastText(R.string.meeting_end_time_toast);
                return null;
            }

            if (mStartTime.equals(mEndTime) || mEndTime.before(mStartTime)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        // The base builder can refuse the message as well, and its null is passed on.
        Message message = super.buildMessage(checked);
        if (message == null) {
            return null;
        }
        // The extension JSON holds the title and both times as formatDateTime strings.
        // restoreFromMessage reads them back with parseDateTime.
        TimeRange timeRange = new TimeRange();
        timeRange.setName(liveTitle);
        // Times are written only when set, since a build without checks may lack them.
        if (mStartTime != null) {
            timeRange.setBeginTime(DateUtils.formatDateTime(getActivity(), mStartTime));
        }
        if (mEndTime != null) {
            timeRange.setEndTime(DateUtils.formatDateTime(getActivity(), mEndTime));
        }
        message.setExtension(timeRange.toJson());
        return message;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_live_title;
    }

    @Override
    public void onConfirm() {
        // The picker stays open whenever a check fails, because hide is called only on success.
        Date date = mDatePicker.getDate();
        if (date == null) {
            return;
        }
        if (mStart) {
            Date endDate = mEndTime;
            // A start after the current end is rejected; an equal time passes here but fails the
            // check in buildMessage.
            if (endDate != null && endDate.before(date)) {
                showToastText(R.string.meeting_start_before_end_toast);
                return;
            }

            // A start earlier than the present moment is rejected.
            if (date.before(new Date())) {
                showToastText(R.string.meeting_start_before_now_toast);
                return;
            }

            mDatePicker.hide();
            mStartTime = date;

            mStartTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), mStartTime.getTime()));

        } else {
            Date startDate = mStartTime;
            // An end before the start is rejected; with no start set, any end is accepted.
            if (startDate != null && date.before(startDate)) {
                showToastText(R.string.meeting_end_before_start_toast);
                return;
            }
            mDatePicker.hide();
            mEndTime = date;
            mEndTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), mEndTime.getTime()));
        }
    }

    @Override
    public void onCancel() {
        // Checked for null, since this can run before onViewCreated has set the picker.
        if (mDatePicker != null) {
            mDatePicker.hide();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_live;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.live_content_hint;
    }

    @Override
    protected int getDraftMode() {
        return 2;
    }

    @Override
    protected void restoreFromMessage(Message message) {
        super.restoreFromMessage(message);

        // Reverses buildMessage: title and times come back from the extension JSON.
        String extension = message.getExtension();
        if (!StringUtils.isEmpty(extension)) {
            TimeRange timeRange = TimeRange.parseJson(extension);
            if (timeRange != null) {
                String name = timeRange.getName();
                if (name != null) {
                    mLiveTitle.setText(name);
                }

                Date startDate = DateUtils.parseDateTime(getActivity(), timeRange.getBeginTime());
                Date endDate = DateUtils.parseDateTime(getActivity(), timeRange.getEndTime());
                // A time is replaced only when its string parses, so a missing or unparsable time
                // leaves the current value.
                if (startDate != null) {
                    mStartTime = startDate;
                    mStartTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), mStartTime.getTime()));
                }

                if (endDate != null) {
                    mEndTime = endDate;
                    mEndTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), mEndTime.getTime()));
                }
            }
        }
    }

    @Override
    protected boolean hasContent() {
        // A title or either time alone counts as content, even when the base fields are empty.
        return !StringUtils.isEmpty(mLiveTitle.getText().toString())
                || mStartTime != null
                || mEndTime != null
                || super.hasContent();
    }

}
