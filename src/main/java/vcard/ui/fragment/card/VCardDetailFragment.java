/*
 * Read-only view of one card. The three fields are autowired from the arguments under the same
 * keys that newIntent puts. onViewCreated reuses a device form layout: it fills the name and card
 * id into two edit texts and disables them. The info line shows the unbound note when the card id
 * is empty and is cleared otherwise.
 */
package vcard.ui.fragment.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * V卡详情
 * <p>
 * One virtual card: its number and its holder.
 */
@FragmentName("VCardDetailFragment")
public class VCardDetailFragment extends BaseFragment {

    /**
     * The annotation's value is the argument key; it matches the extra newIntent puts.
     */
    @SimpleAutowire("card_id")
    private String mCardId;
    @SimpleAutowire("name")
    private String mName;
    @SimpleAutowire("userId")
    private String mUserId;

    public static Intent newIntent(Context context, String cardId, String name, String userId) {
        Intent intent = BaseFragment.createIntent(context, VCardDetailFragment.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("name", name);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        // A device form layout is reused; the view ids below come from it.
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.hw_v_card_detail);
        EditText nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        EditText cardEdit = (EditText) view.findViewById(R.id.serial_num_edit_text);
        // Null values show as empty fields.
        nameEdit.setText(StringUtils.nullToEmpty(mName));
        cardEdit.setText(StringUtils.nullToEmpty(mCardId));
        // Disabled so the shown values cannot be edited.
        nameEdit.setEnabled(false);
        cardEdit.setEnabled(false);
        ((TextView) view.findViewById(R.id.device_info_text)).setText(
                StringUtils.isEmpty(mCardId) ? getString(R.string.hw_v_card_unbound) : "");
    }
}
