package cn.soldalix.architecture.publish_to_vscreen;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the screens a message shows on, by the classes and groups of the school they hang in.
 * The picked classes go back as a GroupSelection2 in JSON under "class_is_open_anonymous", the
 * other groups under "end_class_initiative "; "in_class_select_stu_push " carries the places passed
 * in (the keys the publish pages read, trailing space included).
 */
@FragmentName("SelectPublishToVscreenFragment")
public class SelectPublishToVscreenFragment extends SelectPublishClassFragment {

    public static Intent newIntent(Context context, String groupType, String groupNumber, ArrayList classIds,
                                   ArrayList groupIds, ArrayList places) {
        ArrayList<String> ids = new ArrayList<>();
        addIds(ids, classIds);
        addIds(ids, groupIds);
        return NormalActivity.createIntent(context, SelectPublishToVscreenFragment.class)
                .putStringArrayListExtra("ids", ids)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber)
                .putExtra("multi_select", true)
                .putExtra("places", places != null ? JsonUtils.getGson().toJson(GroupSelection2.newWithSelection(places, false)) : null);
    }

    /** Items may be ids or groups. */
    private static void addIds(ArrayList<String> ids, ArrayList items) {
        if (items == null) {
            return;
        }
        for (Object o : items) {
            if (o instanceof GroupInfo) {
                if (((GroupInfo) o).getId() != null) {
                    ids.add(String.valueOf(((GroupInfo) o).getId()));
                }
            } else if (o != null) {
                ids.add(String.valueOf(o));
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.select_publish_to_vscreen_title;
    }

    /** Every child group of the school, classes and the others. */
    @Override
    protected String getChildGroupType() {
        return null;
    }

    @Override
    protected void returnSelection() {
        List<GroupInfo> classes = new ArrayList<>();
        List<GroupInfo> groups = new ArrayList<>();
        for (GroupInfo g : getPicked()) {
            if ("2".equals(g.getType())) {
                classes.add(g);
            } else {
                groups.add(g);
            }
        }
        String places = getArguments() != null ? getArguments().getString("places") : null;
        finishWithResult(createResultIntent()
                .putExtra("class_is_open_anonymous", JsonUtils.getGson().toJson(GroupSelection2.newWithSelection(classes, false)))
                .putExtra("end_class_initiative ", JsonUtils.getGson().toJson(GroupSelection2.newWithSelection(groups, false)))
                .putExtra("in_class_select_stu_push ", places));
    }
}
