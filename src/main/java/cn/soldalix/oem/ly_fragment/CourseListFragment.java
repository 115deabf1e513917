/*
 * Shows a paged list of course entries fetched through CourseManager, using either a two-column
 * grid or a single-column list. onCreate reads the mode, tag id and title from the arguments, and
 * onActivityCreated builds the loader and requests page 1. handleResponse handles request ids 1349
 * and 1350 in the same way: it marks each item with type 2 or 0, applies the paging flag, and then
 * replaces or appends the adapter data. onLoadMoreRequested asks for the next page. Clicking an
 * item opens a course or detail screen, and an OK result from the course screen clears the list
 * and reloads it.
 */
package cn.soldalix.oem.ly_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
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
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("DisplayMoreCourseFragment")
public class CourseListFragment extends SimpleAdapterFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Tag id sent as "tagid"; when it is 0, as it is when the argument is missing, the filter is
     * left out.
     */
    private Long courseId;
    private String categoryName;
    /**
     * Chooses the item layout, the layout manager and which CourseManager search loadPage calls.
     */
    protected boolean gridMode;
    protected CourseManager dataLoader;
    /**
     * One-based page number; incremented before each load-more request and set back to 1 by
     * reloadFirstPage.
     */
    protected int pageIndex = 1;
    /**
     * Running counter copied into orgPos of each type-0 entity; the grid decoration uses it to
     * tell the left column from the right.
     */
    private int messageIndex = 1;
    /**
     * Stays 0 until onViewCreated computes it, and convert only resizes items while it is
     * positive.
     */
    private int itemWidth;

    /**
     * These extra keys must match the ones onCreate reads from the arguments.
     */
    public static Intent newIntent(Context context, String name, Long id, boolean grid) {
        return NormalActivityUtil.createFragmentIntent(context, CourseListFragment.class)
                .putExtra("category_name", name)
                .putExtra("course_id", id)
                .putExtra("from_view_id", grid);
    }

    @Override
    protected int getItemLayoutId() {
        return gridMode ? R.layout.discover_course_item : R.layout.dis_album_item;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The lookup is only consulted by a GridLayoutManager; type 0 takes one of the 2 spans so
        // two items share a row, and every other type fills the whole row.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                int type = adapter.getItemViewType(position);
                // the header view spans the whole row
                if (type == 273) {
                    return 2;
                } else if (type == 0) {
                    return 1;
                }

                return 2;
            }
        });
        // The span count 2 here must agree with the span sizes returned above.
        return gridMode ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity());
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new CourseAdapter2();
    }

    @Override
    protected void handleFailedResponse(Response response) {
        // Ending load-more and removing the listener stops the adapter from asking for further
        // pages after a failure.
        super.handleFailedResponse(response);
        adapter.loadMoreEnd();
        adapter.setOnLoadMoreListener(null, recyclerView);
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // Any visible loading indicator is hidden first, whichever path the response takes.
        dismissLoading();

        switch (request.getRequestId()) {
            case 1349: {
                CourseResp resp = (CourseResp) response.getData();
                // A null body or a code other than 1 ends load-more, reports the error and leaves
                // the list unchanged.
                if (resp == null || resp.getCode() != 1) {
                    adapter.loadMoreEnd();
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                CourseResp.CourseData info = resp.data;
                if (info == null) {
                    break;
                }

                // Paging is applied before the empty check, so an empty last page still ends
                // load-more.
                applyPaging(info);

                List<CourseResp.CourseOutline> data = info.courseOutlines;
                if (Utility.isCollectionEmpty(data)) {
                    break;
                }

                for (CourseResp.CourseOutline outline : data) {
                    // Type 2 sends these items to the outline branch of convert and onItemClick.
                    outline.itemType = 2;
                }

                // An empty adapter, as on the first page or after a reset, gets its data replaced;
                // otherwise the page is appended.
                if (Utility.isCollectionNotEmpty(adapter.getData())) {
                    adapter.addData(data);
                } else {
                    adapter.setNewData(data);
                }
                break;
            }

            case 1350: {
                CourseResp resp = (CourseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    adapter.loadMoreEnd();
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }

                CourseResp.CourseData info = resp.data;
                if (info == null) {
                    break;
                }

                applyPaging(info);

                List<CourseMessageEntity> data = info.messages;
                if (Utility.isCollectionEmpty(data)) {
                    break;
                }

                for (CourseMessageEntity entity : data) {
                    entity.itemType = 0;
                    // With messageIndex at 1, a page of three messages gets orgPos 1, 2 and 3, and
                    // the counter moves on to 4.
                    entity.orgPos = messageIndex++;
                }

                if (Utility.isCollectionNotEmpty(adapter.getData())) {
                    adapter.addData(info.messages);
                } else {
                    adapter.setNewData(info.messages);
                }
                break;
            }
        }
    }

    /**
     * A null hasNextPage counts as 0. The listener stays attached only while more pages exist, so
     * onLoadMoreRequested fires only then.
     */
    private void applyPaging(CourseResp.CourseData info) {
        if (NullDefaults.integerOrZero(info.hasNextPage) > 0) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }

        adapter.setOnLoadMoreListener(NullDefaults.integerOrZero(info.hasNextPage) > 0 ? this : null, recyclerView);
    }

    /**
     * Called from onViewCreated before the other hooks; a subclass can override it to set a
     * different title.
     */
    protected void applyTitle() {
        setTitle(categoryName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader must exist before reloadFirstPage, because loadPage calls it directly.
        dataLoader = new CourseManager(getAppContext());
        reloadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 0 is the one onItemClick uses for the course screen. The OK result is
        // passed on to the host activity, and the list is cleared so the reload replaces it
        // instead of appending.
        switch (requestCode) {
            case 0:
                getActivity().setResult(Activity.RESULT_OK);
                adapter.setNewData(null);
                reloadFirstPage();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intent = getArguments();
        // getLong gives 0 when the key is absent, which loadPage treats as no tag filter.
        this.courseId = intent.getLong("course_id");
        this.gridMode = intent.getBoolean("from_view_id");
        this.categoryName = intent.getString("category_name");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        MultiItemEntity item = (MultiItemEntity) adapter.getItem(position);

        // The item type set in handleResponse selects the target: type 2 opens the course screen
        // for a result, and type 0 opens the detail screen.
        switch (item.getItemType()) {
            case 2: {
                CourseResp.CourseOutline message = (CourseResp.CourseOutline) item;
                if (message == null) {
                    return;
                }

                Intent intent = NormalActivity.createCourseIntent(getActivity(), message.groupId, message.logo, message.id);
                startActivityForResult(intent, 0);
                break;
            }

            case 0: {
                CourseMessageEntity message = (CourseMessageEntity) item;
                if (message == null) {
                    return;
                }

                startActivity(DiscoverDetailFragment.newIntent(getContext(), message));
                break;
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The pre-increment makes the first load-more request page 2.
        loadPage(++pageIndex);
    }

    protected void loadPage(int page) {
        Map<String, String> options = new HashMap<>();
        // courseId is a Long, so this comparison unboxes it.
        if (courseId != 0) {
            options.put("tagid", String.valueOf(courseId));
        }

        options.put("currentPage", String.valueOf(page));

        if (gridMode) {
            // A weak response listener is passed on each request, so results come back through
            // handleResponse or handleFailedResponse.
            dataLoader.searchMoreMedia(options, createWeakResponseListener());
        } else {
            dataLoader.searchAlbumMore(options, createWeakResponseListener());
        }
    }

    /** Hooks run by onViewCreated after the title, in this order; a subclass fills them. */
    protected void initUris() {
    }

    protected void onInitHeaderViews() {
    }

    protected void onInitViews() {
    }

    protected void reloadFirstPage() {
        // Only the page number is reset here; clearing the list is left to the caller, as
        // onActivityResult does.
        pageIndex = 1;
        loadPage(pageIndex);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title and the three hooks run in this order before the decoration is added.
        applyTitle();

        initUris();

        onInitHeaderViews();
        onInitViews();

        int s = this.getResources().getDimensionPixelOffset(R.dimen.dp_15);
        int s2 = this.getResources().getDimensionPixelOffset(R.dimen.dp_20);
        int dp10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
        // For example, with s at 45 px on a 1080 px wide screen, the width is (1080 - 135) / 2 =
        // 472 px: two columns with three gaps.
        itemWidth = (UiUtils.getScreenWidth(getActivity()) - (s * 3)) / 2;

        // In grid mode, only type-0 items get horizontal offsets. In list mode, the header and
        // type-1 items get none, and every other item gets s on both sides and s2 below.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    if (adapter.getItemViewType(position) == 0) {
                        CourseMessageEntity entity = (CourseMessageEntity) adapter.getItem(position);
                        if (entity == null) {
                            return;
                        }

                        // With span count 2, orgPos 1 gives remainder 1, so isLeft is false and
                        // the offsets are left s and right 0. orgPos 2 gives isLeft true, with
                        // left dp10 and right s.
                        boolean isLeft = entity.orgPos % ((GridLayoutManager) layoutManager).getSpanCount() == 0;
                        outRect.set(isLeft ? dp10 : s, 0, isLeft ? s : 0, 0);
                    }

                    return;
                }

                // no offsets for the header view and type 1 items
                int itemType = adapter.getItemViewType(position);
                if (itemType == 273 | itemType == 1) {
                    return;
                }

                outRect.set(s, 0, s, s2);
            }
        });
    }

    /**
     * Every item uses the single layout chosen by getItemLayoutId when the adapter is built, and
     * convert fills it according to item type.
     */
    private class CourseAdapter2 extends SimpleAdapter<MultiItemEntity> {

        public CourseAdapter2() {
            super(getItemLayoutId());
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, MultiItemEntity item) {
            switch (item.getItemType()) {
                case 0: {
                    CourseMessageEntity message = (CourseMessageEntity) item;

                    ImageView icon = (ImageView) helper.getView(R.id.avatar);
                    TextView name = (TextView) helper.getView(R.id.name);

                    List<Media> mdz = message.getMedias();
                    // The title falls back first to the message content and then to the first
                    // media's file name without its extension.
                    String coverImage = null, title = message.getTitle();

                    if (StringUtils.isEmpty(title)) {
                        title = message.getContent();
                    }

                    if (Utility.isCollectionNotEmpty(mdz)) {
                        Media md = mdz.get(0);
                        String type = md.getType();
                        String src = md.getFileId();
                        // For video media, or a url whose extension is video or audio, the cover
                        // is taken from the remark; otherwise the file id is used.
                        coverImage = ("url".equals(type) && ("video".equals(md.getExtension()) || "audio".equals(md.getExtension()))) || "video".equals(type) ? md.getRemark() : src;

                        if (StringUtils.isEmpty(title)) {
                            title = Utility.removeExtension(md.getFileName());
                        }
                    }

                    ImageLoader.loadCircleSized(getAppContext(), coverImage, icon, R.drawable.bg_default_class_cover_image);

                    name.setText(StringUtils.nullToEmpty(title));
                    if (itemWidth > 0) {
                        ViewGroup.LayoutParams vgp = helper.getView(R.id.window).getLayoutParams();
                        // Only the width field of the existing layout params is changed, so the
                        // grid cell matches the computed column width.
                        vgp.width = itemWidth;
                    }
                    break;
                }

                case 2: {
                    CourseResp.CourseOutline outline = (CourseResp.CourseOutline) item;
                    ImageView logo = (ImageView) helper.getView(com.huawei.hms.R.id.icon);
                    ImageLoader.loadRounded(getContext(), outline.logo, logo, R.drawable.bg_default_class_cover_image);
                    helper.setText(com.huawei.hms.R.id.title, StringUtils.nullToEmpty(outline.name));
                    helper.setText(R.id.content, StringUtils.nullToEmpty(outline.courseIntro));
                    // The media count is formatted into the resource_num string.
                    helper.setText(R.id.resource_num, getString(R.string.resource_num, outline.mediaCount));
                    helper.setText(R.id.play_num, String.valueOf(outline.count));
                    break;
                }
            }
        }
    }
}
