/*
 * Lets the user pick a category from the list supplied by SelectCourseFragment and saves it on the
 * CRM server as the client's category metadata. A tap on a row stores the category's id and name
 * in fields, shows a loading indicator and sends one save request. When the response with request
 * id 3843 arrives, code 1 finishes the fragment with the stored id and name as its result; any
 * other outcome shows the response message. Other request ids go to the base class, and the
 * remaining overrides supply the strings and resources the base screen shows.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectCrmClientCategoryFragment")
public class SelectCrmClientCategoryFragment extends SelectCourseFragment {

    /**
     * Id of the tapped category as text, kept from the click until the save response so it can go
     * into the result intent.
     */
    private String categoryId;
    /**
     * Name of the tapped category, kept for the result intent in the same way.
     */
    private String categoryName;

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getSelectTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached, when getString and getActivity
        // have no host to use.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // category saved for the client
            case 3843: {
                dismissLoading();
                GroupDetailResp r = (GroupDetailResp) response.getData();
                // Code 1 is the only success case; a null body or any other code shows the server
                // message and keeps the screen open.
                if (r != null && r.getCode() == 1) {
                    Intent intent = new Intent();
                    // The extras come from the fields set in onItemClick, so a second tap before
                    // this response changes what is returned.
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("category_name",categoryName);
                    finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.crm_client_info_category_title;
    }

    @Override
    protected int getAddTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected int getEmptyToastRes() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    protected String getHint() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so a position below the header count is a header
        // row and is ignored. With one header, position 0 is skipped and position 1 is the first
        // category.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerViewCount = listView.getHeaderViewsCount();
            if (position - headerViewCount < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }

        Long catalogId = category.getId();
        // A category without an id cannot be saved, so the tap does nothing.
        if (catalogId == null) {
            return;
        }
        categoryId = String.valueOf(catalogId);
        categoryName = category.getName();
        // One metadata entry keyed "m_category" carries the group number, the category id and the
        // category name as its value.
        MetaData metaData = new MetaData();
        metaData.setKey("m_category");
        metaData.setGroupNumber(getGroupNumber());
        metaData.setUserId(catalogId);
        metaData.setValue(category.getName());

        ArrayList<MetaData> courses = new ArrayList<>(1);
        courses.add(metaData);

        initHandler();

        int resId = R.string.submitting_data;
        // This loading indicator is dismissed in handleResponse under request id 3843.
        showLoadingRes(resId, false);

        // The response comes back through handleResponse.
        new CRMRequestSender(getActivity().getApplicationContext()).saveMetaData(courses, getGroupNumber(), getCurrentUserId(), new
                WeakRefResponseListener(this));
    }
}
