package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.OrderDetailFragment;

public class OrderDetail extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        // The fragment is added in onCreate under the tag "OrderDetail", and onActivityResult
        // looks it up by that same tag.
        return createFragment(OrderDetailFragment.class, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand and only to an attached fragment. Changing the tag in
        // onCreate breaks this lookup.
        OrderDetailFragment f = (OrderDetailFragment) getSupportFragmentManager().findFragmentByTag("OrderDetail");
        if (f != null && f.isAdded()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createContentFragment(), "OrderDetail")
                .commit();
    }

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetail.class);
        intent.putExtra("order_id", orderId);
        return intent;
    }
}
