/*
 * Builds the extra, non-member grid item views from an icon layout chosen per item type, and keeps
 * the icon ImageView in a holder on the view's tag. Subclasses supply the layout and icon
 * resources for each type.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;

/**
 * Base class for custom item view factories.
 *
 */
public abstract class IconItemFactory implements MemberGrid.OtherItemViewFactory {

    private boolean showFirstIcon = false;

    protected abstract int getIconRes(int type);

    protected abstract int getLayoutRes(int type);

    protected ImageView findIcon(View view) {
        return (ImageView) view.findViewById(R.id.icon);
    }

    @Override
    public View getItemView(int position, int type, View convert, LayoutInflater inflater, ViewGroup parent) {
        // The icon is set only when a view is inflated; a recycled view keeps the icon it already
        // shows.
        if (convert == null) {
            convert = inflater.inflate(getLayoutRes(type), parent, false);
            IconViewHolder holder = new IconViewHolder();
            holder.icon = findIcon(convert);
            convert.setTag(holder);
            holder.icon.setImageResource(getIconRes(type));
        }
        // With showFirstIcon on, type 0 views are reset on every call: position 0 gets the type
        // icon and any later position gets the default icon.
        if (type == 0 && showFirstIcon) {
            IconViewHolder holder = (IconViewHolder) convert.getTag();
            if (position > 0) {
                holder.icon.setImageResource(getDefaultIconRes());
            } else {
                holder.icon.setImageResource(getIconRes(type));
            }

        }
        return convert;
    }

    protected int getDefaultIconRes() {
        return 0;
    }

    static class IconViewHolder {
        public ImageView icon;
    }
}
