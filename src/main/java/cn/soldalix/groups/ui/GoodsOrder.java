/*
 * Hosts the goods order page. createIntent stores the address id under the "text" key. On first
 * creation, onCreate places a GoodsOrderFragment built from the intent in content_frame under the
 * tag "GoodsOrder". onActivityResult looks up that tag to pass every activity result on to the
 * fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GoodsOrderFragment;

public class GoodsOrder extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String addressId) {
        Intent intent = new Intent(context, GoodsOrder.class);
        intent.putExtra("text", addressId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup uses the tag given in onCreate. A result is passed on only when the fragment
        // exists and is attached, so a result arriving without it is dropped here.
        GoodsOrderFragment f = (GoodsOrderFragment) getSupportFragmentManager().findFragmentByTag("GoodsOrder");
        if (null != f && f.isAdded()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // replace runs only on first create; on recreation the restored fragment is kept
        // instead of a new one built from the intent.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MGBaseFragmentActivity.createFragment(GoodsOrderFragment.class, getIntent()), "GoodsOrder").commit();
        }
    }
}
