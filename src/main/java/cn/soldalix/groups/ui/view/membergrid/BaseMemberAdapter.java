/*
 * Gives a Members source a single item type, 2, and routes getItemView through a chain of
 * overridable methods: createView, getView, buildView, createItemView, then bindView. A subclass
 * overrides any one of them, and the calls before it reach it. If none is overridden, bindView
 * hands back convertView as it is, which is null when no view is recycled.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Members of one item type (2). A subclass gives the count, the items and the cell view, under
 * any of the names createView, getView, buildView, createItemView or bindView.
 */
public abstract class BaseMemberAdapter implements Members {

    /**
     * One shared array is returned by every getVisibleTypes call.
     */
    private static final int[] VISIBLE_TYPES = {2};

    @Override
    public int getItemViewType(int position) {
        // 2 stays clear of the grid's slot types 0 and 1 and below the limit of 3.
        return 2;
    }

    @Override
    public int[] getVisibleTypes() {
        return VISIBLE_TYPES;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return createView(convertView, inflater, parent, position);
    }

    public View createView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return getView(convertView, inflater, parent, position);
    }

    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return buildView(convertView, inflater, parent, position);
    }

    public View buildView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return createItemView(convertView, inflater, parent, position);
    }

    public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return bindView(convertView, inflater, parent, position);
    }

    public View bindView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        return convertView;
    }
}
