/*
 * Publishes two projects (type 108501) in a new Sales group. It then opens the group's Sales
 * records app, 1046, through ChatEntryRouter as the Apps tab would, and searches for "North". The
 * search is fired with the keyboard's Done action. The looper is then run on, and the test checks
 * for the projects table, exactly one matching row and no toast.
 */
package cn.soldalix.architecture.crm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.ChatEntryRouter;

/** The projects of a sales group are searched by a word of their title. */
public class SearchCrmProjectTest extends AppTest {

    /**
     * Uses the title as both title and content, and puts the client name in msgJson under
     * clientName.
     */
    private void publish(String groupId, String title, String client) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"108501\",\"title\":\""
                + title + "\",\"content\":\"" + title + "\",\"msgJson\":\"{\\\"clientName\\\":\\\"" + client + "\\\"}\"}}");
    }

    /** The group's Sales records app (1046), opened as its Apps tab opens it, searches its projects by a word. */
    @Test
    public void salesRecordsAppSearchesTheProjects() throws Exception {
        register("13800000033", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000033", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        publish(group.get("id").getAsString(), "North School roof", "North School");
        publish(group.get("id").getAsString(), "South gym", "South School");

        // Builds the same intent the app entry would get: name "Sales records", group "Sales", its
        // id, app code 1046, group number and group type "1".
        Intent app = ChatEntryRouter.getInstance(RuntimeEnvironment.getApplication()).createTargetIntent(null, null,
                "Sales records", "Sales", group.get("id").getAsString(), "1046", group.get("number").getAsString(), "1", false);
        Activity search = Robolectric.buildActivity(NormalActivity.class, app).setup().get();
        EditText bar = search.findViewById(R.id.search_bar);
        bar.setText("North");
        // The search runs from the editor's Done action, not from typing alone.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Each of the five rounds moves the main looper on by one second before settling, so work
        // that is posted with a delay also gets to run.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            settle();
        }

        // the rows laid out, each with its client, below the table of projects by member
        assertTrue(showsText(search.getWindow().getDecorView(), "Projects"));
        // Exactly one title followed by the separator: "South gym" has no "North" in its title.
        assertEquals("North School roof|", searchResults(search));
        // No toast means the search showed no error or notice.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
