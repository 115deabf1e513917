/*
 * Extends PrefItemAdapter so that rows of view type 0 use the list_enhance_section_item layout,
 * filled with a title and description from the inherited titleProvider and descriptionProvider.
 * Every other view type falls back to the parent's rendering. isEnabled returns true, so every row
 * can be selected.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.EnhanceSectionHolder;

public class EnhanceSectionAdapter extends PrefItemAdapter {
    public EnhanceSectionAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, int viewType) {
        if(viewType==0){
            // The holder binds its child views once and is stored in the tag, which is how both
            // new and recycled rows get it back below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_enhance_section_item, parent, false);
                EnhanceSectionHolder holder=new EnhanceSectionHolder();
                holder.bind(convertView);
                convertView.setTag(holder);
            }
            EnhanceSectionHolder enhanceSectionHolder= (EnhanceSectionHolder) convertView.getTag();
            enhanceSectionHolder.title.setText(titleProvider.getTitle(position));
            enhanceSectionHolder.subtitle.setText( descriptionProvider.getDescription(position));
            return convertView;
        }else {
            return super.createView(position,convertView,parent,viewType);

        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
