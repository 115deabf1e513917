/*
 * Hosts NotifyListFragment, built from the launching intent, which carries the group id, number,
 * name and type plus an optional "show_only_new" flag. The back press is swallowed while the
 * fragment reports unsaved changes.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.NotifyListFragment;
import cn.soldalix.groups.utils.UIAction;

public class NotifyList extends MGBaseFragmentActivity {
	
	@Override
	protected Fragment createContentFragment() {
		return createFragment(getIntent());
	}

	public static Intent createIntent(Context context, String groupId, String number, String groupName, String groupType) {
		return new Intent(context, NotifyList.class)
				.putExtra("group_id", groupId)
				.putExtra("group_number", number)
				.putExtra("group_name", groupName)
				.putExtra("group_type", groupType);
	}

	@Override
	public void onBackPressed() {
		// When the fragment is dirty, back does nothing, so the activity closes only once it is
		// clean.
		if (!UIAction.isActivityFragmentDirty(this)) {
			super.onBackPressed();
		}
	}

	public static NotifyListFragment createFragment(Intent intent) {
		return MGBaseFragmentActivity.createFragment(NotifyListFragment.class, intent);
	}

	/**
	 * Returns the same intent, so calls can be chained.
	 */
	public static Intent setShowOnlyNew(Intent intent, boolean isCheck) {
		return intent.putExtra("show_only_new", isCheck);
	}

	// The names below are the ones the callers use; each writes the extras of the helper it calls.

	public static Intent newIntent(Context context, String groupId, String number, String groupName, String groupType) {
		return createIntent(context, groupId, number, groupName, groupType);
	}

	/**
	 * This writes "show_only_new"; there is no separate from-group extra.
	 */
	public static Intent setFromGroup(Intent intent, boolean isCheck) {
		return setShowOnlyNew(intent, isCheck);
	}
}
