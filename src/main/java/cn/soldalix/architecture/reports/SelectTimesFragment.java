/*
 * Lets the user pick a start day and an end day for an app's reports. It then opens
 * CommonReportsContainerFragment with those days merged into the report's time parameters. Each
 * tap on a day label opens a date picker, which stores its day as yyyy-MM-dd in a field and shows
 * it on the label. The OK button checks both days, rewrites the "text" JSON with startDate and
 * endDate, passes the original arguments on and closes this page.
 */
package cn.soldalix.architecture.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a free period for an app's reports: a start and an end day. The reports then open for
 * that period, with the report's time parameters ("text") carrying "startDate" and "endDate".
 */
@FragmentName("SelectTimesFragment")
public class SelectTimesFragment extends BaseFragment {

    /**
     * Both days stay null until they are picked and are always set in the zero-padded yyyy-MM-dd
     * form.
     */
    private String startDate;
    private String endDate;
    private TextView startText;
    private TextView endText;

    /**
     * Each argument becomes an extra under the key that onRightButtonClick reads back later;
     * "push_set_grade_name" carries the period's description.
     */
    public static Intent newIntent(Context context, String messageType, String groupNumber, String timeParams,
                                   String appName, String groupType, String groupName, String groupId, String timeDesc) {
        return NormalActivity.createIntent(context, SelectTimesFragment.class)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("text", timeParams)
                .putExtra("app_name", appName)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName)
                .putExtra("group_id", groupId)
                .putExtra("push_set_grade_name", timeDesc);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.select_times;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_times_title);
        // Registering this fragment as the right button's handler is what routes the OK tap to
        // onRightButtonClick.
        UIAction.setRightTitleButton(view, R.string.ok, this);
        startText = view.findViewById(R.id.start_time);
        endText = view.findViewById(R.id.end_time);
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDay(true);
            }
        });
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDay(false);
            }
        });
    }

    private void pickDay(final boolean start) {
        // The picker always opens on today, not on a day that was picked before.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, so month 0 is written as 01. The zero padding
                // keeps every day string the same width, which the string comparison in
                // onRightButtonClick needs.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                if (start) {
                    startDate = date;
                    startText.setText(date);
                } else {
                    endDate = date;
                    endText.setText(date);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Both days are needed, and the start may not come after the end.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            ToastUtil.showShort(getActivity(), R.string.select_times_empty);
            return;
        }
        // Because both strings are fixed-width yyyy-MM-dd, comparing them as text orders them as
        // days. A start day equal to the end day is accepted.
        if (startDate.compareTo(endDate) > 0) {
            ToastUtil.showShort(getActivity(), R.string.select_times_order);
            return;
        }
        // With no arguments an empty Bundle stands in, so every extra passed on below becomes
        // null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        JsonObject params = new JsonObject();
        // If the given "text" is a JSON object, its other keys are kept and only startDate and
        // endDate are added or overwritten. Anything else, including absent or unparsable text,
        // starts an empty object.
        JsonElement given = JsonUtils.parse(args.getString("text"));
        if (given != null && given.isJsonObject()) {
            params = given.getAsJsonObject();
        }
        params.addProperty("startDate", startDate);
        params.addProperty("endDate", endDate);
        Intent intent = NormalActivity.createIntent(getActivity(), CommonReportsContainerFragment.class);
        // The values are passed by position, so their order has to follow what
        // CommonReportsContainerFragment expects. The last one is the label shown for the period,
        // for example "2020-01-01 ~ 2020-01-31".
        AutowireUtils.injectIntentExtras(intent, CommonReportsContainerFragment.class, args.getString("message_type"),
                args.getString("group_number"), params.toString(), args.getString("app_name"), args.getString("group_type"),
                args.getString("group_id"), args.getString("group_name"), startDate + " ~ " + endDate);
        startActivity(intent);
        // This page is closed, so going back from the reports skips the picker.
        finishSelf();
    }
}
