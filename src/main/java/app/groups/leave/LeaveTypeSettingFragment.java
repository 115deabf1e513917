/*
 * Adds, renames or deletes one leave type, stored as a category of type "36" for a group.
 * newIntent passes the category as JSON only when editing, so a null category means add mode: the
 * title switches and the delete button is hidden. Saving validates the name, fills the category
 * fields and sends editCategory. Deleting sends a copy marked with status "d". Response 1284 with
 * code 1 closes the screen with a result.
 */
package app.groups.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("LeaveTypeSettingFragment")
public class LeaveTypeSettingFragment extends BaseFragment {

    /**
     * Parsed from the json_string argument when editing. Saving reuses this object, so fields the
     * screen does not set are sent back as received.
     */
    public CategoryResp.Category category;
    private View deleteButton;
    private EditText nameInput;
    public String groupNumber;

    public static Intent newIntent(Context context, String groupNumber, CategoryResp.Category category) {
        Intent intent = BaseFragment.createIntent(context, LeaveTypeSettingFragment.class);
        if (category != null) {
            intent.putExtra("json_string", category.toJson());
        }
        intent.putExtra("group_number",groupNumber);
        return intent;
    }

    public static Intent newIntent(Context context, String groupNumber) {
        return newIntent(context, groupNumber, null);
    }

    private void submitCategory(CategoryResp.Category category){
        showProgress(R.string.submitting_data);
        initHandler();
        // Both saving and deleting go through this one call with category type "36". Only the
        // status field tells a delete apart from an edit.
        new CategoryRequest(getAppContext()).editCategory(getCurrentUserId(), "36", groupNumber, category, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1284:
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                // Any code other than 1, or a null body, only hides the progress and leaves the
                // screen open with the input intact.
                if (resp != null && resp.getCode() == 1) {
                    finishWithResult(new Intent());
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int select) {
        Editable editable = nameInput.getText();
        String eventType = editable.toString();
        // An empty name shows a hint and sends nothing.
        if (StringUtils.isEmpty(eventType)) {
            showToastRes(R.string.leave_setting_input_type_hint);
            return;
        }
        if (category == null) {
            // A category is created only in add mode. In edit mode the parsed object is updated in
            // place, so a failed save leaves it holding the new name.
            category = new CategoryResp.Category();
        }
        category.setName(eventType);
        category.setGroupId(groupNumber);
        category.setType("36");
        category.setUserId(getCurrentUserId());
        submitCategory(category);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.del_btn:
                // Deleting sends a copy of the category with status "d". The button is visible only
                // when a category exists, so it is non-null here.
                CategoryResp.Category deleted = CategoryResp.Category.fromJson(category.toJson());
                deleted.setStatus("d");
                submitCategory(deleted);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        String jsonString= bundle.getString("json_string");
        // A missing or empty json_string leaves category null, which puts the whole screen in add
        // mode.
        if (StringUtils.isNotEmpty(jsonString)) {
            category = CategoryResp.Category.fromJson(jsonString);
        }
        groupNumber=bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(category == null ? R.string.add : R.string.edit_update);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        nameInput = view.findViewById(R.id.edit_item).findViewById(R.id.edit);
        nameInput.setHint(R.string.type_name);
        if (category != null) {
            nameInput.setText(StringUtils.emptyIfNull(category.getName()));
        }

        deleteButton=view.findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(this);
        // Tying visibility to category is what lets onClick assume a non-null category for delete.
        deleteButton.setVisibility(category==null?View.GONE:View.VISIBLE);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.leave_type_setting_fragment;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

}
