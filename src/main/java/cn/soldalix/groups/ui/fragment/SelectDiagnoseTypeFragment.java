/*
 * Shows a list of leave-reason categories fetched from the server and returns the tapped one to
 * the caller as the result extras "diagnosisCauseId", "diagnosisCauseText" and "status". Fetching
 * and list display come from the parent SelectCourseFragment: this class issues request 1318,
 * checks its response, and hands the categories to onCategoriesLoaded. A category whose status is
 * "7" opens a single-text editor first, and the typed text is returned in place of the category
 * name. The tapped category is kept in a field between the click and the editor's result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择请假理由
 */
@FragmentName("SelectDiagnoseTypeFragment")
public class SelectDiagnoseTypeFragment extends SelectCourseFragment {

    /**
     * Set on every tapped category. It is read again when the editor returns with request code
     * 12291, so the returned id and status belong to the row that opened the editor.
     */
    private CategoryResp.Category selectedCategory;

    @Override
    protected void requestCategories(String selectType, long cacheTime, String tag) {
        // The group number is resolved from the activity, the current user id and the tag, and the
        // response comes back to handleResponse through a weak-reference listener.
        String groupNumber = Utility.resolveLocalPath(getActivity(), getCurrentUserId(), tag);
        getCategoryRequest().loadCategoryList(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 1318 is handled here; every other request id goes to the parent, so the
        // parent's own requests keep working.
        if (response.getRequestInfo().getRequestId() != 1318) {
            super.handleResponse(response);
            return;
        }

        CategoryResp resp = (CategoryResp) response.getData();
        // Missing data or any code other than 1 shows the server's message. An empty category list
        // returns quietly and leaves the list unchanged.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        List<CategoryResp.Category> courseList = resp.category.getDatas();
        if (!Utility.isCollectionNotEmpty(courseList)) {
            return;
        }
        onCategoriesLoaded(courseList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Cancelled results, or results with no data, go to the parent. An OK result with data but
        // a request code other than 12291 is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 12291:
                    //如果是其他内容
                    if (selectedCategory == null) return;
                    // The editor's "text" extra replaces the category name. A null text is sent as
                    // an empty string.
                    Intent intent = new Intent();
                    String text = data.getStringExtra("text");
                    intent.putExtra("diagnosisCauseId", String.valueOf(selectedCategory.getId()));
                    intent.putExtra("diagnosisCauseText", StringUtils.emptyIfNull(text));
                    intent.putExtra("status", selectedCategory.getStatus());
                    finishWithResult(intent);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // Rows whose position is below the header count are headers, so taps on them are ignored.
        // For example, with one header, position 0 is skipped and position 1 is the first
        // category.
        if (parent instanceof ListView) {
            int offset = ((ListView) parent).getHeaderViewsCount();
            if(position - offset<0) return;
        }
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if(item == null) return;
        selectedCategory = item;
        // Status "7" means free text. The editor opens with the category name and the leave-reason
        // hint, and request code 12291 matches the case in onActivityResult.
        if ("7".equals(selectedCategory.getStatus())) {
            Intent intent = NormalActivity.createEditSingleTextIntent(getActivity());
            EditSingleText.putTextExtras(intent,item.getName() , null,getString(R.string.leave_reason_hint), R.string.leave_reason_hint, null, 3, true, 32);
            intent.putExtra("from_vc", fromVc);
            startActivityForResult(intent, 12291);
        } else {
            // Any other status finishes at once: the id is converted to a string and the name is
            // used as the text.
            Intent intent = new Intent();
            intent.putExtra("diagnosisCauseId", String.valueOf(item.getId()));
            intent.putExtra("diagnosisCauseText", StringUtils.emptyIfNull(item.getName()));
            intent.putExtra("status", item.getStatus());
            finishWithResult(intent);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.leave_reason;
    }

    @Override
    protected boolean isSyncEnabled() {
        return false;
    }
}
