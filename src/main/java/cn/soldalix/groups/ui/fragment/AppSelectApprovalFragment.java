/*
 * Lets the user choose approvers grouped into numbered levels. Each name in the "datas" argument
 * array becomes one selectable group, capped by the matching "max_counts" entry. Fetched members
 * are then sorted into the group that matches their level, and the result is handed to the select
 * view.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("AppSelectApprovalFragment")
public class AppSelectApprovalFragment extends BaseSelectFragment {

    public String[] selectNames;
    public int[] maxCounts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        selectNames = data.getStringArray("datas");
        maxCounts = data.getIntArray("max_counts");
    }

    @Override
    protected void fillGroupLevels(List<GroupRelationInfo> groupRelationInfos) {
        if (Utility.isCollectionNotEmpty((Collection) groupRelationInfos)) {
            for (GroupRelationInfo member : groupRelationInfos) {
                final Integer level = member.level;
                if (level != null) {
                    // Levels start at 1 while the list index starts at 0, which matches the i + 1
                    // ids given in buildSelectItems; for example, level 2 lands at index 1. A
                    // level below 1 or beyond the group count throws.
                    groups.get(level - 1).members.add(member);
                }
            }
        }
        selectView.setData(groups);
    }

    @Override
    protected ArrayList<SelectManagerGroup.GroupItem> buildSelectItems() {
        ArrayList<SelectManagerGroup.GroupItem> datas = new ArrayList<SelectManagerGroup.GroupItem>(selectNames.length);
        for (int i = 0; i < selectNames.length; i++) {
            SelectManagerGroup.GroupItem item = new SelectManagerGroup.GroupItem(i + 1, selectNames[i]);
            // maxCounts must hold at least as many entries as selectNames, or this index throws.
            item.setMaxSelectCount(maxCounts[i]);
            datas.add(item);
        }
        return datas;
    }

}
