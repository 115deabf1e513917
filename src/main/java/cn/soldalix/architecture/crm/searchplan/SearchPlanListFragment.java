package cn.soldalix.architecture.crm.searchplan;

import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A schedule (type 1093) of the user or of a group the user manages: its detail, as ViewMessageFragment shows messages (NormalActivity.createPlanListIntent).
 */
@FragmentName("SearchPlanListFragment")
public class SearchPlanListFragment extends ViewMessageFragment {
}
