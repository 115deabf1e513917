/*
 * Shows one category's media items in a two-column grid with paged loading. onCreate reads the
 * category name and type from the arguments, and onActivityCreated creates the CourseManager and
 * requests page 1 for that type. handleResponse handles each request-1350 reply: it stores the
 * returned page number, sets whether more pages may be requested, and adds the items to the
 * adapter. onLoadMoreRequested asks for the page after the stored one, so mCurrentPage links each
 * reply to the next request. bindItem picks a cover id and a caption from each entry's first
 * media, and tapping an entry that has media opens the detail screen.
 */
package cn.soldalix.oem.ly_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CourseMessageEntity;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.fragment.DiscoverDetailFragment;
import cn.soldalix.groups.ui.view.GridSpacingDecoration;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  查看全部视频
 */
@FragmentName(value = "SelectAllVideoFragment")
public class SelectAllVideoFragment extends SimpleAdapterFragment<CourseMessageEntity> implements BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Created in onActivityCreated and used for both the first request and every load-more
     * request.
     */
    private CourseManager mCourseLoader;
    private String courseType;
    private String mCategoryName;

    /**
     * Null until a successful reply arrives, then it holds the page number the server reported.
     */
    private Integer mCurrentPage;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1350: {
                CourseResp resp = (CourseResp) response.getData();
                // Only code 1 counts as success; any other reply, or a null body, is passed to
                // showResponseMessage.
                if (resp != null && resp.getCode() == 1) {
                    CourseResp.CourseData data = resp.data;
                    if (data == null) {
                        // A reply with no data returns before the page number, pagination or the
                        // list changes.
                        return;
                    }
                    List<CourseMessageEntity> messages = data.messages;
                    if (Utility.isCollectionNotEmpty(messages)) {
                        // Marks every entry with item type 0 before it reaches the adapter.
                        for (CourseMessageEntity message : messages) {
                            message.itemType = 0;
                        }
                    }
                    mCurrentPage = data.currentPage;
                    handlePagination(data);
                    // Items already shown means this is a later page, so it is appended: page 1
                    // with 10 items calls setNewData, and page 2 with 10 more calls addData for 20
                    // in all.
                    if (Utility.isCollectionNotEmpty(adapter.getData())) {
                        adapter.addData(data.messages);
                    } else {
                        adapter.setNewData(data.messages);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, matching the span count of 2 given to GridSpacingDecoration in
        // onViewCreated.
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCourseLoader = new CourseManager(getAppContext());
        Map<String, String> param = new HashMap<>();
        // The first request is always page "1". courseType was read in onCreate, which runs before
        // this method.
        param.put("currentPage", "1");
        param.put("category", courseType);
        mCourseLoader.searchMoreMedia(param, createWeakResponseListener());

        refreshEmptyView();
        refreshEmptyState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mCategoryName = bundle.getString("category_name");
        Long mCourseId = bundle.getLong("course_id");
        courseType = bundle.getString("course_type");
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.course_round_item;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        Message entity = (Message) adapter.getItem(position);
        if (entity == null) {
            return;
        }

        // Entries without media ignore the tap; every media type opens the same detail screen.
        if (entity.getMedias() != null && entity.getMedias().size() > 0) {
            List<Media> medias = entity.getMedias();
            String mediaType = medias.get(0).getType();
            switch (mediaType) {
                case "audio":
                case "video":
                case "url":
                    startActivity(DiscoverDetailFragment.newIntent(getContext(), entity));
                    break;
                default:
                    startActivity(DiscoverDetailFragment.newIntent(getContext(), entity));
                    break;
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        Map<String, String> param = new HashMap<>();
        // Sends the page after the one stored from the last response. If no response has arrived
        // yet, currentPage is left out.
        if (mCurrentPage != null) {
            // For example, if the last reply reported page 2, this requests "3".
            param.put("currentPage", String.valueOf(mCurrentPage + 1));
        }
        param.put("category", courseType);

        mCourseLoader.searchMoreMedia(param, createWeakResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(StringUtils.emptyIfNull(mCategoryName));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // 15 dp is turned into pixels for the gap between grid cells.
        int sapce = UiUtils.dp2px(getAppContext(), 15.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, sapce, true));
    }

    /**
     * parentId is stored under "course_id" and courseType under "course_type"; onCreate reads the
     * same keys back.
     */
    public static Intent newIntent(Context context, String item, String courseType, Long parentId) {
        return NormalActivityUtil.createFragmentIntent(context, SelectAllVideoFragment.class)
                .putExtra("category_name", item)
                .putExtra("course_id", parentId)
                .putExtra("course_type", courseType);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CourseMessageEntity item) {
        super.bindItem(holder, item);
        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        TextView name = (TextView) holder.getView(R.id.name);

        // The caption uses the title, or the content when the title is empty. It then uses the
        // first media's file name without its extension when the text is still empty or that
        // media's extension is "mp3".
        List<Media> medias = item.getMedias();
        String text = item.getTitle();
        if (StringUtils.isEmpty(text)) {
            text = item.getContent();
        }
        String fileId = null;
        if (Utility.isCollectionNotEmpty(medias)) {
            Media media = medias.get(0);
            String type = media.getType();
            fileId = media.getFileId();
            String extension = media.getExtension();
            // For a "video" media, or a "url" media whose extension is "video" or "audio", the
            // cover id comes from the remark instead of the file id.
            if (("url".equals(type) && ("video".equals(extension)
                    || "audio".equals(extension))) || "video".equals(type)) {
                fileId = media.getRemark();
            }
            if (StringUtils.isEmpty(text) || "mp3".equals(extension))
                text = Utility.removeExtension(media.getFileName());
        }
        // fileId stays null when the entry has no media; the default class cover drawable is
        // passed to the loader.
        ImageLoader.loadCircleSized(getContext(), fileId, avatar, R.drawable.bg_default_class_cover_image);
        name.setText(StringUtils.emptyIfNull(text));
    }

    private void handlePagination(CourseResp.CourseData d) {
        // A null hasNextPage counts as 0. A positive value ends this load normally and keeps this
        // fragment as the load-more listener; otherwise the list is marked as ended and the
        // listener is set to null.
        if (NullDefaults.integerOrZero(d.hasNextPage) > 0) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }

        adapter.setOnLoadMoreListener(
                NullDefaults.integerOrZero(d.hasNextPage) > 0 ? this : null, recyclerView);
    }
}
