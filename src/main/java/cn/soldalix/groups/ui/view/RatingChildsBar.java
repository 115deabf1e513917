/*
 * Shows a row of short text items, one per selectable category, and toggles each category's
 * selection when its item is tapped. setChilds keeps the given list, reuses child views by
 * position, inflates new ones only when needed, and hides any surplus. onClick flips the
 * category's isSelect between 1 and 0 and, when multi-select is off, clears every other selected
 * item. It then reports the change through the callback. The flags showOnlySelected, itemClickable
 * and item layout must be set before setChilds, because that method reads them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;

import java.util.List;

/**
 * 评定量表的分级选择, 孩子的列表
 */

public class RatingChildsBar extends LinearLayout implements View.OnClickListener {

    /**
     * This is the same list given to setChilds; onClick changes its Category objects in place, so
     * getChilds returns the current selection.
     */
    private List<Category> childs;
    private int itemLayoutResId = R.layout.rating_childs_bar_item;

    private ChildClickCallback callback;
    /**
     * Read only in setChilds: unselected categories get no view, and changing the flag later needs
     * another setChilds call.
     */
    private boolean showOnlySelected;
    /**
     * Checked both when setChilds attaches click listeners and at the start of onClick.
     */
    private boolean itemClickable = true;
    /**
     * 是否可以多选
     */
    private boolean multiSelect = true;

    public RatingChildsBar(Context context) {
        super(context);
    }

    public RatingChildsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingChildsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingChildsBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 获取所有孩子的选择状态
     * @return 所有孩子的选择状态(每个孩子)
     */
    public List<Category> getChilds() {
        return childs;
    }

    /**
     * The clicked view's tag holds its Category; hidden surplus views have a null tag and are
     * ignored here.
     */
    @Override
    public void onClick(View v) {
        if (!itemClickable) {
            return;
        }
        Category category = (Category) v.getTag(R.id.tag_obj);
        if (category == null || category.getId() == null) {
            return;
        }
        // Only the value 1 counts as selected; null or any other value is treated as unselected
        // and becomes 1. For example null gives 1, and 1 gives 0.
        Integer select = category.getIsSelect();
        boolean isSelect = false;
        if (select != null && select == 1) {
            isSelect = false;
            select = 0;
        } else {
            isSelect = true;
            select = 1;
        }
        category.setIsSelect(select);

        // In single-select mode the loop walks every child, casting each to TextView, and resets
        // any other category marked 1 to 0 with the normal colour and background.
        if (!multiSelect) {
            int count = getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    TextView tv = (TextView) getChildAt(i);
                    Category c = (Category) tv.getTag(R.id.tag_obj);
                    if (c != null && c != category) {
                        Integer s = c.getIsSelect();
                        if (s != null && s == 1) {
                            c.setIsSelect(0);
                            tv.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
                            tv.setBackgroundResource(R.drawable.bg_rating_childs_bar_item);
                        }
                    }
                }
            }
        }

        // The callback runs after the model flip and after other items are cleared, but before the
        // clicked view is restyled.
        if (callback != null) {
            callback.onChildSelected(this, childs, category);
        }
        TextView tv = (TextView) v;
        if (isSelect) {
            tv.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
        } else {
            tv.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
        }
        tv.setBackgroundResource(isSelect ? R.drawable.bg_rating_childs_bar_item_pressed : R.drawable.bg_rating_childs_bar_item);
    }

    public void setCallback(ChildClickCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置孩子的选择状态
     * @param childs 所有孩子的选择状态(每个孩子的Id, 名称和选择状态)
     */
    public void setChilds(List<Category> childs) {
        // The loop counter n counts only the categories that get a view, so it is both the next
        // child index to reuse and the number of visible items.
        this.childs = childs;
        int n = 0;
        LayoutInflater inflater = null;

        if (childs != null && !childs.isEmpty()) {
            for (Category category : childs) {
                // Entries that are null or have a null id take no slot, so they never shift later
                // items.
                if (category == null || category.getId() == null) {
                    continue;
                }
                Integer select = category.getIsSelect();
                boolean isSelect = select != null && 1 == select;
                if (showOnlySelected && !isSelect) {
                    continue;
                }

                TextView itemView;
                if (getChildCount() > n) {
                    itemView = (TextView) getChildAt(n);
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(getContext());
                    }
                    itemView = (TextView) inflater.inflate(itemLayoutResId, this, false);
                    // The first item loses its left margin only when it is freshly inflated, that
                    // is when no child existed yet.
                    if (n == 0) {
                        MarginLayoutParams lp = (MarginLayoutParams) itemView.getLayoutParams();
                        lp.leftMargin = 0;
                    }
                    addView(itemView);
                }

                if (itemClickable) {
                    itemView.setOnClickListener(this);
                } else {
                    itemView.setClickable(false);
                    itemView.setClickable(false);
                }
                // The label is trimmed and then cut: a two-character name is kept whole, and any
                // other non-empty name shows only its first character. For example "Alice" becomes
                // "A".
                String name = category.getName();
                if (name != null) {
                    name = name.trim();
                    if (name.length() > 0) {
                        if (name.length() == 2) {
                            name = name.substring(0, 2);
                        } else {
                            name = name.substring(0, 1);
                        }
                    }
                } else {
                    name = "";
                }
                itemView.setText(name);
                if (isSelect) {
                    itemView.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
                } else {
                    itemView.setTextColor(getResources().getColorStateList(R.color.rating_childs_bar_item_text));
                }
                itemView.setBackgroundResource(isSelect ? R.drawable.bg_rating_childs_bar_item_pressed : R.drawable.bg_rating_childs_bar_item);
                // The tag ties the view to its Category so onClick can find and toggle it.
                itemView.setTag(R.id.tag_obj, category);
                n ++;
            }
        }
        // Views beyond n stay attached but are hidden and untagged, so the next setChilds call can
        // reuse them.
        int c = getChildCount();
        if (c > n) {
            for (int i = n; i < c; i++) {
                View view = getChildAt(i);
                view.setVisibility(View.GONE);
                view.setTag(R.id.tag_obj, null);
            }
        }
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowOnlySelected(boolean showOnlySelected) {
        this.showOnlySelected = showOnlySelected;
    }

    public interface ChildClickCallback {
        void onChildSelected(RatingChildsBar bar, List<Category> childs, Category category);
    }
}
