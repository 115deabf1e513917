/*
 * Shows a card's balance and takes a cash-out amount in the form's name field. The OK button
 * checks the amount and, if it passes, returns the card id and the amount text as the result. Both
 * the typed amount and the balance go through parse, which turns empty or unreadable text into 0.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 取现
 * <p>
 * Takes money out of a virtual card: the amount asked for must be positive and no more than the
 * card's balance. The amount goes back to the card list as "text", which lowers the card's
 * balance by it.
 */
@FragmentName("VCardCashNavigator")
public class VCardCashNavigator extends BaseFragment {

    @SimpleAutowire("id")
    private String mCardId;
    @SimpleAutowire("text")
    private String mBalance;

    private EditText amountEdit;

    /**
     * The balance is passed as text and is only parsed when the amount is checked.
     */
    public static Intent createIntent(Context context, String cardId, String balance) {
        Intent intent = BaseFragment.createIntent(context, VCardCashNavigator.class);
        intent.putExtra("id", cardId);
        intent.putExtra("text", balance);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_v_card_cash);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // The shared device form is reused: the serial field is hidden and the name field takes
        // the amount.
        ViewUtil.hideView(view.findViewById(R.id.serial_num_edit_text));
        amountEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        amountEdit.setHint(R.string.hw_v_card_cash_amount);
        // A decimal keyboard without the signed flag, so a minus sign cannot be typed.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((TextView) view.findViewById(R.id.device_info_text)).setText(
                getString(R.string.hw_v_card_balance, StringUtils.nullToEmpty(mBalance)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            String text = amountEdit.getText().toString().trim();
            double amount = parse(text);
            // Empty, unreadable or zero input all reach here as 0 and are rejected. For example,
            // "abc" gives 0, while "0.5" passes.
            if (amount <= 0) {
                ToastUtil.showShort(getActivity(), R.string.hw_v_card_cash_amount);
                return;
            }
            // An amount equal to the balance passes. With balance "20", "20" is accepted and "25"
            // is refused. An unreadable balance parses to 0, which refuses any amount.
            if (amount > parse(mBalance)) {
                ToastUtil.showShort(getActivity(), R.string.hw_v_card_cash_too_much);
                return;
            }
            Intent data = new Intent();
            data.putExtra("id", mCardId);
            // The trimmed text is returned as typed, not the parsed number, so "5.50" stays
            // "5.50".
            data.putExtra("text", text);
            finishWithResult(data);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Null or empty text and text that Double.parseDouble rejects all give 0.
     */
    private static double parse(String value) {
        try {
            return StringUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
