package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * Picks the approvers of a leave or document, order by order. The "text" argument holds the
 * approvers picked before as JSON; the confirmed list goes back as JSON under "text".
 */
@FragmentName("ApprovalPersonFragment")
public class ApprovalPersonFragment extends AbsSelectApprovalPerFragment {

    @Override
    protected void bindAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        adapter.registerItemType(3, R.layout.group_member_header_item);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.select_approval_person);
    }

    /**
     * No earlier pick gives three empty orders; otherwise each picked person is put back under
     * its order, with at least three orders shown.
     */
    @Override
    protected List<GroupRelationInfo> loadInitialList(String text) {
        members = CollectionUtils.newList();
        List<GroupRelationInfo> approvers = Utility.fromJsonList(text, GroupRelationInfo.class);
        if (Utility.isCollectionEmpty(approvers)) {
            addOrderSection(members, null, 1);
            addOrderSection(members, null, 2);
            addOrderSection(members, null, 3);
            return members;
        }
        int maxOrder = 1;
        for (GroupRelationInfo info : approvers) {
            if (info.approveOrder != null && info.approveOrder > maxOrder) {
                maxOrder = info.approveOrder;
            }
        }
        rebuildSections(approvers, maxOrder < 3 ? 3 : maxOrder);
        return members;
    }
}
