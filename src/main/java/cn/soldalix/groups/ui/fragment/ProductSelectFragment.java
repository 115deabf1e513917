/*
 * Edits the count and price of one contract product handed in as JSON and returns the outcome to
 * the caller. onCreate parses the product or falls back to a blank one, and onViewCreated fills
 * the fields from it. Save checks both numbers, sets count, price and amount, and returns the
 * product as JSON. Delete returns only the product name under "type".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.math.BigDecimal;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Edits one product row of a contract (NormalActivity.createProductEditIntent, "entity_str").
 * Save returns the edited product as JSON under "text"; delete returns its product name, the key
 * the contract keeps its products under, under "type".
 */
@FragmentName("ProductSelectFragment")
public class ProductSelectFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Never null after onCreate, so the view and click code do no null checks.
     */
    private Contract.ContractProduct entity;
    private EditText countView;
    private EditText priceView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String json = args != null ? args.getString("entity_str") : null;
        if (!StringUtils.isEmpty(json)) {
            entity = new Gson().fromJson(json, Contract.ContractProduct.class);
        }
        if (entity == null) {
            // A missing, empty or null-parsing "entity_str" gives a blank product; its fields then
            // start empty.
            entity = new Contract.ContractProduct();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(entity.getProductName()));
        countView = (EditText) view.findViewById(R.id.count);
        priceView = (EditText) view.findViewById(R.id.price);
        if (entity.getNum() != null) {
            countView.setText(String.valueOf(entity.getNum()));
        }
        if (entity.getPrice() != null) {
            priceView.setText(String.valueOf(entity.getPrice()));
        }
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            Intent intent = new Intent();
            // The name may be null; ProductListFragment treats the presence of "type" alone as a
            // delete.
            intent.putExtra("type", entity.getProductName());
            finishWithResult(intent);
            return;
        }
        Integer count;
        Double price;
        try {
            // Empty or non-numeric text in either field throws NumberFormatException, which shows
            // the toast and returns nothing.
            count = Integer.valueOf(countView.getText().toString().trim());
            price = Double.valueOf(priceView.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToastRes(R.string.product_edit_invalid);
            return;
        }
        // The count must be at least 1, while a price of 0 is accepted.
        if (count <= 0 || price < 0) {
            showToastRes(R.string.product_edit_invalid);
            return;
        }
        entity.setNum(count);
        entity.setPrice(price);
        // The amount is computed in BigDecimal: price 19.9 × count 3 gives 59.7, where double
        // multiplication would give 59.699999999999996.
        entity.setAmount(BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).doubleValue());
        Intent intent = new Intent();
        intent.putExtra("text", new Gson().toJson(entity));
        finishWithResult(intent);
    }
}
