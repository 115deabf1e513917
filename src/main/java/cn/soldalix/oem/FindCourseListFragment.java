/*
 * Shows a two-column grid of courses filtered by category tabs, with an optional banner header
 * above the grid. Tabs are built first from a per-user cache and then from a network tag request.
 * Every response goes through handleResponse by request id: category data rebuilds the tabs,
 * course pages fill the shared courseItems list, tag modify times set red-dot badges, and banner
 * data adds or removes the header. Selecting a tab resets paging to page 0, and load-more then
 * requests the page the server reported.
 */
package cn.soldalix.oem;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.MapResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ShortcutInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.BannerLoader;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.IndexBannerView;
import cn.soldalix.oem.ly_fragment.SearchDisCourseFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("FindCourseListFragment")
public class FindCourseListFragment extends SimpleAdapterFragment<CourseListResp.CourseInfo>
        implements TabLayout.OnTabSelectedListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Null when the layout has no group_tab_layout; in that case tab setup, category loading and
     * the search icon are all skipped.
     */
    protected TabLayout tabLayout;
    /**
     * Last list passed to setTabs; the modify-time branch returns early while this is null or
     * empty.
     */
    protected ArrayList<CategoryResp.Category> categories;
    /**
     * Set on each tab selection; load-more does nothing while it is still null.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Set by onStop and consumed once by the next onResume, which then clears it.
     */
    private boolean resumeRefresh;
    /**
     * Reset to 0 on a category switch so the response replaces the list; afterwards it holds the
     * server's currentPage, and load-more only fires while it is above 0.
     */
    private int nextPage;
    /**
     * Created on the first page-0 response, cleared on each page-0 response and appended to
     * otherwise; the adapter is given this same list.
     */
    private List<CourseListResp.CourseInfo> courseItems;
    /**
     * Created lazily by getCourseTransport.
     */
    private CourseManager courseTransport;
    private IndexBannerView<ShortcutInfo> bannerView;
    /**
     * Item decorations built with a 15dp value and a true or false flag; after the banner branch
     * of handleResponse, exactly one of the two is attached to recyclerView.
     */
    private BannerLoader bannerVisibleHelper;
    private BannerLoader bannerHiddenHelper;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.find_course_list;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.find_course_item;
    }

    /**
     * Removes every tab and rebuilds one per category, so a null or empty list leaves the bar
     * empty. Each tab keeps its Category as its tag, and its custom view stores the notify_num
     * view under the R.id.notify_num key so onTabSelected and updateTabBadge can reach the badge
     * directly. Tabs are added unselected so that the explicit select below fires onTabSelected
     * only once.
     */
    private void setTabs(ArrayList<CategoryResp.Category> tabs) {
        this.categories = tabs;
        tabLayout.removeAllTabs();

        if (Utility.isCollectionNotEmpty(categories)) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryResp.Category l = categories.get(i);
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tag_item_view);
                View customView = tab.getCustomView();
                tab.setTag(l);
                ((TextView) customView.findViewById(com.huawei.hms.R.id.text)).setText(StringUtils.nullToEmpty(l.getName()));
                View notifyNumberView = customView.findViewById(R.id.notify_num);
                customView.setTag(R.id.notify_num, notifyNumberView);
                tabLayout.addTab(tab, false);
            }

            // Selecting the first tab runs onTabSelected, then selectCategory, then loadCourses
            // for page 0 of the first category.
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * The page goes into the query map as a string and is also passed to findCourse as a separate
     * argument; responses come back through handleResponse.
     */
    private void loadCourses(String subject, int currentPage) {
        Map<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("currentPage", String.valueOf(currentPage));
        getCourseTransport().findCourse(params, currentPage, createWeakResponseListener());
    }

    /**
     * Built on first use from the activity's application context, so the fragment must be attached
     * when this is first called.
     */
    private CourseManager getCourseTransport() {
        if (courseTransport == null) {
            courseTransport = new CourseManager(getActivity().getApplicationContext());
        }
        return courseTransport;
    }

    /**
     * Inflates a fresh banner header through addHeader and wires its click and cover binding; the
     * banner branch of handleResponse calls this on each banner response before it uses
     * bannerView.
     */
    private void initBanner() {
        bannerView = (IndexBannerView<ShortcutInfo>) addHeader(R.layout.banner_view).findViewById(R.id.banner);
        bannerView.setItemClickListener(new BannerView.ItemClickListener<ShortcutInfo>() {
            @Override
            public void onItemClick(ShortcutInfo item) {
                // Items of type "url" open a web page; every other type opens the course detail
                // for the item's group id and logo.
                if ("url".equals(item.getType())) {
                    String url = item.getUrl();
                    // An empty url makes the click do nothing.
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }
                    // Appends device=1 with the right separator: "a" becomes "a?device=1", "a?b=2"
                    // becomes "a?b=2&device=1", and a url that already contains device=1 is left
                    // unchanged.
                    if (!url.contains("device=1")) {
                        if (url.contains("?")) {
                            url += "&device=1";
                        } else {
                            url += "?device=1";
                        }
                    }

                    Intent intent = ViewWebPage.createIntent(getActivity(), "", url);
                    ViewWebPage.setFromThirdApp(intent, true);
                    startActivity(intent);
                } else {
                    startActivity(NormalActivity.createCourseDetailIntent(getActivity(), item.getGroupId(), item.getLogo()));
                }
            }
        });
        bannerView.setItemRes(R.layout.banner_item);
        // Binds each banner page's title text and loads its logo into the image view.
        bannerView.setCoverListener(new BannerView.CoverListener<ShortcutInfo>() {
            @Override
            public void bindCover(BannerView<ShortcutInfo> rollPagerView, View rootView, ShortcutInfo item) {
                ((TextView) rootView.findViewById(com.huawei.hms.R.id.title)).setText(item.getTitle());
                ImageView imageView = (ImageView) rootView.findViewById(R.id.img);
                ImageLoader.loadPickerImage(getActivity(), imageView, item.getLogo());
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns per row.
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tabLayout != null) {
            showProgress(R.string.loading_data);
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    String filePath = CourseManager.buildCourseFileName(getCurrentUserId(), "course_tag_list", "", "");
                    CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), filePath, CategoryResp.class);
                    handleCategories(resp);
                    initHandler();

                    CourseManager transport = new CourseManager(getAppContext());
                    transport.requestDiscoverTags(new WeakRefResponseListener(FindCourseListFragment.this));

                    dismissLoading();
                }
            });
        }

        refreshEmptyView();
        refreshEmptyState();
        // The hidden-banner decoration is attached first; the banner branch of handleResponse may
        // swap it for the visible one.
        recyclerView.addItemDecoration(bannerHiddenHelper);
        if (CommUtils.isFeatureDisabledB()) {
            MessageManager.getInstance(getAppContext()).requestCourseBannerList(getCurrentUserId(), createWeakResponseListener());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The search icon opens course search; any other click goes to the parent class.
        if (id == R.id.search_icon) {
            startActivity(SearchDisCourseFragment.newIntent(getActivity(), false));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CourseListResp.CourseInfo courseInfo = (CourseListResp.CourseInfo) adapter.getItem(position);
        // A null item at the clicked position is ignored.
        if (courseInfo == null) {
            return;
        }

        String groupId = courseInfo.getGroupId();
        startActivity(NormalActivity.createCourseDetailIntent(getActivity(), groupId, courseInfo.getLogo()));
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: after a response with currentPage 2, load-more requests page 2 of the selected
        // category. A missing or zero currentPage stops paging.
        if (selectedCategory != null && nextPage > 0) {
            loadCourses(selectedCategory.getValue(), nextPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks tag modify times only after onStop has flagged it, and only once per flag.
        if (resumeRefresh) {
            MessageManager.getInstance(getAppContext()).loadTagModifyTime(createWeakResponseListener());
            resumeRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        ComponentName cn = list.get(0).topActivity;
        String topActivityPkgName = cn.getPackageName();
        String currentPkgName = getActivity().getPackageName();
        if (StringUtils.isEqual(currentPkgName, topActivityPkgName)) {
            return;
        }
        if (!StringUtils.isEqual(currentPkgName, topActivityPkgName) &&
                Utility.isSystemApp(getActivity(), topActivityPkgName)) {
            resumeRefresh = true;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the Category stored in setTabs. Selecting a tab loads its courses, clears its
        // badge, and broadcasts "dis_tab_red_dot" with the tag id that updateTabBadge stored under
        // R.id.value; that id is null if the tab was never badged.
        CategoryResp.Category l = (CategoryResp.Category) tab.getTag();
        selectCategory(l);
        NotifyNumberView notifyNumberView = (NotifyNumberView) tab.getCustomView().getTag(R.id.notify_num);
        notifyNumberView.setNumber(0);
        MGReceiver.sendTextBroadcast("dis_tab_red_dot", (String) notifyNumberView.getTag(R.id.value));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.group_tab_layout);
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(this);

            View tabLayoutRoot = view.findViewById(R.id.tab_layout_root);
            UiUtils.dp2px(getActivity(), 0.0F);
            tabLayoutRoot.setPadding(0, 0, UiUtils.dp2px(getActivity(), 5.0F), 0);

            View searchIcon = view.findViewById(R.id.search_icon);
            searchIcon.setOnClickListener(this);
        }

        bannerVisibleHelper = new BannerLoader(UiUtils.dip2px(getAppContext(), 15), true);
        bannerHiddenHelper = new BannerLoader(UiUtils.dip2px(getAppContext(), 15), false);
    }

    private void handleCategories(CategoryResp resp) {
        // A null response, such as a cache miss, leaves the current tabs as they are.
        if (resp == null) {
            return;
        }
        setTabs(resp.tags);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CourseListResp.CourseInfo course) {
        super.bindItem(holder, course);
        ImageView iconV = (ImageView) holder.getView(com.huawei.hms.R.id.icon);
        TextView nameV = (TextView) holder.getView(R.id.name);
        TextView intro = (TextView) holder.getView(R.id.value);
        TextView countV = (TextView) holder.getView(R.id.count);
        ImageView iconFree = (ImageView) holder.getView(R.id.icon_free);
        TextView priceTV = (TextView) holder.getView(R.id.price);

        ImageLoaderUtils.displayClassCover(iconV, course.getLogo());
        nameV.setText(StringUtils.nullToEmpty(StringUtils.nullToEmpty(course.getName()) + StringUtils.nullToEmpty(course.getNameSuffix())));
        intro.setText(StringUtils.nullToEmpty(course.getDescription()));
        countV.setText(String.valueOf(course.getCount() == null ? 0 : course.getCount()));

        float price = course.getPrice() == null ? 0 : course.getPrice();

        if (price > 0) {
            priceTV.setText(String.valueOf(price));
            iconFree.setVisibility(View.GONE);
            priceTV.setVisibility(View.VISIBLE);
        } else {
            priceTV.setVisibility(View.GONE);
            priceTV.setText("");
            iconFree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int type = request.getRequestId();
        switch (type) {
            // Data cast to CategoryResp rebuilds the tabs, replacing those built from the cache.
            case 2847: {
                CategoryResp resp = (CategoryResp) response.getData();
                handleCategories(resp);
                break;
            }

            // Only code 1 counts as success; anything else shows the response error. The request's
            // data is read as the page number: page 0 replaces the list, and any other page
            // appends to it.
            case 1342:
                CourseListResp listResp = (CourseListResp) response.getData();
                if (listResp != null && listResp.getCode() == 1) {
                    // A missing currentPage or hasNextPage becomes 0, which stops further
                    // load-more.
                    Integer currentPage = listResp.getCurrentPage() == null ? 0 : listResp.getCurrentPage();
                    Integer isHasNextPage = listResp.getHasNextPage() == null ? 0 : listResp.getHasNextPage();
                    int page = (Integer) request.getData();
                    if (page == 0) {
                        if (courseItems == null) {
                            courseItems = new ArrayList<>();
                        }
                        courseItems.clear();
                    }

                    List<CourseListResp.CourseInfo> list = listResp.getList();
                    if (list != null && !list.isEmpty()) {
                        courseItems.addAll(list);
                    }

                    getAdapter().setNewData(courseItems);
                    nextPage = currentPage;
                    // loadMoreComplete ends the loading footer in both cases. The listener is
                    // attached again only when hasNextPage is 1, and is otherwise removed.
                    if (isHasNextPage == 1) {
                        getAdapter().loadMoreComplete();
                        getAdapter().setOnLoadMoreListener(FindCourseListFragment.this, getRecyclerView());
                    } else {
                        getAdapter().loadMoreComplete();
                        getAdapter().setOnLoadMoreListener(null, getRecyclerView());
                    }
                    getAdapter().notifyDataSetChanged();
                } else {
                    showResponseError(response);
                }
                break;
            // The map goes from tag id to modify time. For each entry, the tab whose Category
            // value equals the id gets a badge when no time is stored under "tags_<id>", or when
            // the new time parses later than the stored one. Once a tab is badged, the scan for
            // that id stops.
            case 1100:
                MapResp mapResp = (MapResp) response.getData();
                if (mapResp == null || mapResp.getCode() != 1) {
                    return;
                }

                Map<String, String> modifyTimeMap = JsonUtils2.toStringMap(mapResp.map);
                if (Utility.isMapEmpty(modifyTimeMap) || Utility.isCollectionEmpty(categories)) {
                    return;
                }

                for (Map.Entry<String, String> entry : modifyTimeMap.entrySet()) {
                    String tagId = entry.getKey();
                    String modifyTime = entry.getValue();
                    int count = tabLayout.getTabCount();
                    for (int i = 0; i < count; i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        CategoryResp.Category tagItem = (CategoryResp.Category) tab.getTag();
                        if (tagId.equals(tagItem.getValue())) {
                            // For tag id "7" the key is "tags_7".
                            String latestModifyTime = UserPreferences.getPrefString(String.format("tags_%s", tagId));
                            if (StringUtils.isEmpty(latestModifyTime)) {
                                updateTabBadge(modifyTime, tagId, tab);
                                break;
                            }

                            Date lastUpdateTime = DateUtils.parseDate(getActivity(), modifyTime);
                            Date preUpdateTime = DateUtils.parseDate(getActivity(), latestModifyTime);
                            if (lastUpdateTime.after(preUpdateTime)) {
                                updateTabBadge(modifyTime, tagId, tab);
                                break;
                            }
                        }
                    }
                }
                break;

            // Each banner response first inflates a new header through initBanner and removes both
            // decorations, so that exactly one is attached when the branch ends. A failed response
            // or an empty list drops all header views and uses the hidden decoration.
            case 1110:
                initBanner();
                MessageListResp mListResp = (MessageListResp) response.getData();

                recyclerView.removeItemDecoration(bannerVisibleHelper);
                recyclerView.removeItemDecoration(bannerHiddenHelper);

                if (mListResp == null || mListResp.getCode() != 1) {
                    getAdapter().removeAllHeaderView();
                    recyclerView.addItemDecoration(bannerHiddenHelper);
                    return;
                }

                List<ShortcutInfo> bannerList = mListResp.getList();
                if (bannerList == null || bannerList.isEmpty()) {
                    getAdapter().removeAllHeaderView();
                    recyclerView.addItemDecoration(bannerHiddenHelper);
                    return;
                }

                if (Utility.isCollectionNotEmpty(bannerList)) {
                    // addHeader in initBanner has already given bannerView a parent, so it is
                    // detached first; a view cannot be added to a second parent.
                    ViewGroup parent = (ViewGroup) bannerView.getParent();
                    if (bannerView != null && parent != null) {
                        parent.removeView(bannerView);
                    }
                    getAdapter().addHeaderView(bannerView);
                    bannerView.setNewData(bannerList);
                    recyclerView.addItemDecoration(bannerVisibleHelper);
                } else {
                    getAdapter().removeAllHeaderView();
                    recyclerView.addItemDecoration(bannerHiddenHelper);
                }

                break;
        }
    }

    /**
     * Resetting nextPage to 0 makes the coming response replace the list instead of appending. The
     * category must be non-null.
     */
    public void selectCategory(CategoryResp.Category category) {
        this.selectedCategory = category;
        String tag = category.getValue();
        nextPage = 0;
        loadCourses(tag, nextPage);
    }

    /**
     * The selected tab gets no badge, and the broadcast goes out at once. Any other tab gets badge
     * number -1 and remembers the tag id under R.id.value, so that onTabSelected can broadcast it
     * later.
     */
    private void updateTabBadge(String modifyTime, String tagId, TabLayout.Tab tab) {
        if (tab.isSelected()) { // 当前选中
            MGReceiver.sendTextBroadcast("dis_tab_red_dot", tagId);
        } else {
            NotifyNumberView notifyNumberView = (NotifyNumberView) tab.getCustomView().getTag(R.id.notify_num);
            notifyNumberView.setNumber(-1);
            notifyNumberView.setTag(R.id.value, tagId);
        }
    }
}
