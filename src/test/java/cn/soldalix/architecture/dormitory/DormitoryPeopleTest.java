/*
 * Seeds a school, a class under it with cId 71, a second registered user and building 71 with room
 * 711. It then opens that room's people page and, from its title button, the page that adds
 * people. The fields carry state from openAddPage to the tests: room is the room page, addPage the
 * captured start request so its result can be handed back, and student the second user's id. One
 * test fakes the member chooser's reply, saves, and checks the stored relation and the room's
 * refreshed list. The other saves with nobody picked and expects a hint and no stored relation.
 */
package cn.soldalix.architecture.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A dormitory room filled: members of a class of its building picked and put in the room, then listed. */
public class DormitoryPeopleTest extends AppTest {

    private Activity room;
    /**
     * Kept so the room page can receive the add page's result against the same request intent it
     * started.
     */
    private ShadowActivity.IntentForResult addPage;
    private String student;

    /**
     * A fixed 720×2000 measure and layout, so a RecyclerView has laid-out children before
     * getChildAt(0) is clicked.
     */
    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
    }

    /** The room's page, and from it the page that adds people, showing the school's classes. */
    private Activity openAddPage() throws Exception {
        // The future student registers first; the other user then signs in and creates both
        // groups.
        register("13800002872", "secret2");
        register("13800002871", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002871", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        JsonObject school = server.getStore().list("groups").get(0);
        String schoolId = school.get("id").getAsString();
        // The class is type 2 under the school (parentId) with cId 71, the same value as the
        // building's id set below.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"2\",\"parentId\":\"" + schoolId
                + "\",\"cId\":71}]}");
        // Finds the student's user id by mobile; student stays null if no user has that mobile.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800002872".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "Hill School", schoolId, "1", null, null, true);
        JsonObject building = new JsonObject();
        building.addProperty("id", 71);
        building.addProperty("schoolId", schoolId);
        building.addProperty("name", "North hall");
        JsonArray rooms = new JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("id", 711);
        r.addProperty("name", "101");
        r.addProperty("floorName", "Floor 1");
        rooms.add(r);
        building.add("rooms", rooms);
        server.getStore().put("dormitoryPlaces", "71", building);

        // Opens room 711 of building 71 in this school, labelled with its floor and room name.
        room = Robolectric.buildActivity(NormalActivity.class, PersonsInDormitoryFragment.newIntent(
                RuntimeEnvironment.getApplication(), 71L, Long.parseLong(schoolId), 711, "Floor 1", "101")).setup().get();
        settle();
        // The title's right button starts the add page for a result; the test captures that
        // request and builds the page from its intent.
        room.findViewById(R.id.title_right_btn).performClick();
        addPage = shadowOf(room).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(NormalActivity.class, addPage.intent).setup().get();
        settle();
        layOut(add);
        return add;
    }

    @Test
    public void pickedMembersArePutInTheRoom() throws Exception {
        Activity add = openAddPage();
        assertTrue(showsText(add.getWindow().getDecorView(), "Class 1"));
        RecyclerView classes = add.findViewById(R.id.recycle_view);
        // Tapping the first class starts the member chooser for a result; its reply is faked as a
        // JSON array in the "text" extra naming one picked user.
        classes.getChildAt(0).performClick();
        ShadowActivity.IntentForResult members = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(members.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                "[{\"userId\":\"" + student + "\",\"name\":\"Li Lei\"}]"));
        // Saving stores the relation and finishes the add page with a result intent, which is then
        // delivered to the room page as its activity result.
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(add.isFinishing());
        shadowOf(room).receiveResult(addPage.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        settle();
        layOut(room);

        // The only stored relation links the student to room 711; placeId is read as a string, so
        // a numeric 711 passes too.
        JsonObject kept = server.getStore().list("dormitoryRelations").get(0);
        assertEquals(student, kept.get("userId").getAsString());
        assertEquals("711", kept.get("placeId").getAsString());
        // The room lists the student by the mobile they registered with, together with their
        // class.
        assertTrue(showsText(room.getWindow().getDecorView(), "13800002872"));
        assertTrue(showsText(room.getWindow().getDecorView(), "Class 1"));
        // The building's list counts its rooms' people again on this result (DormitoryDetailFragment).
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
    }

    @Test
    public void nobodyPickedIsNotSent() throws Exception {
        Activity add = openAddPage();
        // Saving with nobody picked must show the members hint, keep the page open and store no
        // relation.
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(add.getString(R.string.shop_order_area_hint, add.getString(R.string.members)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(server.getStore().list("dormitoryRelations").isEmpty());
    }
}
