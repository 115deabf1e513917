/*
 * Shows a group's course version categories with per-item counts, and opens a course category
 * screen when one is picked. In onActivityCreated, a cached CategoryResp keyed by user and group
 * number is shown if its code is 1, and fresh data is then always requested through
 * CategoryRequest. Replies with request id 1287 or 1289 replace the adapter items through
 * showCategories. A picked category is opened with finishAndStart instead of startActivity.
 * getScreenTitle and showCategories are protected and can be overridden.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 课程版本分类列表
 */

@FragmentName("CourseVersionSummaryFragment")
public class CourseVersionSummaryFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupNumber;
    private String groupName;
    private String groupId;
    private String groupType;

    private ListView listView;

    private CategoryAdapter courseAdapter;

    /**
     * Created once with counts turned on, so onViewCreated and showCategories share the same
     * adapter.
     */
    private CategoryAdapter getCourseAdapter() {
        if (courseAdapter == null) {
            courseAdapter = new CategoryAdapter(getActivity());
            courseAdapter.setShowCount(true);
        }
        return courseAdapter;
    }

    protected String getScreenTitle() {
        return getString(R.string.course_title);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Both ids are treated as a category reply. A null reply or a code other than 1 shows the
        // message and keeps the current items.
        if (1287 == requestId || 1289 == requestId) {
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showCategories(resp.getCategorys());
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * 先显示缓存，再请求课程版本分类
     * @param userId 当前用户id
     * @param groupNumber 群组编号
     */
    protected void loadCategories(String userId, String groupNumber) {
        // Only user id and group number go into the key; the other six parts are null.
        String cacheKey = CategoryRequest.buildCacheKey(userId, groupNumber, null, null, null, null, null, null);
        // The cache is read with getCurrentUserId() instead of the userId parameter;
        // onActivityCreated passes that same value.
        CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            showCategories(resp.getCategorys());
        }

        initHandler();
        CategoryRequest categoryRequest = new CategoryRequest(getActivity());
        // Sent even after a cached hit, so the cached list is shown only until the reply arrives.
        categoryRequest.queryVersionSummary(userId, groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories(getCurrentUserId(), groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Keys missing from the arguments leave these fields null.
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Header rows give a negative offset and are ignored.
            if (position - list.getHeaderViewsCount() < 0) {
                return;
            }
        }
        CategoryResp.Category c = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (c == null) {
            return;
        }
        // Categories without an id are skipped, so cId is never built from a null id.
        if (c.getId() == null) {
            return;
        }
        String cId = String.valueOf(c.getId());
        String cName = c.getName();

        Intent intent = NormalActivity.createCourseCategoryIntent(getActivity(), groupId, groupNumber, groupName, groupType, cId, cName);

        finishAndStart(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, getScreenTitle());
        // nullToEmpty shows a blank subtitle when no group name was passed.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The empty view is set before the adapter, so an empty or null category list shows it.
        UIAction.setListEmptyView(listView, getActivity(), null);
        listView.setAdapter(getCourseAdapter());
    }

    protected void showCategories(List<CategoryResp.Category> categories) {
        CategoryAdapter adapter = getCourseAdapter();
        // The list given here may be null when the reply carries no categories.
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }
}
