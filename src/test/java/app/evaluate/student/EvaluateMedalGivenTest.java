/*
 * Checks the teacher's evaluation page (PublishEvaluateFragment) against the app's fake server
 * store. openPublishPage signs in a teacher and creates a class through GroupManager. It adds a
 * parent medal category and one child medal worth 2, then opens the page with the student Tom as
 * the only receiver. One test picks the first medal, sends, and checks both the stored message and
 * the student's medals page. The other sends with no medal and expects a toast and no message.
 */
package app.evaluate.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A medal given to a student on the evaluation page is kept and shows on the student's medals page. */
public class EvaluateMedalGivenTest extends AppTest {

    /**
     * Both fields are set by openPublishPage and read afterwards by the tests, so that method must
     * run first.
     */
    private String student;
    private String number;

    /** The evaluation page of a class with one medal, for its student Tom. */
    private Activity openPublishPage() throws Exception {
        // Only the second number signs in, so it owns the class; the first number is the student
        // and only needs a user record.
        register("13800001812", "secret2");
        register("13800001811", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800001811", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        // Lets the group creation reach the server store before it is read back.
        settle();
        // The store holds a single group at this point, so index 0 is the one just made.
        JsonObject group = server.getStore().list("groups").get(0);
        number = group.get("number").getAsString();
        // Looks the student's id up by mobile number; the field stays null if no user matches.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800001812".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Conduct\",\"type\":\"4\",\"groupId\":\""
                + number + "\"}]}");
        String parent = server.getStore().list("categories").get(0).get("id").getAsString();
        // The child category carries the value and points at the parent by id, which is the first
        // and only category stored so far.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Tidy\",\"type\":\"4\",\"value\":\"2\",\"groupId\":\""
                + number + "\",\"parentId\":\"" + parent + "\"}]}");

        Bundle args = new Bundle();
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", number);
        args.putString("group_name", "Class One");
        args.putString("message_type", "1005");
        // The receiver list is JSON in a bundle string, with Tom as its one member.
        args.putString("json_string", "[{\"memberId\":\"" + student + "\",\"name\":\"Tom\",\"memberType\":\"3\"}]");
        Activity publish = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), PublishEvaluateFragment.class, args)).setup().get();
        settle();
        return publish;
    }

    @Test
    public void theMedalGivenShowsOnTheStudentsMedals() throws Exception {
        Activity publish = openPublishPage();
        GridView medals = (GridView) publish.findViewById(R.id.grid);
        // Clicks grid position 0 with a freshly inflated item view, which picks the first medal,
        // Tidy.
        medals.performItemClick(medals.getAdapter().getView(0, null, medals), 0, 0);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The first stored message is the one this send produced, since the store held none
        // before.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals(student, kept.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
        assertTrue(kept.get("extensionType").getAsString().contains("Tidy"));

        // These bundle keys are read by EvaluateMedalFragment; the user id key names the student
        // whose medals are shown.
        Bundle own = new Bundle();
        own.putString("group_number", number);
        own.putString("group_name", "Class One");
        own.putString("group_type", "1");
        own.putString("messaeg_from_user_id", student);
        Activity college = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), EvaluateMedalFragment.class, own)).setup().get();
        settle();
        assertTrue(showsText(college.getWindow().getDecorView(), "Conduct"));
        assertTrue(showsText(college.getWindow().getDecorView(), "Tidy"));
        // The count string is formatted with 1, the one medal given.
        assertTrue(showsText(college.getWindow().getDecorView(), college.getString(R.string.medal_count_fmt, 1)));
    }

    @Test
    public void nothingIsSentWithoutAMedal() throws Exception {
        Activity publish = openPublishPage();
        // The send button is clicked with no medal tapped.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(publish.getString(R.string.publish_evaluate_err_empty_selected_medal), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
