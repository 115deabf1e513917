package cn.soldalix.architecture.crm.searchplan;

import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A schedule (type 1093) of another user: its detail, as ViewMessageFragment shows messages (NormalActivity.createPlanDetailIntent).
 */
@FragmentName("SearchPlanDetailFragment")
public class SearchPlanDetailFragment extends ViewMessageFragment {
}
