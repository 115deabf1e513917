/*
 * Checks two school pages against the test server. The first builds a school with a class and an
 * office under it, attaches an app relation to the office and syncs the office through GroupApi
 * and GroupSession. It then follows the about page's first row to ViewClassInfoFragment and
 * expects only the class in that list. The second opens the unauthenticated-members page of a
 * school, taps its first row and expects no dialog of that page to stay showing once the next
 * activity starts. laidOut gives a list a fixed layout so its rows exist before they are tapped.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.about.AboutAppFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A school's classes show from the class-info app of one of its groups. */
public class GroupInfoListTest extends AppTest {

    /**
     * Measures and lays out at an exact 480x800 so the RecyclerView creates view holders. Without
     * this, findViewHolderForAdapterPosition returns no holder.
     */
    private static RecyclerView laidOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void schoolsClassesShowFromTheClassInfoApp() throws Exception {
        register("13800000751", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000751", "secret1"));
        // The school is created on its own first, so its id can serve as parentId for the two
        // groups below it.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + school
                + "\"},{\"name\":\"Office\",\"type\":\"1\",\"parentId\":\"" + school + "\"}]}");
        List<JsonObject> groups = server.getStore().list("groups");
        // Index 2 is the office: the school was stored first, then the two children in the order
        // they were sent.
        JsonObject office = groups.get(2);
        String officeId = office.get("id").getAsString();
        String officeNumber = office.get("number").getAsString();
        // The relation's categoryName, "Info", is the same string the about page is opened with.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + officeId
                + "\",\"type\":\"10004\",\"name\":\"Classes\",\"categoryName\":\"Info\",\"isShowInAbout\":\"1\"}]}");
        // The office's details are pulled into the client before the about page opens, and settle
        // lets that request finish.
        new GroupApi(RuntimeEnvironment.getApplication())
                .requestGroup(UserInfo.getInstance().getUserId(), officeNumber, null, null);
        settle();
        GroupSession.updateGroup(school, officeNumber, null, "Office", officeId, "1", null, null, true);

        Activity about = Robolectric.buildActivity(NormalActivity.class, AboutAppFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Info", officeNumber)).setup().get();
        settle();
        laidOut(about).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The na_zz extra carries the name of the fragment class that NormalActivity will host.
        Intent next = awaitNextStarted(about);
        assertEquals(ViewClassInfoFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity classes = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        RecyclerView list = laidOut(classes);
        // Exactly one row shows: the class is listed and its sibling, the office, is not.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(showsText(list, "Class One"));
        assertFalse(showsText(list, "Office"));
    }

    @Test
    public void unauthenticatedGroupOpensItsSettingsWithNoWaitLeftShowing() throws Exception {
        register("13800000752", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000752", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"New Parents\",\"type\":\"un_auth\",\"parentId\":\""
                + school + "\"}]}");

        // The page is opened for the school's id.
        Activity page = Robolectric.buildActivity(NormalActivity.class, campus.arch.org.ui.UnAuthMembersFragment.createIntent(
                RuntimeEnvironment.getApplication(), school)).setup().get();
        settle();
        laidOut(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first row must start another activity.
        assertNotNull(awaitNextStarted(page));
        // No wait dialog of this page is left showing.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // The cast assumes every shown dialog's context is a ContextWrapper whose base context
            // can be compared with the page.
            assertFalse(d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == page);
        }
    }
}
