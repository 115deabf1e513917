/*
 * Walks one leave request from the parent's side to the approver's side and back, all on the
 * school data folder copied for this class. The parent fills the Leave form (type "1235") and is
 * first refused for lacking an approver. The parent then picks the approver from the picker and
 * sends. The stored message is checked for the approver's id, and the approver, signed in on the
 * same device, agrees from the card. `home` drains stale activity starts before each sign-in, so
 * each step's `awaitNextStarted` sees only the pages its own sign-in opened.
 */
package app.groups.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A parent's leave for a child in Class 1A (its setting asks an approver), agreed by the teacher picked. */
public class ClassLeaveApprovalTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        // Works on a copy under target, so the sent leave and approval never change the shared
        // resources.
        return copyData(new File("src/test/resources/drive/school"), new File("target/class-leave-data"));
    }

    /**
     * Signs a user in and returns a built, visible Main page; later steps in the test call it
     * again to switch users.
     */
    private Activity home(String mobile, String password) throws Exception {
        // Empties the queue of started activities so that `awaitNextStarted` below returns the
        // page this sign-in opens and not one left behind by the previous user.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the pages the last user's pages started
        }
        Activity home = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn(mobile, password))).setup().visible().get();
        run();
        return home;
    }

    @Test
    public void parentsLeaveIsAgreedByTheApproverPicked() throws Exception {
        // Mary Lee asks leave for Tom from Class 1A's publish menu, Leave (1235).
        home("13900000003", "parent1");
        // Opens the publish page directly with the Leave type "1235" for group "102", as the
        // class's publish menu would.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), "102", "102", "Class 1A", "2", "1235")).setup().get();
        settle();
        // Picks the first leave category offered on the type row.
        pickCategory(page, R.id.approval_type_view, 0);
        ((EditText) page.findViewById(R.id.text)).setText("Fever");
        // Start is one day ahead (24 × 3,600,000 ms) and the end two days after it (48 h), so both
        // times lie in the future.
        Date start = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        pickTime(page, R.id.end_time_item, new Date(start.getTime() + 48 * 3600_000L));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Sending before an approver is picked must only raise this toast; this proves the class
        // setting demands an approver.
        assertEquals(page.getString(R.string.please_selected_approval_person), ShadowToast.getTextOfLatestToast());

        // The approver row lists the class's teachers; Ann Lee is picked.
        page.findViewById(R.id.approval_person_view).performClick();
        // The approver row starts the member picker for a result; that same intent builds the
        // picker and later carries the result back.
        Intent toPicker = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(cn.soldalix.groups.ui.GroupMembers.class, toPicker).setup().visible().get();
        settle();
        ListView teachers = find(picker.getWindow().getDecorView(), ListView.class);
        // Measure and layout give the list real children so `tapText` can find the row; 4000 px
        // tall leaves room for every teacher.
        teachers.measure(0, 0);
        teachers.layout(0, 0, 1080, 4000);
        tapText(teachers, "Ann Lee");
        // Feeds the picker's result intent back to the publish page, as the system would on
        // return.
        shadowOf(page).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject leave = server.getStore().list("messages").stream()
                .filter(m -> "1235".equals(m.get("type").getAsString())).findFirst().get();
        // The trailing comma in the match keeps id 301 from also matching a longer id such as
        // 3010.
        assertTrue(leave.toString(), leave.toString().contains("\"userId\":301,"));

        // Ann Lee taps Agree on its card in Class 1A's list and submits the Agree page ("Approval agree").
        Activity home = home("13900000001", "teach1");
        // The approver's home page must already list the card with the leave's content before it
        // can be tapped.
        assertTrue(cardsShow(home.getWindow().getDecorView(), leave.get("content").getAsString()));
        ListView cards = find(home.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 4000);
        tapText(cards, home.getString(R.string.approval_start_agree));
        // Agree opens a page in NormalActivity; its title-bar button submits the agreement.
        Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(home)).setup().get()
                .findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // After submitting, the approver's own list reads the approved line.
        assertTrue(cardsShow(home.getWindow().getDecorView(), "Ann Lee approved"));

        // Mary signs in again: the card reads agreed.
        assertTrue(cardsShow(home("13900000003", "parent1").getWindow().getDecorView(), "Ann Lee approved"));
    }
}
