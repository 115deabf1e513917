/*
 * Product list screen for entering authorized prices against each product's original price. Each
 * product's price at change time is kept in productPrices. When the total is computed, every
 * selected product gets its count, original price, requested price and a per-product discount, and
 * an overall discount label is set. buildProductListData adds that discount to the contract it
 * returns and uses the base total as its request price. loadSelectedProducts restores both labels
 * from a saved contract. When the list is not editable, a product change resets the entry to its
 * recorded count and requested price.
 */
package cn.soldalix.architecture.crm.authorize;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ProductListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@FragmentName("AuthorizeProductFragemnt")
public class AuthorizeProductFragment extends ProductListFragment {
    /**
     * 原价格
     */
    public Map<Long, Double> productPrices;
    /**
     * 折扣
     */
    public String discount;
    /**
     * 总金额
     */
    public String total;

    public static Intent createIntent(Context context, String groupNumber, String text, String title) {
        Intent i = NormalActivity.newIntent(context, AuthorizeProductFragment.class);
        i.putExtra("group_number", groupNumber);
        if (!StringUtils.isEmpty(text)) {
            i.putExtra("text", text);
        }
        i.putExtra("title", title);
        return i;
    }

    @Override
    protected synchronized BigDecimal computeTotalAmount() {
        BigDecimal bigDecimal = super.computeTotalAmount();
        // A null base total means there is nothing to compare, so no discount is set.
        if (bigDecimal == null) {
            return null;
        }
        // The loop sums count times original price. The overall discount is total divided by that
        // sum, cut to two decimals, times 10, cut to one decimal: 170 against 200 gives 0.85, then
        // 8.5. A zero sum makes divide throw ArithmeticException.
        Iterator<Map.Entry<Long, Contract.ContractProduct>> iterator = selectedProducts.entrySet().iterator();
        BigDecimal requestPrice = new BigDecimal("0");
        for (; iterator.hasNext(); ) {
            Map.Entry<Long, Contract.ContractProduct> next = iterator.next();
            Contract.ContractProduct product = next.getValue();
            requestPrice = requestPrice.add(new BigDecimal(product.getNum() * productPrices.get(product.getProductId())));

            product.productCount = product.getNum();
            product.productPrice = productPrices.get(product.getProductId());
            product.requestPrice = product.getPrice();
            // Per-product discount on a ten-point scale, truncated to one decimal: price 85
            // against an original 100 gives 8.5.
            product.discount = new BigDecimal(product.getPrice() / productPrices.get(product.getProductId()) * 10).setScale(1, BigDecimal.ROUND_DOWN).toString();//折扣
        }
        //折扣
        setDiscountText(bigDecimal.divide(requestPrice, 2, BigDecimal.ROUND_DOWN)
                .multiply(new BigDecimal("10")).setScale(1, BigDecimal.ROUND_DOWN).toString());

        return bigDecimal;
    }

    @Override
    public String getTotalText() {
        return total;
    }

    @Override
    public Contract buildProductListData() {
        Contract data = super.buildProductListData();
        data.discount = discount;
        // The request price is the base total amount as text.
        data.requestPrice = String.valueOf(data.totalAmount);

        return data;
    }

    @Override
    protected void resetProducts() {
        productPrices = new HashMap<>();
        super.resetProducts();
    }

    @Override
    public Contract loadSelectedProducts() {
        Contract data = super.loadSelectedProducts();
        // With no saved contract the total starts at "0", and the discount label keeps whatever it
        // showed before.
        if (data != null) {
            setDiscountText(data.discount);
            setTotalText(data.requestPrice);
        } else {
            setTotalText("0");
        }
        return data;
    }

    @Override
    public void setTotalText(String text) {
        // The raw text is kept so that getTotalText returns it without the currency format.
        total = text;
        totalKeyView.setText(getString(R.string.yuan_str_fmt, text));
    }

    public void setDiscountText(String text) {
        discount = text;
        // 折扣
        totalMoneyView.setText(getString(R.string.discount_str_fmt, text));
    }

    @Override
    protected void onProductChanged(Contract.ContractProduct product) {
        super.onProductChanged(product);
        // In read-only mode the entry goes back to its recorded count and requested price, with
        // amount equal to count times requested price; 3 at 40 gives 120.
        if (!editable) {//不可编辑
            Contract.ContractProduct temp = selectedProducts.get(product.getProductId());
            if (temp != null) {//修改数量及重置价格
                temp.setNum(temp.productCount);
                temp.setAmount(temp.productCount * temp.requestPrice);
                temp.setPrice(temp.requestPrice);
            }
        }
        // The product's current price is stored as its original price for computeTotalAmount.
        productPrices.put(product.getProductId(), product.getPrice());
    }
}
