/*
 * Course picker used before choosing a cross-subject substitute. Tapping an item opens the
 * substitute-teacher picker for the same cell and dates, with the item's id added. That picker's
 * OK result is handed back unchanged to whoever opened this screen.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.CategoryPickerFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectCourseFragment")
public class SelectCourseFragment extends CategoryPickerFragment {

    /**
     * onCreate reads back id, startDate and endDate; the other extras are left to
     * CategoryPickerFragment.
     */
    public static Intent newIntent(Context context, String gn, String id, String startDate, String endDate) {
        Intent intent = NormalActivity.createIntent(context, SelectCourseFragment.class);
        intent.putExtra("category_id", "1");
        intent.putExtra("title", context.getString(R.string.select_course_title));
        intent.putExtra("select_type", 0);
        intent.putExtra("group_number", gn);
        intent.putExtra("id", id);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        return intent;
    }

    public String startDate;
    public String endDate;
    public String itemId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        startDate = args.getString("startDate");
        endDate = args.getString("endDate");
        itemId = args.getString("id");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one onItemClick uses. OK returns the teacher picker's Intent as it
        // is, so the caller reads the substitute directly; a cancel keeps this screen open.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category item = adapter.getItem(position);
        // The tapped category's id goes in as the last argument, alongside the cell id and dates
        // this screen received.
        SelectSubstituteTeacherFragment.startSelect(this, 1, itemId, startDate, endDate, String.valueOf(item.getId()));
    }
}
