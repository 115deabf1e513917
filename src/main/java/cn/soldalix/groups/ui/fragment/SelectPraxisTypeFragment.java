/*
 * Lets the user pick filter options from a server-provided category list. In that list, type 41
 * and 43 entries act as section headers, and every other entry is an option tied to a section by
 * its parent id. The chosen options live in one map from parent id to chosen option ids. That map
 * is filled first from the saved choice, or else from each section's options that have an empty
 * value, and the adapter reads the same map to set each switch. Options with a value toggle on
 * their own, while options without one replace the section's whole choice. Confirming turns the
 * map into one item per section, saves it for this user and group, and returns it as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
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
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.InfoListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews.AppSwitchViewHolder;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectPraxisTypeFragment")
public class SelectPraxisTypeFragment extends BaseListFragment4 {

    /**
     * Most recent non-empty category list; getSelectedCategories resolves chosen ids against it
     * when the result is built.
     */
    @Nullable
    private List<CategoryResp.Category> categories;
    private CategoryAdapter adapter;
    @Nullable
    private String groupNumber;
    /**
     * Section entries (types 41 and 43) keyed by their id as a string; the first entry seen for an
     * id wins. Confirming only reports parent ids found here.
     */
    @Nullable
    private HashMap<String, CategoryResp.Category> categoryMap;
    /**
     * For each parent id, the id of the first option under it whose value is empty; a valued
     * option toggled in that section removes this id from the selection.
     */
    @Nullable
    private HashMap<String, String> defaultIds;
    /**
     * Parent id to the ids of its chosen options, all as strings. The adapter is given this same
     * map, so edits here show up after notifyDataSetChanged without handing it over again.
     */
    @Nullable
    private HashMap<String, ArrayList<String>> selectedIds;
    /**
     * Read from the my_self argument; when true the current user id is part of the preferences
     * key, otherwise an empty string takes its place.
     */
    private boolean mySelf;

    /**
     * Renders section headers as plain titles and options as switches whose state comes from the
     * selections map.
     */
    public class CategoryAdapter extends SectionListAdapter {

        private LayoutInflater inflater;
        private HashMap<String, ArrayList<String>> selections;

        public CategoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        public void setSelections(HashMap<String, ArrayList<String>> selections) {
            this.selections = selections;
        }

        /**
         * Headers report type 0 and options type 1; createView switches on the same two values to
         * choose the row layout and holder.
         */
        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            String type = category.getType();
            if ("41".equals(type) || "43".equals(type)) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int type) {
            switch (type) {
                case 0: {
                    SectionViewHolder holder;
                    // The holder is kept as the view tag so a recycled row skips findViews.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionViewHolder();
                        holder.findViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionViewHolder) convertView.getTag();
                    }
                    CategoryResp.Category category = (CategoryResp.Category) getItem(position);
                    holder.title.setText(StringUtils.nullToEmpty(category.getName()));
                    break;
                }

                case 1: {
                    AppSwitchViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        holder = new AppSwitchViewHolder();
                        holder.findViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (AppSwitchViewHolder) convertView.getTag();
                    }
                    bindCategoryItem(holder, position);
                    break;
                }
            }
            return convertView;
        }

        /**
         * A switch is on only when the list stored under the option's parent id contains the
         * option's id as a string; a null or empty map, a missing parent or an empty list all
         * leave it off. Example: selections {"5":["51"]} turns on the option with id 51 and parent
         * 5, but not id 52 under the same parent.
         */
        private void bindCategoryItem(AppSwitchViewHolder holder, int position) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            holder.title.setText(StringUtils.nullToEmpty(category.getName()));
            if (selections == null || selections.isEmpty()) {
                holder.switchView.setChecked(false);
            } else {
                String pId = category.getParentId();
                if (!selections.containsKey(pId)) {
                    holder.switchView.setChecked(false);
                } else {
                    ArrayList<String> checkIds = selections.get(pId);
                    if (checkIds != null && !checkIds.isEmpty()) {
                        boolean isChecked = checkIds.contains(String.valueOf(category.getId()));
                        holder.switchView.setChecked(isChecked);
                    } else {
                        holder.switchView.setChecked(false);
                    }
                }
            }
        }
    }

    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * A null or empty list is ignored so the current rows stay. The maps are built before the
     * adapter gets the selections because buildSelectionMaps may be what creates selectedIds in
     * the first place.
     */
    private void applyCategories(CategoryResp resp) {
        List<CategoryResp.Category> categories = resp.getCategorys();
        if (categories == null || categories.isEmpty()) {
            return;
        }
        this.categories = categories;
        buildSelectionMaps(categories);
        CategoryAdapter adapter = getAdapter();
        adapter.setItems(categories);
        adapter.setSelections(selectedIds);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // The base handler runs first; isAdded then stops a result that arrives after the fragment
        // has left its activity from touching the UI.
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                // Request 1280 is the category query; a missing body or any code other than 1
                // shows the response message and keeps the rows already shown.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                applyCategories(resp);
                break;
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.praxis_query_condition;
    }

    // section category types 41 and 43
    private String getCategoryTypes() {
        return "41_43";
    }

    /**
     * Rebuilds selectedIds from the choice onClick saved under the same user, group and my_self
     * key, grouping each saved option id under its own parent id. Ids are appended without
     * removing duplicates; onActivityCreated calls this once, before any categories are applied.
     */
    protected void loadSelectedFromCache() {
        InfoListResp infoListResp = UserPreferences.getPraxisCategory(getActivity(),
                getCurrentUserId(),
                groupNumber,
                mySelf ? getCurrentUserId() : "");
        if (infoListResp == null) {
            return;
        }
        List<InfoListResp.InfoItem> infoItems = infoListResp.getInfos();
        if (infoItems == null || infoItems.isEmpty()) {
            return;
        }
        if (selectedIds == null) {
            selectedIds = new HashMap<String, ArrayList<String>>();
        }
        for (InfoListResp.InfoItem item : infoItems) {
            List<CategoryResp.Category> categories = item.getCategories();
            if (categories == null || categories.isEmpty()) {
                continue;
            }
            for (CategoryResp.Category category : categories) {
                String pid = category.getParentId();
                String id = String.valueOf(category.getId());
                if (!selectedIds.containsKey(pid)) {
                    selectedIds.put(pid, new ArrayList<String>());
                }
                selectedIds.get(pid).add(id);
            }
        }
    }

    /**
     * Resolves ids to category objects by scanning the whole list once per id, so the result
     * follows the order of the selection list and ids with no match are skipped. Either input
     * being null or empty gives an empty list rather than null.
     */
    private List<CategoryResp.Category> getSelectedCategories(ArrayList<String> selections) {
        List<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>();
        if (selections == null || selections.isEmpty()) {
            return list;
        }
        List<CategoryResp.Category> categories = this.categories;
        if (categories == null || categories.isEmpty()) {
            return list;
        }
        for (String id : selections) {
            for (CategoryResp.Category category : categories) {
                if (StringUtils.equals(id, String.valueOf(category.getId()))) {
                    list.add(category);
                }
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache key is built from the same type string that the network request below uses, so
        // cached and fresh data describe the same list.
        String key = CategoryRequest.buildCacheKey(userId, null, null, getCategoryTypes(), null, null, null, null);
        // Saved selections must load before cached categories are applied: buildSelectionMaps only
        // fills default selections while selectedIds is still empty, so this order keeps the saved
        // choice over the defaults.
        loadSelectedFromCache();
        CategoryResp categoryResp = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
        // The cached timestamp is sent with the query; with no usable cache it stays 0.
        long ts = 0;
        if (categoryResp != null && categoryResp.getCode() == 1) {
            if (categoryResp.getTs() != null) {
                ts = categoryResp.getTs();
            }
            applyCategories(categoryResp);
        }
        initHandler();
        CategoryRequest request = new CategoryRequest(getActivity().getApplicationContext());
        request.queryCategories(userId, ts, getCategoryTypes(), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, since getString is called on them directly; group_number
        // may be absent and then stays null.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        mySelf = args.getBoolean("my_self", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if ((position - ((ListView) parent).getHeaderViewsCount()) < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        String parentId = category.getParentId();
        if (StringUtils.isEmpty(parentId)) {
            return;
        }
        // An option with a value is a toggle within its section: the section's default id is
        // removed first, then this id is added or removed. Example: defaults {"5":"50"} and
        // selection {"5":["50"]}; clicking 51 gives ["51"], clicking 53 gives ["51","53"],
        // clicking 51 again gives ["53"]. Removing the last one leaves an empty list, and the
        // default is not put back.
        if (!StringUtils.isEmpty(category.getValue())) {
            String defaultValue;
            if (defaultIds != null && defaultIds.containsKey(parentId)) {
                defaultValue = defaultIds.get(parentId);
            } else {
                // With no recorded default for the section, an empty string is used and the
                // removal below finds nothing to remove.
                defaultValue = "";
            }
            if (selectedIds == null) {
                selectedIds = new HashMap<String, ArrayList<String>>();
            }
            if (!selectedIds.containsKey(parentId)) {
                selectedIds.put(parentId, new ArrayList<String>());
            }
            ArrayList<String> values = selectedIds.get(parentId);
            if (values.contains(defaultValue)) {
                values.remove(defaultValue);
            }
            String value = String.valueOf(category.getId());
            if (values.contains(value)) {
                values.remove(value);
            } else {
                values.add(value);
            }
            CategoryAdapter adapter = getAdapter();
            adapter.setSelections(selectedIds);
            adapter.notifyDataSetChanged();
        } else {
            if (selectedIds == null) {
                selectedIds = new HashMap<String, ArrayList<String>>();
            }
            if (!selectedIds.containsKey(parentId)) {
                selectedIds.put(parentId, new ArrayList<String>());
            }
            ArrayList<String> ids = selectedIds.get(parentId);
            ids.clear();
            ids.add(String.valueOf(category.getId()));
            CategoryAdapter adapter = getAdapter();
            adapter.setSelections(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                // With no selections or no known sections, the button does nothing and no result
                // is returned.
                if (selectedIds == null || selectedIds.isEmpty() || categoryMap == null) {
                    return;
                }
                InfoListResp infoListResp = new InfoListResp();
                List<InfoListResp.InfoItem> infoItems = new ArrayList<InfoListResp.InfoItem>();
                infoListResp.setInfos(infoItems);
                // Each selected parent becomes one item holding the section's id, name and type
                // plus the chosen option objects; parent ids that are not known sections are
                // skipped. A section whose list was emptied by toggling still yields an item with
                // no categories.
                for (Map.Entry<String, ArrayList<String>> item : selectedIds.entrySet()) {
                    String parentId = item.getKey();
                    if (!categoryMap.containsKey(parentId)) {
                        continue;
                    }
                    CategoryResp.Category category = categoryMap.get(parentId);
                    if (category == null) {
                        continue;
                    }
                    InfoListResp.InfoItem infoItem = new InfoListResp.InfoItem();
                    infoItem.setId(category.getId());
                    infoItem.setName(category.getName());
                    infoItem.setType(category.getType());
                    infoItem.setCategories(getSelectedCategories(item.getValue()));
                    infoItems.add(infoItem);
                }
                // Saved under the same key that loadSelectedFromCache reads, so reopening the
                // screen shows this choice again.
                UserPreferences.setPraxisCategory(getActivity(), getCurrentUserId(), groupNumber,
                        mySelf ? getCurrentUserId() : "", infoListResp);
                Intent intent = new Intent();
                // The caller receives the whole selection as JSON under the text extra.
                intent.putExtra("text", infoListResp.toJson());
                finishWithResult(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right title button is wired to this fragment's onClick, where it confirms the
        // selection.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        rootView.setAdapter(getAdapter());
    }

    /**
     * Works in two passes. The first records section entries in categoryMap and, per parent, the
     * first option with an empty value in defaultIds; existing keys are kept, so repeated loads
     * only add. The second runs only when nothing is selected yet and selects every non-section
     * option that has a parent id and an empty value. Example: options 50 and 51 under parent 5,
     * with only 50 valueless, give defaultIds {"5":"50"} and selectedIds {"5":["50"]}.
     */
    protected void buildSelectionMaps(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        for (CategoryResp.Category category : categories) {
            if ("41".equals(category.getType()) || "43".equals(category.getType())) {
                if (categoryMap == null) {
                    categoryMap = new HashMap<String, CategoryResp.Category>();
                }
                String id = String.valueOf(category.getId());
                // A blank id cannot be matched later, so it is not stored as a section.
                if (StringUtils.isEmpty(id)) {
                    continue;
                }
                if (!categoryMap.containsKey(id)) {
                    categoryMap.put(id, category);
                }
            } else {
                if (!StringUtils.isEmpty(category.getValue())) {
                    continue;
                }
                if (defaultIds == null) {
                    defaultIds = new HashMap<String, String>();
                }
                String pid = category.getParentId();
                String id = String.valueOf(category.getId());
                if (defaultIds.containsKey(pid)) {
                    continue;
                }
                defaultIds.put(pid, id);
            }
        }
        // Existing selections, from the saved choice or from earlier clicks, are never overwritten
        // by defaults.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            return;
        }
        selectedIds = new HashMap<String, ArrayList<String>>();
        for (CategoryResp.Category category : categories) {
            if ("41".equals(category.getType()) || "43".equals(category.getType())) {
                continue;
            }
            String pid = category.getParentId();
            if (StringUtils.isEmpty(pid)) {
                continue;
            }
            if (!StringUtils.isEmpty(category.getValue())) {
                continue;
            }
            if (!selectedIds.containsKey(pid)) {
                selectedIds.put(pid, new ArrayList<String>());
            }
            ArrayList<String> selected = selectedIds.get(pid);
            selected.add(String.valueOf(category.getId()));
        }
    }
}
