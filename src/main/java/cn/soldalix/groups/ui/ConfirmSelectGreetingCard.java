/*
 * Hosts a ConfirmGreetingCardFragment under the tag "confirm_select_greeting_card" and forwards
 * each activity result to it. newIntent stores the category as a JSON string from
 * category.toJson(), together with message, contact, group and extension extras. onCreate adds the
 * fragment only on first creation, and onActivityResult finds it again by the same tag, so the tag
 * string must match in both places.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ConfirmGreetingCardFragment;

public class ConfirmSelectGreetingCard extends MGBaseFragmentActivity {

   /**
    * category must not be null, because toJson is called on it while the intent is built.
    */
   public static Intent newIntent(Context context, String msgId, String contactId, String contactName, String groupNumber, CategoryResp.Category category, String extension) {
       return new Intent(context, ConfirmSelectGreetingCard.class).
               putExtra("msg_id", msgId).
               putExtra("contact_id",contactId).
               putExtra("contact_name",contactName).
               putExtra("group_number",groupNumber).
               putExtra("extension_json",extension).
               putExtra("json_string", category.toJson());
    }

    public static ConfirmGreetingCardFragment createFragment(Intent intent) {
        return createFragment(ConfirmGreetingCardFragment.class, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees the result first. The fragment found by tag then gets it directly;
        // if the fragment is missing or not added, nothing more is done.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag("confirm_select_greeting_card");
        if (f != null && f.isAdded()) {
            ((ConfirmGreetingCardFragment) f).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replaces only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, createFragment(getIntent()), "confirm_select_greeting_card").commit();
        }
    }
}
