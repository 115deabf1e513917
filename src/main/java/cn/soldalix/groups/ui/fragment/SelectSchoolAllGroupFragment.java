/*
 * Lets the user tick groups from a school's group list and returns them as JSON. Groups load from
 * cache and then from the network reply (request 270). loadGroups filters them by filterType off
 * the main thread and publishes them into groups on the main thread, then applies select-all or
 * the preselected ids. selectedGroups, keyed by group id, holds the selection. Item clicks, the
 * select-all header and submitSelection all use it, and updateSelectAllState keeps the header
 * checkbox and allSelected in step. Search only changes which rows are shown; hidden selections
 * are kept.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CheckableAdapter;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.RxUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 选择学校所有群
 *
 */
@FragmentName("SelectSchoolAllGroupFragment")
public class SelectSchoolAllGroupFragment extends BaseListFragment4 implements CheckableAdapter.OnItemCheckListener {

    /**
     * 群编号
     */
    public String groupNumber;

    /**
     * 筛选类型
     */
    public int filterType = 0;

    /**
     * Created in onActivityCreated before setupSearchBar and loadGroups, both of which use it.
     */
    private ContextListAdapter<GroupInfo> adapter;
    // 选择的群
    private ConcurrentHashMap<Long, GroupInfo> selectedGroups;
    // 全选
    private View selectAllView;
    // 全选文本
    private TextView selectAllText;
    // 全选多选框
    private CheckBox selectAllCheckBox;

    private String messageType;
    // 被选取的群id
    private ArrayList<String> selectedIds;
    // 是否全选
    private boolean selectAll;
    /**
     * True only when the number of selected groups equals the number of loaded groups; it drives
     * the header toggle and the "select_all" result extra, unlike selectAll, which comes from the
     * arguments.
     */
    private boolean allSelected;
    /**
     * Full filtered list from the last load; null until the first load completes. Search results
     * are built from it.
     */
    private List<GroupInfo> groups;

    /** Picks groups of the school of groupNumber; the choice returns as JSON ("text") and "select_all". */
    public static Intent createIntent(Context context, String groupNumber, boolean selectAll) {
        return NormalActivityUtil.createFragmentIntent(context, SelectSchoolAllGroupFragment.class)
                .putExtra("group_number", groupNumber).putExtra("select_all", selectAll);
    }

    @Override
    protected int getTitleRes() {
        // The title depends on the message_type argument, and any other value gets the default
        // group title.
        if ("1007".equals(messageType))
            return R.string.select_range;

        else if ("1265".equals(messageType))
            return R.string.payment_target;

        else
            return R.string.select_commend_group_title;
    }

    protected void setupSearchBar() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.search_bar, listView, false);
        SearchBar searchBar = (SearchBar) headerView.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(SearchBar v, String q) {
                // An empty query restores the full list and shows the select-all header. A query
                // hides the header because toggleSelectAll always acts on every loaded group, not
                // only the visible ones.
                if (StringUtils.isEmpty(q)) {
                    adapter.setItems(groups);
                    selectAllView.setVisibility(View.VISIBLE);

                } else {
                    selectAllView.setVisibility(View.GONE);

                    List<GroupInfo> result = new ArrayList<GroupInfo>();
                    // Case-sensitive substring match on name or pinyin. For example, q "ma" keeps
                    // a group whose name or pinyin contains "ma".
                    for (GroupInfo group : groups) {
                        if ((!StringUtils.isEmpty(group.getName()) && group.getName().contains(q))
                                || (!StringUtils.isEmpty(group.getPinyin()) && group.getPinyin().contains(q))) {
                            result.add(group);
                        }
                    }
                    adapter.setItems(result);
                }
            }

            @Override
            public void onSearchCleared(SearchBar v) {
                selectAllView.setVisibility(View.VISIBLE);
                adapter.setItems(groups);
            }
        });
        // Passing false makes the search header not selectable, so taps on it are not item clicks.
        listView.addHeaderView(headerView, null, false);
        UIAction.bindHideKeyboardOnScroll(listView, searchBar.getEditText());
        UIAction.bindHideKeyboardOnTouch(listView, searchBar.getEditText());

        addSelectAllHeader(inflater);
    }

    protected ContextListAdapter<GroupInfo> createAdapter() {
        CheckableAdapter<GroupInfo> adapter = new CheckableAdapter<GroupInfo>(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    protected void setupOkButton() {
        View v = getView();
        UIAction.setRightTitleImageButton(v, R.drawable.ic_ok, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        selectAll = args.getBoolean("select_all");
        // Ids of groups to tick on first load; selectPreselected parses each one as a long.
        selectedIds = args.getStringArrayList("is_selected");
        messageType = args.getString("message_type");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupOkButton();
        UIAction.setTitleText(this, getTitleRes());
        showProgress();

        final String cacheKey = GroupManager.buildGroupFileKey(getCurrentUserId(),
                "school_class", groupNumber, (String) null);
        GroupResp cc = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, GroupResp.class);
        adapter = createAdapter();
        // The selection map is created before loadGroups, because the subscriber and the row
        // callbacks read it.
        selectedGroups = new ConcurrentHashMap<Long, GroupInfo>();
        setupSearchBar();

        long ts = 0;
        if (cc != null && cc.getCode() == 1) {
            // The cached ts is passed to the network request, or 0 when there is no usable cached
            // copy.
            ts = cc.getTs() == null ? 0 : cc.getTs();
            // initSelect is true for cached data, so preselected ids are applied from the cache,
            // not again from the network reply.
            loadGroups(cc, true);
        }

        getListView().setAdapter(adapter);
        GroupManager groupManager = new GroupManager(MGApp.getInstance());

        groupManager.getSchoolClassByGroupId(groupNumber, getCurrentUserId(), false, ts,
                "school_class", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group) {
            toggleSelectAll();

        } else if (id == R.id.title_right_img_btn) {
            submitSelection();

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        GroupInfo obj = (GroupInfo) parent.getItemAtPosition(position);
        if (obj == null) {
            return;
        }
        Long sid = obj.getId();
        // Clicking toggles membership by group id: an unselected group is added and a selected one
        // is removed, so two rows with the same id share one state.
        GroupInfo group = selectedGroups.get(sid);
        if (group == null) {
            selectedGroups.put(sid, obj);
        } else {
            selectedGroups.remove(sid);
        }
        // Rows read their checked state from selectedGroups in onItemCheck, so a redraw is needed
        // after each change.
        adapter.notifyDataSetChanged();
        updateSelectAllState();

    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 270) {
            hideProgress();
            GroupResp obj = (GroupResp) response.getData();
            if (obj != null && obj.getCode() == 1) {
                // Network reply: preselected ids are applied only when no cached groups were
                // loaded, so they are not applied again over the user's changes.
                loadGroups(obj, groups == null);
            }
        } else {
            super.handleResponse(response);
        }
    }

    // 加入全选头, 添加到列表
    protected void addSelectAllHeader(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.select_all_view, listView, false);
        selectAllView = headerView.findViewById(R.id.group);
        selectAllView.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
        selectAllText = (TextView) headerView.findViewById(R.id.text);
        selectAllText.setText(R.string.select_all);
        listView.addHeaderView(headerView, null, false);
    }


    /**
     * Filters the reply by filterType on the IO scheduler, collects the matches into a new list,
     * and sets groups on the main thread before updating the adapter. The returned list is always
     * a new empty one; results reach the screen only through the subscriber. A reply with no
     * groups changes nothing.
     */
    public List<GroupInfo> loadGroups(GroupResp list, final boolean initSelect) {
        if (list == null || list.getCode() != 1) {
            return new ArrayList<GroupInfo>();
        }

        List<GroupInfo> groupList = list.getGroups();
        if (Utility.isCollectionNotEmpty(groupList)) {
            io.reactivex.Observable.fromIterable(groupList).observeOn(RxUtils.IoScheduler.getInstance()).filter(new io.reactivex.functions.Predicate<GroupInfo>() {
                @Override
                public boolean test(GroupInfo groupInfo) throws Exception {
                    // filterType 1 keeps groups of type "2", filterType 2 keeps type "1", and any
                    // other value keeps all groups.
                    switch (filterType) {
                        case 1:
                            return "2".equals(groupInfo.getType());
                        case 2:
                            return "1".equals(groupInfo.getType());
                    }
                    return true;
                }
            }).collect(new Callable<List<GroupInfo>>() {
                @Override
                public List<GroupInfo> call() throws Exception {
                    return new ArrayList<GroupInfo>();
                }
            }, new io.reactivex.functions.BiConsumer<List<GroupInfo>, GroupInfo>() {
                @Override
                public void accept(List<GroupInfo> g, GroupInfo type) throws Exception {
                    g.add(type);
                }
            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.BiConsumer<List<GroupInfo>, Throwable>() {
                @Override
                public void accept(List<GroupInfo> v, Throwable throwable) throws Exception {
                    groups = v;
                    // Automatic select-all needs select_all set and one of the two listed message
                    // types. Otherwise only the first load applies the preselected ids.
                    if (selectAll && ("1304".equals(messageType) ||
                            "1345".equals(messageType))) {
                        selectAllGroups();

                    } else if (initSelect) {
                        selectPreselected();
                    }
                    adapter.setItems(groups);
                }
            });
        }

        return new ArrayList<GroupInfo>();
    }

    // 全选
    private void selectAllGroups() {
        if (Utility.isCollectionNotEmpty(groups)) {
            // When the counts already match, nothing changes. Otherwise the map is cleared and
            // refilled with every group, so 3 selected of 5 becomes all 5.
            if (selectedGroups.size() != groups.size()) {
                if (selectedGroups != null) {
                    selectedGroups.clear();
                }
                for (GroupInfo info : groups) {
                    Long sid = info.getId();
                    GroupInfo group = selectedGroups.get(sid);
                    // 添加所有未选的
                    if (group == null) {
                        selectedGroups.put(sid, info);
                    }
                }
            }
        }

        updateSelectAllState();
    }

    // 全选/不全选
    private void toggleSelectAll() {
        // If everything is selected it clears all selections; otherwise it adds every unselected
        // group and keeps the ones already chosen.
        if (allSelected) {
            // 取消所有以选的
            if (selectedGroups != null) {
                selectedGroups.clear();
            }
        } else {
            if (Utility.isCollectionNotEmpty(groups)) {
                for (GroupInfo info : groups) {
                    Long sid = info.getId();
                    GroupInfo group = selectedGroups.get(sid);
                    // 添加所有未选的
                    if (group == null) {
                        selectedGroups.put(sid, info);
                    }
                }
            }
        }

        updateSelectAllState();
    }

    // 更新全选状态
    private void updateSelectAllState() {
        // With no groups the header is hidden, and the count checks below still run.
        if (Utility.isCollectionEmpty(groups)) {
            selectAllView.setVisibility(View.GONE);

        }

        // Compares counts only: 0 selected shows "select all", a count equal to the group count
        // shows "unselect all" and marks allSelected, and anything in between counts as not all
        // selected.
        if (selectedGroups.size() == 0) {
            // 不全选
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            allSelected = false;

        } else if (selectedGroups.size() == groups.size()) {
            // 全选
            selectAllText.setText(R.string.un_select_all);
            selectAllCheckBox.setChecked(true);
            allSelected = true;

        } else {
            // 不全选
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            allSelected = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void selectPreselected() {
        if (Utility.isCollectionEmpty(groups) || Utility.isCollectionEmpty(selectedIds)) {
            return;
        }
        for (GroupInfo info : groups) {
            Long sid = info.getId();
            for(String id: selectedIds) {
                // Each preselected id is parsed and compared with every group's id, so "42"
                // selects the group with id 42; a non-numeric id throws NumberFormatException.
                long lid = Long.parseLong(id);
                if (lid == sid) {
                    selectedGroups.put(sid, info);
                }
            }
        }
        updateSelectAllState();
    }

    // 提交选择
    private void submitSelection() {
        // With nothing selected it shows a hint and stays open.
        if (selectedGroups.size() == 0) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.select_commend_group_title));
            return;
        }

        // Result order follows the map's iteration, not the list order.
        ArrayList<GroupInfo> temp = new ArrayList<GroupInfo>(selectedGroups.values());

        Intent data = new Intent();
        if (allSelected) {
            data.putExtra("select_all", true);
        }
        data.putExtra("text", JsonUtils.getInstance().toJson(temp));
        finishWithResult(data);
    }


    @Override
    public void onItemCheck(int position, GridItemViews.CheckItemHolder holder) {
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));

        GroupInfo group = selectedGroups.get(item.getId());
        holder.checkView.setChecked(group != null);
    }
}
