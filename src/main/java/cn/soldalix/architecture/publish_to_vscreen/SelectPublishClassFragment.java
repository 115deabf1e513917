/*
 * Lets the user pick a school's child groups, one or several, and send the pick back to the
 * caller. onCreate copies the arguments into the selection state, selectAll and selectedIds.
 * onViewCreated requests the groups, and handleResponse lists them after a made-up "all" row that
 * has no id. Each tap changes selectAll or selectedIds. isSelected works out every row's mark from
 * both of them. returnSelection packs what getPicked collects. Subclasses can change the title,
 * the group type asked for, and how the result is packed, by overriding getTitleResId,
 * getChildGroupType and returnSelection.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the classes of the school that a message goes to. The first row picks them all. The
 * result is a GroupSelection2 as JSON under "text": the picked classes and whether all were
 * picked. "ids" preselects classes by id.
 */
@FragmentName("SelectPublishClassFragment")
public class SelectPublishClassFragment extends WithKVRecycleViewFragment<GroupInfo> {

    /** The request id of the school's child groups. */
    static final int REQUEST_GROUPS = 334;

    protected String messageType;
    protected String groupNumber;
    /**
     * When true, every row counts as selected, whatever selectedIds holds. Taps keep selectedIds
     * empty while this is set.
     */
    protected boolean selectAll;
    protected boolean multiSelect;
    /**
     * Ids are kept as strings and compared with String.valueOf(item.getId()), so numeric and
     * string ids match the same way.
     */
    protected final Set<String> selectedIds = new HashSet<>();

    /**
     * Each extra put here is read back under the same key in onCreate.
     */
    public static Intent newIntent(Context context, ArrayList<String> selectedIds, String messageType, String groupNumber,
                                   boolean selectAll, boolean multiSelect) {
        return NormalActivity.createIntent(context, SelectPublishClassFragment.class)
                .putStringArrayListExtra("ids", selectedIds)
                .putExtra("message_type", messageType)
                .putExtra("group_number", groupNumber)
                .putExtra("select_all", selectAll)
                .putExtra("multi_select", multiSelect);
    }

    /**
     * Builds exactly the same intent as newIntent.
     */
    public static Intent createIntent(Context context, ArrayList<String> selectedIds, String messageType,
                                      String groupNumber, boolean selectAll, boolean multiSelect) {
        return newIntent(context, selectedIds, messageType, groupNumber, selectAll, multiSelect);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the fields keep their Java defaults. multiSelect is then false,
        // because the true default applies only through args.getBoolean below.
        if (args == null) {
            return;
        }
        messageType = args.getString("message_type");
        groupNumber = args.getString("group_number");
        selectAll = args.getBoolean("select_all");
        // A missing "multi_select" means multiple selection.
        multiSelect = args.getBoolean("multi_select", true);
        ArrayList<String> ids = args.getStringArrayList("ids");
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    protected int getTitleResId() {
        return R.string.select_publish_class_title;
    }

    /** The type of the school's child groups listed: classes. */
    protected String getChildGroupType() {
        return "2";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(getTitleResId());
        UIAction.setRightTitleButton(view, R.string.ok, this);
        // The request is sent after the title and OK button are set up. The loading indicator
        // stays until handleResponse dismisses it.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        showLoadingRes(R.string.loading_data, true);
        new GroupManager(getAppContext()).requestChildGroups(getCurrentUserId(), schoolId, getChildGroupType(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses to other requests go to the base class, so its own requests are still handled.
        if (response.getRequestInfo().getRequestId() != REQUEST_GROUPS) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupResp resp = (GroupResp) response.getData();
        // Only code 1 counts as success. A null or failed response shows the error and leaves the
        // list unchanged.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<GroupInfo> rows = new ArrayList<>();
        // The "all" row carries only a name. Its null id is what isSelected, onItemClick and
        // getPicked use to recognise it.
        GroupInfo all = new GroupInfo();
        all.setName(getString(R.string.all));
        rows.add(all);
        // With no groups returned, the list still shows the "all" row.
        if (resp.getGroups() != null) {
            rows.addAll(resp.getGroups());
        }
        adapter.setNewData(rows);
    }

    /**
     * Example: selectAll is false and selectedIds is {"12"}. Row 12 is marked, row 13 is not, and
     * the "all" row is not.
     */
    protected boolean isSelected(GroupInfo item) {
        if (item.getId() == null) {
            return selectAll;
        }
        return selectAll || selectedIds.contains(String.valueOf(item.getId()));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.value, isSelected(item) ? getString(R.string.category_selected_mark) : "");
    }

    /**
     * The "all" row (no id) toggles every class; a class row toggles itself and clears "all".
     * With single selection a class row returns at once.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Toggling "all" empties the id set. Turning it off therefore leaves nothing selected.
        if (item.getId() == null) {
            selectAll = !selectAll;
            selectedIds.clear();
        } else {
            String id = String.valueOf(item.getId());
            // Leaving "all" by tapping one class first puts every class id in the set, and the
            // tapped id is removed below. Example: classes 12, 13 and 14 with "all" on, tap 13:
            // the set becomes {12,13,14}, then {12,14}. With single selection the set stays empty
            // and 13 is added.
            if (selectAll) {
                selectAll = false;
                selectedIds.clear();
                for (Object o : adapter.getData()) {
                    GroupInfo g = (GroupInfo) o;
                    if (multiSelect && g.getId() != null) {
                        selectedIds.add(String.valueOf(g.getId()));
                    }
                }
            }
            // remove returns true when the id was already selected, which toggles it off.
            // Otherwise it is added. With single selection the set is cleared first, so it never
            // holds more than one id.
            if (!selectedIds.remove(id)) {
                if (!multiSelect) {
                    selectedIds.clear();
                }
                selectedIds.add(id);
            }
            if (!multiSelect) {
                // Tapping the already chosen class in single mode returns an empty pick.
                returnSelection();
                return;
            }
        }
        // Redraws every row so that all the marks match the new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        returnSelection();
    }

    /**
     * The "all" row is left out. While selectAll is set, every class row is included.
     */
    protected List<GroupInfo> getPicked() {
        List<GroupInfo> picked = new ArrayList<>();
        for (GroupInfo g : adapter.getData()) {
            if (g.getId() != null && isSelected(g)) {
                picked.add(g);
            }
        }
        return picked;
    }

    protected void returnSelection() {
        // selectAll goes along with the list, so the receiver can tell that everything was picked.
        GroupSelection2 selection = GroupSelection2.newWithSelection(getPicked(), selectAll);
        finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(selection)));
    }
}
