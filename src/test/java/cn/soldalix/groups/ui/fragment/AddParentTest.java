/*
 * Adds a parent to a student through the add-parent form. openAddParent registers a teacher,
 * creates a class with one student, and stores a "Father" identity category of type 172. It then
 * builds and tears down the main page and the members page before opening the form for that
 * student's userId. One test picks the identity and sends the form. The other sends without an
 * identity and expects a toast and no new relation.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A teacher adds a student's parent from the student's card. */
public class AddParentTest extends AppTest {

    private Activity openAddParent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000085", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000085", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"1\"}]}");
        JsonObject klass = server.getStore().list("groups").get(0);
        String number = klass.get("number").getAsString();
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\"" + number
                + "\",\"name\":\"Tom\",\"mobile\":\"13800000086\",\"userType\":\"2\"}]}");
        // Index 1 is the student just added, because one relation is already in the store before
        // it. That student's userId is what the form opens for.
        String student = server.getStore().list("relations").get(1).get("userId").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Father\",\"type\":\"172\"}]}");
        // The main page keeps the user's groups and the members page the class's members on the
        // device; the user then leaves both.
        Robolectric.buildActivity(Main.class, main).setup().pause().stop().destroy();
        settle();
        Robolectric.buildActivity(GroupMembers.class, GroupMembers.createIntent(app,
                klass.get("id").getAsString(), number, "Class 1", "1")).setup().pause().stop().destroy();
        settle();
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                AddParentFragment.createIntent(app, number, student, false)).setup().get();
        settle();
        return page;
    }

    @Test
    public void parentIsAddedToTheClass() throws Exception {
        Activity page = openAddParent();
        // The form shows the student's name, which was read from data stored during setup.
        assertTrue(showsText(page.findViewById(R.id.student_name_value), "Tom"));
        page.findViewById(R.id.identity_layout).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The first identity option is the Father category posted during setup, the only category
        // of type 172.
        options.performItemClick(options.getChildAt(0), 0, 0);
        ((EditText) page.findViewById(R.id.mobile_num)).setText("13800000087");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(page.isFinishing());
        JsonObject parent = server.getStore().list("relations").get(2);
        // The stored name joins the student's name and the identity with no separator.
        assertEquals("TomFather", parent.get("name").getAsString());
        // "3" is the userType stored for the parent, while the student was added with "2".
        assertEquals("3", parent.get("userType").getAsString());
    }

    @Test
    public void parentWithoutIdentityIsNotSent() throws Exception {
        Activity page = openAddParent();
        ((EditText) page.findViewById(R.id.mobile_num)).setText("13800000087");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(page.isFinishing());
        // Without an identity, the form shows this toast and stays open.
        assertEquals(page.getString(R.string.please_select_identity_title), ShadowToast.getTextOfLatestToast());
        // Two relations remain, the same count as before sending, so no parent was added.
        assertEquals(2, server.getStore().list("relations").size());
    }
}
