/*
 * Lets the user pick products, with a count and price for each, for a CRM contract, and returns
 * the choice as Contract JSON. Two structures share the state: products is the server's list shown
 * in the rows, and selectedProducts holds the chosen entries keyed by product id; describe joins
 * them by that id. onActivityCreated clears the choice, reloads the earlier contract, shows the
 * total and then queries the products. A tap opens ProductSelectFragment; its reply passes through
 * onProductChanged, and then the total and the rows refresh. The right button returns
 * buildProductListData.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The products of a CRM contract: the group's products (CRMRequestSender.queryProducts, request
 * 3866) with the count and price chosen for each. A product opens its row editor
 * (ProductSelectFragment); the chosen products and their total go back as a contract in JSON
 * ("text"). The arguments: "group_number", the contract chosen before ("text"), the title
 * ("title") and "can_edit" (false shows the list read-only).
 */
@FragmentName("ProductListFragment")
public class ProductListFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the row editor, matched in onActivityResult.
     */
    static final int REQUEST_EDIT_PRODUCT = 1;
    private static final int REQUEST_PRODUCTS = 3866;

    /** The chosen products by product id. */
    protected Map<Long, Contract.ContractProduct> selectedProducts = new LinkedHashMap<>();
    /**
     * Defaults to true. When false, the OK button is not added and taps are ignored, so the choice
     * loaded from "text" can only be viewed.
     */
    protected boolean editable = true;
    protected String groupNumber;
    protected TextView totalKeyView;
    protected TextView totalMoneyView;

    /**
     * The earlier contract as JSON; loadSelectedProducts parses it into the choice.
     */
    private String savedText;
    private String title;
    /**
     * The last total handed to setTotalText, returned by getTotalText.
     */
    private String totalText;
    private final List<Contract.ContractProduct> products = new ArrayList<>();
    /**
     * Backed directly by products, so after that list changes, notifyDataSetChanged is enough to
     * redraw.
     */
    private ArrayAdapter<Contract.ContractProduct> adapter;
    /**
     * The row currently open in the editor. The reply falls back to its product id, and it is
     * cleared once a reply is accepted.
     */
    private Contract.ContractProduct editing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            savedText = args.getString("text");
            title = args.getString("title");
            editable = args.getBoolean("can_edit", true);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.product_list_title) : title);
        if (editable) {
            UIAction.setRightTextButton(view, R.string.ok, this);
        }
        totalKeyView = (TextView) view.findViewById(R.id.total_key);
        totalMoneyView = (TextView) view.findViewById(R.id.total_money);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // getView replaces the default toString text of each row with describe.
        adapter = new ArrayAdapter<Contract.ContractProduct>(getActivity(), android.R.layout.simple_list_item_1, products) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(describe(getItem(position)));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The choice is cleared before the saved contract is loaded, so loading never merges into
        // an older choice. updateTotal writes to views that onViewCreated has already found.
        resetProducts();
        loadSelectedProducts();
        updateTotal();
        initHandler();
        new CRMRequestSender(getActivity().getApplicationContext())
                .queryProducts(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /** A row: the product's name and, when chosen, its count and price. */
    private String describe(Contract.ContractProduct product) {
        String name = StringUtils.nullToEmpty(product.getProductName());
        // A listed product with no id can never match a chosen entry, so it shows only its name.
        Contract.ContractProduct chosen = product.getProductId() == null ? null : selectedProducts.get(product.getProductId());
        // Count and price come from the chosen entry, not from the listed product. For example,
        // chosen count 2 and price 3.5 give a row formatted with the name, 2 and "3.5".
        if (chosen == null || chosen.getNum() == null || chosen.getPrice() == null) {
            return name;
        }
        return getString(R.string.product_list_row_fmt, name, chosen.getNum(), String.valueOf(chosen.getPrice()));
    }

    /** Empties the choice. */
    protected void resetProducts() {
        selectedProducts.clear();
    }

    /** The contract chosen before ("text"), whose products become the choice; null without one. */
    public Contract loadSelectedProducts() {
        if (StringUtils.isEmpty(savedText)) {
            return null;
        }
        // Each parsed product goes through onProductChanged, so entries with no id, or with a
        // count that is null or at most 0, do not join the choice.
        Contract data = JsonUtils.getGson().fromJson(savedText, Contract.class);
        if (data != null && data.getProducts() != null) {
            for (Contract.ContractProduct p : data.getProducts()) {
                if (p != null) {
                    onProductChanged(p);
                }
            }
        }
        return data;
    }

    /** The sum of the chosen products' amounts (count times price); null when nothing is chosen. */
    protected synchronized BigDecimal computeTotalAmount() {
        // An empty choice yields null, which updateTotal shows as "0" and buildProductListData
        // stores as 0.
        if (selectedProducts.isEmpty()) {
            return null;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Contract.ContractProduct p : selectedProducts.values()) {
            // Entries missing a count or price add nothing. BigDecimal.valueOf takes the double's
            // shortest decimal form, so 3 × 0.1 sums to 0.3, not 0.30000000000000004; for example,
            // 2 × 3.5 plus 1 × 10 gives 17.0.
            if (p.getNum() != null && p.getPrice() != null) {
                total = total.add(BigDecimal.valueOf(p.getPrice()).multiply(BigDecimal.valueOf(p.getNum())));
            }
        }
        return total;
    }

    public String getTotalText() {
        return totalText;
    }

    public void setTotalText(String text) {
        totalText = text;
        // totalKeyView must already be set, so this may only be called after onViewCreated.
        totalKeyView.setText(getString(R.string.product_list_total_fmt, text));
    }

    private void updateTotal() {
        BigDecimal total = computeTotalAmount();
        // toPlainString avoids exponent form: a total built from 1.0E7 prints as "10000000", not
        // "1.0E+7".
        setTotalText(total == null ? "0" : total.toPlainString());
        // totalMoneyView shows the number of chosen products, not an amount.
        totalMoneyView.setText(getString(R.string.product_list_count_fmt, selectedProducts.size()));
    }

    /** A product's count or price changed: it joins the choice, or leaves it with no count. */
    protected void onProductChanged(Contract.ContractProduct product) {
        if (product.getProductId() == null) {
            return;
        }
        // A null or non-positive count removes the product. A put on an existing id replaces its
        // entry but keeps its place in the LinkedHashMap's order.
        if (product.getNum() == null || product.getNum() <= 0) {
            selectedProducts.remove(product.getProductId());
        } else {
            selectedProducts.put(product.getProductId(), product);
        }
    }

    /** The chosen products and their total, as the contract handed back. */
    public Contract buildProductListData() {
        Contract data = new Contract();
        // The values are copied in insertion order, so the returned list does not change if the
        // map is edited later.
        data.setProducts(new ArrayList<>(selectedProducts.values()));
        BigDecimal total = computeTotalAmount();
        data.setTotalAmount(total == null ? 0d : total.doubleValue());
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editable) {
            return;
        }
        Contract.ContractProduct product = (Contract.ContractProduct) parent.getItemAtPosition(position);
        if (product == null || product.getProductId() == null) {
            return;
        }
        Contract.ContractProduct chosen = selectedProducts.get(product.getProductId());
        // A product already chosen opens with its chosen count and price; otherwise the plain
        // listed product opens.
        editing = chosen != null ? chosen : product;
        startActivityForResult(NormalActivity.createProductEditIntent(getActivity(),
                JsonUtils.getGson().toJson(editing), groupNumber, null, ProductSelectFragment.class), REQUEST_EDIT_PRODUCT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EDIT_PRODUCT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled editor, a missing intent or no row being edited leaves the choice unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || editing == null) {
            return;
        }
        String json = data.getStringExtra("text");
        if (!StringUtils.isEmpty(json)) {
            Contract.ContractProduct product = JsonUtils.getGson().fromJson(json, Contract.ContractProduct.class);
            if (product != null) {
                // A reply without an id takes the edited row's id, so it updates that same entry
                // instead of being dropped by onProductChanged.
                if (product.getProductId() == null) {
                    product.setProductId(editing.getProductId());
                }
                onProductChanged(product);
            }
        } else if (data.hasExtra("type")) {
            selectedProducts.remove(editing.getProductId());
        }
        editing = null;
        // The total and the rows are refreshed after every accepted reply.
        updateTotal();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.title_right_btn) {
            // An empty choice cannot be confirmed: a toast is shown and the screen stays open.
            if (selectedProducts.isEmpty()) {
                showToastText(R.string.product_list_empty_choice);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("text", JsonUtils.getGson().toJson(buildProductListData()));
            finishWithResult(intent);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply arriving after the fragment has left its activity is dropped, since getString
        // and the views need it attached.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != REQUEST_PRODUCTS) {
            super.handleResponse(response);
            return;
        }
        Contract data = (Contract) response.getData();
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        products.clear();
        if (data.getProductManages() != null) {
            // The group's products come by id and name; a row is keyed by its product id and name.
            for (Contract.ContractProduct p : data.getProductManages()) {
                // The server's id and name are copied into the productId and productName fields
                // that describe, the map and the editor all use.
                p.setProductId(p.getId());
                p.setProductName(p.getName());
                products.add(p);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
