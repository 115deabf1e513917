/*
 * Shows one arrival record as labelled lines of text. onViewCreated parses the message from
 * "text", then the record from the message's own JSON field, and closes the screen when either
 * step gives nothing. Otherwise it writes the ride number, bus, arrival stop and received state,
 * one per line.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficRecord;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * A freshman's arrival report (type 1355, the message in "text", its record in the message's
 * json): the ride, the bus, the stop and whether the freshman was received.
 */
@FragmentName("StudentReportTrafficDetailFragment")
public class StudentReportTrafficDetailFragment extends BaseFragment {

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentReportTrafficDetailFragment.class).putExtra("text", json);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.info_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.report_traffic_title);
        GroupMessage message = Utility.fromJsonString(getArguments().getString("text"), GroupMessage.class);
        // The record is nested: the message's msgJson is itself JSON, parsed in a second step.
        TrafficRecord record = message == null ? null : Utility.fromJsonString(message.getMsgJson(), TrafficRecord.class);
        // A null record covers both an unparsable message and an unparsable record, so labels are
        // never shown without a record. Missing text fields show as empty, and only isReceive
        // equal to 1 counts as received; any other value shows as not received.
        if (record == null) {
            finishSelf();
            return;
        }
        ((TextView) view.findViewById(R.id.content)).setText(
                getString(R.string.traffic_no_label) + ": " + StringUtils.nullToEmpty(record.getTrafficNo()) + "\n"
                + getString(R.string.traffic_bus_label) + ": " + StringUtils.nullToEmpty(record.getBusName()) + "\n"
                + getString(R.string.traffic_arrive_station_label) + ": " + StringUtils.nullToEmpty(record.getArriveStationName()) + "\n"
                + getString(R.string.traffic_state_label) + ": " + getString(record.getIsReceive() == 1
                        ? R.string.traffic_received : R.string.traffic_not_received));
    }
}
