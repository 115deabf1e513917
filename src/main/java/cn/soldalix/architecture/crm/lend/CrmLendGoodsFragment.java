/*
 * Runs in one of two modes chosen by "arg3". In display mode it lists the products parsed from
 * "text" with their num, read-only, and sends nothing. In picking mode it loads the group's
 * products, carries over counts chosen earlier by product id, shows editable counts, and on OK
 * writes each count into its product before returning the list. products and numberViews are kept
 * index-aligned: showProducts rebuilds both together and the OK handler pairs them by position.
 */
package cn.soldalix.architecture.crm.lend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of a lending (NormalActivity.createSubActionIntent): with "arg3" 1 the goods of
 * "group_number" that may be lent (request 3866), each with a count to type; the counts of the
 * goods passed under "text" come back filled in, and OK hands the goods with their counts (useNum)
 * back as JSON under "text". With "arg3" 3 it shows the goods passed under "text" (those held).
 */
@FragmentName("CrmLendGoodsFragment")
public class CrmLendGoodsFragment extends BaseFragment {

    /**
     * The list shown: first the parsed "text", replaced by the server's list in picking mode.
     */
    private List<Contract.ContractProduct> products;
    /**
     * One count field per shown product, in the same order as products.
     */
    private final List<EditText> numberViews = new ArrayList<>();
    /**
     * True for "arg3" 1; picks name over productName, useNum over num, and makes counts editable.
     */
    private boolean picking;

    @Override
    protected int getRootLayoutId() {
        return R.layout.crm_lend_goods;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        picking = getArguments().getInt("arg3") == 1;
        UIAction.setTitleText(this, picking ? R.string.publish_lends_goods_title : R.string.lends_goods_the_debit);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        products = Utility.fromJsonList(getArguments().getString("text"), Contract.ContractProduct.class);
        // Display mode needs no OK button, handler or request.
        if (!picking) {
            showProducts(products);
            return;
        }
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        initHandler();
        new CRMRequestSender(getAppContext()).queryProducts(getArguments().getString("group_number"),
                getCurrentUserId(), new WeakRefResponseListener(this));
    }

    private void showProducts(List<Contract.ContractProduct> list) {
        LinearLayout listView = getView().findViewById(R.id.product_list);
        // Clearing both the rows and numberViews keeps them aligned when the list is rebuilt after
        // the reply.
        listView.removeAllViews();
        numberViews.clear();
        // A null list, such as when "text" is absent, leaves an empty page.
        if (list == null) {
            return;
        }
        for (Contract.ContractProduct p : list) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.product_edit_item, listView, false);
            ((TextView) row.findViewById(R.id.product_name)).setText(
                    StringUtils.nullToEmpty(picking ? p.getName() : p.getProductName()));
            ((TextView) row.findViewById(R.id.unit)).setText(StringUtils.nullToEmpty(p.getUnit()));
            EditText number = row.findViewById(R.id.number);
            Integer count = picking ? p.getUseNum() : p.getNum();
            number.setText(count == null ? "" : String.valueOf(count));
            // In display mode the counts are shown but cannot be edited.
            number.setEnabled(picking);
            numberViews.add(number);
            listView.addView(row);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 3866) {
            super.handleResponse(response);
            return;
        }
        if (!isAdded()) {
            return;
        }
        Contract resp = (Contract) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        List<Contract.ContractProduct> list = resp.getProductManages();
        // For each server product whose id equals an earlier product's id, the earlier useNum is
        // copied over; an earlier product with id 7 and useNum 3 makes the server's product 7 show
        // 3, and a null id never matches.
        if (list != null && products != null) {
            for (Contract.ContractProduct p : list) {
                for (Contract.ContractProduct old : products) {
                    if (p.getId() != null && p.getId().equals(old.getId())) {
                        p.setUseNum(old.getUseNum());
                    }
                }
            }
        }
        // The server's list replaces the earlier one, so OK returns the server's products.
        products = list;
        showProducts(products);
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        if (products == null) {
            return;
        }
        // Bounded by both sizes so the two lists are only read where a row exists for the product.
        for (int i = 0; i < products.size() && i < numberViews.size(); i++) {
            String text = numberViews.get(i).getText().toString().trim();
            // An empty count field is stored as 0.
            products.get(i).setUseNum(StringUtils.isEmpty(text) ? 0 : Integer.valueOf(text));
        }
        finishWithResult(new Intent().putExtra("text", JsonUtils.getGson().toJson(products)));
    }
}
