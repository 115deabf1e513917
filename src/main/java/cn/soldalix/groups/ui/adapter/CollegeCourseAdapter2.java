/*
 * Shows course entries in a list, one row per AbstractItemLoader.ChatCallback item. createView
 * inflates college_course_item only when no recycled row is offered, keeps the icon and name views
 * in a CourseViewHolder stored as the row's tag, and then calls bindView to fill them from the
 * item at that position.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CollegeCourseAdapter2 extends ContextListAdapter<AbstractItemLoader.ChatCallback> {

    public CollegeCourseAdapter2(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        View view;
        // A recycled row already carries its holder as a tag, so only new rows pay for inflation
        // and findViewById.
        if (convertView == null) {
            holder = new CourseViewHolder();
            view = getInflater().inflate(R.layout.college_course_item, parent, false);
			holder.courseIcon = (ImageView) view.findViewById(R.id.icon_wrapper);
            holder.courseName = (TextView) view.findViewById(R.id.course_name);
			TextView mCourseManager = (TextView) view.findViewById(R.id.course_manager);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CourseViewHolder) view.getTag();
        }

        // Bind view
        bindView(holder, getItem(position), position);


        return view;
    }

	/**
	 * Sets both views on every call, so a recycled row never shows the previous item's cover or
	 * name; a null name becomes empty text.
	 */
	public void bindView(CourseViewHolder holder, AbstractItemLoader.ChatCallback item, int position) {
        String iconUrl = item.getIcon();
        ImageLoaderUtils.displayCourseCover(holder.courseIcon, iconUrl);
        holder.courseName.setText(StringUtils.emptyIfNull(item.getName()));
	}

    public class CourseViewHolder {
		ImageView courseIcon;
		TextView courseName;
	}

}
