/*
 * Checks staff check-in on PublishStaffAttendanceFragment against places seeded on the test
 * server. openPage signs in, creates a school and an office under it, sets a Wi-Fi place for the
 * school and syncs the group list. It then sets the connected BSSID and opens the page for the
 * office. The tests cover a check-in at a matching Wi-Fi being kept and listed on reopening, and a
 * GPS place shown out of range without a location but with its address when reached. A tap with a
 * non-matching BSSID must send nothing and show a toast. Each reopening reuses the first page's
 * intent.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Staff attendance: a check-in at a Wi-Fi place the school has set, kept and shown on the page. */
public class StaffAttendanceTest extends AppTest {

    /** Signs in with an office under a school whose check-in place is a Wi-Fi; opens the page. */
    private Activity openPage(String mobile, String bssid) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        // parentId is spliced in unquoted as the school's id, which makes the office the school's
        // child.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\",\"type\":\"1\",\"parentId\":" + school + "}]}");
        // The place's address is lowercase with a single leading zero, while the tests connect to
        // "00:1A:2B:3C:4D:5E"; the first test expects these to match.
        postAsUser("/stub/rollTypes", "{\"groupId\":\"" + school + "\",\"type\":\"WIFI\",\"disable\":\"0\","
                + "\"typeList\":[{\"addr\":\"0:1a:2b:3c:4d:5e\",\"name\":\"Staff room\",\"childType\":\"WIFI\"}]}");
        // The group list is synced after the place is set, so the app holds the school and office
        // before the page opens.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // The BSSID is set on the WifiManager's connection info before the page is built, so the
        // page sees it from its first load.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID(bssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        // Store index 1 is the office, created second; its number, not its id, goes into the
        // intent.
        String office = server.getStore().list("groups").get(1).get("number").getAsString();
        // The last argument is the type the kept check-in is expected to carry, as asserted below.
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishStaffAttendanceFragment.newIntent(
                RuntimeEnvironment.getApplication(), school, office, "Office", "1", "123701")).setup().get();
        settle();
        return page;
    }

    @Test
    public void checkInAtTheWifiIsKeptAndShown() throws Exception {
        Activity page = openPage("13800000121", "00:1A:2B:3C:4D:5E");
        assertTrue(showsText(page.findViewById(R.id.wifi_item), "Staff room"));

        // A tap on holderView sends the check-in.
        page.findViewById(R.id.holderView).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("123701", kept.get("type").getAsString());
        // jsonData holds a JSON array as a string, and its first element is the check-in record.
        JsonObject punch = JsonParser.parseString(kept.get("jsonData").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject();
        assertEquals("Staff room", punch.get("punchAddress").getAsString());
        assertEquals("WIFI", punch.get("childMethod").getAsString());

        // Opened again, the page lists the check-in.
        Activity again = Robolectric.buildActivity(NormalActivity.class, page.getIntent()).setup().get();
        settle();
        // The list holds exactly the one check-in just kept.
        RecyclerView list = again.findViewById(R.id.recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The shown line is praxis_fill_content_fmt filled with the wifi_work label and the place
        // name.
        assertTrue(showsText(again.getWindow().getDecorView(),
                again.getString(R.string.praxis_fill_content_fmt, again.getString(R.string.wifi_work), "Staff room")));
    }

    /** The school's check-in place becomes a GPS place, the gate at 39.9, 116.4 within 300 m. */
    private void addGatePlace() throws Exception {
        // Called after openPage, so store index 0 is the school that openPage created.
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/stub/rollTypes", "{\"groupId\":\"" + school + "\",\"type\":\"GPS\",\"disable\":\"0\",\"typeList\":"
                + "[{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"limitScope\":300,\"name\":\"Gate\",\"childType\":\"GPS\"}]}");
    }

    @Test
    public void aGpsPlaceNotYetReachedShowsOutOfRange() throws Exception {
        Activity first = openPage("13800000123", "00:1A:2B:3C:4D:5E");
        addGatePlace();

        // The page is reopened so that it loads the new GPS place; no permission or location is
        // given, so the place stays unreached.
        Activity page = Robolectric.buildActivity(NormalActivity.class, first.getIntent()).setup().get();
        settle();
        assertTrue(showsText(page.findViewById(R.id.gps_item), page.getString(R.string.out_of_attendance)));
    }

    @Test
    public void withLocationAllowedAGpsPlaceReachedShowsTheAddress() throws Exception {
        Activity first = openPage("13800000124", "00:1A:2B:3C:4D:5E");
        addGatePlace();
        // Both location permissions are granted on the application before the page is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location atGate = new Location(LocationManager.GPS_PROVIDER);
        atGate.setLatitude(39.9);
        atGate.setLongitude(116.4);
        atGate.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(atGate);
        // LocationClient.locateIn is given the address the page must then show; the finally block
        // passes nulls so that later tests start without this address.
        LocationClient.locateIn(null, "Dongcheng", null);
        try {
            // Only create runs here, so the LocationManager settings below are in place before
            // start and resume.
            ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, first.getIntent()).create();
            // Location is on, as the page asks before it requests the permission.
            LocationManager onPage = controller.get().getSystemService(LocationManager.class);
            shadowOf(onPage).setLocationEnabled(true);
            shadowOf(onPage).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(onPage).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // The remaining lifecycle steps run by hand, in the order setup() would run them.
            Activity page = controller.start().postCreate(null).resume().visible().get();
            settle();
            assertTrue(showsText(page.findViewById(R.id.gps_item), "Dongcheng"));
        } finally {
            LocationClient.locateIn(null, null, null);
        }
    }

    @Test
    public void elsewhereNothingIsSent() throws Exception {
        // A BSSID that matches no place, so no check-in place is available.
        Activity page = openPage("13800000122", "00:99:99:99:99:99");

        page.findViewById(R.id.holderView).performClick();
        settle();

        // The page shows the select_attendance_type toast instead of sending, and the store keeps
        // no message.
        assertEquals(page.getString(R.string.select_attendance_type), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
