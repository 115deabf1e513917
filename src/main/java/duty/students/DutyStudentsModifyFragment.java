/*
 * Shows a class's duty timetable as a five-column grid and lets managers add or remove the
 * students on each day. Data arrives from the cache or from loadDutyData and passes through
 * prepareDays. loadCellsAsync then flattens each day into a header row, its student cells and, for
 * managers, a type-4 row and a type-5 row, and hands the result to the adapter. Edits from
 * chooseMembers or the delete button post a one-day TimetableResp through submitTimetable, and
 * handleResponse then fetches the timetable again. requestSender must exist before any load or
 * submit, which onActivityCreated arranges.
 */
package duty.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestSender;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.HorizontalChoiceMemAdapter;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every row is a TimetableCell whose itemType picks its role: null for a student, 1 for a day
 * header, and 4 and 5 for the rows added for managers.
 */
@FragmentName("DutyStudentsModifyFragment")
public class DutyStudentsModifyFragment extends RVSectionAndContentFragment<TimetableResp.TimetableCell>
        implements BaseQuickAdapter.OnItemChildClickListener{

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.members_grid_item_del;
    }

    /**
     * Set by onItemClick. chooseMembers and its result callback read its target, so it must be a
     * type-4 row, the only kind given a target, when chooseMembers runs.
     */
    private TimetableResp.TimetableCell selectedItem;
    private RequestSender requestSender;
    /**
     * requestSender is created in onActivityCreated, so this must not run before that.
     */
    private void loadDutyData() {
        requestSender.fetchDutyData(GroupSession.getGroupNumber(), getCurrentUserId(), createWeakResponseListener());
    }

    /**
     * Collects the user ids already on the day so the picker can preselect them. userIds stays
     * null when the day has no cells.
     */
    private void chooseMembers() {
        TimetableResp.TimetableDay day = selectedItem.target;
        ArrayList<String> userIds = null;
        if (day != null && Utility.isCollectionNotEmpty(day.cells)) {
            List<TimetableResp.TimetableCell> cells = day.cells;
            userIds = new ArrayList<>();
            for (TimetableResp.TimetableCell cell : cells) {
                userIds.add(cell.userId);
            }
        }
        final Intent intent = ContactSelectIntents.createContactSelectIntent(getActivity(), GroupSession.getGroupId2(), GroupSession.getGroupNumber(), GroupSession.getGroupName(), true, false, 0, null, userIds);
        // The picker is limited to the single user type "4".
        ArrayList<String> showUserTypes = new ArrayList<>(1);
        showUserTypes.add("4");
        GroupMembers.putShowUserTypes(intent, showUserTypes);
        // A code of its own: only the first callback given for a code is kept, and the settings page's (0) came first
        startActivityWithCallback(intent, 1, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent dataObj) {
                // The picker returns its choice as a JSON list of GroupRelationInfo in the "text"
                // extra. An empty string or an empty list ends here without a request.
                String data = dataObj.getStringExtra("text");
                if (StringUtils.isEmpty(data)) {
                    return;
                }
                List<GroupRelationInfo> selectedInfoList = Utility.fromJsonList(data, GroupRelationInfo.class);
                if (Utility.isCollectionEmpty(selectedInfoList)) {
                    return;
                }
                showProgress(R.string.please_wait);
                // This replaces the day's cells with the picked users and changes the shared day
                // object itself. The submitted day therefore lists exactly the selection: for a
                // day holding A and B, picking B and C sends B and C.
                TimetableResp.TimetableDay day = selectedItem.target;
                TimetableResp resp = new TimetableResp();
                List<TimetableResp.TimetableDay> days = CollectionUtils.newList(1);
                List<TimetableResp.TimetableCell> cells = CollectionUtils.newList(selectedInfoList.size());
                resp.days = days;
                days.add(day);
                day.cells = cells;
                for (GroupRelationInfo info: selectedInfoList) {
                    TimetableResp.TimetableCell cell = new TimetableResp.TimetableCell();
                    cell.userId = info.getUserId();
                    cell.status = "";
                    cells.add(cell);
                }
                requestSender.submitTimetable(resp, createWeakResponseListener());
            }
        });
    }



    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The cache is looked up with an empty key array. On a hit, the grid is filled from the
        // cached timetable.
        TimetableResp resp = getCacheByKeys(TimetableResp.class, new String[] {});
        if (null != resp) {
            prepareDays(resp);
        }
    }

    @Override
    public RVSectionAndContentAdapter getAdapter() {
        // The layout manager is attached here so the span lookup below applies to the same cached
        // five-column grid.
        recyclerView.setLayoutManager(createLayoutManager());
        HorizontalChoiceMemAdapter adapter = new HorizontalChoiceMemAdapter(getItemLayoutId(), getSectionLayoutId(), null);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // This reads the fragment's adapter field, not the local adapter. Header rows
                // (type 1) take all 5 columns and every other row takes 1. For example, a day with
                // 7 students shows a full-width header, then 5 students, then 2.
                List<TimetableResp.TimetableCell> datas = DutyStudentsModifyFragment.this.adapter.getData();
                if (Utility.isCollectionNotEmpty(datas)) {
                    TimetableResp.TimetableCell cell = datas.get(position);
                    Integer itemType = cell.itemType;
                    if (itemType == null) {
                        return 1;
                    } else {
                        if (1 == itemType) {
                            //跨整个面板
                            return 5;
                        }
                    }
                }
                return 1;
            }
        });
        return adapter;
    }

    /**
     * Cached so that every call to createLayoutManager returns the same grid.
     */
    private GridLayoutManager layoutManager;
    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        if (null != layoutManager) {
            return layoutManager;
        }
        layoutManager = new GridLayoutManager(getActivity(), 5);
        return layoutManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler, the child-click listener and requestSender must all be in place before
        // loadDutyData sends its request.
        initHandler();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        adapter.setOnItemChildClickListener(this);
        requestSender = new RequestSender(getAppContext());
        loadDutyData();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // For a delete, the day is found by scanning forward from the clicked cell to the first
        // type-4 row, which closes each day's block for managers. For example, with a header at 0,
        // A at 1, B at 2 and a type-4 row at 3, deleting B checks 2 and then finds the day at 3.
        // Without a type-4 row there is no day and nothing is sent.
        int id = view.getId();
        if (id == R.id.delete) {
            //delItem
            final TimetableResp.TimetableCell selectItem = (TimetableResp.TimetableCell) adapter.getItem(position);
            selectItem.mode = null;
            TimetableResp.TimetableDay day = null;
            List<TimetableResp.TimetableCell> datas = adapter.getData();
            final int size = datas.size();
            for (int i = position; i < size; i++) {
                TimetableResp.TimetableCell cell = datas.get(i);
                Integer itemType = cell.itemType;
                if (itemType != null && itemType == 4) {
                    day = cell.target;
                    break;
                }
            }
            showProgress(R.string.please_wait);
            if (day == null) {
                return;
            }
            // The day sent has only the deleted cell, and its status is blanked. This also
            // overwrites day.cells in the list's own day object.
            TimetableResp resp = new TimetableResp();
            List<TimetableResp.TimetableDay> days = CollectionUtils.newList(1);
            List<TimetableResp.TimetableCell> cells = CollectionUtils.newList(1);
            resp.days = days;
            days.add(day);
            day.cells = cells;
            cells.add(selectItem);
            selectItem.status = "";//标志为删除
            requestSender.submitTimetable(resp, createWeakResponseListener());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The type comes from the adapter's view type. A type-5 row updates modes on itself. A
        // type-4 row opens the picker and updates the row at position + 1, where loadCellsAsync
        // always puts that day's type-5 row.
        selectedItem = (TimetableResp.TimetableCell)adapter.getItem(position);
        int itemType = adapter.getItemViewType(position);
        List<TimetableResp.TimetableCell> datas = adapter.getData();
        if (itemType == 5) {
            ((HorizontalChoiceMemAdapter)this.adapter).updateItemModes(datas, selectedItem, position);
        } else if (itemType == 4) {
            chooseMembers();
            ((HorizontalChoiceMemAdapter)this.adapter).updateItemModes(datas, (TimetableResp.TimetableCell) adapter.getItem(position + 1), position + 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only managers get the settings button that leads to onRightButtonClick.
        if (GroupSession.isManager()) {
            UIAction.setRightTitleButton(view, R.string.setting, this);
        }
        super.showTitle(R.string.duty_stu_title);
        setSubTitle(GroupSession.getGroupName());
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // The reply with id 5124 carries a TimetableResp that rebuilds the grid. The reply with id
        // 5125 clears the progress shown by the edit paths and fetches the timetable again, so the
        // grid shows what the server holds.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 5124:
                prepareDays((TimetableResp)response.getData());
                break;

            case 5125:
                dismissLoading();
                loadDutyData();
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View leftBtn, int value) {
        super.onRightButtonClick(leftBtn, value);
        // Request code 0. The timetable is reloaded whatever the result code is.
        startActivityWithCallback(DutyStudentsSettingFragment.newIntent(getActivity()), 0, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                loadDutyData();
            }
        });
    }

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, DutyStudentsModifyFragment.class);
    }

    /**
     * Binds header rows. The title is built once from dom_fmt with createTime (week name) and
     * userName (date), then stored in modifyTime. Later binds reuse it, so the suffix appended to
     * userName is added at most once per header.
     */
    @Override
    public void onItemChanged(BaseRVHolderWrapper vh, TimetableResp.TimetableCell item) {
        if (StringUtils.isNotEmpty(item.modifyTime)) {
            vh.setText(R.id.section_title, item.modifyTime);
        } else {
            String timeType = item.avatar;
            int resId = 0;
            String divStr = null;
            if (StringUtils.isNotEmpty(timeType)) {
                if ("".equals(timeType)) {
                    resId = R.string.am;
                    divStr = getString(resId);
                } else if ("".equals(timeType)) {
                    resId = R.string.pm;
                    divStr = getString(resId);
                }
            }
            if (StringUtils.isNotEmpty(divStr)) {
                item.userName = item.userName + divStr;
            }
            item.modifyTime = getResources().getString(R.string.dom_fmt, item.createTime, item.userName); //借用该字段缓存区头标题
            vh.setText(R.id.section_title, item.modifyTime);
        }
    }
    @Override
    public void bindItem(BaseRVHolderWrapper vh, TimetableResp.TimetableCell item) {
        // 名字
        vh.setText(R.id.name, item.userName);
        // 头像
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) vh.getView(com.huawei.hms.R.id.icon));
    }

    /**
     * For non-managers, days without cells are removed from resp.days in place, so only days with
     * students show. Managers keep empty days so they can add students to them. A null or empty
     * day list leaves the grid as it was.
     */
    private void prepareDays(TimetableResp resp) {
        List<TimetableResp.TimetableDay> days = resp.days;
        if (Utility.isCollectionNotEmpty(days)) {
            if (!GroupSession.isManager()) {
                Iterator<TimetableResp.TimetableDay> iterator = days.iterator();
                while (iterator.hasNext()) {
                    TimetableResp.TimetableDay day = iterator.next();
                    if (Utility.isCollectionEmpty(day.cells)) {
                        iterator.remove();
                    }
                }
            }
            loadCellsAsync(days);
        }
    }
    /**
     * Runs on the io scheduler and delivers on the main thread. For a manager with two days, the
     * first holding 3 students and the second none, the list becomes header, 3 cells, type 4, type
     * 5, header, type 4, type 5. The same days seen by a non-manager would have been reduced by
     * prepareDays to header and 3 cells.
     */
    private void loadCellsAsync(List<TimetableResp.TimetableDay> days) {
        Disposable disposable = Observable.fromIterable(days).collect(new Callable<List<TimetableResp.TimetableCell>>() {
            @Override
            public List<TimetableResp.TimetableCell> call() throws Exception {
                return CollectionUtils.newList();
            }
        }, new BiConsumer<List<TimetableResp.TimetableCell>, TimetableResp.TimetableDay>() {
            @Override
            public void accept(List<TimetableResp.TimetableCell> cells, TimetableResp.TimetableDay day) throws Exception {
                TimetableResp.TimetableCell cell = addItemOfType(cells, 1);
                cell.avatar = day.timeType;//上下午
                cell.userName = day.date; //日期
                cell.createTime = day.weekName;//星期天，星期几
                List<TimetableResp.TimetableCell> tmp = day.cells;
                if (Utility.isCollectionNotEmpty(tmp)) {
                    cells.addAll(tmp);
                }

                if (GroupSession.isManager()) {
                    addItemOfType(cells, 4).target = day;
                    TimetableResp.TimetableCell item = addItemOfType(cells, 5);
                    item.mode = 4;
                }
            }
        }).subscribeOn(Schedulers.io()) //在调用线程池处理事务p
                .observeOn(AndroidSchedulers.mainThread()) //运行在UI线程
                .subscribe(new Consumer<List<TimetableResp.TimetableCell>>() {
                    @Override
                    public void accept(List<TimetableResp.TimetableCell> contents) throws Exception {
                        adapter.setDataList(contents);
                    }
                });
        // The subscription is handed to addDisposable, so it is tracked along with the fragment's
        // other subscriptions.
        addDisposable(disposable);
    }

    /**
     * Appends a new cell of the given itemType and returns it so the caller can fill in its
     * fields.
     */
    private TimetableResp.TimetableCell addItemOfType(List<TimetableResp.TimetableCell> list, int type) {
        TimetableResp.TimetableCell item = new TimetableResp.TimetableCell();
        item.itemType = type;
        list.add(item);
        return item;
    }


}
