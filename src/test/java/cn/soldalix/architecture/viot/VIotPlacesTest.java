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

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The places bound to a unit's IoT app, by place group, each marked when one of its devices is on. */
public class VIotPlacesTest extends AppTest {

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
        put("viotPlaces", "501", "schoolId", "9", "parentId", "77", "name3", "Block A", "name", "Room 101");
        put("viotPlaces", "502", "schoolId", "9", "parentId", "77", "name3", "Block A", "name", "Room 102");
        put("viotPlaces", "503", "schoolId", "9", "parentId", "78", "name3", "Block B", "name", "Room 201");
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

        assertEquals(3, rv.getChildCount());
        assertTrue(showsText(rv.getChildAt(0), "Block A"));
        assertTrue(showsText(rv.getChildAt(1), "Room 101"));
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.shop_number).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.shop_number).getVisibility());

        rv.getChildAt(2).performClick();
        Intent devices = shadowOf(list).getNextStartedActivity();
        assertEquals(VIotDevicesListFragment.class.getName(), devices.getStringExtra("na_zz"));
        assertEquals("502", ((VIotPlacesResp.VIotPlace) devices.getSerializableExtra("data")).getId());
    }
}
