/*
 * Lets the user enter per-product amounts for a contract and returns the result as JSON under
 * "text". onCreate reads the arguments. onActivityCreated loads any earlier selection, finds the
 * group through its parent, shows a cached product list and then requests a fresh one; a reply to
 * request 1319 replaces it. showProducts builds one AmountCountView per product with this fragment
 * as listener, and its callbacks update selectedProducts and the displayed total. The confirm
 * button packs the kept entries and the total into a Contract. The shared selectedProducts map,
 * keyed by product id, is the only record of entered values.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AmountCountView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合同预计金额管理
 */

@FragmentName("ProjectMoneyPredictFragment")
public class ProjectMoneyPredictFragment extends BaseFragment2 implements View.OnClickListener,
        AmountCountView.AmountChangeListener, SearchBar.OnSearchListener {

    protected TextView totalKeyView;
    /**
     * Holds the running sum as plain text; getTotalText reads it back, so the returned total is
     * whatever refreshTotalAmount last displayed.
     */
    protected TextView totalMoneyView;
    private LinearLayout productListLayout;
    private SearchBar searchBar;

    private String initialText;
    /**
     * From "can_edit", default true. When false, no confirm button is added, amount views are
     * disabled and only already-selected products are listed.
     */
    protected boolean editable;

    /**
     * Full product list from cache or server; resetProducts and showProducts change its entries in
     * place.
     */
    private List<Contract.ContractProduct> products;
    private String title;
    private String groupNumber;
    /*
    * 已经选中的数据
    * */
    protected HashMap<Long, Contract.ContractProduct> selectedProducts;

    /**
     * Empty when nothing is selected, since refreshTotalAmount then writes "".
     */
    public String getTotalText() {
        return totalMoneyView.getText().toString().trim();
    }

    public void setTotalText(String text) {
        totalMoneyView.setText(text);
    }

    //搜索过滤的数据
    private List<Contract.ContractProduct> filteredProducts = new ArrayList<>();

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_money_predict, container, false);
    }

    @Override
    public void onAmountChanged(Long productId, Contract.ContractProduct contractProduct) {
        // The map is created lazily because it stays null until a selection is loaded or an amount
        // first changes.
        if (selectedProducts == null) {
            selectedProducts = new HashMap<>();
        }
        if (selectedProducts.containsKey(productId)) {
            selectedProducts.remove(productId);
        }
        // One entry per product id; a later change replaces the earlier one, so each product
        // counts once in the total.
        selectedProducts.put(productId, contractProduct);

        refreshTotalAmount();
    }

    @Override
    public void onAmountRemoved(Long productId) {
        // Removing an id that is not present only triggers a redundant total refresh.
        if (selectedProducts == null) {
            selectedProducts = new HashMap<>();
        }
        if (selectedProducts.containsKey(productId)) {
            selectedProducts.remove(productId);
        }
        refreshTotalAmount();
    }

    public Contract buildProductListData() {
        // Expects selectedProducts to be non-null; onClick returns early when it is null or empty,
        // before this is called.
        Contract contractData = new Contract();
        List<Contract.ContractProduct> tempList = new ArrayList<>();
        Set<Map.Entry<Long, Contract.ContractProduct>> selectedEntrySet = selectedProducts.entrySet();
        for (Map.Entry<Long, Contract.ContractProduct> entry : selectedEntrySet) {
            Contract.ContractProduct p = entry.getValue();
            // Keeps only entries with a non-null, nonzero count and price, e.g. count 2 with price
            // 0 is dropped.
            if (p.getCount() != null && p.getCount() != 0 && p.getPrice() != null && p.getPrice() != 0) {
                tempList.add(p);
            }
        }
        //合同数据
        contractData.setProducts(tempList);
        //金额
        String text = getTotalText();
        if (!StringUtils.isEmpty(text)) {
            // Parsed through BigDecimal, e.g. "1250.5" gives 1250.5; an empty text leaves the
            // total unset.
            contractData.setTotalAmount(Double.valueOf(new BigDecimal(text).doubleValue()));
        }
        return contractData;
    }

    /*
    * 清空选择
    * */
    protected void resetProducts() {
        // addDisposable clears each product's entered value so the list starts blank; selected
        // values are copied back onto the matching products later in showProducts.
        Collection<Contract.ContractProduct> productCollection = products;
        if (Utility.isNotEmpty(productCollection)) {
            for (Contract.ContractProduct product : products) {
                addDisposable(product);
            }
        }
    }

    /*
    * 刷新总的合同金额
    * */
    protected synchronized BigDecimal refreshTotalAmount() {
        BigDecimal bigDecimal;
        // A null or empty map returns null and clears the displayed total.
        if (selectedProducts == null || selectedProducts.isEmpty()) {
            bigDecimal = null;
            setTotalText("");
        } else {
            Set<Map.Entry<Long, Contract.ContractProduct>> entrySet = selectedProducts.entrySet();
            Iterator<Map.Entry<Long, Contract.ContractProduct>> iterator = entrySet.iterator();
            BigDecimal temp = new BigDecimal("0");
            while (iterator.hasNext()) {
                Map.Entry<Long, Contract.ContractProduct> entry = iterator.next();
                // Each entry must have a non-null amount; each one is converted with
                // BigDecimal.valueOf, so it is added in its decimal string form.
                temp = temp.add(BigDecimal.valueOf(entry.getValue().getAmount().doubleValue()));
            }
            bigDecimal = temp;
            // toPlainString avoids exponent form after stripping, e.g. 60.50 + 39.50 = 100.00
            // becomes "100" rather than "1E+2".
            setTotalText(bigDecimal.stripTrailingZeros().toPlainString());
        }

        return bigDecimal;
    }

    /*
    * 设置已经选则的数据
    * */
    public Contract loadSelectedProducts() {
        Contract contract;
        // Empty text or JSON that fails to parse returns null and leaves the map alone. A contract
        // without products is returned with the map untouched. Otherwise the map is cleared and
        // refilled by product id, so a duplicate id keeps its last entry.
        if (!StringUtils.isEmpty(initialText)) {
            contract = Contract.fromJson(initialText);
            if (contract == null) {
                return null;
            }
            List<Contract.ContractProduct> selectedProducts = contract.getProducts();
            if (selectedProducts == null || selectedProducts.isEmpty()) {
                return contract;
            }
            if (this.selectedProducts == null) {
                this.selectedProducts = new HashMap<>();
            }
            this.selectedProducts.clear();

            for (Contract.ContractProduct p : selectedProducts) {
                this.selectedProducts.put(p.getId(), p);
            }
        } else {
            contract = null;
        }

        return contract;
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment is detached; then there are no views to update.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1319:
                Contract contract = (Contract) response.getData();
                // Only a reply with code 1 replaces the list; any other reply keeps what the cache
                // showed.
                if (contract != null && contract.getCode() == 1) {
                    products = contract.getProducts();
                    resetProducts();
                    showProducts(products);
                }

                break;

            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        //取出之前的合同
        loadSelectedProducts();
        //获取群组信息
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, userId);
        // Both lookups must succeed: the group by number, then the group of type "5" under its
        // parent id. A miss at either step, or an empty parent id, closes the fragment.
        if (groupInfo2 == null) {
            finishSelf();
            return;
        }
        String pid = groupInfo2.getParentId();
        //排除返回为空的情况
        if (StringUtils.isEmpty(pid)) {
            finishSelf();
            return;
        } else {
            groupInfo2 = ContentQueries.GroupInfo2.findGroupByPIdAndType(getActivity(), ContentUris2.GroupUris.uri, pid, userId, "5");
        }
        if (groupInfo2 == null) {
            finishSelf();
            return;
        }
        //取出groupname
        String name = groupInfo2.getName();
        //展示数据和刷新逻辑
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), name, null, "54", null, null, null, null);
        Contract productCategoryResp = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), key,
                Contract.class);
        if (productCategoryResp != null && productCategoryResp.getCode() == 1) {
            products = productCategoryResp.getProducts();
            resetProducts();
            showProducts(products);
        }
        initHandler();

        CategoryRequest mCategoryRequest = new CategoryRequest(getActivity().getApplicationContext());
        mCategoryRequest.requestCategories(getCurrentUserId(), "54", name, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Confirming needs a loaded product list and at least one selected entry; otherwise a
            // toast explains and nothing is returned.
            if (products == null || products.isEmpty()) {
                showToastText(R.string.crm_contract_product_empty_toast);
                return;
            }

            if (selectedProducts == null || selectedProducts.isEmpty()) {
                showToastText(R.string.crm_contract_product_input_empty);
                return;
            }
            Contract contract = buildProductListData();
            Intent intent = new Intent();
            intent.putExtra("text", contract.toJson());
            // The keyboard is hidden while the activity still exists, before finishing with the
            // JSON result.
            hideKeyboard(getActivity());
            finishWithResult(intent);

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; "text" is read only when present, so initialText otherwise stays
        // null.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        if (bundle.containsKey("text")) {
            initialText = bundle.getString("text");
        }
        title = bundle.getString("title");
        editable = bundle.getBoolean("can_edit", true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        productListLayout = ((LinearLayout) view.findViewById(R.id.product_list));
        totalMoneyView = ((TextView) view.findViewById(R.id.crm_total_money));
        totalKeyView = ((TextView) view.findViewById(R.id.crm_total_key));

        // The confirm button exists only in edit mode, so read-only screens can only go back.
        if (editable) {
            UIAction.setRightButton(view, R.drawable.ic_ok, this);
        }

        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
    }

    /*
    * 根据输入的搜索内容显示过滤后的结果
    * */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchText) {
        // Matching is a case-insensitive substring test, e.g. "pro" matches "Product A"; an empty
        // search text matches every product.
        productListLayout.removeAllViews();
        filteredProducts.clear();
        if (products == null) {
            return;
        }
        List<Contract.ContractProduct> temp = new ArrayList<>();
        for (Contract.ContractProduct p : products) {
            String currentName = StringUtils.emptyIfNull(p.getName()).toLowerCase();
            if (currentName.contains(searchText.toLowerCase())) {
                temp.add(p);
            }
        }
        filteredProducts.addAll(temp);
        // The filtered list goes through showProducts, which reapplies selections and refreshes
        // the total.
        showProducts(filteredProducts);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        showProducts(products);
    }


    /**
     * The parameter is the list to display, not the selection map it shadows, which is reached
     * through this.
     */
    private void showProducts(List<Contract.ContractProduct> selectedProducts) {
        if (productListLayout == null) {
            return;
        }
        productListLayout.removeAllViews();
        boolean isEmpty = Utility.isEmpty((Collection<?>) selectedProducts);
        if (isEmpty) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (Contract.ContractProduct product : selectedProducts) {
            if (!editable) {
                // Read-only mode lists only products that already have a selected entry.
                if (this.selectedProducts == null || this.selectedProducts.get(product.getId()) == null) {
                    continue;
                }
            }
            View view = inflater.inflate(R.layout.amount_count_view, productListLayout, false);
            AmountCountView amountCountView = view.findViewById(R.id.amount_view);
            amountCountView.setEnabled(editable);
            productListLayout.addView(view);

            Long productId = product.getId();
            // For a selected product, the selected object is bound to the view, and its value,
            // count and amount are copied onto the list entry so both agree.
            if (this.selectedProducts != null && this.selectedProducts.containsKey(productId)) {
                Contract.ContractProduct selectedProduct = this.selectedProducts.get(productId);
                amountCountView.setProduct(selectedProduct, this);
                product.setValue(selectedProduct.getValue() == null ? null : Double.valueOf(selectedProduct.getValue()));
                product.setCount(selectedProduct.getCount());
                product.setAmount(selectedProduct.getAmount());

            } else {
                amountCountView.setProduct(product, this);
            }
            amountCountView.refresh();


        }
        // Refreshed after every redraw so the total matches the current map even when the list is
        // filtered.
        refreshTotalAmount();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Only acts when the input method is active and a focused view with a window token exists.
        if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Moves the current value into the default value and clears the value, e.g. value 3.0 becomes
     * default 3.0 and value null.
     */
    protected void addDisposable(Contract.ContractProduct p) {
        p.setDefaultValue(p.getDefaultValue());
        p.setDefaultValue(p.getValue());
        p.setValue((Double) null);
    }
}
