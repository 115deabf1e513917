/*
 * openEvaluation signs in a user, creates a school and stores a star rating scheme with two items
 * under the group's number. It then registers the group in GroupSession and opens PublishMessage
 * on it. The number is kept in a field so that kept() can find ratings in the store by number,
 * today's date and item id. row() scrolls the page's first RecyclerView until a holder shows the
 * item's name. rate() sets that row's bar and calls its listener with fromUser true, as a touch
 * does.
 */
package cn.soldalix.architecture.sch_affairs_eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A school's affairs rated with stars on its evaluation page, opened from the group's publish menu. */
public class SchoolAffairsEvaluationTest extends AppTest {

    /**
     * Set by openEvaluation and read by kept(), so openEvaluation must run first.
     */
    private String number;

    private Activity openEvaluation(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        number = group.get("number").getAsString();
        JsonObject scheme = new JsonObject();
        scheme.addProperty("ratingMethod", "star");
        scheme.addProperty("extension", "5");
        JsonArray items = new JsonArray();
        for (String name : new String[]{"Hygiene", "Discipline"}) {
            JsonObject item = new JsonObject();
            // Ids follow insertion order: Hygiene gets 1 and Discipline gets 2, the ids the tests
            // pass to kept().
            item.addProperty("id", items.size() + 1);
            item.addProperty("name", name);
            items.add(item);
        }
        scheme.add("items", items);
        server.getStore().put("ratingSchemes", number, scheme);
        // The group is also put into the local GroupSession, with its name and id, before the
        // publish page is opened on it.
        GroupSession.updateGroup(null, number, null, "Hill School", group.get("id").getAsString(),
                "1", null, null, true);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), number,
                "Hill School", "1", "1283")).setup().get();
        settle();
        return page;
    }

    /**
     * A depth-first search that returns the first RecyclerView in child order, or null if there is
     * none; row() would then fail on the null.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(Activity page, String name) throws Exception {
        RecyclerView rows = list(page.getWindow().getDecorView());
        // Each position is scrolled to and settled first, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && showsText(holder.itemView, name)) return holder.itemView;
        }
        // Null when no row shows the name; rate() asserts against that.
        return null;
    }

    /** Sets the row's stars as the user's touch on the bar does. */
    private static void rate(Activity page, String name, float stars) throws Exception {
        View row = row(page, name);
        assertNotNull(row);
        RatingBar bar = row.findViewById(R.id.rating_bar);
        bar.setRating(stars);
        // setRating reports the change to the listener with fromUser false, so the listener is
        // called again with fromUser true, as a touch would.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        settle();
    }

    private JsonObject kept(int itemId) {
        // The day part uses the device's current date as yyyy-MM-dd. For example, number N and
        // item 2 give the key "N:<day>:2".
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return server.getStore().get("affairRatings", number + ":" + day + ":" + itemId);
    }

    @Test
    public void itemRatedWithStarsIsKeptAndShownWithItsRater() throws Exception {
        Activity page = openEvaluation("13800000285");

        rate(page, "Hygiene", 4);

        JsonObject rating = kept(1);
        assertNotNull(rating);
        assertEquals(4f, rating.get("score").getAsFloat(), 0f);
        assertEquals(UserInfo.getInstance().getUserId(), rating.get("userId").getAsString());
        // The row is looked up again, so the bar is read from the holder now bound at that
        // position.
        assertEquals(4f, ((RatingBar) row(page, "Hygiene").findViewById(R.id.rating_bar)).getRating(), 0f);
        // Rating one item must not store a rating for the other.
        assertNull(kept(2));
    }

    @Test
    public void starsClearedToNoneRemoveTheRating() throws Exception {
        Activity page = openEvaluation("13800000286");
        rate(page, "Discipline", 3);
        assertNotNull(kept(2));

        rate(page, "Discipline", 0);

        // A rating of zero deletes the stored record instead of keeping a score of 0.
        assertNull(kept(2));
        // The row's value view is hidden once its stars are cleared.
        assertTrue(row(page, "Discipline").findViewById(R.id.value).getVisibility() != View.VISIBLE);
    }
}
