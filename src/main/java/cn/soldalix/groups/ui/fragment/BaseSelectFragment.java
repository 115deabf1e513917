package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * People picked into fixed steps (levels), as approval steps are: the subclass names the steps in
 * buildSelectItems and files people into them by level in fillGroupLevels. The people chosen so
 * far come in as a JSON list under "text" ("title" names the page); the members picked for a step
 * replace that step's people, each stamped with the step's level. OK returns everyone, step by
 * step, as a JSON list under "text".
 */
public abstract class BaseSelectFragment extends BaseApprovalFragment2 {

    protected ArrayList<SelectManagerGroup.GroupItem> groups;
    protected SelectManagerGroup selectView;
    private SelectManagerView currentView;

    protected abstract ArrayList<SelectManagerGroup.GroupItem> buildSelectItems();

    /** Files the people into the steps of their levels and shows the steps. */
    protected abstract void fillGroupLevels(List<GroupRelationInfo> groupRelationInfos);

    @Override
    ArrayList<SelectManagerGroup.GroupItem> createGroups() {
        groups = buildSelectItems();
        return groups;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectView = managerGroup;
        Bundle args = getArguments();
        setTitle(StringUtils.nullToEmpty(args != null ? args.getString("title") : null));
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        String json = args != null ? args.getString("text") : null;
        fillGroupLevels(StringUtils.isEmpty(json) ? null : Utility.fromJsonList(json, GroupRelationInfo.class));
    }

    @Override
    public void onViewReady(SelectManagerView view, int type) {
        currentView = view;
    }

    @Override
    protected void onSelectionChanged(ArrayList<GroupRelationInfo> selects, int type) {
        if (currentView == null || currentGroupIndex < 0) {
            return;
        }
        // The picker was opened with the step's people checked, so what it returns is the step.
        groups.get(currentGroupIndex).members.clear();
        for (GroupRelationInfo r : selects) {
            r.level = currentView.getLevel();
        }
        fillGroupLevels(selects);
    }

    @Override
    public void onItemSelected(SelectManagerView view, SelectManagerView.Member member) {
        view.removeMember(member.getUserId2());
    }

    @Override
    protected void onSubmit(View v, int type) {
        ArrayList<GroupRelationInfo> all = new ArrayList<>();
        for (SelectManagerGroup.GroupItem item : groups) {
            for (SelectManagerView.Member m : item.members) {
                all.add((GroupRelationInfo) m);
            }
        }
        finishWithResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(all)));
    }
}
