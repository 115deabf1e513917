package app.dorm.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingLevelsBar;

/** A dormitory is rated by place from the publish menu (1285): a place picked, one item rated, a remark added. */
public class DormRatingTest extends AppTest {

    private static void layout(Activity page) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        settle();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The places page of a dormitory group (from its publish menu) with one place and one item. */
    private Activity openPlaces(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("North hall");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        String number = g.get("number").getAsString();
        JsonObject place = new JsonObject();
        place.addProperty("id", "81");
        place.addProperty("groupNumber", number);
        place.addProperty("groupId", number);
        place.addProperty("name", "Room 101");
        place.addProperty("floorName", "Floor 1");
        server.getStore().put("dormRatingPlaces", "81", place);
        JsonObject item = new JsonObject();
        item.addProperty("id", 91);
        item.addProperty("groupNumber", number);
        item.addProperty("name", "Tidy beds");
        item.addProperty("parentId", 0);
        server.getStore().put("dormRatingItems", "91", item);

        Activity places = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), number, "North hall", "1", "1285"))
                .setup().get();
        layout(places);
        return places;
    }

    private static Activity next(Activity from) throws Exception {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        layout(page);
        return page;
    }

    private Activity openPlace(String mobile) throws Exception {
        Activity places = openPlaces(mobile);
        assertTrue(showsText(places.getWindow().getDecorView(), "Floor 1"));
        ListView list = find(places.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DormRatingData.Place && "Room 101".equals(((DormRatingData.Place) row).name)) {
                list.performItemClick(null, i, 0);
            }
        }
        return next(places);
    }

    @Test
    public void placeIsRatedOnAnItemWithARemark() throws Exception {
        Activity page = openPlace("13800000851");
        assertTrue(showsText(page.getWindow().getDecorView(), "Tidy beds"));
        RatingLevelsBar levels = find(page.getWindow().getDecorView(), RatingLevelsBar.class);
        levels.findViewById(R.id.fine).performClick();
        settle();
        JsonObject kept = server.getStore().get("dormRatings", "81:91");
        assertEquals(3.0, kept.get("score").getAsDouble(), 0.001);
        layout(page);
        // The reloaded items show the place's total.
        assertTrue(showsText(page.getWindow().getDecorView(), "Supervisor evaluation all score: 3"));

        page.findViewById(R.id.add_remark).performClick();
        Intent remark = shadowOf(page).getNextStartedActivity();
        Activity publish = Robolectric.buildActivity(PublishMessage.class, remark).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Beds made early");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        List<JsonObject> messages = server.getStore().list("messages");
        assertEquals(1, messages.size());
        assertEquals("128501", messages.get(0).get("type").getAsString());
    }

    @Test
    public void placeIsRatedUnderAProject() throws Exception {
        Activity places = openPlaces("13800000852");
        places.findViewById(R.id.title_right_btn).performClick();
        Activity projects = next(places);
        ListView list = find(projects.getWindow().getDecorView(), ListView.class);
        assertTrue(showsText(list, "Tidy beds"));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof RatingItem) list.performItemClick(null, i, 0);
        }
        Activity project = next(projects);
        assertTrue(showsText(project.getWindow().getDecorView(), "Room 101"));
        find(project.getWindow().getDecorView(), RatingLevelsBar.class).findViewById(R.id.excellent).performClick();
        settle();
        assertEquals(4.0, server.getStore().get("dormRatings", "81:91").get("score").getAsDouble(), 0.001);
    }
}
