/*
 * Fills each row of a list of CategoryResp.Category entries using the college_course_item layout,
 * with a logo image, the entry's name and its extension text. createView either inflates a new row
 * or reuses a recycled one, and a holder stored in the view's tag saves the findViewById lookups
 * on reuse.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CategoryCourseAdapter extends ContextListAdapter<CategoryResp.Category> {
    public CategoryCourseAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        CategoryCourseHolder holder = null;
        if (convertView == null) {
            holder = new CategoryCourseHolder();
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.name = (TextView) convertView.findViewById(R.id.course_name);
            holder.manager = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (CategoryCourseHolder) convertView.getTag();
        }
        // Name and extension pass through nullToEmpty, so a recycled row gets its labels
        // overwritten even when the entry has no text. The logo string goes to the image loader
        // unchanged.
        CategoryResp.Category scoreRank = getItem(position);

        String uri = scoreRank.getLogo();

        holder.name.setText(StringUtils.nullToEmpty(scoreRank.getName()));
        ImageLoaderUtils.displayColumnImage(holder.icon, uri);
        holder.manager.setText(StringUtils.nullToEmpty(scoreRank.getExtension()));
        return convertView;
    }

    /**
     * Caches the icon and the two text views that are found when a row is first inflated.
     */
    class CategoryCourseHolder {
        ImageView icon;
        TextView name;
        TextView manager;
    }
}
