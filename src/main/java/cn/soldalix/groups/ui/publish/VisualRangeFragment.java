/*
 * Shows three choices. The first two return at once; the third opens the multiple person picker
 * for the group named by group_number, group_name and group_type in the arguments, then waits for
 * its result. Each path ends in returnRange, which packs a tag, a display name and an optional
 * selection into a SelectableItem and finishes the page with it.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.userselect.fragment.MultipleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * Who sees a message (NormalActivity.createVisualRangeIntent): everyone of the group
 * ("visual_public"), only its teachers ("visual_private"), or the people picked from the group
 * ("private_part_publish", with them as its selection). The choice goes back as a SelectableItem
 * in JSON under "text", as the publish pages read it.
 */
@FragmentName("VisualRangeFragment")
public class VisualRangeFragment extends BaseFragment {

    /**
     * Request code of the person picker, matched again in onActivityResult.
     */
    private static final int REQUEST_PEOPLE = 1;

    @Override
    protected int getRootLayoutId() {
        return R.layout.visual_range_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.visual_range_title);
        // The fragment itself is the listener; any id not handled in onClick falls through to the
        // base class.
        view.findViewById(R.id.visual_public).setOnClickListener(this);
        view.findViewById(R.id.visual_private).setOnClickListener(this);
        view.findViewById(R.id.visual_part).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.visual_public) {
            returnRange("visual_public", R.string.message_visual_public, null);
        } else if (id == R.id.visual_private) {
            returnRange("visual_private", R.string.message_visual_private, null);
        } else if (id == R.id.visual_part) {
            Bundle args = getArguments();
            String groupNumber = args.getString("group_number");
            String groupName = args.getString("group_name");
            UserSelectOption option = UserSelectOption.Builder.create()
                    .setTarget(groupNumber, args.getString("group_type"), groupName, null, "", groupName).build();
            startActivityForResult(MultipleSelectUserFragment.newIntent(getActivity(), option), REQUEST_PEOPLE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancel, or a result without data goes to the base class untouched.
        if (requestCode != REQUEST_PEOPLE || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String json = data.getStringExtra("json");
        List<GroupRelationInfo> people = StringUtils.isEmpty(json) ? null : GroupRelationInfo.parseJsonList(json);
        // If no json comes back or no people were picked, nothing is returned and this page stays
        // open for another choice.
        if (people == null || people.isEmpty()) {
            return;
        }
        GroupSelection selection = new GroupSelection();
        selection.setInfos(people);
        returnRange("private_part_publish", R.string.message_visual_part_publish, selection);
    }

    private void returnRange(String tag, int nameRes, GroupSelection selection) {
        SelectableItem item = new SelectableItem();
        // Tag and type carry the same string. Info and selection hold the same GroupSelection,
        // which is null for the public and private choices.
        item.setTag(tag);
        item.setType(tag);
        item.setName(getString(nameRes));
        item.setInfo(selection);
        item.setSelection(selection);
        Intent intent = new Intent();
        intent.putExtra("text", item.toJson());
        finishWithResult(intent);
    }
}
