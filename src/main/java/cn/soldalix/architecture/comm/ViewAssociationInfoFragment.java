/*
 * Shows a searchable list of groups under a school for one category type. The list comes first
 * from cache in loadData and then from the server request built in loadGroupInfo; both paths go
 * through showGroups. Searching filters the stored full list into a reused second list, and
 * tapping the search bar restores the full one.
 */
package cn.soldalix.architecture.comm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FragmentName("ViewAssociationInfoFragment")
public class ViewAssociationInfoFragment extends BaseViewInfoFragment implements SearchBar.OnSearchListener {

    /**
     * Unfiltered groups from the latest cache hit or response; the source for every search.
     */
    private List<GroupInfo> groupList;
    /**
     * Created on the first search and cleared on each later one, so one list object is reused.
     */
    private List<GroupInfo> filteredGroups;
    /**
     * Read from the arguments in onCreate; it picks the title, the cache key and the request
     * parameters.
     */
    private String categoryType;

    @Override
    protected void loadData() {
        super.loadData();
        // The cache is keyed by school id and category type, so each category keeps its own cached
        // list.
        GroupResp r = getCacheByKeys(GroupResp.class, mParentId, categoryType);
        if (r != null) {
            showGroups(r);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Request 357 returns the groups, shown the same way as a cache hit.
            case 357:
                showGroups((GroupResp) response.getData());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    private void showGroups(GroupResp resp) {
        groupList = resp.getGroups();
        adapter.setNewData(groupList);
    }

    @Override
    @NonNull
    protected String getGroupType() {
        return null;
    }

    @Override
    public int getTitleResId() {
        // Category "23" is titled as courses; every other value uses the association title.
        if ("23".equals(categoryType)) {
            return R.string.course_title;
        }
        return R.string.association;
    }

    @Override
    protected void loadGroupInfo() {
        Map<String, String> params = CollectionUtils.newMap(3);
        params.put("schoolId", mParentId);
        params.put("type",this.categoryType);
        // For any category but "23", the category value is also sent as isElectiveClass; for "23"
        // that key is left out.
        if (!"23".equals(categoryType)) {
            params.put("isElectiveClass",this.categoryType);
        }
        groupService.getGroupInfoByType(params, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        categoryType = b.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search bar lives in a list header, so it scrolls with the rows.
        View header = addHeader(R.layout.search_bar_with_summary);
        SearchBar sb = (SearchBar) header.findViewById(R.id.search_bar);
        sb.setOnSearchListener(this);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.org_arch_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, GroupInfo item) {
        UIAction.showGroupAvatar(getActivity(), (ImageView) helper.getView(R.id.icon_wrapper), item.getLogo(), mGroupType);
        helper.setText(R.id.mobile_num, item.getName());
        helper.setText(R.id.remark, item.remark);
    }

    @Override
    public void onSearchTextChanged(SearchBar sb, String what) {
        if (Utility.isEmpty(groupList)) {
            return;
        }
        if (filteredGroups == null) {
            filteredGroups = new ArrayList<GroupInfo>();
        }
        filteredGroups.clear();
        for (GroupInfo f : groupList) {
            // Substring match on the name only, case-sensitive.
            if (f.getName().contains(what)) {
                filteredGroups.add(f);
            }
        }
        adapter.setNewData(filteredGroups);
    }

    @Override
    public void onSearchBarClick(SearchBar sb) {
        // Restores the full list after a search.
        adapter.setNewData(groupList);
    }

}
