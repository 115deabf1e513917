/*
 * List screen for choosing a terminal category. When the activity is created, it shows a loading
 * view and requests categories for the group and type, and response 1280 fills the list. Tapping a
 * category of type "153" opens SelectBindPlaceFragment with request code 101. The place that comes
 * back is returned together with the category under "place_name" and "category_name". A category
 * of type "209" is returned at once, and any other type does nothing.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择终端类型
 *
 */
@FragmentName("SelectCategoryListFragment")
public class SelectCategoryListFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {
    @SimpleAutowire("title")
    protected String mTitle;

    @SimpleAutowire("group_id")
    protected String mGroupNumber;

    @SimpleAutowire("school_id")
    protected String mSchoolId;

    @SimpleAutowire("type")
    protected String mType;

    /**
     * Kept while SelectBindPlaceFragment is open, so it can be returned together with the chosen
     * place.
     */
    private CategoryResp.Category selectedCategory;

    private void loadCategories() {
        // Query map sent with the category request; the loading view is shown before the request
        // and hidden in handleResponse.
        Map<String, String> tgParams = new HashMap<>();
        tgParams.put("groupId", mGroupNumber);
        tgParams.put("type", mType);
        showLoadingRes(R.string.loading_data, true);

        initHandler();
        CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        request.requestCategories(tgParams, getCurrentUserId(), 0L, mType, null, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request requestInfo = response.getRequestInfo();
        final BaseResp2 data = (BaseResp2) response.getData();
        // A code other than 1 hides the loading view, shows the server message and stops.
        if (data.getCode() != 1) {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        final int id = requestInfo.getRequestId();

        switch (id) {
            // Request id that carries the category list; there is no default branch, so any other
            // id is ignored.
            case 1280: {
                dismissLoading();
                CategoryResp resp = (CategoryResp) response.getData();
                ArrayList<CategoryResp.Category> categorys = resp.getCategorys();
                adapter.setNewData(categorys);
            }
            break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the base class before any request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 101: {
                // A null result Intent leaves this screen open.
                if (data != null) {
                    PlacesResp.Place place = (PlacesResp.Place) data.getSerializableExtra("place_name");
                    Intent intent = new Intent();
                    intent.putExtra("place_name", place);
                    intent.putExtra("category_name", selectedCategory);
                    finishWithResult(intent);
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedCategory = super.adapter.getData().get(position);
        // The place list passed is null, so SelectBindPlaceFragment fetches places itself using
        // the category's value as its type.
        if ("153".equals(selectedCategory.getType())) {
            SelectBindPlaceFragment.startWithPlaces(this,
                    AppResources.getString2(R.string.smart_terminal_info_bind_place),
                    null,
                    selectedCategory.getValue(),
                    mSchoolId, 101);
        } else if ("209".equals(selectedCategory.getType())) {
            Intent intent = new Intent();
            intent.putExtra("category_name", selectedCategory);
            finishWithResult(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(StringUtils.nullToEmpty(mTitle));
    }

    /**
     * Puts the title, school id, group id and type into the extras that the annotated fields read.
     */
    public static void startSelect(Fragment fragment, String title, String schoolId, String groupId, String type,
                                   int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectCategoryListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isResponseEnabled() {
        // Returns true, so server responses are routed to handleResponse.
        return true;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        // Only the key column is filled; the value column is left as the layout sets it.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }
}
