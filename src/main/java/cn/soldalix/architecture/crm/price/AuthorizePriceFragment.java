package cn.soldalix.architecture.crm.price;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.crm.authorize.AuthorizeProductFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The products and prices of one price authorization ("price_id"), in the product list of
 * AuthorizeProductFragment; callers add "can_edit" = false to show it read-only.
 */
@FragmentName("AuthorizePriceFragment")
public class AuthorizePriceFragment extends AuthorizeProductFragment {

    public static Intent newIntent(Context context, String groupNumber, String priceId, String title) {
        Intent intent = NormalActivity.createIntent(context, AuthorizePriceFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("price_id", priceId);
        intent.putExtra("title", title);
        return intent;
    }
}
