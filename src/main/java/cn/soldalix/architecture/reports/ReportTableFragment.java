package cn.soldalix.architecture.reports;

import cn.soldalix.groups.utils.FragmentName;

/**
 * A table page of an app's reports (report types "7" and "8"), shown as CommonTableFragment
 * shows a report table, from the same arguments.
 */
@FragmentName("ReportTableFragment")
public class ReportTableFragment extends CommonTableFragment {
}
