/*
 * Lists courses, each with a cover image, a name and one line of secondary text. Recycled rows are
 * reused through a CourseViewHolder stored as the view tag. The showManager flag chooses what
 * fills the secondary line: the send text by default, or the push-count text when the flag is set.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseInfoResp;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 大学课程列表Adapter
 */

public class CollegeCourseAdapter extends ContextListAdapter<CourseInfoResp.CourseItem>{
    /**
     * Read on every bind, but the setter does not refresh the list, so rows already shown keep
     * their text until they are bound again.
     */
    private boolean showManager;

    public CollegeCourseAdapter(Context context) {
        super(context);
    }

    public void setShowManager(boolean showManager) {
        this.showManager = showManager;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new CourseViewHolder();
            view = getInflater().inflate(R.layout.college_course_item, parent, false);
            // The cover ImageView is looked up by the icon_wrapper id.
            holder.iconView = (ImageView) view.findViewById(R.id.icon_wrapper);
            holder.nameView = (TextView) view.findViewById(R.id.course_name);
            holder.managerView = (TextView) view.findViewById(R.id.course_manager);
            view.setTag(holder);
        } else {
            holder = (CourseViewHolder) view.getTag();
        }

        CourseInfoResp.CourseItem item = getItem(position);
        ImageLoaderUtils.displayCourseCover(holder.iconView, StringUtils.nullToEmpty(item.getLogo()));
        holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
        // Both branches overwrite managerView on every bind, so a recycled row never keeps the
        // previous course's line.
        if(!showManager) {
            holder.managerView.setText(StringUtils.nullToEmpty(item.getSendText()));
        }else{
            holder.managerView.setText(StringUtils.nullToEmpty(item.getPushCountText()));
        }

        return view;
    }

    class CourseViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView managerView;
    }
}
