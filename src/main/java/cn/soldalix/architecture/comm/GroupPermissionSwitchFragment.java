/*
 * Shows permission settings for one group. onCreate reads the optional "text" argument, and
 * onViewCreated finds both container layouts. onActivityCreated looks the group up by number in
 * the online or local table and shows and binds one layout: the school layout, which also gets the
 * text, when CommUtils.isTypeFive accepts the group type, otherwise the switch layout. If the
 * group isn't found, the screen closes.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.group.GroupPermissionSwitchLayout;
import cn.soldalix.groups.ui.view.group.SchoolPerCenterLayout;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("GroupPermissionSwitchFragment")
public class GroupPermissionSwitchFragment extends BaseFragment {

	@SimpleAutowire("group_number")
	private String mGroupNumber;

	@SimpleAutowire("group_online")
	private boolean mIsOnlineView;

	private GroupPermissionSwitchLayout switchLayout;
	private SchoolPerCenterLayout schoolLayout;
	private String argText;

	protected Uri getDataUri() {
		// The online flag chooses which group table is read.
		return mIsOnlineView ? ContentUris2.GroupUris.ONLINE_CONTENT_URI : ContentUris2.GroupUris.CONTENT_URI;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), getDataUri(), mGroupNumber, getCurrentUserId());
		if (g == null) {
			finishSelf();
		} else {
			// The user counts as a manager if they manage this group or have the edu-manager
			// preference enabled.
			boolean isManager = ContentQueries.Member.isManager(getActivity(), mGroupNumber, getCurrentUserId(), getCurrentUserId())
					|| UserPreferences.isEduManagerEnabled(getActivity(), getCurrentUserId());

			if (CommUtils.isTypeFive(g.getType())) {
				schoolLayout.setVisibility(View.VISIBLE);
				schoolLayout.bind(this, g, getCurrentUserId(), isManager,argText);
			} else {
				switchLayout.setVisibility(View.VISIBLE);
				switchLayout.bind(this, g, getCurrentUserId(), isManager);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// argText stays null when the arguments carry no "text".
		if(bundle.containsKey("text")) {
			argText = bundle.getString("text");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		switchLayout = (GroupPermissionSwitchLayout) view.findViewById(R.id.switch_container);
		schoolLayout = (SchoolPerCenterLayout) view.findViewById(R.id.school_container);
		UIAction.setTitle(this, R.string.group_setting_title);
	}

	@Override
	protected int getRootLayoutId() {
		return R.layout.group_swi_layout;
	}

	public static Intent createIntent(Context context, boolean online,String responseBody) {
		Intent intent = BaseFragment.createIntent(context, GroupPermissionSwitchFragment.class);
		AutowireUtils.injectIntentExtras(intent, GroupPermissionSwitchFragment.class, online,responseBody);
		return intent;
	}
}
