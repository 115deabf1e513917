/*
 * Tests publishing a class's weekly review (message type 1308) against the fake server store that
 * the base test provides. openReviews signs a new user in, creates a class through the server API
 * and adds one student to it. It can also seed another user's review dated this week's Monday,
 * then opens the publish page for type 1308. review finds the student's row, taps it and sends
 * typed text back as the input page's activity result. Each test then presses the title button,
 * taps the first item of the dialog menu and reads the messages the store holds.
 */
package cn.soldalix.architecture.weekly_review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.CountEditTextView;

/** A class's weekly reviews: one written for a student of this week and published. */
public class PublishWeeklyReviewTest extends AppTest {

    /**
     * The class made by the last openReviews call, as the store records it; its "id" and "number"
     * fields address it in later requests and intents.
     */
    private JsonObject group;

    /**
     * The intent the sign-in started, kept so a test can later build the home activity from it.
     */
    private Intent main;

    /** Signs in, makes a class with the student Lily and opens the review page from its publish menu. */
    private Activity openReviews(String mobile) throws Exception {
        return openReviews(mobile, null);
    }

    /** As above; a non-null parentReview is a parent's review of Lily already published this week. */
    private Activity openReviews(String mobile, String parentReview) throws Exception {
        // Sign-in must come first, because postAsUser and UserInfo both rely on the signed-in
        // user.
        register(mobile, "secret1");
        main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        // get(0) takes the first stored group, which is the class just created, since each test
        // signs up a new user.
        group = server.getStore().list("groups").get(0);
        // The student is added by the class's number; the store then holds a relation with the
        // student's userId, which the parent-review branch looks up by name.
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\""
                + group.get("number").getAsString() + "\",\"name\":\"Lily\",\"mobile\":\"13900000281\",\"userType\":\"4\"}]}");
        if (parentReview != null) {
            // Scans every relation and keeps the userId of the last one named after the student;
            // if none matches, the word null goes unquoted into the seeded JSON.
            String lily = null;
            for (JsonObject r : server.getStore().list("relations")) {
                if (r.has("name") && "Lily".equals(r.get("name").getAsString())) {
                    lily = r.get("userId").getAsString();
                }
            }
            // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday gives this
            // week's Monday even on a Sunday, rather than the next day.
            Calendar monday = Calendar.getInstance();
            monday.setFirstDayOfWeek(Calendar.MONDAY);
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            JsonObject m = new JsonObject();
            m.addProperty("id", "9001");
            m.addProperty("type", "1308");
            m.addProperty("groupId", group.get("id").getAsString());
            m.addProperty("fromUserId", "9002");
            // The start date uses Locale.US so its digits stay ASCII whatever the default locale
            // is; studentId goes in unquoted, so a numeric userId becomes a JSON number.
            m.addProperty("msgJson", "{\"startDate\":\"" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(monday.getTime())
                    + "\",\"profiles\":[{\"studentId\":" + lily + ",\"review\":\"" + parentReview + "\"}]}");
            // Seeded under id 9001, which the second test skips when it looks for the newly sent
            // message.
            server.getStore().put("messages", "9001", m);
            // The class's relations come down with the group list; the creator is its teacher.
            GroupManager.getInstance(RuntimeEnvironment.getApplication()).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
            // Lets the group-list sync finish before the page reads the class's local data.
            settle();
        }
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Class 1", group.get("id").getAsString(),
                "1", null, null, true);
        // setup() drives the page through create, start and resume; settle then lets it load the
        // class's students before rows are searched.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class 1", "1", "1308")).setup().get();
        settle();
        return page;
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView it meets, or null
     * when the tree holds none.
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

    /** Taps the student's row and writes the review on the page it opens. */
    private void review(Activity page, String name, String text) throws Exception {
        RecyclerView rows = list(page.getWindow().getDecorView());
        boolean tapped = false;
        for (int i = 0; i < rows.getAdapter().getItemCount() && !tapped; i++) {
            // RecyclerView binds only the positions on screen, and
            // findViewHolderForAdapterPosition returns null for unbound ones, so each position is
            // scrolled to and settled before its holder is read.
            rows.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder != null && showsText(holder.itemView, name)) {
                holder.itemView.performClick();
                tapped = true;
            }
        }
        // Fails when no row shows the name, rather than failing later on a null intent.
        assertTrue(tapped);
        ShadowActivity.IntentForResult input = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(input);
        Activity inputPage = Robolectric.buildActivity(NormalActivity.class, input.intent).setup().get();
        ((CountEditTextView) inputPage.findViewById(R.id.edit)).getEditText().setText(text);
        inputPage.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(page).receiveResult(input.intent, Activity.RESULT_OK, shadowOf(inputPage).getResultIntent());
        settle();
    }

    @Test
    public void reviewOfAStudentIsPublishedForThisWeek() throws Exception {
        Activity page = openReviews("13800000283");
        review(page, "Lily", "Helpful in class all week");

        // Once a review is written, the title button opens a dialog menu whose first item
        // publishes.
        page.findViewById(R.id.title_right_img_btn).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        settle();

        // get(0) is the new message, since this test seeded no other.
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1308", sent.get("type").getAsString());
        // msgJson is itself a JSON string inside the message, so it is parsed a second time.
        JsonObject rating = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        JsonObject profile = rating.getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertEquals("Helpful in class all week", profile.get("review").getAsString());
        // The page adds the student's name to the profile, although only the review text was
        // typed.
        assertEquals("Lily", profile.get("name").getAsString());
        assertTrue(page.isFinishing());

        // On the home page the review's card offers its detail button; it hands on the message id
        // alone, and the detail opens the review from the group that stores it.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        View button = cardButton(home, R.id.key_action_one);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent opened = awaitNextStarted(home);
        // The card's intent carries the message id as "msg_id", which the detail page resolves
        // alone.
        assertEquals(sent.get("id").getAsString(), opened.getStringExtra("msg_id"));
        Activity detail = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        // The detail page stays open only when it has found the review it was given.
        assertTrue(!detail.isFinishing());
        assertTrue(showsText(detail.getWindow().getDecorView(), "Lily: Helpful in class all week"));
    }

    @Test
    public void teacherReviewIsPublishedBesideAParentReview() throws Exception {
        Activity page = openReviews("13800000285", "Tidy and kind at home");
        review(page, "Lily", "Helpful in class all week");

        page.findViewById(R.id.title_right_img_btn).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        settle();

        // Keeps the last message whose id isn't the seeded 9001, which is the teacher's new
        // review.
        JsonObject sent = null;
        for (JsonObject m : server.getStore().list("messages")) {
            if (!"9001".equals(m.get("id").getAsString())) {
                sent = m;
            }
        }
        assertNotNull(sent);
        JsonObject rating = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        JsonObject profile = rating.getAsJsonArray("profiles").get(0).getAsJsonObject();
        assertEquals("Helpful in class all week", profile.get("review").getAsString());
    }

    @Test
    public void nothingWrittenOffersNoPublishing() throws Exception {
        Activity page = openReviews("13800000284");

        // With no review written, the title button shows a hint toast instead of the menu, and the
        // store gets no message.
        page.findViewById(R.id.title_right_img_btn).performClick();

        assertEquals(page.getString(R.string.weekly_review_empty_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
