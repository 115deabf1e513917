/*
 * Lists the categories of one group for one message type, first from a local cache and then from a
 * network query whose reply replaces it. onCreate reads the group and message type arguments, and
 * onViewCreated sets the title, search button, subtitle and adapter. onActivityCreated shows any
 * cached reply with code 1, then sends the category query, whose reply handleResponse receives as
 * request id 1289. Tapping a row opens a resource category page, and the title button opens a
 * message search limited to this group and type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 资源模块- 课程汇总（列表）
 */
@FragmentName("ResourceCourseSummaryFragment")
public class ResourceCourseSummaryFragment extends BaseListFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String groupId;
    private String groupName;
    private String groupNumber;
    private String groupType;
    /**
     * Message type argument; it selects the title, forms part of the cache key and the category
     * query, and is passed on to the search and category pages.
     */
    private String messageType;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        UIAction.setTitleText(this, getTitleText());
        UIAction.setTitleRightTextBtn(contentView, R.string.search_message_detail, this);
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // Only the user, group number and message type feed the key; every other key part is null.
        String cacheKey = CategoryRequest.buildCacheKey(userId, groupNumber, null, null,
                null, null, null, messageType);
        CategoryResp collection = Utility.getContentFromCache(getActivity(), userId, cacheKey, CategoryResp.class);
        // A cached reply is shown only if its code is 1, so the list can appear before the network
        // answers.
        if (collection != null && collection.getCode() == 1) {
            showCategories(collection.getCategorys());
        }

        // The query is sent whether or not the cache had a hit.
        initHandler();
        new CategoryRequest(getActivity().getApplicationContext())
                .queryCategoryQueryOutline(userId, groupNumber, messageType, "", true, new WeakRefResponseListener(this));
    }

    /**
     * The name of the app entry matching the message type wins; otherwise types 1047 and 1072 map
     * to fixed titles, and any other type gets an empty title.
     */
    private String getTitleText() {
        ContentQueries.AppInfo2 obj = ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(), messageType);
        if (obj != null) {
            return obj.getName();
        }
        if ("1047".equals(messageType)) {
            return getString(R.string.praxis_collect_title);
        } else if ("1072".equals(messageType)) {
            return getString(R.string.resource_collect_title);
        }
        return "";
    }

    private CategoryAdapter adapter;

    /**
     * One lazily created adapter is shared by the cache path, the network reply and the list view.
     */
    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Replaces the adapter's items with the given list and redraws it.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        CategoryAdapter adapter = getAdapter();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // Clears the cached flag for this user, group and message type before the search page
            // opens with search type 2.
            UserPreferences.setCachedFlag(getActivity(), getCurrentUserId(), groupNumber, messageType, false);
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId,
                    groupNumber, groupType, groupName);
            options.setSearchType(2);
            options.setMessageType(messageType);
            Intent intent = SearchMessage.createIntent(getActivity(), options);
            startPage(intent);
            return;
        }
        // Clicks on any other view go to the base class.
        super.onClick(v);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Other request ids go to the base handler; 1289 is the category query.
        if (response.getRequestInfo().getRequestId() != 1289) {
            super.handleResponse(response);
            return;
        }

        CategoryResp resp = (CategoryResp) response.getData();
        // On a missing reply or a code other than 1, a message is shown and the current list,
        // possibly from the cache, stays.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        showCategories(resp.getCategorys());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the list header are skipped: with one header, position 0 gives 0 - 1 =
        // -1 and returns.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Items without an id cannot open a page and are ignored.
        if (item == null || item.getId() == null) {
            return;
        }
        // Category type "28" maps to page type "1", and every other value, null included, maps to
        // "2"; e.g. "28" gives "1" and "5" gives "2".
        String type = "1";
        if ("28".equals(item.getType())) {
            type = "1";
        }
        else {
            type = "2";
        }
        Intent intent = NormalActivity.createResourceCategoryIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                messageType, type, String.valueOf(item.getId()), item.getName());
        startActivity(intent);
    }

    /**
     * Binds each category to a course_list_item row with its name, count and logo.
     */
    public class CategoryAdapter extends ContextListAdapter<CategoryResp.Category> {

        /**
         * 构造函数
         *
         * @param context 上下文环境
         */
        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and their views kept in a CategoryViewHolder stored as the
            // tag; recycled rows reuse that holder.
            View view = convertView;
            CategoryViewHolder vh;
            if (view == null) {
                vh = new CategoryViewHolder();

                view = getInflater().inflate(R.layout.course_list_item, parent, false);
                vh.icon = (ImageView) view.findViewById(R.id.icon_wrapper);
                view.findViewById(R.id.item);
                vh.nameView = (TextView) view.findViewById(R.id.key);
                vh.countView = (TextView) view.findViewById(R.id.value);
                view.setTag(vh);
            } else {
                vh = (CategoryViewHolder) view.getTag();
            }

            CategoryResp.Category item = (CategoryResp.Category) getItem(position);
            vh.nameView.setText(StringUtils.nullToEmpty(item.getName()));
            // A null count clears the text, so a recycled row does not keep the previous row's
            // count.
            if (item.getCount() != null) {
                vh.countView.setText(String.valueOf(item.getCount()));
            }
            else {
                vh.countView.setText("");
            }

            ImageLoaderUtils.displayExercise(vh.icon, item.getLogo());

            return view;
        }

        class CategoryViewHolder {
            ImageView icon;
            TextView nameView;
            TextView countView;
        }
    }
}
