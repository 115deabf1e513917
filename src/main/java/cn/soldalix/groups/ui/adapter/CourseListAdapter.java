/*
 * List adapter that shows each GroupInfo as a course row, with a cover image loaded from its logo,
 * its name, and its description placed in the course_manager text view.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

public class CourseListAdapter extends ContextListAdapter<GroupInfo> {

    public CourseListAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is made only when a new row is inflated and is kept in the view's tag. Recycled
        // rows reuse it, so the three view lookups run once per inflated row.
        if(convertView == null){
            holder  = new ViewHolder();
            convertView = getInflater().inflate(R.layout.college_course_item,parent,false);
            holder.icon = ((ImageView)convertView.findViewById(R.id.icon_wrapper));
            holder.courseName = (TextView)convertView.findViewById(R.id.course_name);
            holder.managerName = (TextView)convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        GroupInfo groupInfo = getItem(position);
        String logo = groupInfo.getLogo();
        ImageLoaderUtils.displayCourseCover(holder.icon,logo);
        // StringUtils.nullToEmpty turns a null name or description into empty text before it is
        // shown.
        holder.courseName.setText(StringUtils.nullToEmpty(groupInfo.getName()));
        holder.managerName.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
        return convertView;
    }

    class ViewHolder{
        ImageView icon ;// 图标

        TextView managerName;//创建人名字

        TextView courseName ;//课程名称
    }

}
