/*
 * Checks the two ways the IoT places list is reached. The first test stores three places under two
 * parent ids and two devices, then opens VlotBindGroupListFragment for parent 77. It expects a
 * title row and that parent's places, with the on marker shown only for the place whose device has
 * isopen 1; tapping a place must open its device list. The second test builds a school and a class
 * on the server, syncs the group list and expects VlotsStatusListFragment for the class to show a
 * place of its school.
 */
package cn.soldalix.architecture.viot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The places bound to a unit's IoT app, by place group, each marked when one of its devices is on. */
public class VIotPlacesTest extends AppTest {

    /**
     * Builds a record with the given id and the key and value pairs that follow, all as strings,
     * and stores it under that id. kv must hold an even count; an odd count throws on kv[i + 1].
     */
    private void put(String table, String id, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        server.getStore().put(table, id, o);
    }

    @Test
    public void placesShowTheirOnStateAndOpenTheirDevices() throws Exception {
        register("13800026031", "secret1");
        Activity login = AppStartTest.signIn("13800026031", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Rooms 101 and 102 share parent 77 and place group Block A; Room 201 is under parent 78
        // and must not be listed.
        put("viotPlaces", "501", "schoolId", "9", "parentId", "77", "name3", "Block A", "name", "Room 101");
        put("viotPlaces", "502", "schoolId", "9", "parentId", "77", "name3", "Block A", "name", "Room 102");
        put("viotPlaces", "503", "schoolId", "9", "parentId", "78", "name3", "Block B", "name", "Room 201");
        // Room 101 has a device with isopen 1; Room 102's only device has isopen 0.
        put("viots", "7001", "placeId", "501", "name", "Front light", "isopen", "1", "status", "1");
        put("viots", "7002", "placeId", "502", "name", "Back light", "isopen", "0", "status", "1");

        // What the unit's publish menu does with the IoT app (PublishMessageFooter, message type 1207).
        VlotBindGroupListFragment.start(login, "77", "Lights");
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);

        // Three rows: the Block A title, then Room 101 and Room 102; the place under parent 78
        // adds none.
        assertEquals(3, rv.getChildCount());
        assertTrue(showsText(rv.getChildAt(0), "Block A"));
        assertTrue(showsText(rv.getChildAt(1), "Room 101"));
        // The on marker shows for Room 101 and is gone for Room 102, whose device is off.
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.shop_number).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.shop_number).getVisibility());

        // Row 2 is Room 102, so the device list must open for place 502.
        rv.getChildAt(2).performClick();
        Intent devices = shadowOf(list).getNextStartedActivity();
        assertEquals(VIotDevicesListFragment.class.getName(), devices.getStringExtra("na_zz"));
        // The chosen place travels whole as the serializable data extra.
        assertEquals("502", ((VIotPlacesResp.VIotPlace) devices.getSerializableExtra("data")).getId());
    }

    @Test
    public void classIotAppListsThePlacesOfItsSchool() throws Exception {
        register("13800026032", "secret1");
        Activity login = AppStartTest.signIn("13800026032", "secret1");
        assertNotNull(awaitNextStarted(login));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        // The class is created with the school's id as its parentId.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\",\"parentId\":" + school + "}]}");
        // Syncs the user's groups from the server so the app's local list holds the new school and
        // class before the page opens.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // The place's schoolId and parentId are both the school's id.
        put("viotPlaces", "501", "schoolId", school, "parentId", school, "name3", "Block A", "name", "Room 101");

        // What a class's publish menu does with the IoT app (PublishMessageFooter:381).
        VlotsStatusListFragment.start(login, server.getStore().list("groups").get(1).get("number").getAsString(), "Class One");
        Activity list = Robolectric.buildActivity(NormalActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        settle();

        assertTrue(showsText(list.getWindow().getDecorView(), "Room 101"));
    }
}
