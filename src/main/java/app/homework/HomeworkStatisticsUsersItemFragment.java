/*
 * Lists the users' results for one homework message and query type in a searchable recycler list.
 * setUserVisibleHint calls tryLoadOnVisible, which refreshes only when the page is started and
 * visible. refreshData clears the list, shows progress and queries the statistics users; the 6663
 * reply fills the adapter or shows the empty state. Search filters the cached users list locally
 * by name, and tapping the bar restores the full list. Each row shows an avatar, a name and a
 * remark, plus a star rating or a text value when the query type is "1".
 */
package app.homework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HomeworkApi;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSearchBarFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

//作业统计的碎片
@FragmentName("HomeworkStatisticsUsersItemFragment")
public class HomeworkStatisticsUsersItemFragment extends WithSearchBarFragment<PraxisReport.PraxisItem> {
    private String msgId;
    private String queryType;
    /**
     * True from onActivityCreated or onStart until onStop; together with visibleToUser it gates
     * loading.
     */
    private boolean pageAttached;
    private boolean visibleToUser;
    /**
     * Full list from the last successful reply and the source for local search; it is null while a
     * load runs and after a failure.
     */
    private List<PraxisReport.PraxisItem> users;

    private View searchProgressView;
    public HomeworkStatisticsUsersItemFragment() {
    }

    private void tryLoadOnVisible() {
        // Both gates must be open, so becoming visible before the page is started loads nothing
        // here.
        if (pageAttached && visibleToUser) {
            refreshData();
        }
    }

    private void refreshData() {
        // The old list is cleared before the request, so a search during loading finds nothing
        // instead of stale users; hideEmptyView runs only when the adapter exists.
        initHandler();
        ViewUtil.showIfHidden(searchProgressView);
        if (adapter != null) {
            users = null;
            adapter.setNewData(null);
            hideEmptyView();
        }
        HomeworkApi api = new HomeworkApi(getActivity().getApplicationContext());
        // The reply is delivered to handleResponse through a weak listener.
        api.queryStatisticsUsers(msgId, queryType, new WeakRefResponseListener(this));
    }

    @Override
    protected int getSearchHintId() {
        return 0;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 6663:
                // The progress view is hidden on both success and failure.
                ViewUtil.setGone(searchProgressView);
                PraxisReport report = (PraxisReport) response.getData();
                // On failure the list is cleared as well as the message shown, so search has no
                // users to filter.
                if (report == null || report.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    users = null;
                    adapter.setNewData(null);
                    return;
                }
                users = report.getDatas();
                if (Utility.isCollectionNotEmpty(users)) {
                    adapter.setNewData(users);
                } else {
                    // A successful but empty reply leaves the adapter cleared by refreshData and
                    // shows the empty state.
                    refreshEmptyState();
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.pref_rv_hw_with_search_load;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageAttached = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        msgId = args.getString("msg_id");
        queryType = args.getString("queryType");
        args.getInt("count");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both gates close on stop. pageAttached opens again in onStart.
        pageAttached = false;
        visibleToUser = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        pageAttached = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the title bar, gives the search bar a round background and finds the progress view
        // that refreshData shows.
        UIAction.hideView(view, R.id.title_bar);
        if (searchBar != null) {
            // 重新设置搜索栏背景。
            searchBar.setBackgroundResource(R.drawable.bg_search_circle);
        }
        searchProgressView = view.findViewById(R.id.search_progress_view);
        if(!pageAttached&&visibleToUser){
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible sets the flag and tries to load; becoming hidden only clears the flag.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            tryLoadOnVisible();
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Writes the keys that onCreate reads back: "msg_id", "queryType" and "count".
     */
    public static HomeworkStatisticsUsersItemFragment newInstance(String msgId, String queryType, int count) {
        HomeworkStatisticsUsersItemFragment f = new HomeworkStatisticsUsersItemFragment();
        Bundle args = new Bundle();
        args.putString("msg_id", msgId);
        args.putString("queryType", queryType);
        args.putInt("count", count);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String s) {
        super.onSearchTextChanged(searchBar, s);
        // Filtering is a case-sensitive substring match on the cached users, and users with empty
        // names are skipped. For example, names "abc", "xbz" and an empty name with s "b" keep the
        // first two; an empty s also keeps those two.
        List<PraxisReport.PraxisItem> items = new ArrayList<>();
        if (users != null) {
            for (PraxisReport.PraxisItem user : users) {
                String name = user.getName();
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                if (name.contains(s)) {
                    items.add(user);
                }
            }
        }
        adapter.setNewData(items);
    }

    @Override
    public void onSearchBarClick(SearchBar searchBar) {
        super.onSearchBarClick(searchBar);
        // Tapping the bar restores the full list, or shows the empty state when there is none.
        if (Utility.isCollectionNotEmpty(users)) {
            adapter.setNewData(users);
        } else {
            refreshEmptyState();
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.praxis_rank_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, PraxisReport.PraxisItem item) {
        super.bindItem(holder, item);
        // 头像显示。
        ImageView icon = (ImageView) holder.getView(com.huawei.hms.R.id.icon);
        // The avatar is loaded into the row's icon view, and the name falls back to an empty
        // string.
        ImageLoader.loadAvatar(getActivity(), item.getAvatar(), icon);

        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The remark text is set only when the remark is non-empty.
        if(StringUtils.isNotEmpty(item.getRemark())){
            holder.setGone(R.id.mask_txt,true);
            holder.setText(R.id.mask_txt,StringUtils.nullToEmpty(item.getRemark()));
        }else{
            holder.setGone(R.id.mask_txt,false);
        }
        // Only query type "1" fills the value column: an empty extension shows the
        // waiting-for-correction text.
        if("1".equals(queryType)){
            if(StringUtils.isEmpty(item.getExtension())){
                holder.setGone(R.id.rating_bar, false);
                holder.setText(R.id.value, getString(R.string.rg_home_work_wait_corrected));
            }else{
                // Extension type "2" is shown as stars; any other type shows the extension as
                // text.
                if("2".equals(item.getExtensionType())){
                    holder.setGone(R.id.rating_bar, true);
                    RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating_bar);
                    //显示星星个数
                    ratingBar.setNumStars(5);
                    // The extension is parsed as an integer star count, so "4" fills 4 of the 5
                    // stars.
                    int grade = Integer.valueOf(item.getExtension());
                    ratingBar.setRating(grade);
                    holder.setText(R.id.value,  "");
                }else{
                    holder.setGone(R.id.rating_bar, false);
                    holder.setText(R.id.value,  StringUtils.nullToEmpty(item.getExtension()));
                }
            }
        }
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }
}
