/*
 * Shows GroupInfo entries in the college_course_item layout, the same row layout
 * CategoryCourseAdapter uses: a cover image from the logo, the name, and the description in the
 * second text line. Rows are recycled through a CourseItemHolder stored in the view's tag, so the
 * child lookups happen only once per inflated view.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.view.holder.CourseItemHolder;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

public class GroupCourseAdapter extends ContextListAdapter<GroupInfo> {
    public GroupCourseAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        CourseItemHolder holder = null;
        if (convertView == null) {
            holder = new CourseItemHolder();
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.name = (TextView) convertView.findViewById(R.id.course_name);
            holder.manager = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (CourseItemHolder) convertView.getTag();
        }
        GroupInfo scoreRank = getItem(position);
        String uri = scoreRank.getLogo();
        // The cover goes through displayCourseCover, and the name and description fall back to
        // empty text when null.
        ImageLoaderUtils.displayCourseCover(holder.icon,uri);
        holder.name.setText(StringUtils.nullToEmpty(scoreRank.getName()));
        holder.manager.setText(StringUtils.nullToEmpty(scoreRank.getDescription()));
        return convertView;
    }
}
