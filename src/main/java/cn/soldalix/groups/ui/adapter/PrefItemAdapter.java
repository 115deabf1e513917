/*
 * Builds a preference-style list on SectionListAdapter in which each position is either a section
 * header or an item, as chosen by an optional ItemViewTypeProvider. Text and indicator state are
 * pulled per position from provider interfaces rather than from stored data: the title provider is
 * used for both kinds of row, the description provider while showDescription is true, and the
 * visibility provider only when set. The constructor turns off the divider after the last row, and
 * getItemBackground gives the last position a background without a divider.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;

/**
 * 带 divider 的列表 Adapter
 *
 */
public class PrefItemAdapter extends SectionListAdapter {

    private LayoutInflater inflater;
    private ItemViewTypeProvider viewTypeProvider;
    private int itemLayoutId = R.layout.pref_item;
    /** item title provider. */
    protected ItemTitle titleProvider;
    /** item description provider. */
    protected ItemDescription descriptionProvider;
    /** item visibility provider. */
    private ItemVisibility visibilityProvider;
    private boolean showDescription = true;

    public PrefItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        setDividerAfterLast(false);
    }

    @Override
    public View createView(int position, View view, ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            {
                SectionViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder = new SectionViewHolder();
                    holder.bind(view);
                    view.setTag(holder);
                } else {
                    holder = (SectionViewHolder) view.getTag();
                }

                // Section titles come from the same title provider as item titles, so it must
                // handle both kinds of position.
                holder.titleView.setText(titleProvider.getTitle(position));
            }
                break;

            case 1:
            {
                ItemViewHolder2 holder;
                if (view == null) {
                    // A changed itemLayoutId only affects rows inflated afterwards; recycled rows
                    // keep the layout they were built with.
                    view = inflater.inflate(itemLayoutId, parent, false);
                    holder = new ItemViewHolder2();
                    holder.bind(view);
                    view.setTag(holder);
                } else {
                    holder = (ItemViewHolder2) view.getTag();
                }

                holder.titleView.setText(titleProvider.getTitle(position));
                if (showDescription) {
                    // When descriptions are hidden the text is not cleared, so a recycled row
                    // keeps its earlier description.
                    holder.descriptionView.setText(descriptionProvider.getDescription(position));
                }
                // Without a visibility provider the indicator keeps the visibility the layout
                // gives it.
                if (visibilityProvider != null) {
                    holder.indicatorView.setVisibility(visibilityProvider.isVisible(position) ? View.VISIBLE : View.GONE);
                }
            }
                break;
        }

        return view;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // With no provider every position is treated as an item row.
        if (viewTypeProvider != null) {
            result = viewTypeProvider.getViewType(position);
        } else {
            result = 1;
        }
        // Any non-zero value collapses to 1, for example a provider returning 5 yields an item
        // row, so createView only ever sees 0 or 1.
        return result == 0 ? 0 : 1;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    @Override
    protected int getItemBackground(int position, boolean section) {
        // The last position gets the no-divider background whether it is a section or an item.
        return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : super.getItemBackground(position, section);
    }

    public void setViewTypeProvider(ItemViewTypeProvider viewTypeProvider) {
        this.viewTypeProvider = viewTypeProvider;
    }

    public void setTitleProvider(ItemTitle titleProvider) {
        this.titleProvider = titleProvider;
    }

    public void setDescriptionProvider(ItemDescription descriptionProvider) {
        this.descriptionProvider = descriptionProvider;
    }

    public void setVisibilityProvider(ItemVisibility visibilityProvider) {
        this.visibilityProvider = visibilityProvider;
    }

    public interface ItemViewTypeProvider {
        int getViewType(int position);
    }
    public interface ItemTitle {
        String getTitle(int position);
    }

    public interface ItemDescription {
        String getDescription(int position);
    }

    public interface ItemVisibility {
        boolean isVisible(int position);
    }
}
