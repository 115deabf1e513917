/*
 * Builds the ordered list of approval levels that the approve-list screens show. loadApproveData
 * asks the subclass for request parameters. If there are none, it shows one empty level 1 without
 * a network call. Otherwise it queries approve persons for the group, and handleResponse groups
 * the returned people by approveOrder into one level per order before passing selectedItems to
 * setApproveData. Responses with other request ids go to the parent class.
 */
package app.groups.leave;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseApproveListFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup.GroupItem;
import cn.soldalix.groups.utils.Utility;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class ApproveSettingBaseFragment extends BaseApproveListFragment {

    @Override
    protected void loadApproveData() {
        // A null result from getParams is the subclass's way to skip the query; a non-null map is
        // changed here before it is sent.
        Map<String, String> params = getParams();
        if (params != null) {
            // The request's groupId parameter carries groupNumber, not a separate group id field.
            params.put("groupId", this.groupNumber);
            approveLoader.queryLeaveApprovePersons(params, new WeakRefResponseListener(this));
        } else {
            selectedItems.add(new GroupItem(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
            setApproveData(selectedItems);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 9743 is parsed here as a GroupRuleInfo. Every other id falls through to
        // the parent handler.
        if (response.getRequestInfo().getRequestId() == 9743) {
            GroupRuleInfo responseData = (GroupRuleInfo) response.getData();
            List<GroupRelationInfo> persons = responseData.teacherLeavePersons;
            if (Utility.isCollectionNotEmpty(persons)) {
                // A TreeMap keyed by approveOrder both merges members that share an order and
                // keeps levels sorted ascending when they are read back.
                Map<Integer, GroupItem> map = new TreeMap<>();
                for (GroupRelationInfo member : persons) {
                    GroupItem item = map.get(member.approveOrder);
                    Integer rule = member.approveOrder;
                    if (item == null) {
                        item = new GroupItem(rule, getString(R.string.leave_rule_approve_index_fmt, rule));
                        map.put(rule, item);
                    }
                    item.addMember(member);
                }
                if (map.size() > 0) {
                    // Levels are added in ascending approve order, one per distinct order.
                    // For example, orders {2,1,2,3} give levels 1, 2, 3 in that order.
                    for (GroupItem level : map.values()) {
                        selectedItems.add(level);
                    }
                }
                setApproveData(selectedItems);
            } else {
                selectedItems.add(new GroupItem(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
                setApproveData(selectedItems);
            }
        } else {
            super.handleResponse(response);
        }
    }

    abstract Map<String, String> getParams();
}
