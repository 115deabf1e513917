package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The report of a message-based summary (type 1196, with its "msg_id"): the sub-report of the
 * target group for that message's dates.
 */
@FragmentName("ReportDetailFragment")
public class ReportDetailFragment extends SubReportFragment {
}
