/*
 * Builds a class under a stored school, opens the school's class list on the rating page (type
 * "1", app 1049), taps the class, and opens whatever activity that tap starts. The class's rating
 * scheme, stored under the class number, has method "rank" and one item, "Tidy desks" with id 7.
 * Tapping the fine level on that item keeps a rating with score 3.0 under a key made of a group
 * number, today's date and the item id. Tapping the same level a second time removes the kept
 * rating.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingLevelsBar;

/** A class of the school picked on the class rating page (1049) and rated on one of its items. */
public class ClassRatingTest extends AppTest {

    /** The rating page of the signed-in user's class "Class One", opened from its school's class list. */
    private Activity classPage(String mobile) throws Exception {
        // The class group comes from the sign-in helper. The school is written straight into the
        // store with id and number both "9900", so the page opened below can name it.
        JsonObject cls = signInWithClassGroup(mobile);
        JsonObject school = new JsonObject();
        school.addProperty("id", "9900");
        school.addProperty("number", "9900");
        school.addProperty("name", "North School");
        server.getStore().put("groups", "9900", school);
        // The class is stored again with parentId "9900", which puts it on that school's class
        // list.
        cls.addProperty("parentId", "9900");
        server.getStore().put("groups", cls.get("id").getAsString(), cls);
        JsonObject item = new JsonObject();
        item.addProperty("id", "7");
        item.addProperty("name", "Tidy desks");
        item.addProperty("parentId", "0");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject scheme = new JsonObject();
        scheme.addProperty("ratingMethod", "rank");
        scheme.add("items", items);
        // The scheme is stored under the class's number, not its id, so the page finds it through
        // the number of the class that was tapped.
        server.getStore().put("ratingSchemes", cls.get("number").getAsString(), scheme);

        Activity classes = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), "9900", "9900", "North School", "1", "1049")).setup().get();
        settle();
        // The list is laid out before the loop so that its rows exist and can be clicked.
        ListView list = layOutList(classes);
        // Every row that is a GroupInfo named "Class One" is clicked. If no row matches, nothing
        // is started and the assertNotNull below fails.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof GroupInfo && "Class One".equals(((GroupInfo) row).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent opened = shadowOf(classes).getNextStartedActivity();
        assertNotNull(opened);
        // The activity is built from the class named in the started intent, so the test does not
        // depend on which page the class row opens.
        Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        settle();
        layOutList(page);
        return page;
    }

    private JsonObject kept() {
        // The number comes from the first group in the store. The date is formatted as yyyy-MM-dd
        // in the US locale and joined with item id 7, as "<number>:<date>:7". The method returns
        // null when no rating is kept under that key.
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        return server.getStore().get("affairRatings", number + ":"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ":7");
    }

    private static void tapFine(Activity page) {
        // The fine button is looked up inside the first RatingLevelsBar in the page's view tree.
        find(page.getWindow().getDecorView(), RatingLevelsBar.class).findViewById(R.id.fine).performClick();
    }

    @Test
    public void aPickedClassIsRatedOnAnItem() throws Exception {
        Activity page = classPage("13800002411");
        assertTrue(showsText(page.getWindow().getDecorView(), "Tidy desks"));
        tapFine(page);
        settle();
        // In the rank method, tapping fine keeps a score of 3.0.
        assertEquals(3.0, kept().get("score").getAsDouble(), 0.001);
        assertEquals("rank", kept().get("method").getAsString());
    }

    @Test
    public void theSameLevelTappedAgainClearsTheRating() throws Exception {
        Activity page = classPage("13800002412");
        tapFine(page);
        settle();
        // The list is laid out again after the first tap so that the second tap reaches the bar
        // among the current rows.
        layOutList(page);
        tapFine(page);
        settle();
        // The second tap on the level that is already chosen deletes the stored rating, so kept()
        // returns null.
        assertNull(kept());
    }
}
