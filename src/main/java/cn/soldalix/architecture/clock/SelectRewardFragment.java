/*
 * Reuses the evaluation publishing screen as a reward picker. Categories are narrowed to children
 * with a positive score, previously chosen ids are marked as selected, and the chosen categories
 * are returned as the result object instead of being published. Group fields come from
 * GroupSession, and the footer view is hidden.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.evaluate.student.PublishEvaluateFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectRewardFragment")
public class SelectRewardFragment extends PublishEvaluateFragment {

    /**
     * The preselected ids travel under "selected_ids", which onCreate reads back from the
     * arguments as a string list.
     */
    public static Intent newIntent(Context context, ArrayList<String> ids) {
        return NormalActivityUtil.createFragmentIntent(context, SelectRewardFragment.class)
                .putExtra("selected_ids", ids);

    }

    @Override
    protected void submitMessage() {
        // With nothing selected, the result object is null rather than an empty collection.
        if (selectedCategories == null || selectedCategories.isEmpty()) {
            setResultObject(null);
        } else {
            setResultObject(selectedCategories.values());
        }
    }

    @Override
    protected void renderCategories(List<CategoryResp.Category> categories) {
        // Unscored rewards are filtered whenever categories exist; the preselection is rebuilt
        // only when preselected ids also exist.
        if (Utility.isCollectionNotEmpty(categories)) {
            if (Utility.isCollectionNotEmpty(selectedMedalIds)) {
                selectedCategories = new HashMap<>();
            }
            Iterator<CategoryResp.Category> categoryIterator = categories.iterator();
            while (categoryIterator.hasNext()) {
                List<CategoryResp.Category> childs = categoryIterator.next().getChilds();
                if (Utility.isCollectionEmpty(childs)) {
                    continue;
                }
                Iterator<CategoryResp.Category> iterator = childs.iterator();
                while (iterator.hasNext()) {
                    CategoryResp.Category child = iterator.next();
                    // Children whose score, after NullDefaults.integerOrZero, is zero or negative
                    // are removed through the iterator. This edits the caller's list before the
                    // base class renders it.
                    if (NullDefaults.integerOrZero(child.score).intValue() <= 0) {
                        iterator.remove();
                    }
                }
                // drop groups left without any scored child
                if (Utility.isCollectionEmpty(childs)) {
                    categoryIterator.remove();
                    continue;
                }
                if (Utility.isCollectionEmpty(selectedMedalIds)) {
                    continue;
                }
                // A child is preselected when its id as a string equals one of the ids. The
                // containsKey check keeps the first child found for an id across all groups.
                for (CategoryResp.Category child : childs) {
                    String id = String.valueOf(child.getId());
                    for (String s : selectedMedalIds) {
                        if (id.equals(s) && !selectedCategories.containsKey(id)) {
                            selectedCategories.put(id, child);
                            break;
                        }
                    }
                }
            }
        }

        // Grids are refreshed after the base render so the rebuilt selection shows.
        super.renderCategories(categories);
        refreshGridViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Group identity comes from the current GroupSession, not from the intent.
        groupId2 = GroupSession.getGroupId2();
        groupNumber2 = GroupSession.getGroupNumber();
        groupName2 = GroupSession.getGroupName();
        groupType = GroupSession.getGroupType();

        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedMedalIds = arguments.getStringArrayList("selected_ids");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.hideViews(view, new int[]{cn.soldalix.groups.R.id.footer});
    }

    @Override
    public void onMemberSelected(MemberGrid memberGrid, Object selectedMember) {
        // Grids are redrawn after each selection change the base class handles.
        super.onMemberSelected(memberGrid, selectedMember);
        refreshGridViews();
    }
}
