/*
 * Homework version of the course picker. It turns sync off, picks its title from the message type,
 * and returns the tapped category as JSON to the caller.
 */
package app.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectHomeworkCategoryFragment")
public class SelectHomeworkCategoryFragment extends SelectCourseFragment {

    @Override
    protected boolean isSyncEnabled() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        // Message type "1129" gets the permission title; any other type gets the required title.
        if ("1129".equals(messageType)) {
            return R.string.task_view_home_work_permission;
        }
        return R.string.home_work_required;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Taps on ListView header rows, which come before the first item, are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows that carry no category are ignored.
        if (category == null) {
            return;
        }
        Intent i = new Intent();
        // The category is returned as JSON under the "text" extra.
        i.putExtra("text", category.toJson());
        finishWithResult(i);
    }

}
