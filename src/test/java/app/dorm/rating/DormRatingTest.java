/*
 * Exercises the dormitory rating pages against the stub server: rating a picked place on an item,
 * rating through the project list, listing a place's remarks, and publishing a remark under a
 * category. dorm creates the group through GroupManager, then writes one place (id 81) and one
 * rating item (id 91) straight into the store, keyed by the group's number. Ratings come back in
 * dormRatings under the key "81:91", place then item. Each following page is built by next from
 * the intent the previous page started. layout measures every page at 720 by 2000 so list rows
 * exist before they are searched or clicked.
 */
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

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingLevelsBar;

/**
 * A dormitory is rated by place from the publish menu (1285): a place picked, one item rated, a remark added;
 * a rated place lists its remarks, and a remark is published under a picked category (1176).
 */
public class DormRatingTest extends AppTest {

    /**
     * Settles, measures and lays out the decor view at an exact 720x2000, then settles again so
     * work posted by the layout also runs.
     */
    private static void layout(Activity page) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        settle();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        settle();
    }

    /** A dormitory group of the signed-in user with one place and one rating item. */
    private JsonObject dorm(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("North hall");
        info.setType("1");
        // The group is added through the app's GroupManager with the signed-in user's id, not
        // posted as raw JSON.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        String number = g.get("number").getAsString();
        JsonObject place = new JsonObject();
        place.addProperty("id", "81");
        place.addProperty("groupNumber", number);
        // Both groupNumber and groupId of the place are set to the group's number.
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
        return g;
    }

    /** The group's publish page of the type (from its publish menu). */
    private static Activity publish(JsonObject g, String type) throws InterruptedException {
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "North hall", "1", type)).setup().get();
        layout(page);
        return page;
    }

    /** The places page of a dormitory group (1285). */
    private Activity openPlaces(String mobile) throws Exception {
        // Type 1285 is the places page from the publish menu.
        return publish(dorm(mobile), "1285");
    }

    private static Activity next(Activity from) throws Exception {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull(opened);
        // The started intent's component class is loaded by name and built as that Activity type,
        // so one helper opens PublishMessage, NormalActivity or any other page.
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
            // Rows are matched by their item object, a DormRatingData.Place named Room 101;
            // performItemClick gets a null view and the row position.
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
        // The fine level stores a score of 3 for place 81 on item 91; excellent stores 4, as
        // placeIsRatedUnderAProject checks.
        levels.findViewById(R.id.fine).performClick();
        settle();
        JsonObject kept = server.getStore().get("dormRatings", "81:91");
        assertEquals(3.0, kept.get("score").getAsDouble(), 0.001);
        // Laid out again so the reloaded items, with the new total, are on screen.
        layout(page);
        // The reloaded items show the place's total.
        assertTrue(showsText(page.getWindow().getDecorView(), "Total score: 3"));

        page.findViewById(R.id.add_remark).performClick();
        Intent remark = shadowOf(page).getNextStartedActivity();
        Activity publish = Robolectric.buildActivity(PublishMessage.class, remark).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Beds made early");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        List<JsonObject> messages = server.getStore().list("messages");
        assertEquals(1, messages.size());
        // A remark written from the place page is stored with type 128501.
        assertEquals("128501", messages.get(0).get("type").getAsString());
    }

    @Test
    public void placeIsRatedUnderAProject() throws Exception {
        Activity places = openPlaces("13800000852");
        // The title button opens the project list instead of a place.
        places.findViewById(R.id.title_right_btn).performClick();
        Activity projects = next(places);
        ListView list = find(projects.getWindow().getDecorView(), ListView.class);
        assertTrue(showsText(list, "Tidy beds"));
        for (int i = 0; i < list.getCount(); i++) {
            // Every RatingItem row is clicked; only one exists here, Tidy beds.
            if (list.getItemAtPosition(i) instanceof RatingItem) list.performItemClick(null, i, 0);
        }
        Activity project = next(projects);
        assertTrue(showsText(project.getWindow().getDecorView(), "Room 101"));
        find(project.getWindow().getDecorView(), RatingLevelsBar.class).findViewById(R.id.excellent).performClick();
        settle();
        assertEquals(4.0, server.getStore().get("dormRatings", "81:91").get("score").getAsDouble(), 0.001);
    }

    @Test
    public void aRatedPlacesRemarksAreListed() throws Exception {
        Activity rating = openPlace("13800002201");
        String id = server.getStore().list("groups").get(0).get("id").getAsString();
        // One message of the remark type and one of type 0 are posted; only the remark must appear
        // on the remarks page.
        for (String[] m : new String[][]{{"128501", "Beds made early"}, {"0", "Sports day"}}) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id + "\",\"type\":\"" + m[0]
                    + "\",\"content\":\"" + m[1] + "\"}}");
        }
        rating.findViewById(R.id.view_remarks).performClick();
        View remarks = next(rating).getWindow().getDecorView();
        assertTrue(showsText(remarks, "Room 101"));
        assertTrue(showsText(remarks, "Beds made early"));
        assertFalse(showsText(remarks, "Sports day"));
    }

    @Test
    public void aPlacesItemsCloseTheirWaitOnceShown() throws Exception {
        JsonObject g = dorm("13800002203");
        Activity page = Robolectric.buildActivity(NormalActivity.class, DormRatingProjectsFragment.newIntent(
                RuntimeEnvironment.getApplication(), g.get("number").getAsString()).putExtra("placeId", "81")).setup().get();
        layout(page);
        assertTrue(showsText(page.getWindow().getDecorView(), "Tidy beds"));
        run(); // the wait stays at least half a second
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Fails if any dialog still showing belongs to this page; a dialog's context is a
            // wrapper, so its base context is compared with the activity.
            assertFalse(d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == page);
        }
    }

    /** The remark page (1176) of a dormitory group, with a remark written. */
    private Activity remarkPage(String mobile) throws Exception {
        Activity page = publish(dorm(mobile), "1176");
        ((EditText) page.findViewById(R.id.text)).setText("Floors swept");
        return page;
    }

    @Test
    public void aRemarkIsPublishedUnderAPickedCategoryAndTheRemarksOpen() throws Exception {
        Activity page = remarkPage("13800002202");
        // The category of type 5 is added after the page opened, so it reaches the page only
        // through the picker opened next.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Tidiness\",\"type\":\"5\"}]}");
        page.findViewById(R.id.select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // The category tapped on the picker comes back to the remark's category row.
        Activity categories = Robolectric.buildActivity(NormalActivity.class, picker.intent).setup().get();
        layout(categories);
        ListView list = find(categories.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Category && "Tidiness".equals(((Category) row).getName())) list.performItemClick(null, i, 0);
        }
        // The picker's result intent is handed to the remark page through receiveResult.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        assertTrue(showsText(page.getWindow().getDecorView(), "Tidiness"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1176", kept.get("type").getAsString());
        // categoryId must be the id the server gave the one stored category.
        assertEquals(server.getStore().list("categories").get(0).get("id").getAsString(), kept.get("categoryId").getAsString());
        // The remarks of the group open in place of the publish page, under the group's name.
        assertTrue(page.isFinishing());
        // The remarks page is started as the publish page finishes.
        Activity opened = next(page);
        View remarks = opened.getWindow().getDecorView();
        assertTrue(showsText(remarks, "North hall"));
        // They list the class remark just sent (1176), and the loading box has closed.
        assertTrue(showsText(remarks, "Floors swept"));
        // A loading box stays at least half a second.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The opened activity is cast to a support FragmentActivity, and its first fragment to
        // BaseFragment2, to read isLoadingShowing.
        assertFalse(((cn.soldalix.groups.ui.base.BaseFragment2) ((android.support.v4.app.FragmentActivity) opened)
                .getSupportFragmentManager().getFragments().get(0)).isLoadingShowing());
    }

    @Test
    public void aRemarkWithoutACategoryIsRefused() throws Exception {
        Activity page = remarkPage("13800002203");
        // Sent with text typed but no category picked.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(page.getString(R.string.publish_group_evaluate_remark_err_empty_category),
                ShadowToast.getTextOfLatestToast());
        // A refused remark stores no message.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
