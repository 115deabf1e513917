/*
 * Checks the publish-menu route into an evaluation (type 1005). openPicker builds a class with the
 * student Tom as a member and a Tidy medal under Conduct. It then opens PublishMessage, which
 * shows the person picker. Picking Tom and confirming starts the evaluation page, where the first
 * medal is tapped and sent. The message stored by the fake server is then checked. Confirming with
 * nobody picked must show a toast and start nothing.
 */
package app.evaluate.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.pages.NameSelectPage;

/** Students picked for an evaluation (publish menu, type 1005) are evaluated with a medal. */
public class EvaluateUsersPickedTest extends AppTest {

    /**
     * Set by openPicker and read by the test, so openPicker must run first.
     */
    private String student;

    /** The picker opened from the class's publish menu, with the student Tom in the class. */
    private Activity openPicker() throws Exception {
        // The student is registered but never signs in; the teacher signs in and owns everything
        // created next.
        register("13800002102", "secret2");
        register("13800002101", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002101", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800002102".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        // The student is added to the class as type 1 so that the picker lists them.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"groupId\":\"" + number + "\",\"userId\":\""
                + student + "\",\"userType\":\"1\"}]}");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Conduct\",\"type\":\"4\",\"groupId\":\""
                + number + "\"}]}");
        // The only category stored so far is the parent, so its id links the child medal.
        String parent = server.getStore().list("categories").get(0).get("id").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Tidy\",\"type\":\"4\",\"value\":\"2\",\"groupId\":\""
                + number + "\",\"parentId\":\"" + parent + "\"}]}");
        // The final argument, 1005, selects the evaluation entry of the publish menu.
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), number, "Class One", "1", "1005");
        Activity picker = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return picker;
    }

    @Test
    public void thePickedStudentIsEvaluated() throws Exception {
        Activity picker = openPicker();
        UserSelectFragment host = (UserSelectFragment) ((android.support.v4.app.FragmentActivity) picker)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        NameSelectPage names = (NameSelectPage) host.pages.get(0);
        int row = -1;
        for (int i = 0; i < names.listAdapter.getData().size(); i++) {
            // Adapter position equals data index plus header views; a row left at -1 fails the
            // assertion below.
            if ("13800002102".equals(names.listAdapter.getData().get(i).getName())) {
                row = i + names.listAdapter.getHeaderLayoutCount();
            }
        }
        assertTrue(row >= 0);
        RecyclerView list = (RecyclerView) names.getView().findViewById(R.id.recycle_view);
        // Scrolling and settling bind the row, so its holder exists to be clicked.
        list.scrollToPosition(row);
        settle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        picker.findViewById(R.id.title_right_img_btn).performClick();

        // Confirming starts the evaluation page with a plain start, not for a result, so the next
        // started activity is read.
        Intent evaluate = shadowOf(picker).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(NormalActivity.class, evaluate).setup().get();
        settle();
        GridView medals = (GridView) page.findViewById(R.id.grid);
        // Position 0 of the medal grid is Tidy, the only medal of the class.
        medals.performItemClick(medals.getAdapter().getView(0, null, medals), 0, 0);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject kept = server.getStore().list("messages").get(0);
        // The stored message keeps the evaluation type, Tom as its receiver, and the medal name in
        // extensionType.
        assertEquals("1005", kept.get("type").getAsString());
        assertEquals(student, kept.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
        assertTrue(kept.get("extensionType").getAsString().contains("Tidy"));
    }

    @Test
    public void nobodyPickedOpensNoEvaluation() throws Exception {
        Activity picker = openPicker();
        // Confirms straight away with no row selected.
        picker.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(picker.getString(R.string.please_select_encourage_person_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }
}
