/*
 * Lists the schools a group belongs to and lets the user tick several, then sends the ticked ids
 * for removal. onCreate reads the group number and parent id, onActivityCreated requests the
 * school list, and the response fills both `schools` and the adapter. Ticks live in
 * `selectedSchoolIds` by id, not by row, so they survive search filtering; bindItem redraws each
 * row's check from that list. The confirm button sends the selection, and the removal response
 * closes the screen.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSearchBarFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 归属学校
 */
@FragmentName("RemoveBelongSchoolFragment")
public class RemoveBelongSchoolFragment extends WithSearchBarFragment<SchoolResp.SchoolInfo> {

    /**
     * Created in onActivityCreated; used both to fetch the schools and to send the removal.
     */
    private GroupManager schoolRequester;
    private String groupNumber;
    /**
     * Read from the arguments in onCreate and passed to getBelongSchools.
     */
    private String parentId;
    /**
     * Full list from the last school response; searches filter a copy, so this stays the source
     * for clearing a search and for select-all.
     */
    private List<SchoolResp.SchoolInfo> schools;
    /**
     * Ids of ticked schools, null until onActivityCreated; it may include schools hidden by the
     * current search filter.
     */
    private List<Long> selectedSchoolIds;
    /**
     * Header row added in onViewCreated; its click handler in onClick toggles the whole selection.
     */
    private CheckableLinearLayout selectAllItem;

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 367 carries the school list, stored as the unfiltered source and shown at
            // once.
            case 367:
            {
                SchoolResp resp = (SchoolResp) response.getData();
                schools = resp.schools;
                adapter.setNewData(schools);
            }
            break;
            // Request 370 ends the removal started by the confirm button, hiding its dialog and
            // closing the fragment.
            case 370:
            {
                hideProgressDialog();
                finishSelf();
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(final BaseRVHolderWrapper holder, SchoolResp.SchoolInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getName());
        CheckableLinearLayout checkableLayout = (CheckableLinearLayout) holder.getView(R.id.group);
        checkableLayout.setCheckableChild((Checkable) holder.getView(R.id.checkbox));
        // The null check covers rows bound before onActivityCreated creates the list.
        checkableLayout.setChecked(selectedSchoolIds != null && selectedSchoolIds.contains(item.id));
    }

    @Override
    protected int getSearchHintId() {
        return R.string.from_school_resource_title;
    }

    @Override
    public void onSearchTextChanged(SearchBar sb, String what) {
        super.onSearchTextChanged(sb, what);
        // Before the school list arrives there is nothing to filter, so the current data is left
        // as is.
        if (Utility.isEmpty(schools)) {
            return;
        }
        List<SchoolResp.SchoolInfo> temp = new ArrayList<SchoolResp.SchoolInfo>();
        // Matches by substring on the name or the pinyin field, case-sensitive; for example "一"
        // keeps any school whose name contains it.
        for (SchoolResp.SchoolInfo s : schools) {
            // 名字包含
            if (s.getName().contains(what) || s.pinyin.contains(what)) {
                temp.add(s);
            }
        }
        adapter.setNewData(temp);
    }

    @Override
    public void onSearchBarClick(SearchBar sb) {
        super.onSearchBarClick(sb);
        // Tapping the search bar restores the full list, dropping any filter.
        adapter.setNewData(schools);
    }

    @Override
    protected void onRightImageButtonClick(View v,int removeIndex) {
        super.onRightImageButtonClick(v, removeIndex);
        // When validateInputRes returns true, no request is sent and no dialog is shown.
        if (validateInputRes(selectedSchoolIds, 1, R.string.remove_belong_school)) {
            return;
        }
        SchoolResp schoolResp = new SchoolResp();
        // The group number, not the parent id, identifies the group in the removal request.
        schoolResp.groupId = groupNumber;
        schoolResp.schoolIds = selectedSchoolIds;
        showProgressDialog(R.string.please_wait);
        schoolRequester.removeBelongSchools(schoolResp, createWeakResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        schoolRequester = new GroupManager(getAppContext());
        // The request goes out before the selection list exists; the response arrives through the
        // listener later, and bindItem tolerates the null.
        schoolRequester.getBelongSchools(parentId, createWeakResponseListener());
        if (selectedSchoolIds == null) {
            selectedSchoolIds = new ArrayList<Long>();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view,
            int position) {
        super.onItemClick(adapter, view, position);
        SchoolResp.SchoolInfo item = this.adapter.getItem(position);
        // position indexes the adapter's current, possibly filtered data, so the lookup goes
        // through the adapter and not through `schools`.
        if (item == null) {
           return;
        }
        Long id = item.id;
        // id is a boxed Long, so remove picks List.remove(Object) and drops the value rather than
        // an index.
        if (selectedSchoolIds.contains(id)) {
            selectedSchoolIds.remove(id);
        } else {
            selectedSchoolIds.add(id);
        }
        // A full refresh lets bindItem redraw every check from the updated id list.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.remove_belong);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The select-all header reuses the row layout so it gets the same checkbox, wired into the
        // checkable layout.
        selectAllItem = (CheckableLinearLayout) addHeader(R.layout.pref_item_with_check);
        selectAllItem.setCheckableChild((Checkable) selectAllItem.findViewById(R.id.checkbox));
        selectAllItem.setOnClickListener(this);
        UIAction.setItemKey(selectAllItem, R.string.select_all);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; the keys match the extras set by createIntent.
        Bundle b = getArguments();
        parentId = b.getString("parent_id");
        groupNumber = b.getString("group_number");
    }

    public static Intent createIntent(Context context, String groupNumber, String parentId) {
        return NormalActivityUtil.createFragmentIntent(context, RemoveBelongSchoolFragment.class)
                .putExtra("group_number", groupNumber).putExtra("parent_id", parentId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group: {
                selectAllItem.setChecked(!selectAllItem.isChecked());
                // The check is flipped first, then read back. Select-all adds the id of every
                // school in the full list not yet selected, including schools hidden by a search.
                // Unchecking clears the entire selection.
                if (selectAllItem.isChecked()) {
                    if (Utility.isNotEmpty(schools)) {
                        for(SchoolResp.SchoolInfo info : schools) {
                            if (!selectedSchoolIds.contains(info.id)) {
                                selectedSchoolIds.add(info.id);
                            }
                        }
                    }
                } else {
                    selectedSchoolIds.clear();
                }
                // Refreshes all rows so their checks follow the changed selection.
                adapter.notifyDataSetChanged();
            }
            break;
            default: {
                super.onClick(v);
            }
        }
    }
}
