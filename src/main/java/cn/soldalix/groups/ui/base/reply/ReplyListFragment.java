/*
 * Paged list of replies. Each row shows the title, author, date, like count and liked state, text,
 * avatar and a grid of media, and a tap on the like button goes to the subclass. Loading is driven
 * by the page field: onActivityCreated and every load-more request both call the abstract loadPage
 * with getPage(). The subclass must therefore move page forward through setPage, or the same page
 * is requested again. Tapping an image opens ViewImages at that image, with saving enabled.
 */
package cn.soldalix.groups.ui.base.reply;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.ninegrid.NineGridLayout;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ReplyListFragment<T extends Reply> extends SimpleAdapterFragment<T> implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Starts at 0 and changes only through setPage here. It is the value that the next loadPage
     * call receives.
     */
    public int page = 0;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the activity exists, for whatever page is set at that moment (0
        // unless setPage was called).
        loadPage(getPage());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            // Only the like button is handled here. bindItem registers it with addOnClickListener,
            // and that is what routes its taps to this method.
            case R.id.like:
                onLikeClick(position);
                break;
            default:
                super.onItemChildClick(adapter, view, position);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    public abstract void loadPage(int page);

    public abstract void onLikeClick(int position);

    @Override
    public final void onLoadMoreRequested() {
        // Final, so every load-more request goes through loadPage with the current page.
        loadPage(getPage());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.ai_english_article_notes_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 15dp converted to pixels once, when the decoration is built.
            int padding = UiUtils.dp2px(getActivity(), 15.0F);
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                // Adds space above every row, including the first, and none at the sides or
                // bottom.
                outRect.set(0, padding, 0, 0);
            }
        });
        // Registered after super.onViewCreated, so the adapter is already attached to
        // recyclerView.
        getAdapter().setOnLoadMoreListener(this, recyclerView);
        getAdapter().openLoadAnimation();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T item) {
        super.bindItem(holder, item);
        String title = item.getTitle();
        // The title's visibility follows whether it is non-empty, and emptyIfNull keeps null out
        // of setText.
        holder.setGone(R.id.title, StringUtils.isNotEmpty(title));
        holder.setText(R.id.title, StringUtils.emptyIfNull(title));
        holder.setText(R.id.user_name, item.getFromUserName());
        // The create-time string is parsed and then formatted for display. The parsed result is
        // dereferenced with getTime, so parseDate must return a value.
        holder.setText(R.id.date, DateUtils.formatDate(getActivity(),
                DateUtils.parseDate(getActivity(), item.getCreateTime()).getTime()));

        // A null praise count is shown as 0.
        holder.setText(R.id.like_count, String.valueOf(item.getPraiseCount() == null
                ? 0 : item.getPraiseCount()));
        holder.setText(R.id.content, StringUtils.emptyIfNull(item.getContent()));
        holder.setGone(R.id.content, StringUtils.isNotEmpty(item.getContent()));
        ImageLoaderUtils.loadAvatar((ImageView) holder.getView(R.id.user_avatar), item.getFromUserAvatar());

        ImageButton buttonView = (ImageButton) holder.getView(R.id.like);
        // A reply counts as liked when getIsPraise equals EnableState.enabled. That state selects
        // the button and picks the count's colour.
        buttonView.setSelected(Constants.EnableState.enabled.equals(item.getIsPraise()));
        holder.setTextColor(R.id.like_count,
                getResources().getColor(Constants.EnableState.enabled.equals(item.getIsPraise()) ? R.color.model_essay_tag_select_color
                        : R.color.bg_praxis_item_color));
        holder.addOnClickListener(R.id.like);

        NineGridLayout itemPhotoContainer = (NineGridLayout) holder.getView(R.id.images);
        List<Media> medias = item.getMedias();
        // The grid's visibility follows whether any media exist, but the listener and list are set
        // either way.
        holder.setGone(R.id.images, Utility.isCollectionNotEmpty(medias));
        itemPhotoContainer.setItemClickListener(imageClickListener);
        itemPhotoContainer.setMediaList(medias);
    }

    /**
     * One listener shared by every row's image grid.
     */
    public NineGridLayout.OnItemClickListener imageClickListener = new NineGridLayout.OnItemClickListener() {
        @Override
        public void onItemClick(int position, ArrayList<ViewImage> imageInfo) {
            // position is the tapped image's index within imageInfo, and ViewImages opens at that
            // image.
            Intent intent = ViewImages.createIntentFromList(getActivity(), imageInfo, position);
            ViewImages.setSaveEnabled(intent, true);
            startActivity(intent);
        }
    };

}
