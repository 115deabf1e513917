/*
 * Rewrites its own arguments before SummaryFragment.onCreate runs. Each target_* key and each date
 * key is copied, as a string, to the key the summary screen reads, unless that key is already
 * present. show_history is copied to has_history, and is_sub_report is set to true.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The report of one group below a summary (NormalActivity.createSubReportIntent): the summary
 * screen in sub-report mode, for the target group, grade, message type and dates passed.
 */
@FragmentName("SubReportFragment")
public class SubReportFragment extends SummaryFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            copy(args, "app_title", "title");
            copy(args, "target_grade_name", "grade_name");
            copy(args, "target_message_type", "message_type");
            copy(args, "target_group_number", "group_number");
            copy(args, "target_group_type", "group_type");
            copy(args, "start_date", "start_time");
            copy(args, "end_date", "end_time");
            if (args.containsKey("show_history")) {
                args.putBoolean("has_history", args.getBoolean("show_history"));
            }
            args.putBoolean("is_sub_report", true);
        }
        // Runs after the rewrite, so the summary's own onCreate sees the renamed keys.
        super.onCreate(savedInstanceState);
    }

    private static void copy(Bundle args, String from, String to) {
        Object value = args.get(from);
        // A key that is already present wins over the copied value. Example: an Integer 3 under
        // target_group_type becomes "3" under group_type, but only when group_type is missing.
        if (value != null && !args.containsKey(to)) {
            args.putString(to, String.valueOf(value));
        }
    }
}
