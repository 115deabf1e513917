/*
 * Opens the location viewer for a signed-in user with two places and checks that the page text
 * reports two marks and shows the first place's address. place() builds each Location from a
 * latitude, longitude and address.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.model.Location;

/** Places of a message are shown on the map (the map stand-in), the first with its address. */
public class ViewLocationsTest extends AppTest {

    private static Location place(double lat, double lng, String address) {
        Location l = new Location();
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAddress(address);
        return l;
    }

    @Test
    public void placesShowOnTheMapWithTheFirstAddress() throws Exception {
        register("13800000091", "secret91");
        awaitNextStarted(AppStartTest.signIn("13800000091", "secret91"));

        // Array order matters: the address checked below belongs to the first element, and the
        // second address is not checked.
        Activity page = Robolectric.buildActivity(ViewLocations.class, ViewLocations.createIntent(
                RuntimeEnvironment.getApplication(), new Location[]{
                        place(39.9087, 116.3975, "1 Main Street, school gate"),
                        place(39.9100, 116.4000, "2 Park Road, playground")})).setup().get();
        settle();

        // The count in this text matches the two places passed in, so adding or removing a place
        // changes the expected string.
        assertTrue(showsText(page.getWindow().getDecorView(), "Map not available (2 marks)"));
        assertTrue(showsText(page.getWindow().getDecorView(), "1 Main Street, school gate"));
    }
}
