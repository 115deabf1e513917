/*
 * Lets the user tick school classes in a list and returns the ticked classes as JSON. onCreate
 * reads the school id and the already selected classes from the arguments; onActivityCreated
 * copies their ids into selectedGroupIds and requests the class list. Reply 2071 fills a checkable
 * adapter whose isChecked consults that id list, item clicks toggle ids in it, and the title's
 * confirm button rebuilds selectedGroups from the loaded classes and finishes with them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择相关班级
 */
@FragmentName("SelectPatrolClassFragment")
public class SelectPatrolClassFragment extends BaseListFragment
        implements CheckableListAdapter.ItemCallback<GroupInfo> {

    /**
     * Classes passed in, and later the classes returned; the working selection while the screen is
     * open is selectedGroupIds, compared by getIdString.
     */
    private List<GroupInfo> selectedGroups;
    private List<String> selectedGroupIds;
    private String schoolId;
    private CheckableListAdapter<GroupInfo> groupAdapter;
    List<GroupInfo> allGroups;

    @Override
    public boolean isChecked(GroupInfo group) {
        // Linear scan per row; selectedGroupIds is set in onActivityCreated before the list
        // request, so it exists when rows are drawn.
        for (String id : selectedGroupIds) {
            if (id.equals(group.getIdString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CharSequence getText(GroupInfo group) {
        return group.getName();
    }

    @Override
    protected int getTitleResId() {
        return R.string.patrol_relative_class;
    }

    private void renderGroups(GroupResp resp) {
        allGroups = resp.getGroupList();
        // When Utility.isEmpty reports the list empty the adapter is left as it was, though
        // allGroups is already replaced.
        if (Utility.isEmpty((Collection<?>) allGroups)) {
            return;
        }
        // The adapter is created on the first reply and only refreshed afterwards.
        if (groupAdapter == null) {
            groupAdapter = new CheckableListAdapter<>(getActivity(), R.layout.select_list_item, false);
            groupAdapter.setCallback(this);
            groupAdapter.setCheckable(true);
            groupAdapter.setItems(allGroups);
            rootView.setAdapter(groupAdapter);
        } else {
            groupAdapter.setItems(allGroups);
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A detached fragment ignores every reply; the class list reply is handled here without
        // calling super, and any other id goes to super.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2071: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    renderGroups(r);
                } else {
                    UIAction.showResponseMessage(SelectPatrolClassFragment.this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (selectedGroupIds == null) {
            selectedGroupIds = new ArrayList<String>();
        }
        selectedGroupIds.clear();

        for(GroupInfo g : selectedGroups) {
            selectedGroupIds.add(g.getIdString());
        }

        initHandler();
        GroupClassRequest request = new GroupClassRequest(getActivity().getApplicationContext());
        request.querySchoolClassList(schoolId, "2", new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn: {
                // Nothing happens before the class list has loaded; after that, only ids matching
                // a loaded class are returned, in the order of allGroups, so a preselected id
                // missing from the list is dropped.
                if (selectedGroupIds != null && allGroups != null) {
                    selectedGroups.clear();
                    for (GroupInfo group : allGroups) {
                        for (String temp : selectedGroupIds) {
                            if (temp.equals(group.getIdString())) {
                                selectedGroups.add(group);
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("json_string", JsonUtils.getGson().toJson(selectedGroups));
                    finishWithResult(intent);
                }
            }
            break;
            default:
                break;
        }
        // super.onClick runs for every click, including after finishWithResult.
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolId = bundle.getString("school_id");
            // A missing or unparsable JSON argument falls back to an empty list below, so
            // onActivityCreated can loop over it.
            selectedGroups = Utility.fromJsonList(bundle.getString("json_string"),
                    GroupInfo.class);
        }
        if(selectedGroups == null) {
            selectedGroups = new ArrayList<GroupInfo>();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo g = (GroupInfo) parent.getItemAtPosition(position);
        if (g == null) {
            return;
        }
        String groupId = g.getIdString();
        // Toggles the id; the contains check keeps each id at most once, and notifyDataSetChanged
        // redraws the check marks via isChecked.
        if(selectedGroupIds.contains(groupId)) {
            selectedGroupIds.remove(groupId);
        } else {
            selectedGroupIds.add(groupId);
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }
}
