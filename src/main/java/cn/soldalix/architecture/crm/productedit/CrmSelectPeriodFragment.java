/*
 * Lets the user pick period categories for a group and hands the picks back to the caller as JSON.
 * The caller passes the group number and any earlier picks, and onCreate restores those picks into
 * a map keyed by id. After the activity is created, the list first shows a cached reply and then a
 * fresh network reply; both go through showCategories, which groups items by remark and puts blank
 * separator rows between groups. Taps toggle map entries under remark-based rules. The save button
 * appears only after categories are shown, and it packs the map into the result intent.
 */
package cn.soldalix.architecture.crm.productedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews.AppSwitchViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("CrmSelectSchoolPeriodFragment")
public class CrmSelectPeriodFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private PeriodAdapter adapter;

    private ImageButton rightImageButton;

    /**
     * Group number from the arguments; it is added to the request only when non-empty.
     */
    private String groupNumber;

    /**
     * Flattened display list built by showCategories: items grouped by remark, with remark-less
     * separator objects between groups. It stays null until the first reply with a remark is
     * shown.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Current selection keyed by category id. It is created in onCreate, so click handling and row
     * binding never see it null; the adapter reads it to set check boxes.
     */
    private Map<Long, CategoryResp.Category> selectedCategories;

    /**
     * The adapter is bound before any data arrives so that showCategories can call setItems on it;
     * on first run categories is still null here. A cached reply with code 1 is shown at once, and
     * the reply to the request sent afterwards replaces it.
     */
    private void setupList() {
        adapter = new PeriodAdapter(getActivity());
        listView.setAdapter(adapter);

        adapter.setItems(categories);

        // The cache key is built from the current user and type "282"; every other key part is
        // null.
        String cacheKey = CategoryRequest.buildCacheKey(getCurrentUserId(), null, null, "282", null, null, null, null);
        CategoryResp cache = Utility.loadCache(getActivity(), getCurrentUserId(), cacheKey, CategoryResp.class);
        if (cache != null && cache.getCode() == 1) {
            List<CategoryResp.Category> categoryList = cache.getCategorys();
            showCategories(categoryList);
        }

        initHandler();
        sendRequest();
    }

    /**
     * Requests categories of type "282", scoped to the group only when a group number was given.
     * The listener wraps this fragment, and the reply is handled in handleResponse.
     */
    private void sendRequest() {
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(groupNumber)) {
            params.put("groupId", groupNumber);
        }
        String type = "282";
        params.put("type", type);
        CategoryRequest categoryRequest = new CategoryRequest(getActivity());
        categoryRequest.requestCategories(params, getCurrentUserId(), 0L, type, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because showCategories
        // needs the activity and the list view.
        if (!isAdded()) {
            return;
        }
        int requestCode = response.getRequestInfo().getRequestId();
        // Only request id 1280 is handled here, and only code 1 results are shown. A failed reply
        // leaves any cached list on screen; other ids go to the base class.
        if (requestCode == 1280) {
            CategoryResp ret = (CategoryResp) response.getData();
            if (ret != null && 1 == ret.getCode()) {
                showCategories(ret.getCategorys());
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated has found the list view and title buttons, which setupList
        // and showCategories depend on.
        setupList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) { // 返回
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) { // 保存
            Intent intent = new Intent();
            // With an empty selection, the result intent carries no "text" extra. The JSON list
            // follows the HashMap's iteration order, not the on-screen order.
            if (selectedCategories.size() > 0) {
                List<CategoryResp.Category> selected = new ArrayList<>(selectedCategories.values());
                intent.putExtra("text", JsonUtils.getGson().toJson(selected));
            }
            finishWithResult(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The keys read here match those that newIntent writes; json_string is present only when
        // earlier picks were non-empty.
        groupNumber = bundle.getString("group_number");
        String jsonString = bundle.getString("json_string");
        selectedCategories = new HashMap<>();
        if (StringUtils.isNotEmpty(jsonString)) {
            List<CategoryResp.Category> list = Utility.parseList(jsonString, CategoryResp.Category.class);
            if (Utility.isNotEmpty(list)) {
                for (CategoryResp.Category category : list) {
                    // Entries without an id are skipped because the map is keyed by id; for
                    // duplicate ids, the last entry wins.
                    if (category.getId() == null) {
                        continue;
                    }
                    selectedCategories.put(category.getId(), category);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        Long categoryId = category.getId();
        String remark = category.getRemark();
        // Separator rows are blank Category objects with a null id, so taps on them, and on any
        // item without a remark, do nothing.
        if (categoryId == null || StringUtils.isEmpty(remark)) {
            return;
        }
        // A tap on a selected item removes it. Example: with {A(remark 1), B(remark 1)} selected,
        // tapping C(remark 2) clears both and leaves {C}; tapping D(remark 1) next removes C and
        // leaves {D}.
        if (selectedCategories.containsKey(categoryId)) {
            selectedCategories.remove(categoryId);
        } else {
            // remark "1" drops any selected "2" items; remark "2" allows only itself
            if ("1".equals(remark)) {
                Iterator<Map.Entry<Long, CategoryResp.Category>> iterator =
                        selectedCategories.entrySet().iterator();
                while (iterator.hasNext()) {
                    if ("2".equals(iterator.next().getValue().getRemark())) {
                        iterator.remove();
                    }
                }
            } else if ("2".equals(remark)) {
                selectedCategories.clear();
            }
            selectedCategories.put(categoryId, category);
        }
        // Rebinds the rows so check boxes match the map, since the adapter reads
        // selectedCategories on every bind.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Builds the launch intent. Earlier picks travel as Gson JSON under json_string and are
     * restored by onCreate, and the extra is left out for a null or empty list.
     */
    public static Intent newIntent(Context context, String groupNumber, List<CategoryResp.Category> categories) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, CrmSelectPeriodFragment.class);
        intent.putExtra("group_number", groupNumber);
        if (Utility.isNotEmpty(categories)) {
            intent.putExtra("json_string", JsonUtils.getGson().toJson(categories));
        }
        return intent;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    private void initViews(View v) {
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);
        UIAction.setTitle(this, R.string.crm_related_period);
        rightImageButton = (ImageButton) v.findViewById(R.id.title_right_img_btn);
        // Save stays hidden until showCategories has run on a non-empty list, so a result cannot
        // be sent before categories load.
        ViewUtil.hide(rightImageButton);
        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    /**
     * Example: remarks [1:a, 2:b, 1:c, empty:d] group into {1:[a,c], 2:[b]}, keeping first-seen
     * group order and dropping d; the result is flattened to [a, c, separator, b]. An empty reply
     * shows the empty view and keeps the previous rows.
     */
    private void showCategories(List<CategoryResp.Category> categorys) {
        if (Utility.isEmpty(categorys)) {
            UIAction.showEmptyView(listView, getActivity(), null);
            return;
        }
        Map<String, List<CategoryResp.Category>> result = new LinkedHashMap<>();
        for (CategoryResp.Category category : categorys) {
            if (StringUtils.isEmpty(category.getRemark())) {
                continue;
            }

            List<CategoryResp.Category> items = result.get(category.getRemark());
            if (items == null) {
                items = new ArrayList<>();
                result.put(category.getRemark(), items);
            }
            items.add(category);
        }
        // If no item has a remark, the previous list, if any, is kept and passed to the adapter
        // unchanged.
        if (result.size() > 0) {
            if (this.categories == null) {
                this.categories = new ArrayList<>();
            }
            this.categories.clear();
        }
        int index = 0;
        for (Map.Entry<String, List<CategoryResp.Category>> entry : result.entrySet()) {
            List<CategoryResp.Category> value = entry.getValue();
            if (value != null) {
                // index counts the groups already added, so separators go only between groups and
                // never before the first.
                if (index > 0) {
                    // an empty category without remark is shown as a separator between groups
                    this.categories.add(new CategoryResp.Category());
                }
                this.categories.addAll(value);
                index++;
            }
        }
        adapter.setItems(this.categories);
        ViewUtil.show(rightImageButton);
    }


    /**
     * Picks one of two row kinds by remark. A blank remark gives a separator inflated from the
     * section layout with nothing bound; any other remark gives a checkable row showing the name
     * and description.
     */
    public class PeriodAdapter extends ContextListAdapter<CategoryResp.Category> {

        public PeriodAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                // Separator rows carry no data, so a recycled view is returned as is.
                case 1: {
                    if (view == null) {
                        view = getInflater().inflate(R.layout.list_section_item, parent, false);
                    }
                    break;
                }
                case 2: {
                    AppSwitchViewHolder holder;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.select_list_item, parent, false);
                        holder = new AppSwitchViewHolder();
                        holder.groupView = view.findViewById(R.id.group);
                        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        holder.textView = (TextView) view.findViewById(com.huawei.hms.R.id.text);
                        holder.valueView = (TextView) view.findViewById(R.id.value);
                        // Gravity and padding are set once at inflation; recycled rows of this
                        // kind keep them.
                        holder.valueView.setGravity(Gravity.LEFT);
                        holder.valueView.setPadding(CrmSelectPeriodFragment.this.getResources().getDimensionPixelOffset(R.dimen.list_padding_left), 0, 0, 0);
                        ((CheckableHelper.CheckableItemView) holder.groupView).setCheckableChild(holder.checkBox);
                        view.setTag(holder);
                    } else {
                        holder = (AppSwitchViewHolder) view.getTag();
                    }
                    CategoryResp.Category category = (CategoryResp.Category) getItem(position);
                    // The check state is set both ways on every bind, because a recycled row may
                    // still show the previous item's state.
                    if (category.getId() != null && selectedCategories.containsKey(category.getId())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                    holder.textView.setText(StringUtils.nullToEmpty(category.getName()));
                    holder.valueView.setText(StringUtils.nullToEmpty(category.getDescription()));
                    break;
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Row types are 1 (section) and 2 (item), so recycled views never cross kinds.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            // Items without a remark are filtered out in showCategories, so only separators reach
            // this branch.
            if (StringUtils.isEmpty(category.getRemark())) {
                return 1;
            }
            return 2;
        }
    }

}
