/*
 * Signs in, creates one group and records it in GroupSession, then opens the dormitory list and
 * checks the floors, rooms and per-room counts it draws. In two tests the list is the publish page
 * with type 1284, and the store may also hold a building with two rooms and one student placed in
 * the first. In the third it is a school's list fragment. The pages finish building
 * asynchronously, so each opening repeats settle, a fixed 720×2000 layout and a main-looper idle
 * before asserting. findRow then finds a row by its exact label.
 */
package cn.soldalix.architecture.dormitory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** The school's dormitories are listed from the group's dormitory app: floors, rooms and how many live in each. */
public class DormitoryListTest extends AppTest {

    /**
     * Builds one room entry as the store keeps it in a building's rooms array; floorNum is a
     * string, so room(711, "101", "Floor 1", "1") yields {"id":711,"name":"101","floorName":"Floor
     * 1","floorNum":"1"}.
     */
    private static JsonObject room(int id, String name, String floor, String num) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        r.addProperty("floorName", floor);
        r.addProperty("floorNum", num);
        return r;
    }

    /**
     * With withDorms false the store holds no dormitory data at all, which the empty-state test
     * relies on; with it true the building and one relation are seeded before the page opens, so
     * its first load sees them.
     */
    private Activity openList(String mobile, boolean withDorms) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        // The group just added is the store's only group, so index 0 is it; its server-assigned id
        // and number feed both the session and the page intent.
        JsonObject g = server.getStore().list("groups").get(0);
        // The first argument here is "5001", the same value the seeded building carries as its
        // schoolId.
        GroupSession.updateGroup("5001", g.get("number").getAsString(), null, "Class 1", g.get("id").getAsString(),
                "1", null, null, true);
        if (withDorms) {
            JsonObject building = new JsonObject();
            building.addProperty("id", 71);
            building.addProperty("schoolId", "5001");
            building.addProperty("name", "North hall");
            JsonArray rooms = new JsonArray();
            rooms.add(room(711, "101", "Floor 1", "1"));
            rooms.add(room(721, "201", "Floor 2", "2"));
            building.add("rooms", rooms);
            // Building 71 holds rooms 711 (Floor 1) and 721 (Floor 2); the one relation puts user
            // 20001 in room 711, so the list should count 1 for room 101 and 0 for room 201.
            server.getStore().put("dormitoryPlaces", "71", building);
            JsonObject student = new JsonObject();
            student.addProperty("placeId", 711);
            student.addProperty("userId", "20001");
            server.getStore().put("dormitoryRelations", "1", student);
        }
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Class 1", "1", "1284")).setup().get();
        View root = page.getWindow().getDecorView();
        // The tabs and their pages are built on a background scheduler and laid out on the main one.
        for (int i = 0; i < 4; i++) {
            // Each round drains pending work, gives the window a real 720×2000 size so views are
            // created and placed, then runs what that layout posted to the main looper; later
            // rounds pick up work queued by earlier ones.
            settle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    /** The row (the text's parent) that shows the text. */
    private static View findRow(View v, String text) {
        // Depth-first over the tree: only a TextView whose whole text equals text matches, not a
        // substring; the first match in child order wins, and null comes back when none matches.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return (View) v.getParent();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((android.view.ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void buildingsFloorsAndRoomsAreListed() throws Exception {
        // "Dom: 101 1" joins room name 101 and floorNum 1; the row holding that label must also
        // show the room's count.
        View root = openList("13800000741", true).getWindow().getDecorView();
        assertTrue(showsText(root, "Floor 1"));
        assertTrue(showsText(root, "Floor 2"));
        // Room 101 has its one student counted.
        View room = findRow(root, "Dom: 101 1");
        // Room 101 (711) has the one seeded relation; room 201 (721) has none, so its row shows 0.
        assertTrue(showsText(room, "1"));
        assertTrue(showsText(findRow(root, "Dom: 201 2"), "0"));
    }

    @Test
    public void schoolWithoutDormitoriesShowsNone() throws Exception {
        Activity page = openList("13800000742", false);
        assertFalse(showsText(page.getWindow().getDecorView(), "Floor 1"));
        // With no building stored, no floor is drawn and the empty view is shown instead.
        assertTrue(page.findViewById(R.id.empty_view).isShown());
    }

    /** A school's own Apps tab opens the list in the school, which has no parent group. */
    @Test
    public void aSchoolsOwnAppListsItsRooms() throws Exception {
        register("13800000743", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000743", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Unlike openList, the first argument is null and the third is "5"; the building's
        // schoolId below is this group's own id, not "5001".
        GroupSession.updateGroup(null, g.get("number").getAsString(), "5", "Hill School", g.get("id").getAsString(),
                "1", null, null, true);
        JsonObject building = new JsonObject();
        // This building has no id property; it exists only under the store key "71".
        building.addProperty("schoolId", g.get("id").getAsString());
        building.addProperty("name", "North hall");
        JsonArray rooms = new JsonArray();
        rooms.add(room(711, "101", "Floor 1", "1"));
        building.add("rooms", rooms);
        server.getStore().put("dormitoryPlaces", "71", building);
        // Opens the school list fragment in NormalActivity with argument 0, not the publish page.
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                DormitorySchoolListFragment.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        View root = page.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            settle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No relation is seeded here, so room 101 counts 0.
        assertTrue(showsText(findRow(root, "Dom: 101 1"), "0"));
    }
}
