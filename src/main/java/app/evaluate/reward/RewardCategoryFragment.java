/*
 * Shows reward categories from a JSON string, passed in the fragment arguments, as a three-column
 * grid grouped by parent name. onCreate reads the JSON and closes the screen when it is empty;
 * onActivityCreated decodes it. setupCategories turns the flat list into a title row, the members
 * and a spacer row for each group, then hands the result to the shared multi-item adapter.
 * registerItemTypes maps type 1 to the section layout and type 0 to the card layout. The span
 * lookup makes type 0 one column wide and everything else full width, and convertItem binds each
 * row by the same type.
 */
package app.evaluate.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.adapter.BaseMultiItemFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

@FragmentName("ShowMultipleEncourageFragment")
public class RewardCategoryFragment extends BaseMultiItemFragment<CategoryResp.Category> {

    /**
     * Pixel height given to untitled spacer rows in convertItem; set from dp_13 in
     * onActivityCreated.
     */
    private int sectionHeight;
    /**
     * Top margin in pixels applied to every grid card in convertItem; set from dp_10 in
     * onActivityCreated.
     */
    private int itemMargin;
    /**
     * Raw category JSON, read from the "text" argument in onCreate and decoded in
     * onActivityCreated.
     */
    private String json;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        RecyclerView.Adapter adapter = super.createAdapter();
        // Grid items take one column, section rows span the whole width
        ((MultiItemAdapter) adapter).setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                CategoryResp.Category item = (CategoryResp.Category) multiItemAdapter.getItem(position);
                // A missing item is treated like a section row and spans all three columns.
                if (item == null) {
                    return 3;
                }
                // With a span count of 3, a group of five cards lays out as a full-width title, a
                // row of three cards, a row of two cards, then the full-width spacer.
                return item.getItemType() == 0 ? 1 : 3;
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count of 3 must match the full-width value of 3 returned by the span lookup in
        // createAdapter.
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.evaluate);
        getView().findViewById(R.id.window).setBackgroundColor(getResources().getColor(R.color.white));

        CategoryResp category = CategoryResp.fromJson(json);
        List<CategoryResp.Category> datas = category.getDatas();
        // Only a non-empty list is grouped and bound; otherwise no data is set on the adapter.
        if (Utility.isCollectionNotEmpty(datas)) {
            setupCategories(datas);
        }
        sectionHeight = AppResources.getDimensionPixelSize(R.dimen.dp_13);
        itemMargin = AppResources.getDimensionPixelSize(R.dimen.dp_10);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json = getArguments().getString("text");
        // Empty or missing JSON finishes the screen, since there is nothing to show.
        if (StringUtils.isEmpty(json)) finishSelf();
    }

    public static Intent createIntent(Context context, String json) {
        // Stores the JSON under "text", the same key onCreate reads from its arguments.
        return NormalActivity.newIntent(context, RewardCategoryFragment.class).putExtra("text", json);
    }

    @Override
    protected void registerItemTypes(SparseArray registrar) {
        super.registerItemTypes(registrar);
        // Type 1 rows use the section layout and type 0 rows use the card layout; convertItem
        // switches on the same two values.
        registrar.put(1, R.layout.list_section_item);
        registrar.put(0, R.layout.card_evaluate_grid_item);
    }


    private void setupCategories(List<CategoryResp.Category> list) {
        ListGrouper<String, CategoryResp.Category> listGrouper = new ListGrouper();
        listGrouper.setItems(list);
        listGrouper.setKeyExtractor(new ListGrouper.KeyExtractor<String, CategoryResp.Category>() {
            @Override
            public String extractKey(CategoryResp.Category item) {
                // Clears the type on every incoming item, so in the grouped list only the title
                // and spacer rows built by the collector carry type "1".
                item.setType(null);
                // Items with the same parent name land in one group.
                return item.getParentName();
            }
        });
        // Each group becomes a titled section row, its items, then an untitled spacer row
        listGrouper.setCollector(new ListGrouper.GroupCollector<String, CategoryResp.Category>() {
            @Override
            public void collect(String key, List<CategoryResp.Category> pickUpList, List<CategoryResp.Category> resultList) {
                // For a group "A" holding A1 and A2, the collector appends title "A", A1, A2, then
                // a spacer.
                CategoryResp.Category categoryTitle = new CategoryResp.Category();
                categoryTitle.setType("1");
                categoryTitle.setParentName(key);
                resultList.add(categoryTitle);
                resultList.addAll(pickUpList);
                // The spacer has type "1" but no parent name, so convertItem gives it the fixed
                // sectionHeight and a white background instead of a title.
                CategoryResp.Category categoryFooter = new CategoryResp.Category();
                categoryFooter.setType("1");
                resultList.add(categoryFooter);
            }
        });
        List<CategoryResp.Category> resultList = listGrouper.group();
        // Replaces the adapter's data with the grouped list in one call.
        multiItemAdapter.setNewData(resultList);
    }

    @Override
    public void convertItem(BaseViewHolder holder, CategoryResp.Category item) {
        super.convertItem(holder, item);
        switch (item.getItemType()) {
            case 1:
                // A section row is a title row exactly when its parent name is non-empty; spacer
                // rows built without a parent name take the other branch.
                if (StringUtils.isNotEmpty(item.getParentName())) {
                    holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.getParentName()));
                    // A recycled spacer row gets its title row's height back.
                    holder.getView(R.id.section).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    holder.setText(R.id.section_title, "");
                    View section = holder.getView(R.id.section);
                    section.getLayoutParams().height = sectionHeight;
                    section.setBackgroundColor(Color.WHITE);
                }
                break;
            case 0:
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getView(R.id.window).getLayoutParams();
                // Set on every bind, so recycled card views keep the same spacing.
                layoutParams.topMargin = itemMargin;

                String src = item.getLogo();
                String value = item.getValue();
                String title = String.format("",
                        StringUtils.nullToEmpty(item.getName()),
                        StringUtils.nullToEmpty(item.getValue()));
                holder.setText(R.id.reward_name, title);

                // Utility.isLowVersionCode, given the item's extension and logo, picks one of the
                // two image views: that view is shown and receives the logo, and the other is
                // hidden.
                boolean isLowCode = Utility.isLowVersionCode(item.getExtension(), item.getLogo());
                ImageView v1 = holder.getView(R.id.icon);
                ImageView v2 = holder.getView(R.id.icon1);
                ViewUtil.setVisibleOrGone(v1, isLowCode);
                ViewUtil.setVisibleOrGone(v2, !isLowCode);

                ImageLoader.loadRounded(getActivity(), src, isLowCode ? v1 : v2, 0);

                // A value starting with "-" counts as a deduction: "-2" gets the deduction
                // backgrounds, while "3", an empty value or null gets the bonus ones.
                if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                    holder.setBackgroundRes(R.id.bg, R.drawable.bg_deduction);
                    holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_deduction);
                } else {
                    holder.setBackgroundRes(R.id.bg, R.drawable.bg_bonus_point);
                    holder.setBackgroundRes(R.id.banner, R.drawable.bg_banner_bonus_point);
                }
                break;
        }
    }
}
