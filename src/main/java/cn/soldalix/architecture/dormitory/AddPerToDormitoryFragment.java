/*
 * Lets the user pick members from classes and assign them to one dormitory place. The class list
 * comes first from the cache and then from the network, filtered in place to the groups of the
 * wanted kind and cId. Tapping a class opens a multi-select member picker, and each result is kept
 * in membersByGroup under that class's group id. The confirm button turns every stored member into
 * one relation and posts them in a single request, whose reply (request id 36868) closes the
 * screen with a result.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 宿舍：往宿舍添加人员
 */
@FragmentName("AddPerToDormitoryFragment")
public class AddPerToDormitoryFragment extends WithKVRecycleViewFragment<GroupInfo> {

    /**
     * Passed unchanged to the member picker as its filter list.
     */
    @SimpleAutowire("filter_ids")
    ArrayList<String> filter;
    @SimpleAutowire("school_id")
    Long schoolId;
    @SimpleAutowire("placeId")
    Integer dormitoryId;
    @SimpleAutowire("appCategoryId")
    Long cId;

    /**
     * Group id to the members picked in that group. It stays null until the first picker result,
     * and groups whose selection comes back empty are removed, so only non-empty picks remain.
     */
    private Map<String, List<GroupRelationInfo>> membersByGroup;
    /**
     * Cached timestamp handed to loadGroups; it stays 0 when there is no usable cache or the cache
     * has no ts.
     */
    private long syncVersion;
    private List<GroupInfo> groupList;
    /**
     * Holds the tapped group so the asynchronous picker callback knows which entry to update; a
     * later tap replaces it.
     */
    private GroupInfo selectedGroup;

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        String key = GroupManager.buildGroupFileKey(getCurrentUserId(), "school_class", GroupSession.getGroupNumber(), null);
        GroupResp content = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
        // Reset first so a missing cache, a non-1 code or a null ts all leave 0.
        syncVersion = 0;
        if (content != null && content.getCode() == 1) {
            if (content.getTs() != null) {
                syncVersion = content.getTs();
            }
            showGroups(content);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int code) {
        super.onRightImageButtonClick(v, code);
        //无人不允许发布
        if (Utility.isMapEmpty(membersByGroup)) {
            String hint = getFormattedString(R.string.shop_order_area_hint, R.string.members);
            showMessage(hint);
            return;
        }
        DormitoryResp result = new DormitoryResp();
        List<DormitoryResp.DormitoryRelation> dormitoryUserRelations = result.dormitoryUserRelations = CollectionUtils.newList();
        // Each picked member of each group becomes one relation, all sharing cId, placeId and
        // schoolId. For example, 3 members in one group and 2 in another give 5 relations.
        for (Map.Entry<String, List<GroupRelationInfo>> en : membersByGroup.entrySet()) {
            String gid = en.getKey();
            for (GroupRelationInfo gr : en.getValue()) {
                DormitoryResp.DormitoryRelation drn = new DormitoryResp.DormitoryRelation();
                drn.cId = cId;
                drn.groupId = gid;
                drn.placeId = dormitoryId;
                drn.schoolId = schoolId;
                drn.userId = gr.getUserId();
                dormitoryUserRelations.add(drn);
            }
        }
        showProgress(R.string.please_wait);
        // The reply comes back through handleResponse with request id 36868.
        DormitoryManager.getInstance(getActivity()).addPerToDormitory(result,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prepared before the request whose reply handleResponse processes, as before the other
        // requests in these fragments.
        initHandler();
        GroupManager.getInstance(getActivity()).loadGroups(GroupSession.getGroupNumber(), getCurrentUserId(),
                false, syncVersion, "school_class", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.class_rating_select_class_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int what = response.getRequestInfo().getRequestId();
        switch (what) {
            // The add request succeeded: the loading state is cleared and the screen finishes with
            // an empty result Intent.
            case 36868:
                dismissLoading();
                finishWithResult(new Intent());
                break;
            // A fresh group list replaces the cached one, with the same filtering as the cache
            // path.
            case 270:
                showGroups((GroupResp) response.getData());
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    public static Intent newIntent(Context context, ArrayList<String> filterIds, Long cId, Long schoolId, Integer placeId) {
        Intent intent = BaseFragment.createIntent(context, AddPerToDormitoryFragment.class);

        AutowireUtils.injectIntentExtras(intent, AddPerToDormitoryFragment.class, filterIds, schoolId, cId, placeId);
        return intent;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedGroup = (GroupInfo) adapter.getItem(position);
        if (selectedGroup == null) {
            return;
        }
        ArrayList<String> ids = null;
        // Current picks are sent as preselected ids only when the group already shows a positive
        // count; otherwise ids stays null.
        if (selectedGroup.getCount() != null && selectedGroup.getCount() > 0) {
            ids = Utility.getGroupIdList(membersByGroup.get(selectedGroup.getGroupId()));
        }
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), String.valueOf(
                selectedGroup.getId()), selectedGroup.getGroupId(), selectedGroup.getName(), true, ids, filter);

        GroupMembers.putSelectType(intent, 6);
        // The picker does not start with everything selected, but the next call still shows its
        // select-all control.
        GroupMembers.putSelectAll(intent, false);
        GroupMembers.putShowSelectAll(intent, true);
        startActivityWithCallback(intent, 1111, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent intent) {
                // The map is created lazily on the first returned selection.
                if (membersByGroup == null) {
                    membersByGroup = CollectionUtils.newMap();
                }
                String text = intent.getStringExtra("text");
                List<GroupRelationInfo> items = Utility.fromJsonList(text, GroupRelationInfo.class);
                // JSON that does not parse leaves both the count and the stored picks unchanged.
                if (items == null) {
                    return;
                }
                // The count drives the value column in bindItem. An empty selection drops the
                // group so it no longer satisfies the confirm guard.
                selectedGroup.setCount(items.size());
                if (items.isEmpty()) {
                    membersByGroup.remove(selectedGroup.getGroupId());
                } else {
                    membersByGroup.put(selectedGroup.getGroupId(), items);
                }
                AddPerToDormitoryFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo obj) {
        super.bindItem(holder, obj);
        holder.setText(R.id.key, obj.getName());
        // A null count shows a blank value; a count of 3 is formatted through select_taget_fmt
        // with 3.
        holder.setText(R.id.value, obj.getCount() == null ? "" : getString(R.string.select_taget_fmt, obj.getCount()));
    }

    /**
     * Keeps only groups that pass CommUtils.isTypeTwo and whose cId, compared as strings, equals
     * this fragment's cId. With cId 5, a qualifying group with cId 5 stays and one with cId 7 is
     * removed from the response's own list. A null or empty list leaves the adapter untouched.
     */
    private void showGroups(GroupResp resp) {
        groupList = resp.getGroups();

        if (Utility.isCollectionNotEmpty(groupList)) {
            String cidStr = String.valueOf(cId);

            for (Iterator<GroupInfo> iterator = groupList.iterator(); iterator.hasNext(); ) {
                GroupInfo groupInfo = iterator.next();
                if (!((CommUtils.isTypeTwo(groupInfo.getType())
                        && cidStr.equals(String.valueOf(groupInfo.getCId()))))) {
                    iterator.remove();
                }
            }
            adapter.setNewData(groupList);
        }
    }
}
