/*
 * Edits approval levels, where each level is a group of approvers. Levels are shown through the
 * parent BaseApprovalFragment2 as SelectManagerGroup items. An incoming JSON list of
 * GroupRelationInfo is grouped by each entry's level. Missing lower levels are filled in as empty
 * groups, and one empty level is added at the end. With no input, three empty levels are shown.
 * People picked in a level's view are stamped with that level and appended to it. On submit, the
 * members of all groups are flattened into one list and returned as JSON under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("SelectSortApprovalPersonFragment")
public class SelectSortApprovalPersonFragment extends BaseApprovalFragment2 {

    /**
     * Holds the "datas" argument. It is absent when createIntent received an empty list, and
     * createGroups then falls back to three empty levels.
     */
    private String datasJson;

    private SelectManagerView managerView;

    /**
     * The list is serialized only when it is non-empty, so an empty or null list leaves out the
     * "datas" extra.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String groupId, List<GroupRelationInfo> datas) {
        Intent intent = BaseFragment.createIntent(context, SelectSortApprovalPersonFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        if (Utility.isCollectionNotEmpty(datas)) {
            intent.putExtra("datas", JsonUtils.getGson().toJson(datas));
        }
        return intent;
    }

    @Override
    ArrayList<SelectManagerGroup.GroupItem> createGroups() {
        ArrayList<SelectManagerGroup.GroupItem> groups = new ArrayList<>();
        if (StringUtils.isNotEmpty(datasJson)) {
            List<GroupRelationInfo> list = Utility.fromJsonList(datasJson, GroupRelationInfo.class);
            if (Utility.isCollectionNotEmpty(list)) {
                HashMap<Integer, SelectManagerGroup.GroupItem> itemHashMap = new HashMap<>();
                int index = 0;
                for (GroupRelationInfo r : list) {
                    Integer level = r.level;
                    if (level == null) {
                        continue;
                    }

                    // fill in the missing levels between the previous one and this one
                    if (level != 1 && level - index > 1) {
                        while (index < level) {
                            index++;
                            SelectManagerGroup.GroupItem item = itemHashMap.get(index);
                            if (item == null) {
                                item = new SelectManagerGroup.GroupItem(index, getString(R.string.leave_rule_approve_index_fmt, index));
                                itemHashMap.put(index, item);
                            }
                        }
                    }

                    index = level;
                    SelectManagerGroup.GroupItem item = itemHashMap.get(level);
                    if (item == null) {
                        item = new SelectManagerGroup.GroupItem(level, getString(R.string.leave_rule_approve_index_fmt, level));
                        itemHashMap.put(level, item);
                    }
                    item.addMember(r);
                }
                if (itemHashMap.size() > 0) {

                    int i = 0;
                    // Keys 1 through size are read in order, so the groups come out sorted by
                    // level. This relies on the map holding exactly the keys 1 to n.
                    while (i < itemHashMap.size()) {
                        i++;
                        groups.add(itemHashMap.get(i));
                    }
                    // A trailing empty level numbered size+1 is added so another level can still
                    // be filled.
                    groups.add(new SelectManagerGroup.GroupItem(groups.size() + 1, getString(R.string.leave_rule_approve_index_fmt, groups.size() + 1)));
                }
            }
        } else {
            groups.add(new SelectManagerGroup.GroupItem(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
            groups.add(new SelectManagerGroup.GroupItem(2, getString(R.string.leave_rule_approve_index_fmt, 2)));
            groups.add(new SelectManagerGroup.GroupItem(3, getString(R.string.leave_rule_approve_index_fmt, 3)));
        }
        return groups;
    }

    @Override
    protected void onSubmit(View v, int type) {
        super.onSubmit(v, type);
        // With no groups, nothing is returned and the screen stays open.
        List<SelectManagerGroup.GroupItem> datas = managerGroup.getGroupData();
        if (!Utility.isCollectionNotEmpty(datas)) {
            return;
        }
        // The groups' member lists are flattened in order and collected into one list. Each Member
        // is cast to GroupRelationInfo, so every member must be of that type. The serialized list
        // is returned under "text".
        Observable.fromIterable(datas).flatMap(new Function<SelectManagerGroup.GroupItem, Observable<SelectManagerView.Member>>() {
            @Override
            public Observable<SelectManagerView.Member> apply(SelectManagerGroup.GroupItem groupItem) throws Exception {
                return Observable.fromIterable(groupItem.members);
            }
        }).collect(new Callable<ArrayList<GroupRelationInfo>>() {
            @Override
            public ArrayList<GroupRelationInfo> call() throws Exception {
                return new ArrayList<>();
            }
        }, new BiConsumer<ArrayList<GroupRelationInfo>, SelectManagerView.Member>() {
            @Override
            public void accept(ArrayList<GroupRelationInfo> groupRelationInfos, SelectManagerView.Member member) throws Exception {
                groupRelationInfos.add((GroupRelationInfo) member);
            }
        }).subscribe(new BiConsumer<ArrayList<GroupRelationInfo>, Throwable>() {
            @Override
            public void accept(ArrayList<GroupRelationInfo> groupRelationInfos, Throwable throwable) throws Exception {
                Intent intent = new Intent();
                intent.putExtra("text", JsonUtils.getGson().toJson(groupRelationInfos));
                finishWithResult(intent);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must be present here, because the bundle is used without a null check.
        datasJson = bundle.getString("datas");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightButton(view, R.drawable.ic_ok, this);
        showTitle(R.string.select_reserve_person);
    }


    @Override
    public void onViewReady(SelectManagerView view, int type) {
        super.onViewReady(view, type);
        // The latest view is kept because onSelectionChanged reads its level and appends to it.
        managerView = view;
    }

    @Override
    protected void onSelectionChanged(ArrayList<GroupRelationInfo> selects, int type) {
        super.onSelectionChanged(selects, type);
        // Stamping each person with the view's level means the submitted JSON and a later
        // createGroups put them back into the same level.
        for (GroupRelationInfo r : selects) {
            r.level = managerView.getLevel();
        }
        // Adding people to the last group appends a new empty level numbered size+1 and refreshes,
        // so there is always an empty level at the end.
        if(currentGroupIndex == groupItems.size() - 1) {
            //添加新分组
            groupItems.add(new SelectManagerGroup.GroupItem(groupItems.size() + 1, getString(R.string.leave_rule_approve_index_fmt, groupItems.size() + 1)));
            managerGroup.refresh();
        }
        managerView.appendMembers(new ArrayList<>(selects));
    }

    @Override
    public void onItemSelected(SelectManagerView view, SelectManagerView.Member gri) {
        super.onItemSelected(view, gri);
        view.getDatas();
        showProgress(R.string.action_submit);
        // The tapped member is removed by its getUserId2 key, with a progress indicator shown
        // around the call.
        view.removeMember(gri.getUserId2());
        dismissLoading();
    }
}
