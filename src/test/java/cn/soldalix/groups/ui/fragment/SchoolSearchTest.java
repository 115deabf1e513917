/*
 * Checks the school search page, where schools are found by city and then by name. openSearch
 * signs a user in, adds two schools whose names share a stem, one in area 310100 and one in
 * 110100, and opens the page. The tests check three cases: a city returned by the area picker plus
 * a typed key lists only the school in that city; with location allowed and a simulated fix, the
 * located city and district show on opening; and typing with no city picked lists nothing.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.baidu.location.LocationClient;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Schools are searched by area: the city picked, then the name typed. */
public class SchoolSearchTest extends AppTest {

    private Activity openSearch() throws Exception {
        register("13800001601", "secret16");
        awaitNextStarted(AppStartTest.signIn("13800001601", "secret16"));
        // The two names share "Riverside", so only the city can tell them apart in the search
        // below.
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"Riverside Primary\",\"areaId\":310100}}");
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"Riverside Middle\",\"areaId\":110100}}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                ClassTreeSelectSchoolFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        return page;
    }

    @Test
    public void schoolsOfThePickedCityWhoseNameHoldsTheKeyAreListed() throws Exception {
        Activity page = openSearch();
        page.findViewById(R.id.area_item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(picker);
        // The picker's reply is JSON text whose cityId matches the first school's areaId.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"area\":\"Shanghai\",\"cityId\":310100}"));
        assertTrue(showsText(page.getWindow().getDecorView(), "Shanghai"));

        ((EditText) page.findViewById(R.id.search_school_item).findViewById(R.id.value)).setText("Riverside");
        // Typing and then settling is enough for the list to show, with no press of the arrow.
        settle();

        assertTrue(showsText(page.getWindow().getDecorView(), "Riverside Primary"));
        assertFalse(showsText(page.getWindow().getDecorView(), "Riverside Middle"));
    }

    @Test
    public void withLocationAllowedTheCityIsFoundOnOpening() throws Exception {
        // Both location permissions are granted and a GPS fix is simulated, so the page can locate
        // on opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // Sets the city and district the location client reports; the finally block clears them so
        // later tests start with no located city.
        LocationClient.locateIn("Shanghai", "Pudong", null);
        try {
            // The page shows the city and district joined with no space between them.
            assertTrue(showsText(openSearch().getWindow().getDecorView(), "ShanghaiPudong"));
        } finally {
            LocationClient.locateIn(null, null, null);
        }
    }

    @Test
    public void withNoCityPickedNothingIsSearched() throws Exception {
        Activity page = openSearch();
        ((EditText) page.findViewById(R.id.search_school_item).findViewById(R.id.value)).setText("Riverside");
        // The arrow is pressed to search, yet with no city picked nothing is listed.
        page.findViewById(R.id.search_school_item).findViewById(R.id.arrow).performClick();
        settle();

        assertFalse(showsText(page.getWindow().getDecorView(), "Riverside Primary"));
    }
}
