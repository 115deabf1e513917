/*
 * Workspace that shows one group's apps at a time. Matrix mode is a 5-column grid of apps under
 * category headers; list mode pairs each app with its latest message summary. On activity creation
 * it copies the host MainActivity's groups, drops those CommUtils.isTypeFive flags and selects the
 * first. loadSelectedGroup then copies that group's fields, publishes them to GroupSession and
 * requests its apps and latest messages. Replies reach handleResponse by request id and feed
 * workItems through refreshMatrixData, or feed the list adapter. The publish button toggles
 * isMatrixMode and calls switchLayout, the title opens a popup that picks another group and
 * reloads, and the search bar filters workItems by name in the current adapter.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.adapter.AppDesViewAdapter;
import cn.soldalix.architecture.comm.adapter.AppMatrixViewAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.ChatEntryRouter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.acvtivity.MainActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 工作台
 */
@FragmentName("WorkSpaceFragment")
public class WorkSpaceFragment extends RecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    private View titleBar;
    private TextView titleText;
    private ImageView arrowIcon;
    private SearchBar searchBar;
    private ImageButton publishButton;

    private PopupWindow groupPopup;
    private AppDesViewAdapter listAdapter;
    private AppMatrixViewAdapter matrixAdapter;
    /**
     * Whichever of the two adapters is attached; search results and the item click listener go
     * through it.
     */
    private BaseQuickAdapter currentAdapter;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * Grid rows: a header item with itemType 0 followed by that category's apps. It is null until
     * refreshMatrixData finds stored records.
     */
    private List<ContentQueries.GroupAppRecord> workItems;
    /**
     * Group being shown. loadSelectedGroup copies its fields into groupId through isMember, and
     * the popup adapter compares rows against it by reference.
     */
    private AbstractItemLoader.ChatCallback selectedGroup;
    /**
     * Copy of the host's groups without type-five entries; it stays null when the host had no
     * groups.
     */
    private List<AbstractItemLoader.ChatCallback> groups;

    private GroupManager appDataLoader;
    private String groupId;
    private String groupSource;
    private String schoolId;
    private String ownerId;
    private String groupName;
    private String groupType;
    /**
     * Set from ContentQueries.Member.isManager for the current user in loadSelectedGroup.
     */
    private boolean isMember;

    public static WorkSpaceFragment newInstance() {
        Bundle args = new Bundle();
        WorkSpaceFragment fragment = new WorkSpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created lazily with the application context and reused for every app request.
     */
    private GroupManager getDataLoader() {
        if (appDataLoader == null) {
            appDataLoader = new GroupManager(getAppContext());
        }
        return appDataLoader;
    }

    /**
     * Lazily creates the same listAdapter field that switchLayout fills, so whichever runs first
     * supplies the single list adapter.
     */
    private AppDesViewAdapter getDesAdapter() {
        if (listAdapter == null) {
            listAdapter = new AppDesViewAdapter(getActivity(), null);
        }
        return listAdapter;
    }

    /**
     * True means grid. onViewCreated restores it from UserPreferences, where 0 means grid.
     */
    boolean isMatrixMode = true;

    /**
     * Called from onViewCreated and after each toggle, once isMatrixMode already holds the new
     * mode. It clears the search first so a filtered list does not carry over into the other
     * adapter. The publish icon shows the other mode, for example ic_list while the grid is shown.
     */
    public void switchLayout() {
        searchBar.clearSearch();
        publishButton.setImageResource(isMatrixMode ? R.drawable.ic_list : R.drawable.ic_matrix);
        if (isMatrixMode) {
            if (matrixAdapter == null) {
                matrixAdapter = new AppMatrixViewAdapter(getActivity(), null, R.layout.section_item, R.layout.app_matrix_view_item);
            }
            currentAdapter = matrixAdapter;
        } else {
            if (listAdapter == null) {
                listAdapter = new AppDesViewAdapter(getActivity(), null);
            }
            currentAdapter = listAdapter;
        }
        if (currentAdapter instanceof AppMatrixViewAdapter) {
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            currentAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                    List data = currentAdapter.getData();
                    // Headers (itemType 0) span all 5 columns and apps take 1; with empty data the
                    // lookup returns 5.
                    return (Utility.isCollectionNotEmpty(data) && ((ContentQueries.GroupAppRecord) data.get(i)).getItemType() != 0) ? 1 : 5;
                }
            });
            recyclerView.setAdapter(currentAdapter);
            // Shows the last computed workItems, which stay null until refreshMatrixData has
            // produced them.
            currentAdapter.setNewData(workItems);
        } else {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getActivity());
            }
            // The span lookup is cleared because the list layout has a single column.
            currentAdapter.setSpanSizeLookup(null);
            recyclerView.setLayoutManager(linearLayoutManager);
            // List mode first renders from the cached reply stored under the current user, the
            // group id and 1081; with no cache entry nothing is drawn or requested here.
            MessageListResp localResp = Utility.getCacheByKeys(getActivity(), getCurrentUserId(), MessageListResp.class, groupId, String.valueOf(1081));
            if (localResp != null) {
                loadGroupMessages(localResp);
                final String keyword = listAdapter.getKeyword();
                // loadGroupMessages sets the keyword to groupId only when the cached reply had
                // messages, so a fresh query goes out when it had none or held another group.
                if (!StringUtils.isEqual(keyword, groupId)) {
                    MessageManager.getInstance(getAppContext()).queryLatestDes(getCurrentUserId(), groupId, new WeakRefResponseListener(this));
                }
            }
        }
        // Saved so the next onViewCreated restores the same mode: 0 for grid, 1 for list.
        UserPreferences.setUseMode(isMatrixMode ? 0 : 1);
        currentAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity. With no groups the method returns early and selectedGroup
        // stays null, so nothing loads.
        List list = ((MainActivity) getActivity()).getGroups();
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        // The copy lets type-five groups be removed without changing the activity's own list.
        groups = new ArrayList<>(list);
        Iterator<AbstractItemLoader.ChatCallback> it = groups.iterator();
        while (it.hasNext()) {
            if (CommUtils.isTypeFive(it.next().getType())) {
                it.remove();
            }
        }
        selectedGroup = groups.get(0);
        // The first remaining group is the default. The progress dialog stays up until one of the
        // handled replies calls dismissLoading.
        showProgress(R.string.please_wait);
        loadSelectedGroup();
    }

    private void refreshMatrixData() {
        if (selectedGroup == null) {
            return;
        }
        // Builds the grid rows from the locally stored apps of the selected group through
        // loadItems. The grid is updated only when it is the current view; otherwise switchLayout
        // picks the rows up later.
        workItems = loadItems(getActivity(), getCurrentUserId(), GroupManager.queryGroupApps(getActivity(), selectedGroup.getGroupId(), null, getCurrentUserId()));
        if ((currentAdapter instanceof AppMatrixViewAdapter) && isMatrixMode) {
            currentAdapter.setNewData(workItems);
        }
    }

    private void loadSelectedGroup() {
        // The fields are copied before any request because handleResponse, onItemClick and the
        // search options read these copies.
        groupId = selectedGroup.getGroupId();
        groupType = selectedGroup.getType();
        isMember = ContentQueries.Member.isManager(getActivity(), groupId, getCurrentUserId(), getCurrentUserId());
        ownerId = selectedGroup.getOwnerId();
        schoolId = selectedGroup.getSchoolId();
        groupName = selectedGroup.getName();
        groupSource = selectedGroup.getSource();
        titleText.setText(selectedGroup.getName());
        // Publishes the selected group to GroupSession; onResume repeats this so the shared
        // session points back at this group whenever the screen returns.
        GroupSession.updateGroup(groupSource, groupId, groupType, groupName, schoolId, ownerId, selectedGroup.getExtraInfo(), selectedGroup.getAvatar(), isMember);
        // Two requests go out, one for the group's apps and one for the latest messages; both
        // replies come back to handleResponse through weak listeners.
        getDataLoader().loadGroupApps(getCurrentUserId(), groupId, (Long) null, createWeakResponseListener());
        MessageManager.getInstance(getAppContext()).queryLatestDes(getCurrentUserId(), groupId, createWeakResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.publish) {
            isMatrixMode = !isMatrixMode;
            switchLayout();
        } else if (id == R.id.title_text) {
            // groups may be null here if the host had no groups.
            showGroupPopup(groups);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ContentQueries.GroupAppRecord workItem = (ContentQueries.GroupAppRecord) adapter.getItem(position);
        // Items with no app type, such as the headers made by createItem, ignore taps; any other
        // item opens through ChatEntryRouter using the copied group fields.
        if (StringUtils.isEmpty(workItem.getType())) {
            return;
        }
        ChatEntryRouter.getInstance(getAppContext()).openItem(getActivity(), workItem, groupId, groupType, schoolId, groupName, getCurrentUserId(), false, groupSource, ownerId, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // groupSource is set only after a group has loaded, so this skips the update until the
        // first selection.
        if (groupSource != null) {
            GroupSession.updateGroup(groupSource, groupId, groupType, groupName, schoolId, ownerId, selectedGroup.getExtraInfo(), selectedGroup.getAvatar(), isMember);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = view.findViewById(R.id.title_bar);
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        arrowIcon = (ImageView) view.findViewById(R.id.container);

        publishButton = (ImageButton) view.findViewById(R.id.publish);
        publishButton.setOnClickListener(this);
        // -1 is the ARGB int for opaque white.
        recyclerView.setBackgroundColor(-1);
        initSearchBar(view);
        // The mode is read before switchLayout so the first layout matches the saved choice.
        isMatrixMode = UserPreferences.getUseMode() == 0;
        switchLayout();
    }

    private void initSearchBar(View view) {
        View searchBarLayout = view.findViewById(R.id.search_bar_layout);
        searchBar = (SearchBar) searchBarLayout.findViewById(R.id.search_bar);
        // An item matches when its name contains the trimmed text or the text contains its name.
        // Example: the query "grades report" finds an app named "grades". Blank text matches every
        // named item. Headers carry no name from createItem, so they drop out of the results.
        searchBar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(SearchBar searchBar, String text) {
                List list = new ArrayList(10);
                if (Utility.isCollectionEmpty(workItems)) {
                    return;
                }
                String trim = text.trim();
                for (ContentQueries.GroupAppRecord workItem : workItems) {
                    if (StringUtils.isNotEmpty(workItem.getName())) {
                        if (workItem.getName().contains(trim) || trim.contains(workItem.getName())) {
                            list.add(workItem);
                        }
                    }
                }
                currentAdapter.setNewData(list);
            }

            @Override
            public void onSearchCleared(SearchBar searchBar) {
                // Restores the unfiltered rows; with no workItems the adapter is left as it is.
                if (Utility.isCollectionEmpty(workItems)) {
                    return;
                }
                currentAdapter.setNewData(workItems);
            }
        });
    }

    /**
     * Builds a header row. Only itemType and the category name are set, and no app type, which
     * onItemClick relies on to ignore taps on it.
     */
    public ContentQueries.GroupAppRecord createItem(int itemType, String categoryName) {
        ContentQueries.GroupAppRecord workItem = new ContentQueries.GroupAppRecord();
        workItem.itemType = itemType;
        workItem.setAppCategoryName(categoryName);
        return workItem;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1081) {
            MessageListResp msgListResp = (MessageListResp) response.getData();
            if (msgListResp != null && msgListResp.getCode() == 1) {
                // The grid ignores message replies; switchLayout reads the cached reply when list
                // mode is chosen.
                if (isMatrixMode) {
                    return;
                }
                // Chat items are built, given their summaries and set on the list adapter.
                // loadGroupMessages then builds them again from the filtered messages and attaches
                // the list adapter.
                List<ContentQueries.GroupAppRecord> items = ChatEntryRouter.getInstance(getAppContext()).loadChatItems(getActivity(), groupId, getCurrentUserId(), groupType, isMember);
                AppDesViewAdapter desAdapter = getDesAdapter();
                attachMessages(items, msgListResp.getMessages());
                desAdapter.setData(items);
                loadGroupMessages(msgListResp);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (requestId == 309) {
            dismissLoading();
            GroupResp groupResp = (GroupResp) response.getData();
            if (groupResp != null && groupResp.getCode() == 1) {
                List<AppInfo> appInfos = groupResp.getAppManagers();
                try {
                    // Tells ChatEntryRouter whether the group has any app managers so it can
                    // resume its pending open; an AndroidRuntimeException from that call is caught
                    // so handling ends normally.
                    ChatEntryRouter.getInstance(getAppContext()).resumePendingOpen(groupName, schoolId, groupId, groupType, appInfos != null && !appInfos.isEmpty());
                } catch (AndroidRuntimeException e) {
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else if (requestId == 320) {
            dismissLoading();
            BaseResp2 baseResp2 = (GroupResp) response.getData();
            if (baseResp2 != null && baseResp2.getCode() == 1) {
                // On success the grid rows are rebuilt from local storage.
                refreshMatrixData();
            }
        } else if (requestId == 10506) {
            dismissLoading();
            SubscriberResp subscriberResp = (SubscriberResp) response.getData();
            if (subscriberResp == null || subscriberResp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            List<GroupRelationInfo> infoList = subscriberResp.getRelations();
            if (infoList != null && !infoList.isEmpty()) {
                // Only the first relation is used. It opens a message search in this group limited
                // to that user's messages of type "1005", with mode 2 and origin "history".
                GroupRelationInfo relationInfo = infoList.get(0);
                if (relationInfo == null) {
                    return;
                }
                SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(schoolId, groupId, groupType, groupName);
                searchOptions.setMode(2);
                searchOptions.setFrom("history");
                searchOptions.setMessageType("1005");
                searchOptions.setUserId(String.valueOf(relationInfo.getUserId2()));
                searchOptions.setUserName(relationInfo.getName());
                startActivity(NormalActivity.createSearchMessageIntent(getActivity(), searchOptions));
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override // cn.soldalix.groups.ui.base.RecyclerViewFragment
    protected int getRootLayoutId() {
        return R.layout.work_space_layout;
    }

    /**
     * Needs listAdapter and linearLayoutManager to exist already, which switchLayout or
     * getDesAdapter ensures before it is called. Messages without an id or an app type are removed
     * from the reply's own list. The list adapter's keyword is set to groupId, which switchLayout
     * uses to tell that this group's messages are shown. Nothing changes when the reply has no
     * messages.
     */
    protected void loadGroupMessages(MessageListResp messageListResp) {
        List<Message> messages = messageListResp.getMessages();
        if (Utility.isCollectionNotEmpty(messages)) {
            ListIterator<Message> it = messages.listIterator();
            while (it.hasNext()) {
                Message next = it.next();
                if (next.getMsgId() == null || StringUtils.isEmpty(next.getAppType())) {
                    it.remove();
                }
            }
            recyclerView.setLayoutManager(linearLayoutManager);
            AppDesViewAdapter desAdapter = listAdapter;
            desAdapter.setKeyword(groupId);
            recyclerView.setAdapter(desAdapter);
            List<ContentQueries.GroupAppRecord> items = ChatEntryRouter.getInstance(getAppContext()).loadChatItems(getActivity(), groupId, getCurrentUserId(), groupType, isMember);
            attachMessages(items, messages);
            desAdapter.setDataList(items);
        }
    }

    /**
     * Each item takes the summary and create time of the first message with the same app type;
     * items with no match keep what they had. Example: for items of types A and B and a message
     * for B only, only B changes.
     */
    protected void attachMessages(List<ContentQueries.GroupAppRecord> items, List<Message> messages) {
        if (Utility.isCollectionNotEmpty(items) && Utility.isCollectionNotEmpty(messages)) {
            for (ContentQueries.GroupAppRecord workItem : items) {
                String itemType = workItem.getType();
                for (Message message : messages) {
                    String appType = message.getAppType();
                    if (StringUtils.isNotEmpty(appType) && itemType.equals(appType)) {
                        workItem.des = message.getSummary();
                        workItem.createTime = message.getCreateTime();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null when there are no records. A header is inserted each time the category differs
     * from the previous record's, so categories X, X, Y give header X, app, app, header Y, app. A
     * later repeat, as in X, Y, X, adds a second X header. Records with an empty category get no
     * header and stay under the one before.
     */
    public List<ContentQueries.GroupAppRecord> loadItems(Context context, String groupId, List<ContentQueries.GroupAppRecord> messages) {
        String currentCategory = null;
        if (Utility.isCollectionEmpty((Collection<?>) messages)) {
            return null;
        }
        List<ContentQueries.GroupAppRecord> list = new ArrayList<>();
        Iterator<ContentQueries.GroupAppRecord> it = messages.iterator();
        while (it.hasNext()) {
            ContentQueries.GroupAppRecord message = it.next();
            String name = message.getAppCategoryName();
            if (!StringUtils.isEmpty(name) && !name.equals(currentCategory)) {
                list.add(createItem(0, name));
                if (name.equals("")) {
                    List<ContentQueries.GroupAppRecord> systemItems = GroupManager.queryDefaultApps(context, groupId);
                    if (Utility.isCollectionNotEmpty(systemItems)) {
                        list.addAll(systemItems);
                    }
                    currentCategory = name;
                    continue;
                } else {
                    currentCategory = name;
                }
            }
            list.add(message);
        }
        return list;
    }

    /**
     * Builds the popup once and reuses it; its list data is set only on that first build. Each
     * later call toggles it: dismiss when showing, otherwise flip the arrow up and show it below
     * the title bar.
     */
    private void showGroupPopup(List<AbstractItemLoader.ChatCallback> groupList) {
        if (groupPopup == null) {
            groupPopup = new PopupWindow();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.simple_group_list_layout, null, false);
            View holderView = contentView.findViewById(R.id.holderView2);
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPopup != null && groupPopup.isShowing()) {
                        groupPopup.dismiss();
                    }
                }
            });
            // Dims the area below the list; tapping it dismisses the popup.
            holderView.getBackground().setAlpha(80);
            RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv);
            // On API level 24 and below the list gets a top margin of dp_50.
            if (Build.VERSION.SDK_INT <= 24) {
                ((LinearLayout.LayoutParams) rv.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.dp_50);
            }

            groupPopup.setBackgroundDrawable(new ColorDrawable());
            groupPopup.setContentView(contentView);
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
            groupPopup.setWidth(-1);
            groupPopup.setHeight(-2);
            groupPopup.setFocusable(true);
            groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (selectedGroup != null) {
                        titleText.setText(selectedGroup.getName());
                    }
                    arrowIcon.setImageResource(R.drawable.ic_arrow_down);
                }
            });
            SimpleAdapter adapter = new GroupSelectAdapter();
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv.setAdapter(adapter);
            adapter.setDataList(groupList);
        }

        if (groupPopup.isShowing()) {
            groupPopup.dismiss();
        } else {
            arrowIcon.setImageResource(R.drawable.ic_black_up);
            groupPopup.showAsDropDown(titleBar);
        }
    }

    /**
     * Row adapter for the group popup, which acts as its own click listener.
     */
    private class GroupSelectAdapter extends SimpleAdapter<AbstractItemLoader.ChatCallback> implements BaseQuickAdapter.OnItemClickListener {

        public GroupSelectAdapter() {
            super(R.layout.pref_item_a);
            setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (groupPopup != null && groupPopup.isShowing()) {
                groupPopup.dismiss();
            }
            // The selection changes before loading starts; notifyDataSetChanged redraws the rows
            // so the next showing marks the new group.
            selectedGroup = (AbstractItemLoader.ChatCallback) adapter.getItem(position);
            if (selectedGroup == null) {
                return;
            }
            notifyDataSetChanged();
            showProgress(R.string.please_wait);
            loadSelectedGroup();
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, AbstractItemLoader.ChatCallback item) {
            super.convert(holder, item);
            holder.setText(R.id.key, item.getName());
            // Compared by reference; this works because selectedGroup and the popup rows both come
            // from the groups list.
            boolean selected = selectedGroup != null && selectedGroup == item;
            holder.setTextColor(R.id.key, selected ? getResources().getColor(R.color.workspace_group_color) : getResources().getColor(R.color.content_color));
            // The check icon's visibility follows whether the row is the selected group.
            holder.setGone(R.id.arrow, selected);
            holder.setImageResource(R.id.arrow, R.drawable.ic_blue_ok);
        }
    }
}
