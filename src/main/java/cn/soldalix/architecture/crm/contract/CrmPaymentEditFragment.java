/*
 * Loads an optional payment from the "obj_str" argument, shows its amount and the date part of its
 * pay time, and on OK checks both fields before writing them back into that same payment object
 * and returning it. The payment is settled in onCreate so that onViewCreated and onClick can use
 * it without null checks; any fields other than money and payTime pass through to the result
 * unchanged.
 */
package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.Date;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Edits one payment of a contract (NormalActivity.createPaymentEditIntent, "obj_str" when an
 * existing payment is edited): its amount and its date. Save hands the payment back as JSON under
 * "text".
 */
@FragmentName("CrmPaymentEditFragment")
public class CrmPaymentEditFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Never null once onCreate has run: either the parsed argument or a fresh, empty payment.
     */
    private Contract.ContractPayment payment;
    private EditText moneyView;
    private EditText dateView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments are handled like an absent "obj_str" and lead to a new payment.
        String json = args != null ? args.getString("obj_str") : null;
        if (!StringUtils.isEmpty(json)) {
            payment = new Gson().fromJson(json, Contract.ContractPayment.class);
        }
        // Covers both the absent argument and a parse that yields no object.
        if (payment == null) {
            payment = new Contract.ContractPayment();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moneyView = (EditText) view.findViewById(R.id.price);
        dateView = (EditText) view.findViewById(R.id.date);
        moneyView.setText(StringUtils.nullToEmpty(payment.money));
        // Only the first ten characters, the yyyy-MM-dd part, are shown; a time string with a date
        // and a clock time keeps just its date, and a null or shorter value leaves the field
        // empty.
        dateView.setText(payment.payTime != null && payment.payTime.length() >= 10 ? payment.payTime.substring(0, 10) : "");
        view.findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String money = moneyView.getText().toString().trim();
        Date date = DateUtils.parseDate("yyyy-MM-dd", dateView.getText().toString().trim());
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            // An unparsable amount becomes -1 so the one check below rejects it with the same
            // message as zero or a negative value: "abc" gives -1 and "0" gives 0, both rejected,
            // while "12.5" passes.
            amount = -1;
        }
        if (amount <= 0 || date == null) {
            showToastRes(R.string.payment_edit_invalid);
            return;
        }
        // The trimmed text is stored, not the parsed double, so "12.50" is kept as typed.
        payment.money = money;
        payment.payTime = DateUtils.formatForServer(getActivity(), date);
        finishWithResult(new Intent().putExtra("text", new Gson().toJson(payment)));
    }
}
