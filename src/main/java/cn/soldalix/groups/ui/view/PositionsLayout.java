/*
 * Shows a sign-in line and, when a second location exists, a sign-out line, each with a formatted
 * time and a place name. A groupType of "1" selects the work versions of both strings.
 * onFinishInflate must have found the two text views before bindSignRecords runs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class PositionsLayout extends LinearLayout {
    private TextView inView;

    private TextView outView;

    public PositionsLayout(Context context) {
        super(context);
    }

    public PositionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PositionsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The list must not be empty, because index 0 is always read as the sign-in and index 1, if
     * present, as the sign-out. A time that does not parse leaves the time slot empty.
     */
    public void bindSignRecords(ArrayList<GroupMessage.LocationInfo> localInfoList, String groupType, GroupMessage groupMessage) {
        Context context = getContext();
        GroupMessage.LocationInfo inLocation = localInfoList.get(0);
        String type =groupMessage.getType();
        Date time = DateUtils.parseDate(context, inLocation.getTime());
        if ("1".equals(groupType)) {
            inView.setText(context.getString(R.string.sign_in_work_with_time,
                    time != null ? DateUtils.formatTime(context, time) : "",
                    StringUtils.nullToEmpty(inLocation.getName())));
        } else {
            inView.setText(context.getString(R.string.sign_in_with_time,
                    time != null ? DateUtils.formatTime(context, time) : "",
                    StringUtils.nullToEmpty(inLocation.getName())));
        }
        // Only for these message types does a location's rang choose its line's colour. Otherwise
        // both line colours are reset.
        if("1082".equals(type)||"1083".equals(type)||"1098".equals(type)){
            GroupMessage.LocationInfo locationInfo = localInfoList.get(0);
            // An empty rang counts as enabled; any other value is parsed as an integer. Only a
            // value equal to the disabled state greys the line.
            Integer rang = StringUtils.isEmpty(locationInfo.getRang()) ? Constants.EnableState.enabled.intValue() : Integer.parseInt(locationInfo.getRang());
            if(Constants.EnableState.disabled.equals(rang)){
                inView.setTextColor(getContext().getResources().getColor(R.color.vc_paint_read_color));
            }else{
                inView.setTextColor(getContext().getResources().getColor(R.color.first_text_color));
            }

            // The second line's colour is set only when a second location exists; otherwise that
            // line is hidden below.
            if (localInfoList.size()>1) {
                 locationInfo = localInfoList.get(1);
                 rang = StringUtils.isEmpty(locationInfo.getRang()) ? Constants.EnableState.enabled.intValue() : Integer.parseInt(locationInfo.getRang());
                if(Constants.EnableState.disabled.equals(rang)){
                    outView.setTextColor(getContext().getResources().getColor(R.color.vc_paint_read_color));
                }else{
                    outView.setTextColor(getContext().getResources().getColor(R.color.first_text_color));
                }
            }
        }else {
             inView.setTextColor(getResources().getColor(R.color.first_text_color));
             outView.setTextColor(getResources().getColor(R.color.first_text_color));
        }
        // With exactly one location the sign-out line is hidden; with more, only index 1 is shown
        // and any later entries are ignored.
        if (localInfoList.size() == 1) {
            outView.setVisibility(GONE);
        } else {
            outView.setVisibility(VISIBLE);
            GroupMessage.LocationInfo outLocation = localInfoList.get(1);
            Date outTime = DateUtils.parseDate(context, outLocation.getTime());
            if ("1".equals(groupType)) {
                outView.setText(context.getString(R.string.sign_out_work_with_time,
                        outTime != null ? DateUtils.formatTime(context, outTime) : "",
                        StringUtils.nullToEmpty(outLocation.getName())));
            } else {
                outView.setText(context.getString(R.string.sign_out_with_time,
                        outTime != null ? DateUtils.formatTime(context, outTime) : "",
                        StringUtils.nullToEmpty(outLocation.getName())));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inView = (TextView) findViewById(R.id.in);
        outView = (TextView) findViewById(R.id.out);
    }
}
