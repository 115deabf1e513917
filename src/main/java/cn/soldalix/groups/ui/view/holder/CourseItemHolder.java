package cn.soldalix.groups.ui.view.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a course row: cover, name and manager.
 */
public class CourseItemHolder {
    public ImageView icon;
    public TextView name;
    public TextView manager;
}
