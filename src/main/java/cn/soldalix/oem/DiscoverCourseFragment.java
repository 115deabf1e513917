/*
 * Shows a course discovery screen: a banner and a row of category shortcuts as list headers, two
 * tabs, and a pull-to-refresh list. Selecting a tab runs loadCourses, which shows any cached
 * response at once, sends the matching CourseManager request and switches the list between a
 * two-column video grid and a one-column album list. handleResponse routes each reply by request
 * id to loadMessageList or loadOutlineList, which flatten tagged groups into a section row
 * followed by its items. A third request, sent from onActivityCreated, fills the category row.
 * Screens opened from the list reload the current tab when they return RESULT_OK.
 */
package cn.soldalix.oem;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseMessageEntity;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.fragment.DiscoverDetailFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.ly_fragment.CourseListFragment;
import cn.soldalix.oem.ly_fragment.SearchDisCourseFragment;
import cn.soldalix.oem.ly_fragment.SelectAllVideoFragment;
import cn.soldalix.oem.ly_fragment.SelectVideoCategoryFragment;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.SimpleStickIndicatorBannerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("DiscoverCourseFragment")
public class DiscoverCourseFragment extends SimpleAdapterFragment implements TabLayout.OnTabSelectedListener {

    protected TabLayout tabLayout;

    private SimpleStickIndicatorBannerView<CourseResp.CourseBanner> bannerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set in onStop when the app goes behind a launcher; onResume only clears it.
     */
    private boolean pendingRefresh;
    private CourseManager courseLogic;
    /**
     * Passed to the course list and search screens; onViewCreated sets it true after the first tab
     * is selected, overriding the false that loadCourses stores for tag "1".
     */
    private boolean isAllType;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private int itemWidth;                                   //item的宽度
    private View headerView;
    private CategoryAdapter categoryAdapter;


    private String tabType;//类型

    /**
     * Renders three row types: 0 is a video message cell, 1 a section title spanning both grid
     * columns, 2 an album card.
     */
    private class CourseMultiAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        public CourseMultiAdapter(List data) {
            super(data);
            addItemType(1, R.layout.discover_section);
            addItemType(0, getItemLayoutId());
            addItemType(2, R.layout.dis_album_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, MultiItemEntity item) {
            // The default branch is reached for type 1 section rows, which may be either a
            // CourseMessageEntity or a CourseOutline depending on the tab.
            String name = null;
            int itemType = holder.getItemViewType();
            switch (itemType) {
                case 0:
                    CourseMessageEntity model = (CourseMessageEntity) item;
                    ImageView iconIV = holder.getView(R.id.avatar);
                    TextView titleTV = holder.getView(R.id.name);
                    List<Media> contentList = model.getMedias();
                    String title = model.getTitle();
                    // Title falls back in order: the title, then the content, then the first
                    // media's file name.
                    if (StringUtils.isEmpty(title)) {
                        title = model.getContent();
                    }

                    String content = model.getContent();
                    String icon = null;
                    if (Utility.isNotEmpty(contentList)) {
                        Media media = contentList.get(0);
                        String mediaType = media.getType();
                        icon = media.getFileId();
                        // For a video, or a url whose extension is video or audio, the thumbnail
                        // comes from the remark rather than the file id.
                        if (("url".equals(mediaType) && ("video".equals(media.getExtension()) || "audio".equals(media.getExtension())))
                                || "video".equals(mediaType)) {
                            icon = media.getRemark();
                        }
                        if (StringUtils.isEmpty(title)) {
                            title = media.getFileName();
                        }


                    }
                    ImageLoader.loadCircleSized(getAppContext(), icon, iconIV, R.drawable.bg_default_class_cover_image);
                    titleTV.setText(StringUtils.nullToEmpty(title));
                    // itemWidth stays 0 until onViewCreated computes it; at 0 the layout's own
                    // width is kept.
                    if (itemWidth > 0) {
                        holder.getView(R.id.window).getLayoutParams().width = itemWidth;
                    }
                    break;
                default:
                    if (item instanceof CourseMessageEntity) {
                        name = ((CourseMessageEntity) item).getCategoryName();
                    } else if (item instanceof CourseResp.CourseOutline) {
                        name = ((CourseResp.CourseOutline) item).categoryName;
                    }
                    holder.setText(R.id.name, name);
                    break;
                case 2:
                    //专辑列表
                    CourseResp.CourseOutline courseOutline = (CourseResp.CourseOutline) item;
                    ImageLoader.loadRounded(getContext(), courseOutline.logo, holder.getView(R.id.icon), R.drawable.bg_default_class_cover_image);
                    holder.setText(R.id.title, StringUtils.nullToEmpty(courseOutline.name));
                    holder.setText(R.id.content, StringUtils.nullToEmpty(courseOutline.courseIntro));
                    holder.setText(R.id.resource_num, getString(R.string.resource_num, courseOutline.mediaCount));
                    holder.setText(R.id.play_num, String.valueOf(courseOutline.count));


                    break;
            }
        }
    }

    /**
     * Shows the cached copy stored under the same id the response uses, so the list fills before
     * the network reply; only tags "1" and "2" send a request, and any other tag just starts the
     * spinner.
     */
    private void loadCourses(String type) {
        tabType = type;
        isAllType = "".equals(tabType);
        refreshLayout.setRefreshing(true);
        if ("2".equals(tabType)) {
            CourseResp data = getCacheData(CourseResp.class, String.valueOf(1349));
            if (data != null) {
                loadOutlineList(data);
            }
            courseLogic.requestAlbumByIndex(createWeakResponseListener());
            // Albums use one column; the grid's span lookup and decoration only apply to the video
            // tab.
            recyclerView.setLayoutManager(linearLayoutManager);
        } else if ("1".equals(tabType)) {
            CourseResp data = getCacheData(CourseResp.class, String.valueOf(1350));
            if (data != null) {
                loadMessageList(data);
            }
            courseLogic.requestAllVideoData(createWeakResponseListener());
            recyclerView.setLayoutManager(gridLayoutManager);
        }

    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.discover_course_fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Inspects the single top running task; if it belongs to another package that is a
        // launcher, the app was left for the home screen.
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
        if (Utility.isEmpty((Collection<?>) appTask)) {
            return;
        }
        String packageName = appTask.get(0).topActivity.getPackageName();
        String pName = getActivity().getPackageName();
        // The app's own activity on top means no refresh is wanted.
        if (StringUtils.isEqual(pName, packageName)) {
            return;
        }
        if (!StringUtils.isEqual(pName, packageName) && Utility.isLauncherPackage(getActivity(), packageName)) {
            pendingRefresh = true;
        }
    }

    //初始化横向滑动课程分类的列表
    private void initCategoryList() {
        // The header's holder view is hidden so only the horizontal category row shows.
        headerView = addHeader(R.layout.ly_index_app_view);
        headerView.findViewById(R.id.holder).setVisibility(View.GONE);
        RecyclerView rv = headerView.findViewById(R.id.recycle_view);
        final int edgeSpace = getResources().getDimensionPixelSize(R.dimen.dp_15);
        final int itemSpace = getResources().getDimensionPixelSize(R.dimen.dp_27);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Five items are expected (at most four tags plus the "all" entry): item 0 gets
                // the edge margin on its left, item 4 the edge margin on its right, and every
                // other item itemSpace on its right.
                outRect.set(pos == 0 ? edgeSpace : 0, 0, pos == 4 ? edgeSpace : itemSpace, 0);
            }
        });
        // Horizontal scrolling is turned off, so the row must fit the screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        rv.setLayoutManager(layoutManager);
        layoutManager.setReverseLayout(false);
        categoryAdapter = new CategoryAdapter();
        rv.setAdapter(categoryAdapter);

    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Section rows (type 1) take both columns of the two-span grid; item rows and positions
        // with no item take one.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                MultiItemEntity model = (MultiItemEntity) adapter.getItem(position);
                if (model == null) {
                    return 1;
                }
                return model.getItemType() == 1 ? 2 : 1;
            }
        });

        // Kept in a field so loadCourses can switch back to it after the album tab.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        return gridLayoutManager;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new CourseMultiAdapter(null);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.discover_course_item;
    }

    /** Hooks run by onActivityCreated before the tags are requested; a subclass fills them. */
    protected void initRecyclerView() {
    }

    protected void loadData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        initRecyclerView();
        loadData();
        courseLogic.requestDiscoverTags(createWeakResponseListener());
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter-given position indexes data directly here, so the item type decides which
        // screen opens.
        MultiItemEntity item = (MultiItemEntity) adapter.getItem(position);
        int itemType = item.getItemType();
        switch (itemType) {
            case 0:
                CourseMessageEntity model = (CourseMessageEntity) item;
                if (model == null) {
                    return;
                }
                startActivity(DiscoverDetailFragment.newIntent(getContext(), model));
                break;
            // A section title opens the full course list for its category; request code 1 brings a
            // reload on return.
            case 1:
                Long categoryId;
                String categoryName;
                if (item instanceof CourseMessageEntity) {
                    CourseMessageEntity itemModel = (CourseMessageEntity) item;
                    categoryId = itemModel.getCategoryId();
                    categoryName = itemModel.getCategoryName();

                } else {
                    // On the album tab a section row is a CourseOutline whose category was set
                    // from the tag's value in loadOutlineList.
                    CourseResp.CourseOutline courseOutline = (CourseResp.CourseOutline) item;
                    categoryId = courseOutline.category;
                    categoryName = courseOutline.categoryName;
                }
                startActivityForResult(CourseListFragment.newIntent(getActivity(), categoryName, categoryId, isAllType), 1);
                break;
            case 2:
                CourseResp.CourseOutline courseOutline = (CourseResp.CourseOutline) item;
                // Request code 0 is handled with code 1 in onActivityResult.
                startActivityForResult(NormalActivity.getAlbumIntent(getActivity(), courseOutline.groupId, courseOutline.logo, courseOutline.id), 0);
                break;
        }

    }

    @Override
    protected void handleFailedResponse(Response response) {
        super.handleFailedResponse(response);
        // The spinner is stopped here because success paths stop it per request id.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void handleResponse(Response response) {
        // The ids match those passed to getCacheData in loadCourses, so cached and live data go
        // through the same loaders.
        Request requestInfo = response.getRequestInfo();
        dismissLoading();
        int requestId = requestInfo.getRequestId();
        switch (requestId) {
            case 1349:
                refreshLayout.setRefreshing(false);
                CourseResp weakData = (CourseResp) response.getData();
                // A null body or any code other than 1 shows the server message and leaves the
                // list unchanged.
                if (weakData == null || weakData.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    loadOutlineList(weakData);
                }
                break;
            case 1350:
                refreshLayout.setRefreshing(false);
                CourseResp disData = (CourseResp) response.getData();
                if (disData == null || disData.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    loadMessageList(disData);
                }
                break;
            case 2847:
                CategoryResp cateData = (CategoryResp) response.getData();
                // Holds at most four tags, then an extra "all" entry; with no tags the row is left
                // as it was.
                List<CategoryResp.Category> list = cateData.tags;
                if (Utility.isEmpty(list)) {
                    return;
                }
                list = list.subList(0, Math.min(4, list.size()));
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(getString(R.string.book_task_all_category));
                // The score field carries a drawable id for this entry, and the "delete" type
                // tells CategoryAdapter to load that id instead of a logo and to open the category
                // picker on click.
                category.setScore(R.drawable.ic_teacher_dis_all);
                category.setType("delete");
                list.add(category);
                categoryAdapter.setDataList(list);
                break;
            default:
                super.handleResponse(response);
                break;
        }


    }

    /**
     * Turns album tags into a flat list: a type 1 header per tag followed by its outlines as type
     * 2. Tags without outlines are dropped, so no empty header appears. With no data or tags the
     * method returns early and the list keeps its old rows.
     */
    private void loadOutlineList(CourseResp resp) {
        CourseResp.CourseData data = resp.data;
        if (data == null) {
            return;
        }
        List<CourseResp.CourseTag> list = data.courseTags;
        if (Utility.isEmpty(list)) {
            return;
        }
        List dataList = new ArrayList(list.size());
        for (CourseResp.CourseTag item : list) {
            List<CourseResp.CourseOutline> courseOutlineList = item.courseOutlineList;
            if (Utility.isEmpty(courseOutlineList)) {
                continue;
            }
            for (CourseResp.CourseOutline outline : courseOutlineList) {
                outline.itemType = 2;
            }
            CourseResp.CourseOutline disMainModel = new CourseResp.CourseOutline();
            disMainModel.categoryName = item.name;
            // The header's id is taken from parentId only when present, keeping the default
            // otherwise.
            if (item.parentId != null) {
                disMainModel.id = item.parentId;
            }
            disMainModel.category = item.value;
            disMainModel.itemType = 1;
            dataList.add(disMainModel);
            dataList.addAll(courseOutlineList);
        }
        adapter.setNewData(dataList);
    }

    /**
     * Video tags are flattened the same way as albums, as a type 1 header per tag then its
     * messages as type 0; banners are replaced only when the reply has some.
     */
    private void loadMessageList(CourseResp resp) {
        CourseResp.CourseData data = resp.data;
        if (data == null) {
            return;
        }
        if (Utility.isNotEmpty(data.banners)) {
            bannerView.setNewData(data.banners);
        }
        List<CourseResp.CourseTag> list = data.courseTags;
        if (Utility.isEmpty(list)) {
            return;
        }
        List dataList = new ArrayList();
        for (CourseResp.CourseTag item : list) {
            List<CourseMessageEntity> courseMessageList = item.messages;
            if (Utility.isEmpty(courseMessageList)) {
                continue;
            }
            // orgPos numbers messages from 1 within each section so the grid decoration can tell
            // columns apart regardless of header rows; e.g. a section of three gets 1, 2, 3.
            int orgPos = 1;
            for (CourseMessageEntity message : courseMessageList) {
                message.itemType = 0;
                message.orgPos = orgPos++;

            }
            CourseMessageEntity disMainModel = new CourseMessageEntity();
            disMainModel.setCategoryName(item.name);
            disMainModel.setCategoryId(item.value);
            disMainModel.itemType = 1;
            dataList.add(disMainModel);
            dataList.addAll(courseMessageList);
        }

        adapter.setNewData(dataList);
    }

    /**
     * A banner tap opens the group page named by the banner's group id and logo.
     */
    private void initBanner() {
        bannerView = addHeader(R.layout.simple_stick_indicator_banner_view).findViewById(R.id.banner);
        bannerView.setItemRes(R.layout.round_corner_banner_item);
        bannerView.setItemClickListener(new BannerView.ItemClickListener<CourseResp.CourseBanner>() {
            @Override
            public void onItemClick(CourseResp.CourseBanner item) {
                Intent intent = NormalActivity.getGroupIntent(getActivity(), item.groupId, item.logo);
                startActivity(intent);
            }
        });
        bannerView.setCoverListener(new BannerView.CoverListener<CourseResp.CourseBanner>() {

            @Override
            public void bindCover(BannerView<CourseResp.CourseBanner> bannerView, View view, CourseResp.CourseBanner data) {
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(data.title);
                ImageView img = view.findViewById(R.id.img);
                ImageLoader.loadPickerImage(getActivity(), img, data.logo);
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化轮播
        initBanner();
        initCategoryList();

        tabLayout = (TabLayout) view.findViewById(R.id.group_tab_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.link_text);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no tab type yet there is nothing to reload, so the spinner is stopped at
                // once.
                if (StringUtils.isEmpty(tabType)) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadCourses(tabType);
                }
            }
        });

        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(this);
            view.findViewById(R.id.search_icon).setOnClickListener(this);
        }


        courseLogic = new CourseManager(getAppContext());

        tabLayout.addTab(createTab("1", R.string.all_video));
        tabLayout.addTab(createTab("2", R.string.album));
        tabLayout.getTabAt(0).select();
        isAllType = true;
        final int edgeSpace = getResources().getDimensionPixelSize(R.dimen.dp_15);
        final int texSpace = getResources().getDimensionPixelSize(R.dimen.dp_10);
        final int itemSpace = getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Two cells share the screen width less three edge margins; e.g. a 1080 px screen with 45
        // px margins gives (1080 − 135) / 2 = 472 px after integer division.
        itemWidth = (UiUtils.getDisplayWidth(getActivity()) - edgeSpace * 3) / 2;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int pos = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    // Only video cells get offsets in the grid; section rows and headers keep
                    // zero.
                    if (adapter.getItemViewType(pos) == 0) {
                        // The data index is the adapter position less one, for the header row
                        // ahead of the data.
                        CourseMessageEntity model = (CourseMessageEntity) adapter.getItem(pos - 1);
                        if (model == null) {
                            return;
                        }
                        // Even orgPos gets texSpace left and edgeSpace right; odd gets edgeSpace
                        // left and nothing right. With two spans, orgPos 3 gives 3 % 2 = 1, so
                        // (edgeSpace, 0, 0, 0).
                        boolean left = model.orgPos % ((GridLayoutManager) layoutManager).getSpanCount() == 0;
                        outRect.set(left ? texSpace : edgeSpace, 0, left ? edgeSpace : 0, 0);
                    }
                } else {
                    int viewType = adapter.getItemViewType(pos);
                    boolean section = viewType == 1;
                    // 273 is the adapter's header view type
                    if (viewType == 273 || section) {
                        return;
                    }
                    // Album cards get edge margins on both sides and itemSpace below; headers and
                    // section titles get none.
                    outRect.set(edgeSpace, 0, edgeSpace, itemSpace);
                }

            }
        });


    }

    /**
     * The tag holds the type string that onTabSelected passes to loadCourses, so it must be "1" or
     * "2" to trigger a request.
     */
    public TabLayout.Tab createTab(String name, int resId) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setTag(name);
        tab.setText(resId);
        return tab;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_icon:
                // Search is scoped by isAllType, the same flag passed to the course list.
                startActivity(SearchDisCourseFragment.newIntent(getActivity(), isAllType));
                break;
            default:
                super.onClick(v);
                break;

        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        loadCourses((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the list as it is.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 0:
            case 1:
                // Both codes reload whichever tab is showing, using the last tabType.
                loadCourses(tabType);
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the category shortcuts and handles their taps itself rather than through the
     * fragment's list listener.
     */
    private class CategoryAdapter extends SimpleAdapter<CategoryResp.Category> implements BaseQuickAdapter.OnItemClickListener {
        public CategoryAdapter() {
            super(R.layout.index_app_item, null);
            setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            CategoryResp.Category model = (CategoryResp.Category) adapter.getItem(position);
            if (model == null) {
                return;
            }
            // The "all" entry added in handleResponse opens the category picker; a real tag opens
            // its video list with its name, value and id.
            if ("delete".equals(model.getType())) {
                startActivity(SelectVideoCategoryFragment.newIntent(getActivity()));
            } else {
                startActivity(SelectAllVideoFragment.newIntent(getActivity(), model.getName(), model.getValue(), model.getId()));
            }


        }

        @Override
        protected void convert(BaseRVHolderWrapper wrapper, CategoryResp.Category item) {
            super.convert(wrapper, item);
            if ("delete".equals(item.getType())) {
                // For the "all" entry the score holds the drawable id set in handleResponse; other
                // entries load their logo.
                ImageLoader.loadResourceId(getContext(), item.getScore().intValue(), wrapper.getView(R.id.icon));
            } else {
                ImageLoader.loadAppIcon(getActivity(), item.getLogo(), wrapper.getView(R.id.icon));
            }
            wrapper.setText(R.id.text, StringUtils.nullToEmpty(item.getName()));
        }
    }
}
