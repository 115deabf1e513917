package cn.soldalix.architecture.crm;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The second page of the visit-object picker (VisitObjectTabFragment): the group's client list,
 * picked as on the first page (the result carries "type" "16" and the client JSON), without the
 * add button or a search title.
 */
@FragmentName("SelectCrmClientListFragment")
public class SelectCrmClientListFragment extends SelectCrmClientTabFragment {
}
