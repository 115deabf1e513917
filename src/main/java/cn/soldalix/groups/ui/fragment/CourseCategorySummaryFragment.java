/*
 * Lists the sub-categories of one course category and, on a tap, opens a message search for the
 * chosen entry. onCreate copies the group and category fields from the arguments. onViewCreated
 * sets the titles and binds the list to a lazily built adapter. onActivityCreated first shows any
 * cached CategoryResp, then asks CategoryRequest for fresh data. The reply for request 1288
 * replaces the adapter items, so cached rows are shown until the network answer arrives.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 显示课程摘要的类
 */
@FragmentName("CourseCategorySummaryFragment")
public class CourseCategorySummaryFragment extends BaseFragment2 implements AdapterView.OnItemClickListener ,
        View.OnClickListener{

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String categoryId;
    private String categoryName;


    private ListView listView;
    private CategoryAdapter adapter;

    /**
     * Built on first use, so setCategories works even if it runs before onViewCreated has bound
     * the list; every later call returns the same instance.
     */
    private CategoryAdapter getCategoryAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            // Each row shows an arrow to mark that tapping it opens another screen.
            adapter.setShowArrow(true);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity() would be null, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1288: {
                CategoryResp resp = (CategoryResp) response.getData();
                // A missing reply or a code other than 1 shows the error and returns early, so
                // super.handleResponse is skipped for this failure.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                setCategories(resp.getCategories());
            }
            break;
        }
        // Reached after a successful 1288 reply and for every other request id.
        super.handleResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache key is built only from the user, group number and category id, with the other
        // parts null, so it depends on onCreate having read the arguments.
        String url = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber,
                null, null, null, categoryId, null, null);
        // Cached data is shown only if it parses into a CategoryResp with code 1; otherwise the
        // list stays empty until the network reply.
        CategoryResp resp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), url, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            setCategories(resp.getCategories());
        }
        // The handler is set up before the request is sent with a weak-reference listener back to
        // this fragment.
        initHandler();
        new CategoryRequest(getActivity().getApplicationContext()).
                queryCategorySummary(getCurrentUserId(), groupNumber, categoryId, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not be null here, since the bundle is used without a check and a
        // null one would throw NullPointerException.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions include list header rows, so a position below the header count is a header
            // tap; with one header, position 0 gives -1 and is ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        Object o = parent.getItemAtPosition(position);
        if (o == null) {
            return;
        }
        CategoryResp.Category c = (CategoryResp.Category) o;
        // A category with no id cannot form the search type string, so the tap is ignored.
        if (c.getId() == null) {
            return;
        }
        String searchType = String.valueOf(c.getId());
        // The category id, as a string, and the category name go into the search parameters along
        // with the group fields from the arguments.
        LaunchParams.SearchParams param = new LaunchParams.SearchParams(groupId, groupNumber, groupType,groupName,c.getName(),searchType);
        param.setSearchType(5);
        param.setKeyword(null);
        // This screen is finished as the search screen starts, so going back skips it.
        finishAndStart(SearchMessage.createIntent(getActivity(),param));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null titles from missing arguments become empty strings.
        UIAction.setTitle(this, StringUtils.nullToEmpty(categoryName));
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getCategoryAdapter());
        UIAction.initListView(listView, getActivity(), null);
    }

    /**
     * Replaces all rows with the given list and redraws; used for both cached and network data.
     */
    public void setCategories(List<CategoryResp.Category> categories) {
        CategoryAdapter adapter = getCategoryAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }
}
