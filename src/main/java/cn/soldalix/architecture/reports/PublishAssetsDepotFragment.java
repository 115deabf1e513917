package cn.soldalix.architecture.reports;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The chart page of the assets reports (types 1347 and 1153), drawn by the app's report page as
 * ReportFragment draws any chart report.
 */
@FragmentName("AssetsDepotReportFragment")
public class PublishAssetsDepotFragment extends ReportFragment {
}
