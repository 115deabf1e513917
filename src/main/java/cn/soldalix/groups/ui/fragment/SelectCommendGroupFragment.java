/*
 * Lets the user pick members from groups that are listed under campus headings, then returns or
 * submits that selection. The group list is shown from cache and then requested again through
 * GroupManager. Tapping a group opens the GroupMembers picker, and its result is stored in
 * relationMap under that group's id; the map drives both the per-row member count and the count on
 * the confirm button. Confirming either returns every picked member as JSON in a text extra or,
 * when isAppManager is set, sends them as app managers. A previous selection can be passed in
 * through the text argument.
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
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("SelectCommendGroupFragment")
public class SelectCommendGroupFragment extends BaseListFragment4 {

    /**
     * Holds the picked members, keyed by the id of the group they were picked from. It stays null
     * until a selection is restored in onCreate or returned by the picker.
     */
    private HashMap<String, ArrayList<GroupRelationInfo>> relationMap;
    private GroupAdapter groupAdapter;
    protected Button rightButton;
    /**
     * Shown when the user confirms with nothing picked and allowEmpty is false; when it is unset,
     * such a confirm does nothing.
     */
    protected String toastMessage;
    protected boolean allowEmpty;
    protected String groupNumber;
    /**
     * Holds the group id of the group tapped last, which onActivityResult uses to file the
     * picker's result.
     */
    protected String currentGroupNumber;
    protected int selectedCount = 0;
    protected boolean isAppManager;
    /**
     * Set in onActivityCreated, in app-manager mode only, from the group found by groupNumber, and
     * sent as the school id of each submitted manager.
     */
    protected String mainGroupId;
    protected String messageType;
    /**
     * Passed unchanged to the member picker for each group.
     */
    protected ArrayList<String> filterIds;

    /**
     * Builds a flat list of section headers and groups. Groups with an empty campus are dropped,
     * campuses keep the order in which they first appear, and each campus is preceded by a header
     * GroupInfo that has only its name set. For groups listed A, B, C, with A and C on campus X
     * and B on campus Y, the result is header X, A, C, header Y, B.
     */
    private void showGroups(GroupResp groups) {
        if (groups == null || groups.getCode() != 1) {
            return;
        }

        List<GroupInfo> groupList = groups.getGroups();
        if (groupList == null || groupList.isEmpty()) {
            return;
        }

        LinkedHashMap<String, ArrayList<GroupInfo>> sectionMap = new LinkedHashMap<String, ArrayList<GroupInfo>>();
        for (GroupInfo group : groupList) {
            String campus = group.getCampus();
            if (StringUtils.isEmpty(campus)) {
                continue;
            }
            if (!sectionMap.containsKey(campus)) {
                ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
                sectionMap.put(campus, groupInfoList);
            }
            ArrayList<GroupInfo> subGroupList = sectionMap.get(campus);
            if (subGroupList != null) {
                subGroupList.add(group);
            }
        }

        if (sectionMap.isEmpty()) {
            return;
        }

        ArrayList<GroupBaseInfo> orderGroupList = new ArrayList<GroupBaseInfo>();
        Set<Map.Entry<String, ArrayList<GroupInfo>>> entrySet = sectionMap.entrySet();
        for (Map.Entry<String, ArrayList<GroupInfo>> entry : entrySet) {
            String key = entry.getKey();
            // The header has no group id, and that is what makes the adapter draw it as a section
            // row.
            GroupBaseInfo groupInfo = new GroupInfo();
            orderGroupList.add(groupInfo);
            groupInfo.setName(key);
            orderGroupList.addAll(entry.getValue());
        }

        if (orderGroupList.isEmpty()) {
            return;
        }

        sectionMap.clear();

        GroupAdapter adapter = getGroupAdapter();
        adapter.setItems(orderGroupList);
        // The current selection is handed over together with the new items so that member counts
        // show on the fresh rows.
        adapter.setRelationMap(relationMap);
        adapter.notifyDataSetChanged();
    }

    /**
     * Groups a restored selection by each entry's parentId, which onActivityResult sets to the
     * group id. Entries without a parentId are dropped, and any earlier map is replaced.
     */
    private void buildRelationMap(ArrayList<GroupRelationInfo> list) {
        relationMap = new HashMap<String, ArrayList<GroupRelationInfo>>();
        for (GroupRelationInfo info : list) {
            String parentId = info.getParentId();
            if (StringUtils.isEmpty(parentId)) {
                continue;
            }

            if (!relationMap.containsKey(parentId)) {
                ArrayList<GroupRelationInfo> infoList = new ArrayList<GroupRelationInfo>();
                relationMap.put(parentId, infoList);
            }

            ArrayList<GroupRelationInfo> subList = relationMap.get(parentId);
            if (subList != null) {
                subList.add(info);
            }
        }
    }

    private GroupAdapter getGroupAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(getActivity());
        }

        return groupAdapter;
    }

    /**
     * Draws two kinds of row from the flat list built by showGroups: section headers, and groups
     * that show how many members were picked in them.
     */
    private class GroupAdapter extends SectionListAdapter {

        private Context context;
        private HashMap<String, ArrayList<GroupRelationInfo>> map;
        private LayoutInflater inflater;

        public GroupAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        public void setRelationMap(HashMap<String, ArrayList<GroupRelationInfo>> map) {
            this.map = map;
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo item = (GroupInfo) getItem(position);
            // An empty group id marks a header from showGroups (type 0); any other item is a group
            // row (type 1).
            if (StringUtils.isEmpty(item.getGroupId())) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int type) {
            GroupBaseInfo item = (GroupInfo) getItem(position);
            if (type == 0) {
                GridItemViews.SectionViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder = new GridItemViews.SectionViewHolder();
                    holder.bindView(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                }
                holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
            } else if (type == 1) {
                GridItemViews.ItemViewHolder2 holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                    holder = new GridItemViews.ItemViewHolder2();
                    holder.rootView = convertView.findViewById(R.id.item);
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (GridItemViews.ItemViewHolder2) convertView.getTag();
                }

                holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));

                String id = item.getGroupId();
                // The count is the list size, less one when the last entry has user type "2". Five
                // entries ending with a type "2" entry show 4. A group with no entries shows empty
                // text.
                if (map != null && map.containsKey(id)) {
                    ArrayList<GroupRelationInfo> infoArrayList = map.get(id);
                    if (infoArrayList != null && !infoArrayList.isEmpty()) {
                        GroupRelationInfo info = infoArrayList.get(infoArrayList.size() - 1);
                        int ifmaster = "2".equals(info.getUserType()) ? 1 : 0;
                        int count = infoArrayList.size() - ifmaster;
                        holder.valueView.setText(context.getString(R.string.publish_notice_members_fmt, count));
                    } else {
                        holder.valueView.setText("");
                    }
                } else {
                    holder.valueView.setText("");
                }
            }
            return convertView;
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Sums the same per-group count that the rows show, across all groups. The button reads ok
     * with the total, or plain ok when the total is zero or nothing is picked. For groups with 3
     * and 2 entries, where only the first list ends in type "2", the total is 2 + 2 = 4.
     */
    protected void updateConfirmButton() {
        if (relationMap != null && !relationMap.isEmpty()) {
            Set<Map.Entry<String, ArrayList<GroupRelationInfo>>> set = relationMap.entrySet();
            int count = 0;
            Iterator<Map.Entry<String, ArrayList<GroupRelationInfo>>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<GroupRelationInfo>> entry = iterator.next();
                ArrayList<GroupRelationInfo> valueList = entry.getValue();
                if (valueList == null || valueList.isEmpty()) {
                    continue;
                }
                GroupRelationInfo master = valueList.get(valueList.size() - 1);
                int ifmaster = "2".equals(master.getUserType()) ? 1 : 0;
                count += valueList.size() - ifmaster;
            }
            if (count <= 0) {
                rightButton.setText(R.string.ok);
            } else {
                rightButton.setText(getString(R.string.ok_with_count, count));
            }
        } else {
            rightButton.setText(R.string.ok);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // This is the group list reply. A failure here is ignored and leaves any cached list
            // on screen.
            case 270:
                GroupResp groups = (GroupResp) response.getData();
                if (groups == null || groups.getCode() != 1) {
                    return;
                }
                showGroups(groups);
                break;
            // A reply with request id 310 and code 1 closes the screen with an empty result
            // intent; otherwise the error is reported through UIAction.
            case 310:
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // getSelectedCount() is public and not final, and the group list below is loaded only when
        // it returns zero.
        selectedCount = getSelectedCount();

        if (isAppManager) {
            // In app-manager mode the target group's PId becomes mainGroupId; it stays null when
            // no group matches groupNumber.
            ContentQueries.GroupInfo2 targetInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.contentUri, groupNumber, userId);
            if (null != targetInfo) {
                mainGroupId = targetInfo.getPId();
            }
        }

        initHandler();
        if (selectedCount == 0) {
            String groupId = null;
            // No group id is given, so the key depends only on the user, the school_class kind and
            // groupNumber.
            String key = GroupManager.buildGroupFileKey(userId, "school_class", groupNumber, groupId);
            // ts stays 0 when there is no cached list or the cached list has no timestamp.
            // Otherwise the cached timestamp is sent with the request below.
            long ts = 0;
            GroupResp groups = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
            if (groups != null && groups.getCode() == 1) {
                if (groups.getTs() != null) {
                    ts = groups.getTs();
                }
                showGroups(groups);
            }
            GroupManager groupManager = new GroupManager(MGApp.getInstance());

            groupManager.requestGroups(groupNumber, userId, false, ts, "school_class", true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (!isAdded()) {
            return;
        }

        // Only an OK result with request code 1, which is the member picker started in
        // onItemClick, is handled here. Non-OK results go to the base class, and OK results with
        // other codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) {
            if (data == null) {
                return;
            }
            if (relationMap == null) {
                relationMap = new HashMap<String, ArrayList<GroupRelationInfo>>();
            }
            // The old selection for the tapped group is dropped first, so the picker's result
            // replaces it instead of adding to it.
            if (relationMap.containsKey(currentGroupNumber)) {
                relationMap.remove(currentGroupNumber);
            }

            String dataString = data.getStringExtra("text");

            // An empty text extra means nothing is picked in that group; the group stays removed
            // and the counts are refreshed.
            if (StringUtils.isEmpty(dataString)) {
                GroupAdapter adapter = getGroupAdapter();
                adapter.setRelationMap(relationMap);
                adapter.notifyDataSetChanged();
                updateConfirmButton();
                return;
            }

            Type objectType = new TypeToken<ArrayList<GroupRelationInfo>>() {
            }.getType();
            ArrayList<GroupRelationInfo> list;
            try {
                list = JsonUtils.getGson().fromJson(dataString, objectType);
            } catch (Exception e) {
                list = null;
                e.printStackTrace();
            }

            if (list == null || list.isEmpty()) {
                return;
            }

            // Each entry is tagged with the group id it came from. A list returned on confirm can
            // then be regrouped by buildRelationMap when it is fed back in as the text argument.
            for (GroupRelationInfo info : list) {
                info.setParentId(currentGroupNumber);
            }

            relationMap.put(currentGroupNumber, list);

            GroupAdapter adapter = getGroupAdapter();
            adapter.setRelationMap(relationMap);
            adapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // With nothing picked, confirm closes with an empty intent only when allowEmpty is
            // set. Otherwise it shows toastMessage, or does nothing when no message was given.
            if (relationMap == null || relationMap.isEmpty()) {
                if (!allowEmpty) {
                    if (StringUtils.isEmpty(toastMessage)) {
                        return;
                    }
                    showMessage(toastMessage);
                } else {
                    Intent intent = new Intent();
                    finishWithResult(intent);
                }
                return;
            }
            Set<Map.Entry<String, ArrayList<GroupRelationInfo>>> set = relationMap.entrySet();
            Iterator<Map.Entry<String, ArrayList<GroupRelationInfo>>> iterator = set.iterator();
            // All picked members from every group go into one list, so a member picked in two
            // groups appears twice.
            ArrayList<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<GroupRelationInfo>> entry = iterator.next();
                ArrayList<GroupRelationInfo> valueList = entry.getValue();
                if (valueList != null && !valueList.isEmpty()) {
                    list.addAll(valueList);
                }
            }
            // Every list in the map can be empty, so the same allowEmpty rule is applied again to
            // the flattened list.
            if (list.isEmpty()) {
                if (!allowEmpty) {
                    if (StringUtils.isEmpty(toastMessage)) {
                        return;
                    }
                    showMessage(toastMessage);
                } else {
                    Intent intent = new Intent();
                    finishWithResult(intent);
                }
                return;
            }
            Intent intent = new Intent();

            // In app-manager mode the picks are sent to the server instead of being returned, and
            // the screen stays open until the reply arrives in handleResponse.
            if (isAppManager) {
                String currentId = getCurrentUserId();
                List<AppInfos.AppManagerInfo> managers = new ArrayList<>();
                for (GroupRelationInfo info : list) {
                    // Entries with user type "2" are not submitted. Each other entry becomes a
                    // record with status "1" for mainGroupId and the configured message type.
                    if ("2".equals(info.getUserType())) {
                        continue;
                    }
                    AppInfos.AppManagerInfo appInfo = new AppInfos.AppManagerInfo();
                    appInfo.setType(messageType);
                    appInfo.setSchoolId(mainGroupId);
                    appInfo.setUserId(String.valueOf(info.getUserId2()));
                    appInfo.setStatus("1");
                    managers.add(appInfo);
                }
                GroupManager groupManager = new GroupManager(MGApp.getInstance());
                groupManager.submitAppManagers(managers, currentId, mainGroupId, new WeakRefResponseListener(this));
            } else {
                // The caller gets the flattened list as JSON in the text extra, the same format
                // this fragment accepts in its text argument.
                intent.putExtra("text", JsonUtils.getGson().toJson(list));
                finishWithResult(intent);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        // allowEmpty and isAppManager default to false when they are absent.
        allowEmpty = arguments.getBoolean("allowEmpty", false);
        isAppManager = arguments.getBoolean("isAppManager", false);
        messageType = arguments.getString("message_type");
        if (arguments.containsKey("toast")) {
            toastMessage = arguments.getString("toast");
        }
        if (arguments.containsKey("filter_ids")) {
            filterIds = arguments.getStringArrayList("filter_ids");
        }

        // A previous selection may be passed as a JSON list in the text argument and is regrouped
        // by parentId. Invalid JSON is logged and leaves relationMap null.
        String dataString = arguments.getString("text");
        if (StringUtils.isEmpty(dataString)) {
            return;
        }

        Type objectType = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        ArrayList<GroupRelationInfo> list;
        try {
            list = JsonUtils.getGson().fromJson(dataString, objectType);
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        buildRelationMap(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            final ListView listView = (ListView) parent;
            // The ListView's header views come before the adapter items, and taps on them are
            // ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        Object obj = parent.getItemAtPosition(position);
        if (obj == null) {
            return;
        }

        GroupInfo info = (GroupInfo) obj;

        ArrayList<String> selectedIds = null;
        // Members already picked in this group are sent to the picker as preselected user ids,
        // each id once; when none are picked, null is passed.
        if (relationMap != null && !relationMap.isEmpty() && relationMap.containsKey(info.getGroupId())) {
            ArrayList<GroupRelationInfo> list = relationMap.get(info.getGroupId());
            if (list != null && !list.isEmpty()) {
                selectedIds = new ArrayList<String>();
                for (GroupRelationInfo tmpInfo : list) {
                    String userId2 = String.valueOf(tmpInfo.getUserId2());
                    if (!selectedIds.contains(userId2)) {
                        selectedIds.add(userId2);
                    }
                }
            }
        }

        // Remembered so that onActivityResult files the returned members under this group.
        currentGroupNumber = info.getGroupId();
        Intent intent = GroupMembers.createAvatarIntent(getActivity(), String.valueOf(info.getId()),
                info.getGroupId(), info.getName(),
                true, selectedIds, filterIds, info.getType(), info.getLogo());
        // The picker is allowed to return an empty selection and offers select all.
        GroupMembers.putAllowEmpty(intent, true);
        GroupMembers.putShowSelectAll(intent, true);
        // Request code 1 is the only code that onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's right button serves as the confirm button, and its clicks come back to
        // onClick.
        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        GroupAdapter adapter = getGroupAdapter();
        listView.setAdapter(adapter);

        // Called once here so that a selection restored in onCreate already shows its count.
        updateConfirmButton();
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_commend_group_title;
    }

}
