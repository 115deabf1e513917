/*
 * Lets the user pick, for each class group, a relation from that group's member screen, and
 * returns the picks as JSON. Launch extras name the group, a preselected relation and options;
 * onCreate reads them into shared fields and seeds selectedGroups, a map from group number to
 * chosen relation. Groups come from the cache first and then from GroupManager, whose reply
 * reaches handleResponse; both paths go through showGroups, which fills the single lazily built
 * adapter with a campus-sectioned list. Tapping a group opens GroupMembers for a result,
 * onActivityResult records the pick, and the title-bar button serializes the map's values and
 * finishes.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectCommendGroupSingleFragment")
public class SelectCommendGroupFragment2 extends SelectCommendGroupFragment {
    private GroupSelectAdapter adapter;
    /**
     * Chosen relation per group, keyed by the group id of the tapped row; the adapter holds this
     * same map to draw each row's value.
     */
    private HashMap<String, GroupRelationInfo> selectedGroups;

    /**
     * groupType is stored under group_number, which onCreate reads back as groupNumber; fromGroup
     * goes under text as a JSON relation that onCreate preselects.
     */
    public static Intent newIntent(Context context, String groupId, String groupType, String fromGroup, boolean appManage, String messageType) {
        Intent intent = NormalActivity.a(context, SelectCommendGroupFragment2.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupType);
        intent.putExtra("text", fromGroup);
        intent.putExtra("message_type", messageType);
        intent.putExtra("isAppManager", appManage);
        NormalActivity.b(intent, 18);
        return intent;
    }

    @Override
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the arguments are read, so that addSelectedGroup below has a map to store
        // the preselected relation in.
        selectedGroups = new HashMap<String, GroupRelationInfo>();

        Bundle data = getArguments();
        // getArguments must not be null here; allowEmpty, toast and filter_ids are read when
        // present, though newIntent does not set them.
        String groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        allowEmpty = data.getBoolean("allowEmpty", false);
        isAppManager = data.getBoolean("isAppManager", false);
        messageType = data.getString("message_type");
        if (data.containsKey("toast")) {
            toastMessage = data.getString("toast");
        }
        if (data.containsKey("filter_ids")) {
            // Passed on to the member screen in onItemClick.
            filterIds = data.getStringArrayList("filter_ids");
        }

        String commendGroup = data.getString("text");
        // Without a preselected relation the map stays empty.
        if (StringUtils.isEmpty(commendGroup)) {
            return;
        }
        GroupRelationInfo groupInfo = Utility.fromJsonString(commendGroup, GroupRelationInfo.class);
        addSelectedGroup(groupInfo);
    }

    private void addSelectedGroup(GroupRelationInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }

        String id = groupInfo.getGroupNumber();
        // Relations without a group number cannot be keyed and are dropped.
        if (!StringUtils.isNotEmpty(id)) {
            return;
        }
        // For an id that is already present the first stored relation is kept, whereas
        // onRelationSelected overwrites it.
        if (!selectedGroups.containsKey(id)) {
            selectedGroups.put(id, groupInfo);
        }
    }

    /**
     * Records the relation chosen for the row's group, replacing an earlier choice, and refreshes
     * the list and the confirm button.
     */
    private void onRelationSelected(GroupRelationInfo info) {
        // A relation without a group number is ignored, which leaves the map and the rows
        // unchanged.
        if (StringUtils.isEmpty(info.getGroupNumber())) {
            return;
        }
        selectedGroups.put(info.getGroupNumber(), info);
        GroupSelectAdapter adapter = getGroupAdapter();
        adapter.setSelectedGroups(selectedGroups);
        adapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        selectedCount = getSelectedCount();
        // For app managers, the local group record that matches groupNumber supplies mainGroupId;
        // if no record is found, mainGroupId keeps its previous value.
        if (isAppManager) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, groupNumber, userId);
            if (group != null) {
                mainGroupId = group.getPId();
            }
        }
        initHandler();
        // Groups are fetched only when the selected count is zero. Cached data with code 1 is
        // shown at once, and its timestamp, or 0 when there is no usable cache or timestamp, is
        // passed to loadGroups. The reply comes back through the weak-reference listener to
        // handleResponse.
        if (selectedCount == 0) {
            // 获取群组信息
            String key = GroupManager.buildGroupFileKey(userId, "school_class", groupNumber, (String) null);
            GroupResp data = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
            long time = 0;
            if (data != null && data.getCode() == 1) {
                if (data.getTs() != null) {
                    time = data.getTs();
                }
                showGroups(data);
            }
            new GroupManager(MGApp.getInstance()).loadGroups(groupNumber, userId ,false, time, "school_class",
                    true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on list header views give a position below the header count and are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (groupInfo == null) {
            return;
        }
        // Stored so that onActivityResult can stamp the returned relation with this group's
        // number.
        currentGroupNumber = groupInfo.getGroupId();
        Intent intent = GroupMembers.createAvatarIntent(getActivity(), String.valueOf(groupInfo.getId()), groupInfo.getGroupId(),
                groupInfo.getName(), false, null, filterIds, groupInfo.getType(), groupInfo.getLogo());
        // The member screen is opened allowing an empty pick and offering select-all.
        GroupMembers.putAllowEmpty(intent, true);
        GroupMembers.putShowSelectAll(intent, true);
        // Request code 1 is the only code that onActivityResult handles itself.
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, and results that are not
        // OK go to the parent class.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                // An empty result adds nothing, but the rows and the confirm button are still
                // redrawn from the current map.
                if (StringUtils.isEmpty(text)) {
                    GroupSelectAdapter adapter = getGroupAdapter();
                    adapter.setSelectedGroups(selectedGroups);
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                    return;
                }
                GroupRelationInfo info = Utility.fromJsonString(text, GroupRelationInfo.class);
                if (info == null) {
                    return;
                }
                // The tapped group's number overrides whatever number the returned relation
                // carries and becomes its map key.
                info.setGroupNumber(currentGroupNumber);
                // A relation whose user type is not "2" replaces any earlier choice for this group
                // and sits beside other groups' picks. For user type "2", the map is cleared to
                // hold only this group, but only when the group was not already in it; an existing
                // entry is left as it was.
                if (!"2".equals(info.getUserType())) {
                    onRelationSelected(info);
                } else {
                    if (StringUtils.isNotEmpty(currentGroupNumber)) {
                        if (!selectedGroups.containsKey(currentGroupNumber)) {
                            selectedGroups.clear();
                            selectedGroups.put(currentGroupNumber, info);
                        }
                    }
                    GroupSelectAdapter adapter = getGroupAdapter();
                    adapter.setSelectedGroups(selectedGroups);
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
                break;
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_commend_group_title;
    }

    private void showGroups(GroupResp data) {
        if (data == null || data.getCode() != 1) {
            return;
        }

        List<GroupInfo> groups = data.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // Groups are bucketed by campus in the order each campus first appears, and groups without
        // a campus are left out. Example: A(campus X), B(Y), C(X) gives X:[A, C] and Y:[B].
        LinkedHashMap<String, List<GroupInfo>> map = new LinkedHashMap<String, List<GroupInfo>>();
        for (GroupInfo info : groups) {
            String campus = info.getCampus();
            if (StringUtils.isEmpty(campus)) {
                continue;
            }
            if (!map.containsKey(campus)) {
                map.put(campus, new ArrayList<GroupInfo>());
            }
            ArrayList<GroupInfo> items = (ArrayList<GroupInfo>) map.get(campus);
            if (items != null) {
                items.add(info);
            }
        }
        if (map.isEmpty()) {
            return;
        }

        // The buckets are flattened into one list with a header before each campus, so the example
        // becomes X, A, C, Y, B. Each header is a bare GroupInfo carrying only the campus name,
        // and its empty group id makes getItemViewType treat it as a section.
        List<GroupInfo> items = new ArrayList<GroupInfo>();
        for (Map.Entry<String, List<GroupInfo>> e : map.entrySet()) {
            String name = e.getKey();
            GroupBaseInfo section = new GroupInfo();
            items.add((GroupInfo) section);
            section.setName(name);
            items.addAll(e.getValue());
        }

        if (items.isEmpty()) {
            return;
        }

        // Clearing the map leaves the group lists that were already copied into items untouched.
        map.clear();

        // All rows are replaced, and the fragment's selection map is handed over so the rows show
        // the current picks.
        GroupSelectAdapter adapter = getGroupAdapter();
        adapter.setItems(items);
        adapter.setSelectedGroups(selectedGroups);
        adapter.notifyDataSetChanged();
    }

    private GroupSelectAdapter getGroupAdapter() {
        // Created once and shared by onViewCreated, showGroups and the result handlers, so rows
        // set before or after the list is attached go to the same adapter.
        if (adapter == null) {
            adapter = new GroupSelectAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Only the reply with request id 270 is handled here as the group list; other replies go
        // to the parent class. A reply without data or with a code other than 1 leaves the rows as
        // they are.
        if (response.getRequestInfo().getRequestId() != 270) {
            super.handleResponse(response);
        } else {
            GroupResp data = (GroupResp) response.getData();
            if (data == null || data.getCode() != 1) {
                return;
            }
            showGroups(data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's right button acts as the confirm button; onClick handles it, and
        // updateConfirmButton reflects the current selection.
        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        listView.setAdapter(getGroupAdapter());
        updateConfirmButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Null relations in the map are skipped. With at least one relation left, the list is
            // serialized to JSON under text in HashMap iteration order, which is unspecified. With
            // none, allowEmpty finishes with an intent that carries no text; otherwise the toast
            // message is shown if there is one, and the screen stays open.
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                Iterator<Map.Entry<String, GroupRelationInfo>> iterator = selectedGroups.entrySet().iterator();
                ArrayList<GroupRelationInfo> gropInfos = new ArrayList<GroupRelationInfo>();
                while (iterator.hasNext()) {
                    Map.Entry<String, GroupRelationInfo> entry = iterator.next();
                    GroupRelationInfo groupRelationInfo = entry.getValue();
                    if (groupRelationInfo == null) {
                        continue;
                    }
                    gropInfos.add(groupRelationInfo);
                }

                if (gropInfos.isEmpty()) {
                    if (allowEmpty) {
                        finishWithResult(new Intent());
                    } else {
                        if (StringUtils.isEmpty(toastMessage)) {
                            return;
                        }
                        showToast(toastMessage);
                    }
                } else {
                    String text = JsonUtils.getGson().toJson(gropInfos);
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    finishWithResult(intent);
                }
            } else {
                if (allowEmpty) {
                    finishWithResult(new Intent());
                } else {
                    if (StringUtils.isEmpty(toastMessage)) {
                        return;
                    }
                    showToast(toastMessage);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Draws the flat list built by showGroups: type 0 rows are campus headers, and type 1 rows are
     * groups with the chosen relation's name on the right.
     */
    private class GroupSelectAdapter extends SectionListAdapter {

        private LayoutInflater inflater;
        /**
         * Holds the same map instance as the fragment, so later puts appear on the next
         * notifyDataSetChanged.
         */
        private HashMap<String, GroupRelationInfo> selectedGroups;

        public GroupSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        public void setSelectedGroups(HashMap<String, GroupRelationInfo> selectedGroups) {
            this.selectedGroups = selectedGroups;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup container, int type) {
            GroupInfo groupInfo = (GroupInfo) getItem(position);
            switch (type) {

                case 1:
                    final GridItemViews.ItemViewHolder2 holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, container, false);
                        holder = new GridItemViews.ItemViewHolder2();
                        holder.rootView = convertView.findViewById(R.id.item);
                        holder.keyView = (TextView) convertView.findViewById(R.id.key);
                        holder.valueView = (TextView) convertView.findViewById(R.id.value);
                        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.ItemViewHolder2) convertView.getTag();
                    }
                    holder.keyView.setText(StringUtils.nonNull(groupInfo.getName()));
                    String id = groupInfo.getGroupId();
                    // The relation name is shown only when this group is in the map with a
                    // non-null relation and the row's own user type is not "2". Every other case
                    // sets an empty string, so a recycled view never keeps an old name.
                    if (selectedGroups != null && selectedGroups.containsKey(id)) {
                        GroupRelationInfo groupRelationInfo = selectedGroups.get(id);
                        if (groupRelationInfo == null) {
                            holder.valueView.setText("");
                        } else {
                            if ("2".equals(groupInfo.getUserType())) {
                                holder.valueView.setText("");
                            } else {
                                holder.valueView.setText(groupRelationInfo.getName());
                            }
                        }
                    } else {
                        holder.valueView.setText("");
                    }
                    break;
                case 0:
                    final GridItemViews.SectionViewHolder holder0;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, container, false);
                        holder0 = new GridItemViews.SectionViewHolder();
                        holder0.bind(convertView);
                        convertView.setTag(holder0);
                    } else {
                        holder0 = (GridItemViews.SectionViewHolder) convertView.getTag();
                    }
                    holder0.title.setText(StringUtils.nonNull(groupInfo.getName()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo groupInfo = (GroupInfo) getItem(position);
            // Rows with an empty group id are section headers (type 0); the switch in createView
            // depends on these exact values.
            return StringUtils.isEmpty(groupInfo.getGroupId()) ? 0 : 1;
        }
    }

}
