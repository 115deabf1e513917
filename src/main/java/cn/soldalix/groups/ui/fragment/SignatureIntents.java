/*
 * Builds the list of choices once the activity is created. The signed-in user's name comes first,
 * followed by each locally stored group of type "5" whose parent id matches the given one, or
 * every such group when no parent id is given. Tapping a row returns RESULT_OK: row 0 returns no
 * "json_string" extra, and any other row returns its group as JSON. Each row shows only the group
 * name.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature of a message being published: the user's own name, or one of the user's schools
 * (groups of type "5") under the given parent. The choice comes back as a GroupIdentity in
 * "json_string"; the own name comes back empty.
 */
public class SignatureIntents {

    /**
     * The parent id becomes the "parent_id" argument that filters the list; when it is null or
     * empty, schools under every parent are listed.
     */
    public static Intent createIntent(Context context, String parentId) {
        return NormalActivity.createFragmentIntent(context, SignatureSelectFragment.class).putExtra("parent_id", parentId);
    }

    @FragmentName("SignatureSelectFragment")
    public static class SignatureSelectFragment extends WithKVRecycleViewFragment<ActivityInfo.GroupIdentity> {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTitleText(R.string.electronic_signature);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String parentId = getArguments() != null ? getArguments().getString("parent_id") : null;
            List<ActivityInfo.GroupIdentity> items = new ArrayList<>();
            // The own entry holds nothing but the user's name and must stay at position 0, the row
            // for which onItemClick returns no JSON.
            ActivityInfo.GroupIdentity own = new ActivityInfo.GroupIdentity();
            own.groupName = UserInfo.getInstance().getName();
            items.add(own);
            List<ContentQueries.GroupInfo2> groups = ContentQueries.GroupInfo2.listGroups(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, getCurrentUserId());
            if (groups != null) {
                for (ContentQueries.GroupInfo2 group : groups) {
                    // Example: with parent id "12", a group whose parent is "12" passes, while one
                    // whose parent is "7" or null is skipped; with an empty parent id this check
                    // does nothing.
                    if (StringUtils.isNotEmpty(parentId) && !parentId.equals(group.getParentId())) {
                        continue;
                    }
                    // The group type is compared by its string form, so any getGroupType value
                    // that prints as "5" matches.
                    if (!"5".equals(String.valueOf(group.getGroupType()))) {
                        continue;
                    }
                    ActivityInfo.GroupIdentity identity = new ActivityInfo.GroupIdentity();
                    identity.groupId = group.getGroupId();
                    identity.groupName = group.getGroupName();
                    identity.groupType = group.getGroupType();
                    // Parent ids of one to eighteen digits are parsed as a Long; any other value,
                    // such as "" or text containing letters, is stored as null. Eighteen digits
                    // always fit in a long.
                    identity.parentId = group.getParentId() != null && group.getParentId().matches("\\d{1,18}")
                            ? Long.valueOf(group.getParentId()) : null;
                    items.add(identity);
                }
            }
            adapter.setNewData(items);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            List<ActivityInfo.GroupIdentity> data = adapter.getData();
            // Ignores a position that lies past the end of the current data.
            if (position >= data.size()) {
                return;
            }
            Intent result = new Intent();
            // Position 0 is the own-name row, so its result intent carries no JSON extra.
            if (position > 0) {
                result.putExtra("json_string", data.get(position).toJson());
            }
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }

        @Override
        public void bindItem(BaseRVHolderWrapper helper, ActivityInfo.GroupIdentity item) {
            helper.setText(R.id.key, StringUtils.toDisplayText(item.groupName));
        }
    }
}
