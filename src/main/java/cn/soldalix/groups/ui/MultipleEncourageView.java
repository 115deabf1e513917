/*
 * Shows the sub-items of one category as a horizontal, non-scrolling strip of reward cards.
 * setData takes the category and shows at most three cards. When there are more than three items,
 * it tells the adapter to overlay a "+count" label on the last card. The adapter, layout manager
 * and spacing decoration are made on the first useful call and reused after that. onFinishInflate
 * sets the context and the self-reference that setData and onItemClick use, so the view has to be
 * inflated from XML before setData is called.
 */
package cn.soldalix.groups.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.evaluate.reward.RewardCategoryFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.fragment.MessageActions;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MultipleEncourageView extends RecyclerView implements BaseQuickAdapter.OnItemClickListener {

    private Context context;
    private CategoryResp.Category category;
    /**
     * JSON of the category, built on the first tap of the count card and reused on later taps.
     */
    private String categoryJson;
    /**
     * This is the view itself, assigned in onFinishInflate; it stays null if the view is never
     * inflated.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CategoryAdapter adapter;
    /**
     * Added to the view at most once, on the first call that shows two or more cards.
     */
    private ItemDecoration spaceDecoration;

    public MultipleEncourageView(Context context) {
        super(context);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        // setData adds the decoration, layout manager and adapter through this reference.
        recyclerView = this;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read before the branch but is only used for the dialog.
        CategoryResp.Category item = this.adapter.getItem(position);
        // With more than three items, only positions 0 to 2 are bound, so position 2 is the card
        // with the "+count" overlay. Tapping it opens the whole category instead of one item's
        // dialog. Example: five items, tap on position 2, so the category screen opens.
        if (position == 2 && this.adapter.isShowCount()) {
            if (StringUtils.isEmpty(categoryJson)) {
                // The category is serialized once and the cached string is reused afterwards.
                categoryJson = category.toJson();
            }
            context.startActivity(RewardCategoryFragment.createIntent(context, categoryJson));
            return;
        }
        MessageActions.showCategoryDialog(item, context);
    }

    public void setData(CategoryResp.Category category) {
        this.category = category;
        // A null category, or one with no items, leaves the current adapter and list unchanged.
        if (this.category == null) {
            return;
        }
        List<CategoryResp.Category> datas = this.category.getDatas();
        if (Utility.isEmpty(datas)) {
            return;
        }
        // Example: with five items, showCount is true, count is 5 and only items 0 to 2 are shown,
        // with a "+5" overlay. With three items, all are shown and there is no overlay.
        boolean showCount = datas.size() > 3;
        if (adapter == null) {
            adapter = new CategoryAdapter();
            // Horizontal scrolling is turned off, so the strip stays fixed at the cards it shows.
            layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            adapter.setOnItemClickListener(this);
        }

        // This runs before the list is cut down, so count holds the full item count.
        adapter.setCountInfo(showCount, datas.size());
        if (showCount) {
            // The sublist is a view over the category's own list, not a copy made here.
            datas = datas.subList(0, 3);
        }
        // Spacing is set up only when at least two cards are shown.
        if (datas.size() > 1) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.dp_15);
            if (spaceDecoration == null) {
                spaceDecoration = new ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int adapterPosition = parent.getChildAdapterPosition(view);
                        // Every card gets spacing on its left, and the last card also gets it on
                        // its right. Example: three cards give offsets of 15dp left on each card
                        // plus 15dp right on position 2.
                        boolean last = adapterPosition == adapter.getItemCount() - 1;
                        int right = last ? spacing : 0;
                        outRect.set(spacing, 0, right, 0);
                    }
                };
                recyclerView.addItemDecoration(spaceDecoration);
            }
        }
        // The layout manager and adapter are set again on every call, then setNewData replaces the
        // bound list.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(datas);
    }

    private class CategoryAdapter extends SimpleAdapter<CategoryResp.Category> {
        private boolean showCount;
        private int count;

        public CategoryAdapter() {
            // The adapter starts with no data; setData fills it through setNewData.
            super(R.layout.card_evaluate_grid_item, null);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void convert(BaseRVHolderWrapper holder, CategoryResp.Category it) {
            super.convert(holder, it);
            if (it != null) {
                View window = holder.getView(R.id.window);
                // The width is forced to WRAP_CONTENT so that each card sizes to its content
                // inside the horizontal strip.
                window.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                String logoUrl = it.getLogo();
                String value = it.getValue();

                holder.setText(R.id.reward_name, StringUtils.nullToEmpty(it.getName()));
                if (it.getScore() != null) {
                    String score;
                    // A value starting with "-" marks a deduction, so the score gets a "-" prefix;
                    // any other value gets "+". Example: value "-3" with score 3 displays "-3".
                    if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                        score = String.format("-%d", it.getScore());
                    } else {
                        score = String.format("+%d", it.getScore());
                    }
                    holder.setText(R.id.value, StringUtils.nullToEmpty(score));
                }

                // isGif decides which of the two ImageViews shows the logo; the other one is
                // hidden.
                boolean isGif = Utility.isGif(it.getExtension(), it.getLogo());
                ImageView icon = holder.getView(R.id.icon);
                ImageView icon1 = holder.getView(R.id.icon1);

                ViewUtil.setVisible(icon, isGif);
                ViewUtil.setVisible(icon1, !isGif);

                ImageView iv = isGif ? icon : icon1;
                ImageLoader.displayImage(mContext, logoUrl, iv, 0);

                if (StringUtils.isEmpty(value) || !value.startsWith("-")) {
                    holder.setBackgroundRes(R.id.bg, R.drawable.bg_bonus_point);
                    holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_bonus_point);
                    holder.setBackgroundRes(R.id.bg_value, R.drawable.ic_add_points);
                } else {
                    holder.setBackgroundRes(R.id.bg, R.drawable.bg_deduction);
                    holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_deduction);
                    holder.setBackgroundRes(R.id.bg_value, R.drawable.ic_minus_points);
                }

                // Only the last bound card, and only when showCount is set, gets the count text
                // and the mask. Every other card has both hidden, which also clears them on
                // recycled holders.
                boolean isLast = showCount && holder.getAdapterPosition() == getData().size() - 1;
                if (isLast) {
                    holder.setText(R.id.count_tv, String.format("+%d", count));
                }
                holder.setVisible(R.id.count_tv, isLast);
                holder.setVisible(R.id.mask, isLast);
            }
        }

        /**
         * setData calls this before setNewData, so convert reads the current values.
         */
        public void setCountInfo(boolean showCount, int count) {
            this.showCount = showCount;
            this.count = count;
        }

        public boolean isShowCount() {
            return showCount;
        }
    }
}
