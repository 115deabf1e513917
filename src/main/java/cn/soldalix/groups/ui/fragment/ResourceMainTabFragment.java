/*
 * Fragment registered as ResourceMainTabFragment on BaseFragment2, acting as its own click
 * listener. It declares openCategory, which takes a category, a title, a stand-alone-title flag, a
 * group id and a group number.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("ResourceMainTabFragment")
public class ResourceMainTabFragment extends BaseFragment2 implements View.OnClickListener {
    public void openCategory(CategoryResp.Category category, String title, boolean standAloneTitle,
                             String groupId, String groupNumber) {
        throw null;
    }

    /** Only the title's back button is handled: it closes the page. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishPage();
        }
    }
}
