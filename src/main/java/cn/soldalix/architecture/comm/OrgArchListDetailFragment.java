/*
 * Shows one organisation unit and the level below it. The intent carries the unit as JSON.
 * onActivityCreated parses it, sets the title and adds two headers, the unit's own row and a "next
 * level" section title, then requests the unit's group tree. Response 350 flattens the tree into
 * one list, marking parents that have children as rootType 2 and those children as 3, and bindItem
 * styles rows by that mark. Taps on the header or a row go to openGroup, which opens the locally
 * stored group or fetches it as request 307, whose response opens it.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构二级列表
 */

@FragmentName("OrgArchListDetailFragment")
public class OrgArchListDetailFragment extends SimpleAdapterFragment<GroupInfo> {

	/**
	 * Created in onActivityCreated. openGroup uses it for groups that aren't stored locally.
	 */
	private GroupManager groupService;

	/**
	 * JSON of a GroupInfo, written by createIntent.
	 */
	@SimpleAutowire("json")
	String json;

	/**
	 * Called when an adapter item is clicked.
	 *
	 * @param g        The items parent.
	 * @param view     The item view.
	 * @param position The position.
	 */
	@Override
	public void onItemClick(BaseQuickAdapter g, View view, int position) {
		super.onItemClick(g, view, position);
		openGroup((GroupInfo) g.getItem(position));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.item) {
			// The header row carries the parsed unit as its tag, so tapping it opens the unit
			// itself.
			openGroup((GroupInfo) v.getTag());
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void handleResponse(Response response) {
		// The base class sees every response before the ID switch.
		super.handleResponse(response);
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 307:
				dismissLoading();
				GroupInfo groupInfo = ((GroupResp) response.getData()).getGroup();
				// With no group in the response, the progress closes and nothing opens.
				if (groupInfo == null) {
					return;
				}
				Intent intent = NormalActivity.createGroupIntent(getActivity(),
						String.valueOf(groupInfo.getId()), groupInfo.getGroupId(),
						groupInfo.getName(), groupInfo.getType());
				if (!StringUtils.isEmpty(groupInfo.getLogo())) {
					intent.putExtra("group_avatar", groupInfo.getLogo());
				}
				intent.putExtra("from_view_id", groupInfo.getViewType());
				intent.putExtra("parent_id", String.valueOf(groupInfo.getParentId()));
				intent.putExtra("grade_name", groupInfo.getGradeType());
				intent.putExtra("group_online", true);
				startActivity(intent);
				break;
			case 350: {
				dismissLoading();
				List<GroupInfo> infoList = ((GroupResp) response.getData()).getTreeGroups();
				// An empty or missing tree leaves the list as it is.
				if (Utility.isCollectionNotEmpty(infoList)) {
					List<GroupInfo> root = new ArrayList<>();
					// One level of children is flattened. For a tree [A with children B and C,
					// then D], the list becomes A(2), B(3), C(3), D with its mark unchanged. The
					// children's own children aren't added.
					for (GroupInfo item : infoList) {
						root.add(item);
						List<GroupInfo> children = item.getGroups();
						if (Utility.isCollectionNotEmpty(children)) {
							item.rootType = 2;
							for (GroupInfo info : children) {
								info.rootType = 3;
								root.add(info);
							}
						}
					}
					adapter.setNewData(root);
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without the JSON there is nothing to show, so the screen closes.
		if (json == null) {
			finishSelf();
			return;
		}
		GroupInfo info = JsonUtils.getGson().fromJson(json, GroupInfo.class);
		if (info == null) {
			return;
		}
		UIAction.setTitle(this, StringUtils.nullToEmpty(info.getName()));
		ViewGroup headerView = (ViewGroup) addHeader(R.layout.org_arch_item);
		headerView.setTag(info);
		headerView.setOnClickListener(this);
		BaseViewHolder holder = new BaseRVHolderWrapper(headerView);
		holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(info.getName()));
		// Member count, with a null count shown as 0.
		holder.setText(R.id.remark, getString(R.string.member_fmt, NullDefaults.integerOrZero(info.getCount())));
		ImageView iconView = holder.getView(R.id.icon_wrapper);
		String logo = info.getLogo();
		String classType = info.getType();
		UIAction.loadClassCover(getActivity(), iconView, logo, classType);
		headerView = (ViewGroup) addHeader(R.layout.list_section_item);
		TextView titleView = (TextView) headerView.findViewById(R.id.section_title);
		titleView.setText(R.string.next_level);
		initHandler();
		groupService = new GroupManager(getAppContext());
		// The tree request uses the unit's parent ID and its own ID, and the result arrives as
		// response 350.
		groupService.requestGroupTree(String.valueOf(info.getParentId()), String.valueOf(info.getId()), getCurrentUserId(), createWeakResponseListener());
	}

	/**
	 * Get the adapter item layout identifier.
	 *
	 * @return The adapter item layout identifier.
	 */
	@Override
	protected int getItemLayoutId() {
		return R.layout.org_arch_item;
	}

	/**
	 * bind the item data information.
	 *
	 * @param holder the adapter's view holder wrapper.
	 * @param g      the data to bind the view holder.
	 */
	@Override
	public void bindItem(BaseRVHolderWrapper holder, GroupInfo g) {
		super.bindItem(holder, g);
		Integer type = g.rootType;
		// Rows without a mark keep their background and header visibility as they are.
		if (type != null) {
			if (type == 2) {
				holder.itemView.setBackgroundResource(R.drawable.bg_pref_item_divider);
			} else if (type == 3) {
				holder.itemView.setBackgroundResource(R.drawable.bg_pref_item_divider_pressed);
			}
			// Child rows hide the header part of the item layout.
			holder.setGone(R.id.header, type == 3);
		}
		String classType = g.getType();
		holder.setText(R.id.mobile_num, StringUtils.nullToEmpty(g.getName()));
		holder.setText(R.id.remark, StringUtils.nullToEmpty(g.remark));
		ImageView iconView = holder.getView(R.id.icon_wrapper);
		String logo = g.getLogo();

		UIAction.loadClassCover(getActivity(), iconView, logo, classType);
	}

	private void openGroup(GroupInfo info) {
		String type = info.getType();
		// Groups with no type are ignored.
		if (StringUtils.isEmpty(type)) {
			return;
		}
		String groupNumber = info.getGroupId();
		ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
		if (g != null) {
			Intent intent = NormalActivity.createGroupIntent(getActivity(), g.getGroupId(), g.getNumber(), g.getName(), g.getType());
			if (!StringUtils.isEmpty(g.getLogo())) {
				intent.putExtra("group_avatar", g.getLogo());
			}
			// Locally stored groups carry their view type into the group screen.
			intent.putExtra("from_view_id", g.getVType());
			startActivity(intent);
		} else {
			// The progress is closed when response 307 arrives.
			showProgress(R.string.please_wait);
			groupService.requestGroupByNumber(getCurrentUserId(), groupNumber, 307, new WeakRefResponseListener(this));
		}
	}

	public static Intent createIntent(Context context, String json) {
		Intent intent = BaseFragment.createIntent(context, OrgArchListDetailFragment.class);
		AutowireUtils.injectIntentExtras(intent, OrgArchListDetailFragment.class, json);
		return intent;
	}
}
