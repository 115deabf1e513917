package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The left menu of the main page: the user on top, then the user's groups from the local group
 * table, each with its chats below it. Choosing a group shows it in the main page's message list.
 * Subclasses shape the header, the menu rows and which group opens first.
 */
public abstract class MainLeftMenuFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Object>, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /** Loader of the group list. */
    protected static final int LOADER_GROUPS = 1;

    protected ExpandableListView expandList;
    protected View headerView;
    private ImageView logoView;
    private TextView userNameView;

    protected MenuListAdapter menuAdapter;
    protected ArrayList<AbstractItemLoader.ChatCallback> groups = new ArrayList<AbstractItemLoader.ChatCallback>();
    private String pendingGroupNumber;

    /** The user's groups as last loaded, in menu order. */
    public List<AbstractItemLoader.ChatCallback> getGroups() {
        return groups;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_left_menu;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandList = (ExpandableListView) listView;
        headerView = view.findViewById(R.id.user_info_layout);
        logoView = (ImageView) view.findViewById(R.id.user_logo);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        if (headerView != null) {
            headerView.setOnClickListener(this);
        }
        view.findViewById(R.id.setting_item).setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        setupHeaderView(inflater);
        setupMenuView(inflater);
        menuAdapter = new MenuListAdapter();
        expandList.setAdapter(menuAdapter);
        expandList.setOnGroupClickListener(this);
        expandList.setOnChildClickListener(this);
        setupListeners();
        setupCounters();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_GROUPS, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_item) {
            startActivity(Settings.createIntent(getActivity()));
        } else {
            super.onClick(v);
        }
    }

    public MenuListAdapter getListAdapter() {
        return menuAdapter;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public TextView getUserNameView() {
        return userNameView;
    }

    // ---- hooks ----

    /** Fills the user header; by default the user's avatar and name. */
    protected void setupHeaderView(LayoutInflater inflater) {
        UserInfo user = UserInfo.getInstance();
        if (userNameView != null) {
            userNameView.setText(StringUtils.nullToEmpty(user.getName()));
        }
        if (logoView != null) {
            ImageLoader.loadSizedDefault(getActivity(), user.getAvatar(), logoView, R.drawable.ic_avatar_def_2);
        }
    }

    /** Adds menu rows around the group list. */
    protected void setupMenuView(LayoutInflater inflater) {
    }

    protected void setupListeners() {
    }

    protected void setupCounters() {
    }

    /** Reloads the groups, after a group was joined or left. */
    protected void reloadMenu() {
        getLoaderManager().restartLoader(LOADER_GROUPS, null, this);
    }

    /** Whether a group opens by itself once the groups are loaded. */
    protected boolean isAutoSelectEnabled() {
        return true;
    }

    /** Id of the group to open first; null lets findDefaultItem choose. */
    protected String getSelectedId() {
        return menuAdapter != null ? menuAdapter.selectedId : null;
    }

    protected AbstractItemLoader.ChatCallback findDefaultItem(ArrayList<AbstractItemLoader.ChatCallback> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** Drops groups the menu does not list. */
    protected void removeOthers(List<AbstractItemLoader.ChatCallback> list) {
    }

    /** The row layout of a group and of a chat under it. */
    protected int getItemLayoutRes() {
        return R.layout.group_list_item;
    }

    protected void bindItem(AbstractItemLoader.ChatCallback group, MenuListAdapter.ViewHolder holder) {
        holder.nameView.setText(StringUtils.nullToEmpty(group.getName()));
        ImageLoader.loadSizedDefault(getActivity(), group.getAvatarUrl(), holder.iconView,
                R.drawable.round_class_default_cover);
        holder.checkView.setVisibility(StringUtils.isEqual(String.valueOf(group.getId()), menuAdapter.selectedId)
                ? View.VISIBLE : View.INVISIBLE);
    }

    protected void bindItemDetail(AbstractItemLoader.ChatCallback group, AbstractItemLoader.ChatCallback detail,
                                  MenuListAdapter.ViewHolder holder, String userId) {
        holder.nameView.setText(StringUtils.nullToEmpty(detail.getName()));
        holder.checkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the group in the main page. groupGroup and groupType are the group's number and type.
     */
    protected void onGroupSelected(AbstractItemLoader.ChatCallback app, String groupGroup, String groupType,
                                   String defaultId, String defaultName, boolean alert) {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).updateGroupInfo(app, defaultId, groupGroup, defaultName, groupType, null, alert);
        }
    }

    // ---- selection ----

    @Override
    public void selectGroupByNumber(String groupNumber) {
        for (AbstractItemLoader.ChatCallback group : groups) {
            if (StringUtils.isEqual(groupNumber, group.getNumber())) {
                selectItem(group, true);
                return;
            }
        }
        pendingGroupNumber = groupNumber;
    }

    protected void selectItem(AbstractItemLoader.ChatCallback item, boolean refresh) {
        if (item == null) {
            return;
        }
        menuAdapter.selectGroup(String.valueOf(item.getId()));
        onGroupSelected(item, item.getNumber(), item.getType(), item.getGroupId(), item.getName(), refresh);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        AbstractItemLoader.ChatCallback group = menuAdapter.getGroup(groupPosition);
        boolean changed = !StringUtils.isEqual(String.valueOf(group.getId()), menuAdapter.selectedId);
        selectItem(group, !changed);
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        selectItem(menuAdapter.getChild(groupPosition, childPosition), true);
        return true;
    }

    // ---- loading ----

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_GROUPS) {
            return new MenuGroupLoader(getActivity(), getCurrentUserId());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() != LOADER_GROUPS || !isAdded()) {
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<AbstractItemLoader.ChatCallback> list = data != null
                ? new ArrayList<AbstractItemLoader.ChatCallback>((ArrayList<AbstractItemLoader.ChatCallback>) data)
                : new ArrayList<AbstractItemLoader.ChatCallback>();
        removeOthers(list);
        groups = list;
        menuAdapter.notifyDataSetChanged();
        if (pendingGroupNumber != null) {
            String number = pendingGroupNumber;
            pendingGroupNumber = null;
            selectGroupByNumber(number);
        } else if (isAutoSelectEnabled() && !list.isEmpty()) {
            AbstractItemLoader.ChatCallback item = null;
            String selectedId = getSelectedId();
            for (AbstractItemLoader.ChatCallback group : list) {
                if (selectedId != null && selectedId.equals(group.getId())) {
                    item = group;
                }
            }
            selectItem(item != null ? item : findDefaultItem(list), false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /** The user's groups that are not deleted, newest first. */
    static class MenuGroupLoader extends AbstractItemLoader {

        private final String userId;

        MenuGroupLoader(Context context, String userId) {
            super(context, userId, null, null);
            this.userId = userId;
        }

        @Override
        protected boolean checkContentChanged() {
            return takeContentChanged();
        }

        @Override
        protected void buildSelection() {
            selection = "MGroup.status NOT IN ('d') AND MGroup.userId=?";
            selectionArgs = new String[]{userId};
        }
    }

    /** Groups with their chats as children; the selected group is checked. */
    public class MenuListAdapter extends BaseExpandableListAdapter {

        String selectedId;

        public class ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public ImageView checkView;
            public TextView countView;
        }

        public void selectGroup(String id) {
            selectedId = id;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<AbstractItemLoader.ChatCallback> children = groups.get(groupPosition).getChildren();
            return children != null ? children.size() : 0;
        }

        @Override
        public AbstractItemLoader.ChatCallback getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public AbstractItemLoader.ChatCallback getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private ViewHolder holderOf(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.checkView = (ImageView) view.findViewById(R.id.check);
                holder.countView = (TextView) view.findViewById(R.id.count);
                view.setTag(holder);
            }
            return holder;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutRes(), parent, false);
            }
            bindItem(getGroup(groupPosition), holderOf(convertView));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutRes(), parent, false);
            }
            bindItemDetail(getGroup(groupPosition), getChild(groupPosition, childPosition), holderOf(convertView),
                    getCurrentUserId());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
