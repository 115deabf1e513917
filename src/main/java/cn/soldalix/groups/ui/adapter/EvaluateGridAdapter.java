/*
 * Grid adapter that shows CategoryResp.Category entries as bonus or deduction tiles. Each tile
 * gets the name, a signed score, a logo in one of two icon slots, and a checkbox showing whether
 * the category's id is in the selected list. A category whose value string starts with "-" gets
 * the deduction backgrounds and a minus sign; any other value is treated as a bonus. setCategories
 * and setSelectedIds only store references, so the caller refreshes the grid after changing them.
 */
package cn.soldalix.groups.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import java.util.ArrayList;
import java.util.List;

public class EvaluateGridAdapter extends FlaggedBaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CategoryResp.Category> categories;
    /**
     * Holds ids as strings, which createView compares against String.valueOf(category.getId());
     * when it is null, no tile is checked.
     */
    private ArrayList<String> selectedIds;

    public EvaluateGridAdapter(Context context ,String flag) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        this.categories = categories;
    }


    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public CategoryResp.Category getItem(int position) {
        return categories.get(position);

    }

    /**
     * DefaultLocale is suppressed for the String.format calls with %d below, which format using
     * the default locale.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View createView(final View contentView, LayoutInflater inflater, final ViewGroup parent, final int position) {
        EvaluateGridHolder holder;
        View view = contentView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.evaluate_grid_item, parent,false);
            holder = new EvaluateGridHolder();
            view.setTag(holder);
            holder.background = view.findViewById(R.id.bg);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.rewardName = (TextView) view.findViewById(R.id.reward_name);
            holder.checkbox = (ButtonDrawableCenterCheckbox) view.findViewById(R.id.checkbox);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.secondIcon = (ImageView) view.findViewById(R.id.icon1);
            holder.banner = (ImageView) view.findViewById(R.id.banner);
            holder.value = (TextView) view.findViewById(R.id.value);
            holder.bgValue = (ImageView) view.findViewById(R.id.bg_value);
        } else {
            holder = (EvaluateGridHolder) view.getTag();
        }
        CategoryResp.Category category = getItem(position);
        if (category != null) {
            String resident = category.getLogo();
            String value = category.getValue();
            holder.rewardName.setText(category.getName());
            holder.name.setText(StringUtils.nullToEmpty(category.getName()));

            // The sign comes from the value string, not from the score. Example: value "-3" with
            // score 3 gives "-3"; value "5" or an empty value with score 5 gives "+5"; a null
            // score leaves the label empty.
            String value1 = "";
            if (category.getScore() != null) {
                if (!StringUtils.isEmpty(value) && value.startsWith("-")) {
                    value1 = String.format("-%d", category.getScore());
                } else {
                    value1 = String.format("+%d", category.getScore());
                }
                value1 = StringUtils.nullToEmpty(value1);

            }

            holder.value.setText(value1);
            // Utility.isLowVersionCode decides, from the extension and the logo, which of the two
            // icon views is visible, and the logo is loaded only into that one.
            boolean lowVersionCode = Utility.isLowVersionCode(category.getExtension(), category.getLogo());
            ViewUtil.setVisibleOrGone(holder.icon,lowVersionCode);
            ViewUtil.setVisibleOrGone(holder.secondIcon,!lowVersionCode);
            ImageLoader.loadRounded(context,resident,lowVersionCode?holder.icon:holder.secondIcon,0);
            if (!StringUtils
                    .isEmpty(value) && value.startsWith("-")) {
                holder.background.setBackgroundResource(R.drawable.bg_deduction);
                holder.banner.setBackgroundResource(R.drawable.bg_banner_deduction);
                holder.bgValue.setBackgroundResource(R.drawable.ic_minus_points);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_bonus_point);
                holder.banner.setBackgroundResource(R.drawable.bg_banner_bonus_point);
                holder.bgValue.setBackgroundResource(R.drawable.ic_add_points);
            }
            boolean checked = false;
            // The checkbox only mirrors the selected list; with no list or a null id, the tile
            // shows unchecked.
            if (selectedIds != null) {
                if (category.getId() != null && selectedIds.contains(String.valueOf(category.getId()))) {
                    checked = true;
                }
            }
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(checked);
        }else{
            // For a null entry, only the name, the checkbox and the first icon are reset, and the
            // icon gets an empty path.
            holder.name.setText("");
            holder.checkbox.setVisibility(View.GONE);
            ImageLoader.loadEvaluationIcon(context,"",holder.icon);
        }
        return view;
    }


    /**
     * Caches every child view of evaluate_grid_item so that recycled tiles skip the lookups.
     */
    class EvaluateGridHolder {

        View background;
        ImageView banner;
        ImageView bgValue;
        //item 名字
        TextView rewardName;
        TextView name;
        //item 得分
        TextView value;
        ButtonDrawableCenterCheckbox checkbox;
        ImageView icon,secondIcon;
    }
}
