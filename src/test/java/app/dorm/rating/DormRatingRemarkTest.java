package app.dorm.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** Remarks of a dormitory rating: listed from a rated place, and a remark published under a picked category. */
public class DormRatingRemarkTest extends AppTest {

    private JsonObject group(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("North hall");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        return server.getStore().list("groups").get(0);
    }

    private void remark(JsonObject g, String type, String text) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                + "\",\"type\":\"" + type + "\",\"content\":\"" + text + "\"}}");
    }

    /** Lays the page out (720 x 2000) so that its list shows its rows. */
    private static View layout(Activity page) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        settle();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        settle();
        return root;
    }

    private static Activity next(Activity from) throws Exception {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        settle();
        return page;
    }

    @Test
    public void aRatedPlacesRemarksAreListed() throws Exception {
        JsonObject g = group("13800002201");
        String number = g.get("number").getAsString();
        JsonObject place = new JsonObject();
        place.addProperty("id", "81");
        place.addProperty("groupNumber", number);
        place.addProperty("groupId", number);
        place.addProperty("name", "Room 101");
        place.addProperty("floorName", "Floor 1");
        server.getStore().put("dormRatingPlaces", "81", place);
        remark(g, "128501", "Beds made early");
        remark(g, "0", "Sports day");

        Activity places = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), number, "North hall", "1", "1285"))
                .setup().get();
        settle();
        ListView list = places.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DormRatingData.Place
                    && !Boolean.TRUE.equals(((DormRatingData.Place) list.getItemAtPosition(i)).isSection)) {
                list.performItemClick(null, i, 0);
            }
        }
        Activity rating = next(places);
        rating.findViewById(R.id.view_remarks).performClick();
        View remarks = layout(next(rating));
        assertTrue(showsText(remarks, "Room 101"));
        assertTrue(showsText(remarks, "Beds made early"));
        assertFalse(showsText(remarks, "Sports day"));
    }

    private Activity remarkPage(JsonObject g) {
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "North hall", "1", "1176")).setup().get();
        ((EditText) page.findViewById(R.id.text)).setText("Floors swept");
        return page;
    }

    @Test
    public void aRemarkIsPublishedUnderAPickedCategoryAndTheRemarksOpen() throws Exception {
        JsonObject g = group("13800002202");
        Activity page = remarkPage(g);
        page.findViewById(R.id.select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("category_id_long", 5L).putExtra("category_name", "Tidiness"));
        assertTrue(showsText(page.getWindow().getDecorView(), "Tidiness"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1176", kept.get("type").getAsString());
        assertEquals("5", kept.get("categoryId").getAsString());
        // The remarks of the group open in place of the publish page, under the group's name.
        assertTrue(page.isFinishing());
        assertTrue(showsText(layout(next(page)), "North hall"));
    }

    @Test
    public void aRemarkWithoutACategoryIsRefused() throws Exception {
        JsonObject g = group("13800002203");
        Activity page = remarkPage(g);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(page.getString(R.string.publish_group_evaluate_remark_err_empty_category),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
