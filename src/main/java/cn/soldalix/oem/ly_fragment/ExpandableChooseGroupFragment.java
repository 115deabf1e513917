/*
 * Adapts the inherited left-menu group list for a teacher main screen, which must be an
 * LYTeacherMainActivity because several callbacks cast the host to it. After the parent builds the
 * view, the header is hidden and the window is capped at 70% of screen height. A scan header is
 * inserted whose button asks for the camera permission, and a granted permission makes the host
 * start scanning. Loaded data reselects the last viewed group, or else the auto-open group. Group
 * picks and unread summaries go to the host, and item binding restyles rows and shows avatars with
 * a check mark on the current entry.
 */
package cn.soldalix.oem.ly_fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;
import cn.soldalix.groups.ui.view.ConstraintLinearLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.acvtivity.LYTeacherMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("ExpandableChooseGroupFragment")
public class ExpandableChooseGroupFragment extends MainLeftExpandMenuFragment {

    /**
     * Attaches an empty arguments bundle, so the fragment carries no arguments beyond what the
     * parent reads.
     */
    public static ExpandableChooseGroupFragment newInstance() {
        Bundle bundle = new Bundle();
        ExpandableChooseGroupFragment fragment = new ExpandableChooseGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void addAddGroupItem(LayoutInflater inflater) {
        // The wrapper is both the parent used to resolve the inflated item's layout params and the
        // view added as the footer; the inner item is kept in addGroupView for the parent's use.
        LinearLayout wrapLayout = new LinearLayout(getActivity());
        View addGroupItem = inflater.inflate(R.layout.group_list_item, wrapLayout, false);
        addGroupItem.setTag("add_group");
        addGroupItem.setBackgroundResource(R.drawable.bg_group_list_item);
        setupMenuItem(addGroupItem, R.drawable.ic_main_left_menu_add_group, R.string.main_left_menu_act_add_group);
        TextView name = (TextView) addGroupItem.findViewById(R.id.name);
        name.setTextColor(getResources().getColor(R.color.text_999999_color));
        addGroupItem.setOnClickListener(this);
        wrapLayout.addView(addGroupItem);
        // Added as non-selectable list data (null, false), so the list does not treat the footer
        // as a row; clicks reach the item only through its own listener.
        expandList.addFooterView(wrapLayout, null, false);
        addGroupView = addGroupItem;
        // A blank footer of at least 20dp leaves space below the add-group item.
        View view = new View(getActivity());
        view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dp_20));
        expandList.addFooterView(view, null, false);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The parent handles the grant first; every grant callback then starts the scan, whatever
        // the requestCode.
        super.onPermissionsGranted(requestCode, perms);
        ((LYTeacherMainActivity) getActivity()).startScan();
    }

    @Override
    public void onClick(View v) {
        // Only the scan button asks for CAMERA; every other click, including the header root's,
        // falls through to the parent.
        if (v.getId() == R.id.scan_btn) {
            PermissionManager pm = PermissionManager.getInstance();
            pm.setFinishOnCancel(false);
            pm.requestPermissionsFromFragment(ExpandableChooseGroupFragment.this, android.Manifest.permission.CAMERA);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar height is added to the placeholder, plus 10dp on notched screens: a 60px
        // bar at density 3.0 on a notched device grows it by 60 + 30 = 90px.
        int statusBarHeight = UiUtils.getStatusBarHeight(getContext());
        if (statusBarHeight > 0) {
            boolean notch = com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity());
            if (notch) {
                statusBarHeight += UiUtils.dp2px(getActivity(), 10.0F);
            }
            // "+=" keeps the placeholder's own layout height and grows it, rather than replacing
            // it.
            view.findViewById(R.id.status_holder).getLayoutParams().height += statusBarHeight;
        }
        ViewUtil.setGone(headerView);
        ConstraintLinearLayout windowCl = (ConstraintLinearLayout) view.findViewById(R.id.window);
        if (ViewUtil.isNotNull(windowCl)) {
            windowCl.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Wrap-content height with a cap: on a 2000px-tall screen the window grows with its
            // content up to 1400px.
            windowCl.setMaxHeight((int) (UiUtils.getScreenHeight(getAppContext()) * 0.7));
        }

        // Inflated with windowCl as the parent only for layout params, then inserted at index 1,
        // directly after the window's first child.
        View scanToLogin = LayoutInflater.from(getAppContext()).inflate(R.layout.ly_choose_groups_header, windowCl, false);
        scanToLogin.setOnClickListener(this);
        scanToLogin.findViewById(R.id.scan_btn).setOnClickListener(this);
        windowCl.addView(scanToLogin, 1);
    }

    /**
     * Only the chosen item is passed on; the group, type, default id, name and alert arguments are
     * ignored.
     */
    @Override
    protected void onGroupSelected(AbstractItemLoader.ChatCallback app, String groupGroup, String groupType, String defaultId, String defaultName, boolean alert) {
        ((LYTeacherMainActivity) getActivity()).openGroup(app, false);
    }

    @Override
    protected void onSelectionChanged(UnreadStatistics.MessageSummaryResult result) {
        ((LYTeacherMainActivity) getActivity()).updateUnreadSummary(result);
    }


    @Override
    protected void removeOthers(List<AbstractItemLoader.ChatCallback> list) {
        // Children are filtered through Iterator.remove, which is the form that can delete from a
        // list while walking it; the parent's removal runs first.
        super.removeOthers(list);
        if(Utility.isCollectionEmpty(list)) return;
        for (AbstractItemLoader.ChatCallback app : list) {
            List<AbstractItemLoader.ChatCallback> two = app.getChildren();
            if (Utility.isCollectionEmpty(two)) continue;
            Iterator<AbstractItemLoader.ChatCallback> it = two.iterator();
            while (it.hasNext()) {
                AbstractItemLoader.ChatCallback chatCallback = it.next();
                // drop type "25" chats that belong to another user
                if ("25".equals(chatCallback.getType())
                        && !getCurrentUserId().equals(chatCallback.getUserId())) {
                    it.remove();
                }
            }

        }
    }

    @Override
    protected void onDataLoaded(ArrayList<AbstractItemLoader.ChatCallback> appList, AbstractItemLoader.ChatCallback app, String groupGroup, String groupType, String userName, String separator, boolean alert, boolean loadSuspensionChat) {

        // Both values are read, but the last viewed group wins; the auto-open group is used only
        // when the last viewed id is empty.
        String autoOpen = ContentQueries.MessageRecord2.queryAutoOpenEx(getActivity(), getCurrentUserId());
        String lastGroupId = UserPreferences.getLastViewGroupIdNew(getContext(), getCurrentUserId());
        if (StringUtils.isNotEmpty(lastGroupId)) {
            getListAdapter().selectGroup(lastGroupId);
        } else {
            getListAdapter().selectGroup(autoOpen);
        }
        refreshGroupBadges(false);
    }

    @Override
    protected void bindItem(AbstractItemLoader.ChatCallback groups, MenuListAdapter.ViewHolder holder) {
        // The parent binds first and the colour and size are then overridden; the size is given in
        // COMPLEX_UNIT_PX because the dimension is already in pixels.
        super.bindItem(groups, holder);
        holder.nameView.setTextColor(getResources().getColor(R.color.text_333333_color));
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ts_32));
        ViewGroup.LayoutParams groupParams = holder.iconView.getLayoutParams();
        groupParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        groupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void bindItemDetail(AbstractItemLoader.ChatCallback groups, AbstractItemLoader.ChatCallback detail, MenuListAdapter.ViewHolder holder, String userId) {
        // The check mark is shown only when the detail id, as a string, equals userId; INVISIBLE
        // rather than GONE keeps every row's layout the same width.
        super.bindItemDetail(groups, detail, holder, userId);
        holder.iconView.setVisibility(View.VISIBLE);
        ImageLoader.loadSizedDefault(getActivity(), detail.getAvatarUrl(), holder.iconView, R.drawable.round_class_default_cover);
        if (StringUtils.isEqual(String.valueOf(detail.getId()), userId)) {
            ViewUtil.setVisible(holder.checkView);
        } else {
            ViewUtil.setInvisible(holder.checkView);
        }
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.ly_group_list_item_unread_count;
    }

    @Override
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
        // Empty override, so no private-message header is added to the list.
        return;
    }
}
