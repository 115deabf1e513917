/*
 * Lets the user tick several products and returns them to the caller as a JSON array. onCreate
 * reads the group number and the names of products already chosen. onActivityCreated installs
 * ProductListAdapter and requests the product list. The reply to request 3866 moves each product's
 * name and id into its productName and productId fields, drops products already chosen, and builds
 * titled sections. Taps toggle products in selectedProducts, keyed by product name, and the
 * adapter redraws the checkboxes. The OK button serialises the selected values. Section headers
 * and products share one adapter and are told apart by an empty productName.
 */
package cn.soldalix.architecture.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.Contract.ContractProduct;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加 CRM 产品界面
 */
@FragmentName("AddCRMProductFragment")
public class CrmProductMultiSelectFragment extends BaseListFragment {

    private String groupNumber;

    /**
     * Holds the product names from the "data" argument. Products whose productName is in this list
     * are kept out of the list. It must be present, because filterByType calls contains on it for
     * each item.
     */
    private ArrayList<String> selectedIds;

    /**
     * 已选中的产品
     */
    private Map<String, ContractProduct> selectedProducts;

    /**
     * 列表适配器
     */
    private ProductListAdapter productAdapter;

    @Override
    protected void handleResponse(Response response) {

        // Request 3866 is the product query sent in onActivityCreated.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 3866) {
            Contract data = (Contract) response.getData();
            // Missing data, or a code other than 1, shows the server's message and leaves the list
            // unchanged.
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            } else {
                List<ContractProduct> dataList = data.getProductManages();
                // An empty product list returns early, leaving the adapter with no items.
                if (Utility.isCollectionEmpty(dataList)) {
                    return;
                }
                // This must run before addSection, because filterByType and the adapter read
                // productName, and that field is only filled here from name. For example, an item
                // with name X and id Y ends with productName X, productId Y, and a null name and
                // id.
                clearProductFields(dataList);
                // 组合分类数据
                List<ContractProduct> unselectedData = new ArrayList<ContractProduct>();
                // Each call adds a header row and then the products that match its type. A section
                // with no matches adds nothing, not even its header.
                addSection(dataList, unselectedData, "", R.string.add_product_hardware);
                addSection(dataList, unselectedData, "", R.string.add_product_soft);

                // The built list, headers included, takes the place of the adapter's items.
                productAdapter.setItems(unselectedData);
                productAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        // The adapter is created before the request is sent, so handleResponse always finds
        // productAdapter set.
        productAdapter = new ProductListAdapter(getActivity());
        lv.setAdapter(productAdapter);

        initHandler();
        CRMRequestSender contractRequest = new CRMRequestSender(getActivity().getApplicationContext());
        contractRequest.queryProducts(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // If no product has ever been tapped, selectedProducts is null and the button does
        // nothing. If the user ticks products and then unticks all of them, Gson writes an empty
        // array "[]" and that is returned.
        if (id == R.id.title_right_img_btn) {
            if (selectedProducts != null) {
                // The values come out of the LinkedHashMap in the order the products were first
                // selected.
                Collection<ContractProduct> list = selectedProducts.values();
                String json = JsonUtils.getGson().toJson(list);
                Intent intent = new Intent();
                intent.putExtra("text", json);
                finishWithResult(intent);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupNumber = data.getString("group_number");
        selectedIds = data.getStringArrayList("data");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContractProduct obj = (ContractProduct) parent.getItemAtPosition(position);

        // The map is created on the first tap, which is what lets the OK button return a result.
        if (selectedProducts == null) {
            selectedProducts = new LinkedHashMap<String, ContractProduct>();
        }

        // The key is productName, so two products with the same name share one entry: tapping one
        // while the other is selected removes the other instead.
        String key = obj.getProductName();
        if (selectedProducts.containsKey(key)) {
            selectedProducts.remove(key);
        } else {
            selectedProducts.put(key, obj);
        }
        // The redraw updates the checkboxes, since createView reads the selection from
        // selectedProducts.
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The right title button gets the ok icon and uses this fragment's onClick.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleText(this, R.string.add_category_course_title);
    }

    private void addSection(List<ContractProduct> list, List<ContractProduct> dest, String type,
            int titleResId) {
        // Adds a header and the items from list that match type and are not already chosen to
        // dest.
        List<ContractProduct> categoryData = filterByType(list, type);
        if (Utility.isCollectionNotEmpty(categoryData)) {
            // The header row is a ContractProduct with only projectName set. Its productName is
            // left unset, which getItemViewType reads as a header.
            ContractProduct emptyData = new ContractProduct();
            emptyData.projectName = getString(titleResId);
            dest.add(emptyData);
            dest.addAll(categoryData);
        }
    }

    /**
     * 类型过滤
     *
     * @param list 返回的数据
     */
    private List<ContractProduct> filterByType(List<ContractProduct> list, String type) {
        // An item is kept only if its type equals the given type exactly and its productName is
        // not in selectedIds. An item with a null type never matches.
        List<ContractProduct> categoryList = new ArrayList<ContractProduct>();
        for (ContractProduct item : list) {
            if (type.equals(item.type) && !selectedIds.contains(item.productName)) {
                categoryList.add(item);
            }
        }
        return categoryList;
    }

    private void clearProductFields(List<ContractProduct> list) {
        // Runs on the reply's own objects, so the same instances then go into the adapter and into
        // selectedProducts.
        if (Utility.isCollectionNotEmpty(list)) {
            for (ContractProduct item : list) {
                item.setProductName(item.getName());
                item.setProductId(item.getId());
                item.setId(null);
                item.setName(null);
            }
        }
    }

    /**
     * 产品列表适配器
     */
    private class ProductListAdapter extends SectionListAdapter {

        private LayoutInflater inflater;

        public ProductListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {

            // Rows with viewType 0 are headers and the rest are product rows; getItemViewType
            // makes the same split.
            ContractProduct obj = (ContractProduct) getItem(position);
            View view = convertView;
            if (viewType == 0) {
                if (view == null) {
                    // Header rows store a SectionViewHolder in the view's tag, so a recycled
                    // header view is only bound, not inflated again.
                    view = inflater.inflate(R.layout.list_section_item, parent, false);
                    GridItemViews.SectionViewHolder holder = new GridItemViews.SectionViewHolder();
                    holder.bindView(view);
                    view.setTag(holder);
                }
                GridItemViews.SectionViewHolder holder = (GridItemViews.SectionViewHolder) view.getTag();
                holder.titleView.setText(StringUtils.nullToEmpty(obj.projectName));

            } else {
                if (view == null) {
                    // Product rows store a CheckItemHolder with the key text and checkbox found
                    // once at inflation.
                    view = inflater.inflate(R.layout.pref_item_with_check, parent, false);
                    GridItemViews.CheckItemHolder holder = new GridItemViews.CheckItemHolder();
                    holder.keyView = (TextView) view.findViewById(R.id.key);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    view.setTag(holder);
                }
                GridItemViews.CheckItemHolder holder = (GridItemViews.CheckItemHolder) view.getTag();
                holder.keyView.setText(obj.productName);
                // A product row is checked when selectedProducts contains this exact product as a
                // value; before the first tap the checkbox is not set here.
                if (selectedProducts != null) {
                    holder.checkBox.setChecked(selectedProducts.containsValue(obj));
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            ContractProduct obj = (ContractProduct) getItem(position);
            // An empty or null productName marks a header, which is type 0; any product is type 1.
            if (StringUtils.isEmpty(obj.productName)) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
