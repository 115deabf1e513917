/*
 * Tests publishing a vote as message type 1007 from PublishMessage, then a member answering it and
 * the publisher reading the result. classWithMember must run first: it registers both users, signs
 * the publisher in, adds a class and joins the member to it, and it sets the group field that
 * publishPage reads. The flow signs in as each user in turn, and every screen is built from the
 * Intent the previous one started.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A vote (message type 1007) is published from its page, answered by a member and its result shown. */
public class VoteTest extends AppTest {

    /**
     * Set by classWithMember and read by publishPage and the tests.
     */
    private JsonObject group;

    /** Ticks the option showing the text, as the user taps it. */
    private static void tick(View root, String text) {
        // The search is depth-first through every view, and it clicks each CheckBox whose text
        // matches. contentEquals compares the label as a CharSequence.
        if (root instanceof CheckBox && text.contentEquals(((CheckBox) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tick(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The text box of option row n (from 0) under the list's header. */
    private static EditText optionBox(Activity page, int n) {
        ListView list = layOutList(page);
        // getChildAt counts the laid-out children, so the headers are skipped by adding their
        // count to n.
        return list.getChildAt(list.getHeaderViewsCount() + n).findViewById(R.id.answer_text);
    }

    /** The publisher signed in, in a class the member has joined. */
    private void classWithMember(String publisher, String member) throws Exception {
        register(publisher, "secret1");
        register(member, "secret2");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(publisher, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        // The member joins by the class's number.
        join(member, "secret2", group.get("number").getAsString());
    }

    private Activity publishPage() throws Exception {
        // Type "1007" makes the page a vote form.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1007")).setup().get();
        settle();
        return page;
    }

    @Test
    public void votePublishedIsAnsweredByAMemberAndItsResultShown() throws Exception {
        classWithMember("13800002411", "13800002412");
        Activity page = publishPage();
        ((EditText) page.findViewById(R.id.answer_text)).setText("Sports day?");
        optionBox(page, 0).setText("Monday");
        settle();
        optionBox(page, 1).setText("Friday");
        settle();
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        // Three days ahead is 3 * 24 * 3600 * 1000L = 259,200,000 ms. The long factor keeps the
        // product in long arithmetic.
        picker.setDate(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        picker.findViewById(R.id.ok).performClick();
        // The visibility row opens the visibilities for votes (the platform's defaults); the second is tapped.
        pickCategory(page, R.id.answer_visible_item, 1);
        // The second visibility picked shows "Publisher only".
        assertTrue(showsText(page.getWindow().getDecorView(), "Publisher only"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The vote is the only message stored, so it is the first.
        JsonObject vote = server.getStore().list("messages").get(0);
        assertEquals("1007", vote.get("type").getAsString());
        // The message's JSON is passed as the failure text and must contain the visibility chosen.
        assertTrue(vote.toString(), vote.toString().contains("Publisher only"));
        assertTrue(page.isFinishing());

        // The member joins from the vote card's join button and picks Friday.
        String msgId = vote.get("id").getAsString();
        Activity home = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13800002412", "secret2"))).setup().get();
        settle();
        // The join button is the card's second action, and it must be visible to the member.
        View join = cardButton(home, R.id.key_action_two);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Intent opened = awaitNextStarted(home);
        // The answer page receives the vote's id as "msg_id".
        assertEquals(msgId, opened.getStringExtra("msg_id"));
        Activity answer = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        tick(layOutList(answer), "Friday");
        answer.findViewById(R.id.title_right_img_btn).performClick();
        // Submitting starts another screen and stores exactly one answer.
        assertNotNull(awaitNextStarted(answer));
        assertEquals(1, server.getStore().list("questionnaireAnswers").size());

        // The publisher sees the result from the card's result button.
        Activity own = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13800002411", "secret1"))).setup().get();
        settle();
        // For the publisher, the card's first action opens the result.
        cardButton(own, R.id.key_action_one).performClick();
        Activity result = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(own)).setup().get();
        settle();
        // the loading dialog is closed by the reply (it stays half a second at least), so the counts show
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Dialogs wrap their context, so the base context is unwrapped to find any dialog of the
        // result page that is still showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(((ContextWrapper) shown.getContext()).getBaseContext() == result && shown.isShowing());
        }
        View root = result.getWindow().getDecorView();
        assertTrue(showsText(root, "Sports day?"));
        // One member answered Friday: 1 of 1 gives "100.0%", and Monday's 0 answers give "0.0%".
        assertTrue(showsText(root, result.getString(R.string.answer_join_person_percent_fmt, 1, "100.0%")));
        assertTrue(showsText(root, result.getString(R.string.answer_join_person_percent_fmt, 0, "0.0%")));
    }

    @Test
    public void voteWithoutAQuestionIsNotSent() throws Exception {
        classWithMember("13800002413", "13800002414");
        Activity page = publishPage();
        optionBox(page, 0).setText("Monday");
        optionBox(page, 1).setText("Friday");
        // Both options are filled but the question is left empty before sending.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The empty question is refused with a toast, and no message is stored.
        assertEquals(page.getString(R.string.answer_content_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
