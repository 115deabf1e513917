/*
 * Provides a base screen for editing a multi-step approval list, with subclasses supplying the
 * adapter wiring and the initial rows. The adapter shows one flat `members` list made of blocks: a
 * header row (itemType 1), the chosen people, and an add/remove row (itemType 3), all carrying the
 * same approveOrder. The executor block uses order -1. Tapping an item opens a contact picker for
 * that order, and the picked people come back as JSON that replaces the old ones in that block.
 * The OK button strips the control rows and returns the list as JSON under "text".
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@FragmentName("AbsSelectApprovalPerFragment")
public abstract class AbsSelectApprovalPerFragment extends RVSectionAndContentFragment<GroupRelationInfo> {

    @SimpleAutowire("group_name")
    ParameterEntity mParameter;
    @SimpleAutowire("text")
    String mText;
    protected List<GroupRelationInfo> members = CollectionUtils.newList();
    /**
     * Holds the order of the last tapped item; onActivityResult relies on it being set by
     * onItemClick first, because removeOrder and insertAtOrder unbox it.
     */
    protected Integer selectedOrder;
    /**
     * Reused on every tap: it is cleared, then filled by collectApproverIds with the ids that
     * belong to other orders, and passed to the picker.
     */
    private ArrayList<String> excludedIds;
    protected int selectDefault = 3;

    /**
     * Passes the base class, not clazz, to AutowireUtils, so every subclass shares the extras
     * declared by the annotations on this class's fields.
     */
    public static Intent newIntent(Context context, ParameterEntity ce, String text, Class clazz) {
        Intent intent = BaseFragment.createIntent(context, clazz);
        AutowireUtils.injectIntentExtras(intent, AbsSelectApprovalPerFragment.class, ce, text);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bindAdapter runs after super, so subclasses get the adapter the parent set up.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
        UIAction.setTitle(this, getTitleText());
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(mParameter.groupName));
        bindAdapter(adapter);
    }

    protected abstract void bindAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter);

    protected String getTitleText() {
        return getString(R.string.select_reserve_person);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty result keeps the current `members` list. Either way the adapter receives
        // `members` itself, which later changes edit in place before notifyDataSetChanged.
        final List<GroupRelationInfo> list = loadInitialList(mText);
        if (Utility.isCollectionNotEmpty(list)) {
            members = list;
        }
        adapter.setNewData(members);
    }

    protected abstract List<GroupRelationInfo> loadInitialList(String text);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker result 1 edits the list. An OK result with data under any other request code
        // just refreshes the list and does not reach super.
        if (null != data && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    final String textValue = data.getStringExtra("text");
                    // Removes the people already in the tapped order before inserting the returned
                    // ones, so the block is replaced rather than appended to.
                    removeOrder(selectedOrder);
                    restoreFromJson(textValue);
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Uses 3 when the arguments lack the key, and leaves the field at 3 when there are no
            // arguments at all.
            selectDefault = bundle.getInt("select_default", 3);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupRelationInfo evo = (GroupRelationInfo) adapter.getItem(position);
        // Rows with a non-null avatar and header rows end the tap here, so only the remaining rows
        // open the picker.
        if (evo == null || evo.avatar != null)
            return;
        // section headers are not clickable
        if (evo.itemType != null && 1 == evo.itemType) {
            return;
        }

        selectedOrder = evo.approveOrder;

        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }
        excludedIds.clear();

        // For a normal order, the ids in that order are preselected and every other row's user id
        // goes into excludedIds. For order -1 only executor ids are collected and nothing is
        // excluded.
        final ArrayList<String> include = collectApproverIds(evo.approveOrder, excludedIds, members);

        Intent intent = ContactSelectIntents.createSelectIntent(getActivity(), mParameter.groupId, mParameter.groupNumber, mParameter.groupName, true,
                false, 0, include, excludedIds);
        // Lets the picker return an empty selection, which clears the block: removeOrder still
        // runs, and restoreFromJson then inserts nothing.
        intent.putExtra("allowEmpty", true);
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onRightImageButtonClick(View v, int menuId) {
        super.onRightImageButtonClick(v, menuId);
        if (Utility.isCollectionNotEmpty(members)) {
            // Removes header and placeholder rows from `members` itself, not from a copy, so only
            // people are serialized. With an empty list, nothing is returned.
            removeControlItems(members);
            finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(members)));
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.bindItem(holder, item);
        final int itemType = holder.getItemViewType();
        // View type 3 is the add/remove row and shows only a title and a fixed add icon. Every
        // other type is bound as a person with name, mobile number and avatar.
        if (itemType != 3) {
            holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
            ImageView iv = (ImageView) holder.getView(R.id.icon);
            holder.setGone(R.id.checkbox, false);
            holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.getMobile()));
            ImageLoader.loadAvatar(getActivity(), item.avatar, iv);
        } else {
            ImageView iv = (ImageView) holder.getView(R.id.icon);
            holder.setText(R.id.title, StringUtils.nullToEmpty(item.getName()));
            ImageLoader.loadAnyImage(getActivity(), R.drawable.ic_grid_add_normal, iv);
        }

    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        // Fills the section header text from approveOrder, so an executor header shows -1 through
        // the same format.
        holder.setText(R.id.section_title, getString(R.string.document_section_hint, item.approveOrder));
    }

    // Drops the section header (1) and add/remove (3) placeholder rows.
    protected void removeControlItems(List<GroupRelationInfo> members) {
        // The ListIterator's own remove is used so that removing rows during the loop does not
        // break iteration.
        ListIterator<GroupRelationInfo> iterator = members.listIterator();
        while (iterator.hasNext()) {
            GroupRelationInfo info = iterator.next();
            if (info.itemType != null && (3 == info.itemType || 1 == info.itemType)) {
                iterator.remove();
            }
        }
    }

    // Moves "to" items into toItems and returns the highest approve order found.
    protected int extractMaxOrder(List<GroupRelationInfo> data, List<GroupRelationInfo> toItems) {
        // Every row counts toward the maximum, not only "to" rows, and the floor is 1. For orders
        // 2 and 5 it returns 5. Rows that are not "to" stay in data.
        int maxOrder = 1;
        for (Iterator<GroupRelationInfo> iterator = data.iterator(); iterator.hasNext(); ) {
            GroupRelationInfo info = iterator.next();
            if (info.approveOrder > maxOrder) {
                maxOrder = info.approveOrder;
            }
            if ("to".equals(info.getType2())) {
                toItems.add(info);
                iterator.remove();
            }
        }
        return maxOrder;
    }

    /**
     * Writes three empty blocks (orders 1 to 3) into `members` only when data is null or empty.
     * The argument is checked but not filled.
     */
    protected void addDefaultSections(List<GroupRelationInfo> data) {
        if (Utility.isCollectionEmpty(data)) {
            addOrderSection(members,null,1);
            addOrderSection(members,null,2);
            addOrderSection(members, null, 3);
        }
    }

    protected void restoreFromJson(String textValue) {
        if (StringUtils.isEmpty(textValue)) {
            return ;
        }
        final List<GroupRelationInfo> list = Utility.fromJsonList(textValue, GroupRelationInfo.class);
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        // Parsed rows go into the order saved at tap time. An empty string or an empty parse
        // leaves the list unchanged.
        insertAtOrder(selectedOrder, list);
    }

    protected void insertAtOrder(Integer order, List<GroupRelationInfo> list) {
        // Stays 0 when no add/remove row matches the order, which puts the new rows at the top of
        // the list.
        int insertPosition = 0;
        for (int i = 0; i < members.size(); i++) {
            GroupRelationInfo info = members.get(i);
            // Matching the add/remove row places new people at the end of their block. With [H1,
            // +1, H2, +2] and order 2, they go in at index 3.
            if (order.equals(info.approveOrder) && info.itemType != null && info.itemType.equals(3)) {
                insertPosition = i;
                break;
            }
        }


        for (GroupRelationInfo l : list) {
            // Rows added to the executor block (order -1) get approveOrder 1, while the hook still
            // receives -1.
            l.approveOrder = order == -1 ? 1 : order;
            onApproveOrderSet(l, order);
        }
        members.addAll(insertPosition, list);
    }

    /**
     * A hook called once per inserted row after its order is set; the base version does nothing.
     */
    protected void onApproveOrderSet(GroupRelationInfo l, Integer order) {

    }

    /**
     * Adds a header, then the sample rows if there are any, then an add/remove row, all with the
     * same order, to the given list.
     */
    protected void addOrderSection(List<GroupRelationInfo> data, List<GroupRelationInfo> sample, int order) {
        GroupRelationInfo grip = new GroupRelationInfo();
        grip.itemType = 1;
        grip.approveOrder = order;
        data.add(grip);
        if (Utility.isCollectionNotEmpty(sample)) {
            data.addAll(sample);
        }
        grip = new GroupRelationInfo();
        grip.name = getString(R.string.approval_item_add_or_del);
        grip.itemType = 3;
        grip.approveOrder = order;
        data.add(grip);
    }

    protected void removeOrder(Integer order) {
        for (Iterator<GroupRelationInfo> iterator = members.iterator(); iterator.hasNext(); ) {
            Object object = iterator.next();
            if (object instanceof GroupRelationInfo) {
                GroupRelationInfo info = (GroupRelationInfo) object;
                // For order -1, executor rows with a user id are removed whatever their
                // approveOrder. For other orders, only non-executor rows with that order and a
                // user id are removed, which spares header and add/remove rows.
                if (order == -1 && !StringUtils.isEmpty(info.getUserId()) && "executor".equals(info.getType2())) {
                    iterator.remove();
                    continue;
                }
                if (order.equals(info.approveOrder) && !StringUtils.isEmpty(info.getUserId()) && !"executor".equals(info.getType2())) {
                    iterator.remove();
                }
            }
        }
    }

    protected void addExecutorSection(List<GroupRelationInfo> data, List<GroupRelationInfo> executors) {
        GroupRelationInfo grip = new GroupRelationInfo();
        grip.itemType = 1;
        grip.name = getString(R.string.approval_executor_title);
        // Order -1 marks this block, and removeOrder, collectApproverIds and insertAtOrder all
        // test for it.
        grip.approveOrder = -1;

        data.add(grip);

        if (Utility.isCollectionNotEmpty(executors)) {
            data.addAll(executors);
        }
        grip = new GroupRelationInfo();
        grip.name = getString(R.string.approval_item_add_or_del);
        grip.itemType = 3;
        grip.approveOrder = -1;
        data.add(grip);
    }

    /**
     * Blocks 1 to 3 are created when data is empty. Otherwise "to" rows move into numbered blocks,
     * and whatever stays in data becomes the executor block.
     */
    protected void loadApprovers(List<GroupRelationInfo> data) {
        if (Utility.isCollectionEmpty(data)) {
            addDefaultSections(data);
            addExecutorSection(members, data);
        } else {
            List<GroupRelationInfo> toItems = CollectionUtils.newList();
            int maxOrder = extractMaxOrder(data, toItems);
            // Always shows at least three blocks. A maximum order of 5 gives blocks 1 to 5, and a
            // maximum of 2 still gives 1 to 3.
            final int size = maxOrder < 3 ? 3 : maxOrder;
            rebuildSections(toItems, size);
            addExecutorSection(members, data);
        }

    }

    protected void rebuildSections(List<GroupRelationInfo> approvers, int size) {
        for (int i = 0; i < size; i++) {
            GroupRelationInfo grip = new GroupRelationInfo();
            grip.itemType = 1;
            grip.approveOrder = i + 1;
            members.add(grip);

            for (GroupRelationInfo info : approvers) {
                // Rows whose order falls outside 1 to size, such as 0 or negative values, match no
                // block and are left out.
                if (i + 1 == info.approveOrder)
                    members.add(info);
            }

            grip = new GroupRelationInfo();
            grip.name = getString(R.string.approval_item_add_or_del);
            grip.itemType = 3;
            grip.approveOrder = i + 1;
            members.add(grip);
        }
    }

    protected ArrayList<String> collectApproverIds(int approveOrder, ArrayList<String> selectedExecutors, List<GroupRelationInfo> members) {
        if (Utility.isCollectionEmpty(members)) {
            // Returns null, not an empty list, when there are no members, and in that case adds
            // nothing to the second list.
            return null;
        }
        ArrayList<String> approvers = new ArrayList<>();
        for (GroupRelationInfo info : members) {
            if (approveOrder == -1) {
                if (!StringUtils.isEmpty(info.getUserId()) && "executor".equals(info.getType2())) {
                    approvers.add(info.getUserId());
                }
            } else if (isInOrder(approveOrder, info)) {
                approvers.add(info.getUserId());
            } else {
                selectedExecutors.add(info.getUserId());
            }
        }
        return approvers;
    }

    /**
     * Matches people in the given order who have a user id and are not executors, the same test
     * removeOrder uses for normal orders.
     */
    protected boolean isInOrder(int approveOrder, GroupRelationInfo info) {
        return approveOrder == info.approveOrder && !StringUtils.isEmpty(info.getUserId()) && !"executor".equals(info.getType2());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.group_member_list_item;
    }
}
