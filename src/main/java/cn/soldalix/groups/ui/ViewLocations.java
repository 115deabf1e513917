/*
 * Shows one or more locations in a ViewLocationsFragment built from the launching intent.
 * createIntent stores the Location array under locations. putMessageExtras adds the message id,
 * contact name, time and message type to an existing intent and returns it for chaining.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewLocationsFragment;

public class ViewLocations extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

    public static ViewLocationsFragment getFragment(Intent intent) {
        return createFragment(ViewLocationsFragment.class, intent);
    }

    public static Intent createIntent(Context context, Location[] locations) {
        return new Intent(context, ViewLocations.class)
                .putExtra("locations", locations);
    }

    /**
     * All four values are written even when null, so the fragment may read null strings.
     */
    public static Intent putMessageExtras(Intent intent, String messageType, String msgId, String contactName, long time) {
        return intent.putExtra("msg_id", msgId)
                .putExtra("contact_name", contactName)
                .putExtra("time", time)
                .putExtra("message_type", messageType);
    }
}
