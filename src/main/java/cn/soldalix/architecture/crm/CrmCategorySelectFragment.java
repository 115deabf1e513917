/*
 * Shows a group's product categories and opens the product list for the category the user taps.
 * onCreate copies the group fields from the arguments. onActivityCreated finds the group of type
 * "5" that shares the current group's parent, shows a cached category reply at once, then requests
 * the list again, passing the cached timestamp. handleResponse refills the list when request 1280
 * returns. onItemClick sends the original group fields, plus the chosen category's id and name, to
 * the product list screen.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * A list of CategoryResp.Category items, each labelled by its name through getPrimaryText.
 */
@FragmentName("SelectCrmProductFragment")
public class CrmCategorySelectFragment extends BaseListFragment3<CategoryResp.Category> {

    /**
     * These four fields are set in onCreate and passed unchanged into the product list intent;
     * groupName is also shown as the subtitle.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    /**
     * Puts the categories on the adapter from createAdapter. A null or empty list returns early,
     * so an empty reply leaves a list already shown from the cache in place.
     */
    private void showCategories(CategoryResp resp) {
        List<CategoryResp.Category> categories = resp.getCategorys();

        if (categories == null || categories.isEmpty()) {
            return;
        }
        KeyValueAdapter<CategoryResp.Category> adapter = createAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence getPrimaryText(CategoryResp.Category item) {
        return item.getName();
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity would return null,
        // so such a reply is dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 1280 is the category query sent from onActivityCreated. Missing data, or a
            // code other than 1, shows the server's message instead of the list.
            case 1280: {
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showCategories(data);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                break;
            }

            // Replies with any other request id go to the base class.
            default: {
                super.handleResponse(response);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same userId is used for the group lookups, the cache key and the request, so all of
        // them refer to one user's data.
        String userId = getCurrentUserId();

        // 根据 groupNumber 找到父组，再取其下类型为 "5" 的组，用该组的 number 查询分类列表
        {
            // If the current group, its parent id, the sibling group or that group's number is
            // missing, setup stops here. In that case initHandler never runs, no request is sent
            // and the list stays empty.
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI,
                    groupNumber,
                    userId);
            if (g == null) {
                return;
            }
            String pId = g.getPId();
            if (StringUtils.isEmpty(pId)) {
                return;
            }
            // The sibling group of type "5" under the same parent supplies the number that both
            // the cache key and the request use; groupNumber itself only serves to find the
            // parent.
            ContentQueries.GroupInfo2 crmGroup = ContentQueries.GroupInfo2.findGroupByPIdAndType(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI,
                    pId,
                    userId,
                    "5");
            if (crmGroup == null) {
                return;
            }
            String crmGroupNumber = crmGroup.getNumber();
            if ( StringUtils.isEmpty(crmGroupNumber)) {
                return;
            }
            // The key is built from the same userId, "54" and crm group number that the request
            // below sends.
            String key = CategoryRequest.buildCacheKey(userId,
                    crmGroupNumber,
                    null,
                    "54",
                    null,
                    null,
                    null,
                    null);
            CategoryResp resp = Utility.getContentFromCache(getActivity(), userId, key, CategoryResp.class);
            // ts stays 0 when there is no valid cached reply or when that reply has no timestamp.
            // For example, a cached reply with code 1 and a null ts is still shown, and 0 is sent.
            long ts = 0L;
            if (resp != null && resp.getCode() == 1) {
                if (resp.getTs() != null) {
                    ts = resp.getTs();
                }
                showCategories(resp);
            }


            // initHandler runs only after every lookup has succeeded, and just before the request
            // is sent.
            initHandler();
            CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
            // The request is sent even when a cached list is already shown; a reply with an empty
            // list does not clear it.
            request.queryCategoryListByGroup(userId,
                    ts,
                    "54",
                    crmGroupNumber,
                    true,
                    new WeakRefResponseListener(this));

        }



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null for a missing key, so an absent argument leaves the
        // matching field null.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position counts the ListView's header views. With one header, tapping
        // position 0 gives index -1, and the tap is ignored.
        int index;
        if (parent instanceof ListView) {
            ListView l = (ListView) parent;
            index = position - l.getHeaderViewsCount();
        } else {
            index = position;
        }

        if (index < 0) {
            return;
        }

        // getItemAtPosition takes the raw position because the ListView already allows for its
        // headers.
        CategoryResp.Category info = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Only categories that have an id open the product list; the id is passed on as a string.
        if (info != null && info.getId() != null) {
            startActivity(NormalActivity.newCrmProductListIntent(getActivity(),
                    groupId,
                    groupNumber,
                    groupName,
                    groupType,
                    String.valueOf(info.getId()),
                    info.getName()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null group name becomes an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleRes() {
        return R.string.crm_product_title;
    }
}
