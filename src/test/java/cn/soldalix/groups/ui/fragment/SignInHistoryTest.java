/*
 * Checks the sign-in history page reached from the map of a sign-in message's places. Three
 * sign-ins are posted to the stub server: two under message m77 and one under m78. The map
 * activity is given m77, and its title button opens the history page. Only the two m77 records
 * must be listed, and the one without a sign-out shows the not-signed-out-yet string.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewLocations;

/** A sign-in message's places open its sign-in history: each sign-in with its way out, or none yet. */
public class SignInHistoryTest extends AppTest {

    @Test
    public void signInsOfTheMessageShow() throws Exception {
        register("13800011011", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800011011", "secret1"));
        // This record has a sign-out place, so its way out, "Lab 3 door", must be shown.
        postAsUser("/stub/signins", "{\"laboratoryId\":\"m77\",\"signInTime\":\"2026-12-14 08:00\",\"signInAddress\":\"Lab 3\","
                + "\"signOutTime\":\"2026-12-14 10:00\",\"signOutAddress\":\"Lab 3 door\"}");
        // This record has no sign-out fields, so it is the row expected to show the not-yet text.
        postAsUser("/stub/signins", "{\"laboratoryId\":\"m77\",\"signInTime\":\"2026-12-14 13:00\",\"signInAddress\":\"Lab 5\"}");
        // This record belongs to another message, m78, and must not appear.
        postAsUser("/stub/signins", "{\"laboratoryId\":\"m78\",\"signInTime\":\"2026-12-14 09:00\",\"signInAddress\":\"Gym\"}");
        Location place = new Location();
        place.setAddress("Lab 3");
        // putMessageExtras adds the message details, including m77, which ties the map to the
        // first two records.
        Activity map = Robolectric.buildActivity(ViewLocations.class, ViewLocations.putMessageExtras(
                ViewLocations.createIntent(RuntimeEnvironment.getApplication(), new Location[]{place}),
                "1033", "m77", "Li Lei", System.currentTimeMillis())).setup().get();

        map.findViewById(R.id.title_right_btn).performClick();
        // The history page is a plain start from the map, so its intent is taken from
        // getNextStartedActivity.
        Activity page = Robolectric.buildActivity(NormalActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        settle();

        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Lab 3 door"));
        assertTrue(showsText(root, "Lab 5"));
        assertTrue(showsText(root, page.getString(R.string.sign_not_out_yet)));
        assertTrue(!showsText(root, "Gym"));
    }
}
