/*
 * Shows OrderDetailFragment for the order id passed in the launching intent and forwards activity
 * results to it. The fragment is found by the tag "OrderDetail", so onCreate and onActivityResult
 * must use the same tag.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.OrderDetailFragment;

public class OrderDetail extends MGBaseFragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no fragment with this tag is added, the result gets only the base handling.
        OrderDetailFragment f = (OrderDetailFragment) getSupportFragmentManager().findFragmentByTag("OrderDetail");
        if (f != null && f.isAdded()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provides content_frame, which the transaction below replaces.
        setContentView(R.layout.content_frame);
        // The fragment is added here, on first creation only, under the tag "OrderDetail" that
        // onActivityResult looks up; on recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment(OrderDetailFragment.class, getIntent()), "OrderDetail")
                    .commit();
        }
    }

    public static Intent createIntent(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetail.class);
        intent.putExtra("order_id", orderId);
        return intent;
    }
}
