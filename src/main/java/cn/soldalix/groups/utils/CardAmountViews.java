/*
 * Builds and refreshes rows for contract products and payments inside a container, and keeps a
 * running total. updateItemAndTotal rewrites one product row, stores the product in the name-keyed
 * map and recomputes the sum shown in a TextView through sumAmount. Product and payment rows are
 * inserted just before the container's current last child, and payment rows are also recorded in a
 * map keyed by that insertion index.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CardAmountViews {

    /**
     * 合计总金额
     * @param context context
     * @param items items
     * @param container 显示合计金额的控件
     */
    public static BigDecimal sumAmount(Context context, Map<String, Contract.ContractProduct> items, TextView container) {
        // An empty map clears the total text and returns zero.
        if (Utility.isMapEmpty(items)) {
            container.setText("");
            return new BigDecimal("0");
        }

        BigDecimal bigSubmitAmount = new BigDecimal("0");

        Collection<Contract.ContractProduct> contractProducts = items.values();
        for (Contract.ContractProduct item : new ArrayList<>(contractProducts)) {
            // Products with status "d" count toward neither the total nor the age trimming below.
            if ("d".equals(item.status)) {
                continue;
            }
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 and 0.2 sum to
            // exactly 0.3. A null amount fails on unboxing.
            Double amount = item.getAmount();
            bigSubmitAmount = bigSubmitAmount.add(BigDecimal.valueOf(amount));
            String age = item.age;
            if (!StringUtils.isEmpty(age)) {
                // This changes the map's items in place: age keeps only its first character, so
                // "12" becomes "1".
                age = age.substring(0, 1);
                item.age = age;
            }
        }

        container.setText(String.format(context.getString(R.string.select_greeting_card_amount), bigSubmitAmount));

        return bigSubmitAmount;
    }

    /**
     * 更新列表中的某项
     * @param position position
     * @param container containter
     * @param totalAmount totalAmount
     * @param items items
     */
    public static BigDecimal updateItemAndTotal(Context context, Contract.ContractProduct item, LinearLayout container, Integer position, TextView totalAmount, Map<String, Contract.ContractProduct> items) {
        String count = String.valueOf(item.getNum());
        String deliveryCount = item.getUnit();
        String amount = String.valueOf(item.getAmount());

        String unitMoney = context.getString(R.string.unit_money);

        View view = container.getChildAt(position);
        view.setTag(item);
        TextView v = view.findViewById(R.id.value);
        // For 3 units of "box" at 12.5 this reads "3box,12.5" followed by the unit_money string.
        v.setText(count + deliveryCount + "," + amount + unitMoney);

        // The map is keyed by product name, so a product with the same name replaces the earlier
        // entry before the total is recomputed.
        items.put(item.getProductName(), item);

        return sumAmount(context, items, totalAmount);
    }

    public static void setItemText(Context context, TextView view, Contract.ContractProduct item) {
        view.setText(item.getNum() + item.getUnit() + "," + item.getAmount() + context.getString(R.string.unit_money));
    }

    /**
     * 如果bean的status为"d", 则不添加
     * @param context context
     * @param items items
     * @param container 容器
     * @param listener listener
     * @param currentItems currentItems
     */
    public static void addItemViews(Context context, List<Contract.ContractProduct> items, ViewGroup container, View.OnClickListener listener,  List<String> currentItems) {
        if (Utility.isCollectionEmpty(items)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        for (Contract.ContractProduct item : items) {
            if ("d".equals(item.status)) {
                continue;
            }
            int childCount = container.getChildCount();
            currentItems.add(item.getProductName());

            View view = inflater.inflate(R.layout.pref_item_a, container, false);
            view.setTag(item);
            // Inserting at childCount - 1 keeps the existing last child at the end; on an empty
            // container the index is -1, which addView treats as appending. Each insertion grows
            // childCount, so with one child present consecutive rows get indexes 0, 1, 2.
            int index = childCount - 1;
            view.setTag(R.id.value, index);
            view.setOnClickListener(listener);
            view.setId(R.id.custom_id);

            TextView tv = view.findViewById(R.id.key);
            tv.setText(item.getProductName());

            tv = view.findViewById(R.id.value);
            tv.setText(item.getUnit());

            container.addView(view, index);
        }
    }

    public static void addPaymentView(Context context, Map<Integer, Contract.ContractPayment> contractPaymentMap, Contract.ContractPayment contractPayment,
                                      ViewGroup container, View.OnClickListener listener) {
        // Uses the same index rule as addItemViews. The index is also the map key and the
        // R.id.position tag, which lets a click be traced back to its payment for
        // updatePaymentView.
        int paymentIndex = container.getChildCount() - 1;
        contractPaymentMap.put(paymentIndex, contractPayment);
        View view = LayoutInflater.from(context).inflate(R.layout.pref_item_a, container, false);

        TextView tv = view.findViewById(R.id.key);
        // payTime must have at least ten characters or substring throws.
        tv.setText(contractPayment.payTime.substring(0, 10));

        tv = view.findViewById(R.id.value);
        tv.setText(contractPayment.money);
        view.setTag(contractPayment);
        view.setTag(R.id.position, paymentIndex);
        view.setId(R.id.tag_message_id);
        view.setOnClickListener(listener);
        container.addView(view, paymentIndex);
    }

    public static void updatePaymentView(ViewGroup container, Contract.ContractPayment contractPayment, Map<Integer, Contract.ContractPayment> contractPaymentMap, Integer position) {
        contractPaymentMap.put(position, contractPayment);
        // position must name an existing child; the map entry and the row are replaced together.
        View view = container.getChildAt(position);
        TextView tv = view.findViewById(R.id.key);
        tv.setText(contractPayment.payTime.substring(0, 10));

        tv = view.findViewById(R.id.value);
        tv.setText(contractPayment.money);
        view.setTag(contractPayment);
    }

}
