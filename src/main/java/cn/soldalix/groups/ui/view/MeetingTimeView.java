/*
 * Shows a meeting's time range and address from a GroupMessage.AddressDate, hiding itself when
 * there is none. The time line is formatted once and stored back into the AddressDate as its sync
 * title, then reused on later binds. onFinishInflate must run before setAddressDate so both text
 * views are found.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;

public class MeetingTimeView extends LinearLayout {

    public MeetingTimeView(Context context) {
        super(context);
    }

    public MeetingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MeetingTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public MeetingTimeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.meeting_time);
        addressView = (TextView) findViewById(R.id.meeting_address);
    }

    public void setAddressDate(GroupMessage.AddressDate addressDate) {
        if (addressDate == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        Context context = getContext();

        // Formatting happens only when the sync title is empty, so a title already set, by an
        // earlier bind or by any other code, is shown unchanged.
        if (StringUtils.isEmpty(addressDate.getSyncTitle())) {
            Date startTime = DateUtils.parseDate(context, addressDate.getStartTime());
            Date endTime = DateUtils.parseDate(context, addressDate.getEndTime());
            String timeTitle;
            // A meeting from 9:00 to 11:00 on one day uses meeting_time_fmt with one date and two
            // times; one ending on a later day uses meeting_time_fmt6 with two full date-times.
            if (DateUtils.isSameDay(startTime, endTime)) {
                timeTitle = getContext().getString(R.string.meeting_time_fmt, DateUtils.formatDate(startTime),
                        DateUtils.formatTime(startTime), DateUtils.formatTime(endTime));
            } else {
                timeTitle = getContext().getString(R.string.meeting_time_fmt6, DateUtils.formatDateTime(startTime),
                        DateUtils.formatDateTime(endTime));
            }
            // Storing the result on the model lets a later bind of the same AddressDate skip the
            // parsing and formatting above.
            addressDate.setSyncTitle(timeTitle);
        }

        timeView.setText(StringUtils.nullToEmpty(addressDate.getSyncTitle()));
        // A missing address becomes an empty string inside the format rather than the text "null".
        addressView.setText(context.getString(R.string.meeting_address_fmt, StringUtils.nullToEmpty(addressDate.getAddress())));
    }

    private TextView timeView;
    private TextView addressView;
}
