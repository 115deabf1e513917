package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewLocationsFragment;

/**
 * Shows one place on the map, by its coordinates and name.
 */
public class BaseLocation extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(ViewLocationsFragment.class, getIntent());
    }

    public static Intent createIntent(Context context, double longitude, double latitude, String name) {
        Location location = new Location();
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setName(name);
        location.setAddress(name);
        return new Intent(context, BaseLocation.class).putExtra("locations", new Location[]{location});
    }
}
