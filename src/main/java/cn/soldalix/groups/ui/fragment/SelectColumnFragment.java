/*
 * Lists the column categories of a group, showing a cached copy first and then the network reply.
 * Arguments read in onCreate supply the group fields used to load and to open searches. Picking a
 * category either returns it as JSON in select mode or opens a message search filtered to that
 * category.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择栏目
 */
@FragmentName("SelectColumnFragment")
public class SelectColumnFragment extends BaseListFragment3<CategoryResp.Category> {

    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private boolean selectMode;
    @Override
    protected int getTitleRes() {
        return R.string.main_right_menu_school_column;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    protected CharSequence getItemText(CategoryResp.Category t) {
        return t.getName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadCategories reads the groupNumber field, not its parameter, and the two hold the same
        // value here.
        loadCategories(groupNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            groupType = args.getString("group_type");
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            selectMode = args.getBoolean("select", false);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Both request ids are treated the same way. Code 1 shows the categories, and any other
        // reply, including a missing body, shows the response message instead.
        if (requestId == 1285 ||
                requestId == 1292) {
            CategoryResp obj = (CategoryResp) response.getData();
            if (obj != null && obj.getCode() == 1) {
                showCategories(obj);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    protected void showCategories(CategoryResp response) {
        List<CategoryResp.Category> categories = response.getCategorys();
        // An empty or null list returns early, so an empty reply leaves the cached categories on
        // screen instead of clearing them.
        if(Utility.isCollectionEmpty(categories)) {
            return;
        }

        KeyValueAdapter<CategoryResp.Category> adapter = getItemAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category obj = (CategoryResp.Category) parent.getItemAtPosition(position);
        if(obj == null) {
            return;
        }
        // Categories without an id are ignored in both modes.
        Long categoryId = obj.getId();
        if(categoryId == null) {
            return;
        }
        // In select mode the whole category returns as JSON under "text". Otherwise the group
        // fields, category name and id become search parameters for a new screen.
        if (selectMode) {
            Intent i = new Intent();
            i.putExtra("text", obj.toJson());
            finishWithResult(i);
        } else {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId,
                    groupNumber,
                    groupType,
                    groupName,
                    obj.getName(),
                    String.valueOf(categoryId));

            searchParams.setPattern(5);
            searchParams.setMessageType("1011");
            startActivity(SearchMessage.createIntent(getActivity(), searchParams));
        }
    }

    protected void loadCategories(String groupNumber) {
        // The cache key uses only the user id and group number. A cached response is shown at
        // once, and the network request is always sent; its reply replaces the items through
        // handleResponse.
        final String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId()
                , this.groupNumber, null, null, null, null, null, null);
        CategoryResp cc = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        if (cc != null) {
            showCategories(cc);
        }
        showProgress();
        new CategoryRequest(getActivity().getApplicationContext())
                .querySchoolMyColumnCategory(getCurrentUserId()
                        , this.groupNumber, true, new WeakRefResponseListener(this));

    }
}
