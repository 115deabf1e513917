/*
 * Drives an expandable app-center list whose rows are chosen by getItemViewType. Section headers
 * (type 1) expand or collapse their children when tapped, and type 5 holds a nested three-column
 * grid with its own header and footer. The other types are an about row (6), a row of three
 * progress circles (4), a divider row (2) and plain titled rows. The adapter is its own click
 * listener: section rows carry their holder and section in view tags, which onClick reads back to
 * toggle expansion. A view with id container is forwarded to the ItemClickListener instead.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp;
import cn.soldalix.groups.logic.transport.data.DormRatingDetailIntents;
import cn.soldalix.groups.logic.transport.data.PublishAssetsScrapFragment;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.view.CustomProgressView;
import cn.soldalix.groups.utils.StateDrawableFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心列表
 */

public class AppManagerViewAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseRVHolderWrapper> implements View.OnClickListener {

    /**
     * Handed to each nested grid adapter when it is first built, so taps on grid cells reach this
     * listener.
     */
    private BaseQuickAdapter.OnItemClickListener onItemClickListener;

    private Context context;
    private AccelerateInterpolator interpolator;
    /**
     * Receives clicks on views with id container; while it is null those clicks are dropped.
     */
    private ItemClickListener clickListener;

    @Override
    protected void convert(BaseRVHolderWrapper helper, MultiItemEntity item) {
        // Labelled cases are matched before default wherever it sits, so default only catches
        // types with no case of their own, such as type 3.
        switch (helper.getItemViewType()) {
            case 1:
                PublishAssetsScrapFragment section = (PublishAssetsScrapFragment) item;
                helper.setText(R.id.section_title, section.section);
                helper.itemView.setOnClickListener(this);
                // The plain tag holds the holder and custom_id holds the section; onClick relies
                // on both to find the adapter position and the section to toggle.
                helper.itemView.setTag(helper);
                helper.itemView.setTag(R.id.custom_id, section);
                ImageView arrow = helper.getView(R.id.ic_arrow);
                animateArrow(section, arrow);
                helper.itemView.setTag(R.id.ic_arrow, arrow);
                break;
            case 5:
                RecyclerView recyclerView = helper.getView(R.id.recycle_view);
                final DormRatingDetailIntents app = (DormRatingDetailIntents) item;
                // The inner grid is built only on the first bind of this view. Later binds reuse
                // it and refresh the header title and header tag from the current item.
                if (recyclerView.getAdapter() == null) {

                    TabAdapter gridAdapter = new TabAdapter();
                    gridAdapter.setOnItemClickListener(onItemClickListener);
                    recyclerView.setAdapter(gridAdapter);
                    recyclerView.setBackgroundColor(Color.WHITE);
                    GridLayoutManager layoutManager = new GridLayoutManager(helper.itemView.getContext(), 3);
                    // Created empty and captured by the span lookup, so the header and footer
                    // positions are computed from its size.
                    final List items = new ArrayList();
                    // header and footer span the full row
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                        @Override
                        public int getSpanSize(int position) {
                            // Position 0 is the header and items.size()+1 is the footer. With 4
                            // items, positions 1 to 4 take one of three spans each and position 5
                            // takes the full row.
                            return position == 0 || items.size() + 1 == position ? 3 : 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    View header = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.app_manager_index_view, recyclerView, false);
                    header.setOnClickListener(this);
                    header.setTag(app);
                    View footer = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_section_item, recyclerView, false);
                    // This is the first header view added, so getHeaderLayout().getChildAt(0)
                    // below finds it on later binds.
                    gridAdapter.addHeaderView(header);
                    gridAdapter.addFooterView(footer);
                    TextView moreApp = header.findViewById(R.id.app_name);
                    moreApp.setText(app.title);
                    ((TabAdapter) recyclerView.getAdapter()).setNewData(items);
                }
                // Re-tags and re-titles the header on every bind because a recycled view may now
                // show a different item; its click then reports the current item.
                View boundHeader = ((TabAdapter) recyclerView.getAdapter()).getHeaderLayout().getChildAt(0);
                boundHeader.setTag(app);
                ((TextView) boundHeader.findViewById(R.id.app_name)).setText(app.title);
                // The cast requires the grid to carry LinearLayout params from its parent;
                // wrap-content height lets the row size to its grid.
                LinearLayout.LayoutParams gl = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                gl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(gl);
                break;

            case 6:
                // The group number and a fixed "关于" label are set only when the item is a
                // DormRatingDetailIntents.
                if (item instanceof DormRatingDetailIntents) {
                    helper.setText(R.id.group_number, StringUtils.emptyIfNull(((DormRatingDetailIntents) item).groupNumber));
                    helper.setText(R.id.app_name, "关于");
                }
                break;
            default:
                // Only DormRatingDetailIntents items get a title and divider; a null title leaves
                // the previous text in place.
                if (item instanceof DormRatingDetailIntents) {
                    DormRatingDetailIntents radarItem = (DormRatingDetailIntents) item;
                    String title = radarItem.title;
                    if (title != null) {
                        helper.setText(R.id.app_name, title);
                    }
                    // The section view is shown when dividerGone is false and hidden when it is
                    // true.
                    helper.setGone(R.id.section, !radarItem.dividerGone);

                }
                break;
            case 4:
                // Cast without a type check, so type 4 rows must hold DormRatingDetailIntents.
                DormRatingDetailIntents ratingItem = (DormRatingDetailIntents) item;
                helper.setText(R.id.app_name, ratingItem.title);
                helper.setGone(R.id.section, !ratingItem.dividerGone);
                CustomProgressView firstCircle = helper.getView(R.id.first_circle);
                // Each of the three circles is set to 50 regardless of the item's fields.
                firstCircle.setValue(50);
                CustomProgressView secondCircle = helper.getView(R.id.second_circle);
                secondCircle.setValue(50);
                CustomProgressView thirdCircle = helper.getView(R.id.third_circle);
                thirdCircle.setValue(50);
                break;

            case 2:
                if (item instanceof DormRatingDetailIntents) {
                    helper.setGone(R.id.section, !((DormRatingDetailIntents) item).dividerGone);
                }
        }

    }

    @Override
    public void onClick(View v) {
        // A container view reports its own tag with position -100 rather than an adapter position.
        if (v.getId() == R.id.container) {
            if (clickListener != null) {
                clickListener.onItemAction(v, v.getTag(), -100);
            }
        } else {
            // Any other clicked view must carry the holder tag set in case 1; a null tag skips the
            // toggle.
            BaseRVHolderWrapper holder = (BaseRVHolderWrapper) v.getTag();
            if (holder != null) {
                PublishAssetsScrapFragment entry = (PublishAssetsScrapFragment) v.getTag(R.id.custom_id);
                toggleExpand(entry, holder.getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemAction(View view, Object tag, int position);
    }

    private void animateArrow(final PublishAssetsScrapFragment h,
                              final ImageView arrow) {
        ViewUtil.rotateView(arrow, 100, interpolator);

    }

    private void toggleExpand(final PublishAssetsScrapFragment h, int position) {
        // expand returns how many child rows it inserted. Zero means nothing was added, for
        // example when the section is already open, so the section is collapsed instead and one
        // tap toggles it.
        if (expand(position) == 0) {
            collapse(position);
        }
    }

    /**
     * Binds the grid cells used by type 5 rows; each cell view keeps its summary under custom_id
     * for click handlers.
     */
    private class TabAdapter extends SimpleAdapter<AppSummaryResp.AppSummary> {

        public TabAdapter() {
            super(R.layout.table_tab);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, AppSummaryResp.AppSummary item) {
            super.convert(helper, item);
            helper.itemView.setTag(R.id.custom_id, item);
            helper.setText(R.id.title, item.name);
            helper.setText(R.id.left_count, item.type);
            View windowView = helper.getView(R.id.window);
            Drawable drawable = windowView.getBackground();
            // Only a GradientDrawable background is tinted and wrapped in a pressed-state
            // drawable; any other background is left as it is.
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(windowView.getContext().getResources().getColor(R.color.app_manager_tab));
                windowView.setBackground(StateDrawableFactory.createPressedBubbleDrawable(helper.itemView.getContext(), drawable, R.color.app_manager_tab));
            }
        }
    }

    /**
     * Starts with no data and registers no item types itself.
     */
    protected AppManagerViewAdapter() {
        super(null);
    }
}
