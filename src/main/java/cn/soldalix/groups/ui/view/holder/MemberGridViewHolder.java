package cn.soldalix.groups.ui.view.holder;

import cn.soldalix.groups.ui.view.GridItemViews;

/**
 * A member cell of a member grid: the member holder of {@link GridItemViews} (icon and name).
 */
public class MemberGridViewHolder extends GridItemViews.MemberViewHolder {
}
