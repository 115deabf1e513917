/*
 * Lists the screen categories for a set of schools, grouped under section headers, and opens a
 * category screen for the tapped entry. onActivityCreated attaches the adapter and requests
 * categories for schoolIds. The reply goes through handleResponse into fillAdapter, which inserts
 * a header item before each group. Header items are plain Category objects carrying only a name,
 * and CategoryAdapter tells them apart from real entries by a null id or school id, both to pick
 * the row layout and to disable clicks. An OK result from the category screen, started with
 * request code 1, is passed back as this screen's own result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectVScreenCategoryFragment")
public class SelectVScreenCategoryFragment extends BaseListFragment4 implements View.OnClickListener {

    private String clientId;
    /**
     * Created lazily by getCategoryAdapter, so the same instance is attached to the list and later
     * filled.
     */
    private CategoryAdapter categoryAdapter;
    private String schoolIds;
    /**
     * Forwarded unchanged to the category screen; stays null when schoolIds is empty.
     */
    private String status;

    /**
     * 获取 CategoryAdapter
     */
    private CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
        }
        return categoryAdapter;
    }

    /**
     * 按 extension 分组，每组前插入一个只带名称的分组标题项
     */
    private void fillAdapter(List<CategoryResp.Category> categories) {
        List<CategoryResp.Category> data = new ArrayList<>();
        CategoryAdapter adapter = getCategoryAdapter();
        // A null or empty list clears the adapter so old rows do not remain.
        int size = categories == null ? 0 : categories.size();
        if (size == 0) {
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
            return;
        }
        // LinkedHashMap keeps groups in the order each extension first appears, and a null
        // extension forms its own group. For example, A(x), B(y), C(x) becomes header x, A, C,
        // header y, B.
        LinkedHashMap<String, ArrayList<CategoryResp.Category>> cache = new LinkedHashMap<>();
        for (CategoryResp.Category category : categories) {
            String cid = category.getExtension();
            ArrayList<CategoryResp.Category> group = cache.get(cid);
            if (group == null) {
                group = new ArrayList<>();
                cache.put(cid, group);
            }
            group.add(category);
        }
        if (cache.isEmpty()) {
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
            return;
        }

        for (Map.Entry<String, ArrayList<CategoryResp.Category>> entry : cache.entrySet()) {
            ArrayList<CategoryResp.Category> source = entry.getValue();
            if (source != null && !source.isEmpty()) {
                String key = entry.getKey();
                // The header carries only a name, so its null id and school id make the adapter
                // draw it as a section title.
                CategoryResp.Category section = new CategoryResp.Category();
                section.setName(key);
                data.add(section);
                data.addAll(source);
            }
        }
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 10759 is handled here; a null body or a code other than 1 shows the
        // server message and keeps the current rows.
        if (requestId == 10759) {
            ScreenResp screenResp = (ScreenResp) response.getData();
            if (screenResp == null || screenResp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            fillAdapter(screenResp.getCategories());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the request, so the reply fills a list that is already
        // showing.
        listView.setAdapter(getCategoryAdapter());
        showProgress();
        new CategoryRequestSender(getActivity().getApplicationContext()).requestScreenCategories(schoolIds, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results and unknown request codes go to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Matches the request code used in onItemClick.
            case 1:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are read without a null check, so this screen needs them. An empty clientId
        // closes the page.
        clientId = bundle.getString("clientId");
        if (StringUtils.isEmpty(clientId)) {
            finishPage();
            return;
        }
        schoolIds = bundle.getString("schoolIds");
        if (StringUtils.isEmpty(schoolIds)) {
            // With no schoolIds, status is never read and stays null.
            return;
        }
        status = bundle.getString("status");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows of the list view are handed to the superclass instead of being handled
            // here.
            boolean headLess = position - ((ListView) parent).getHeaderViewsCount() < 0;
            if (headLess) {
                super.onItemClick(parent, view, position, id);
                return;
            }
        }
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Section headers have no id or school id, so tapping them does nothing.
        if (item == null || item.getId() == null || item.getSchoolId() == null) {
            return;
        }
        // Both ids are passed on as strings; for example, a school id of 12 becomes "12".
        String schoolId = String.valueOf(item.getSchoolId());
        String categoryId = String.valueOf(item.getId());

        Intent intent = NormalActivity.createScreenCategoryIntent(getActivity(), clientId, schoolId, categoryId, status);
        startActivityForResult(intent, 1);
    }

    @Override
    protected int getTitleTextId() {
        return R.string.scan_v_screen_category_title;
    }

    /**
     * Serves two view types in one list: section title rows and selectable item rows.
     */
    public class CategoryAdapter extends SectionListAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category)getItem(position);
            // Any category missing an id or a school id is drawn as a section title, including a
            // server entry that lacks either.
            if (category.getId() == null || category.getSchoolId() == null) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Section titles cannot be clicked.
            return getItemViewType(position) != 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of types getItemViewType can return, so a recycled view is
            // reused only for rows of the same type.
            return 2;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {
            CategoryResp.Category category = (CategoryResp.Category)getItem(position);
            switch (viewType) {
                case 0: {
                    GridItemViews.SectionViewHolder holder;
                    // A new view is inflated only when none is recycled; its holder is kept in the
                    // view's tag for reuse.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new GridItemViews.SectionViewHolder();
                        holder.title = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                    }
                    holder.title.setText(StringUtils.emptyIfNull(category.getName()));
                    break;
                }
                case 1: {
                    GridItemViews.ItemViewHolder2 holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new GridItemViews.ItemViewHolder2();
                        holder.bind(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (GridItemViews.ItemViewHolder2) convertView.getTag();
                    }
                    // Item rows show only the name; a null name shows as empty.
                    holder.keyView.setText(StringUtils.emptyIfNull(category.getName()));
                    break;
                }
            }
            return convertView;
        }
    }
}
