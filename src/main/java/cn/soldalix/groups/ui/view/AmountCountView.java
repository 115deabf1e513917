/*
 * Builds in code a row of three views: the name with its price, which takes the spare width; a
 * numeric count input; and the amount, aligned right. The view watches its own input. Each edit
 * writes the count and amount back into the ContractProduct passed to setProduct, redraws the row
 * and then notifies the listener. The caller's product object therefore changes in place as the
 * user types.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;

/**
 * One product of a contract's predicted amount (ProjectMoneyPredictFragment): its name and price,
 * the count typed in and the amount, price times count. A count above zero reports the product
 * with its count and amount to the listener; an empty or zero count reports it removed.
 */
public class AmountCountView extends LinearLayout implements TextWatcher {

    public interface AmountChangeListener {
        void onAmountChanged(Long productId, Contract.ContractProduct contractProduct);

        void onAmountRemoved(Long productId);
    }

    private final TextView nameView;
    private final EditText countView;
    private final TextView amountView;
    /**
     * The caller's own object; afterTextChanged sets its count and amount directly.
     */
    private Contract.ContractProduct product;
    private AmountChangeListener listener;

    public AmountCountView(Context context) {
        this(context, null);
    }

    public AmountCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#FF333333"));
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countView = new EditText(context);
        countView.setInputType(InputType.TYPE_CLASS_NUMBER);
        countView.setMinEms(3);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        amountView = new TextView(context);
        amountView.setTextColor(Color.parseColor("#FF1E88E5"));
        amountView.setMinEms(4);
        amountView.setGravity(Gravity.END);
        addView(amountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Registered last, after every child exists; from now on every setText on the input runs
        // afterTextChanged.
        countView.addTextChangedListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        countView.setEnabled(enabled);
    }

    public void setProduct(Contract.ContractProduct product, AmountChangeListener listener) {
        this.product = product;
        // The listener is cleared while the input is filled, so loading a product recomputes and
        // redraws without reporting a change.
        this.listener = null;
        Double count = product.getCount();
        // A null or zero count shows an empty box, which afterTextChanged turns into a null count
        // and amount on the product; 3.0 shows as "3".
        countView.setText(count == null || count == 0 ? "" : BigDecimal.valueOf(count).stripTrailingZeros().toPlainString());
        this.listener = listener;
    }

    /** Shows the product's name, price and amount as it holds them now. */
    public void refresh() {
        // Nothing is shown until setProduct has run.
        if (product == null) {
            return;
        }
        Double price = product.getPrice();
        String name = StringUtils.nullToEmpty(product.getName());
        // The price follows the name after two spaces, for example "Pen  1.5"; with no price only
        // the name shows.
        nameView.setText(price == null ? name : name + "  " + BigDecimal.valueOf(price).stripTrailingZeros().toPlainString());
        Double amount = product.getAmount();
        amountView.setText(amount == null ? "" : BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (product == null) {
            return;
        }
        String text = s.toString().trim();
        // An empty or blank box counts as 0.
        double count = StringUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        Double price = product.getPrice();
        // Zero or less stores null, not 0, for both count and amount.
        if (count <= 0) {
            product.setCount(null);
            product.setAmount(null);
        } else {
            product.setCount(count);
            // BigDecimal keeps the product exact, so price 0.1 with count 3 stores 0.3; without a
            // price the count is stored but the amount is null.
            product.setAmount(price == null ? null : BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).doubleValue());
        }
        // The row is redrawn before the listener is told, so it already shows the new amount.
        refresh();
        if (listener == null) {
            return;
        }
        // A removal is reported by product id alone; a change also passes the updated product.
        if (count <= 0) {
            listener.onAmountRemoved(product.getId());
        } else {
            listener.onAmountChanged(product.getId(), product);
        }
    }
}
