/*
 * Has a signed-in user create a school and a class, then opens the audit page for the class under
 * that school and answers the audit menu. openAudit keeps both stored groups in fields for the
 * assertions. When member is false, it changes a stored relation before the page opens. answer
 * taps the class's row and picks an entry from the dialog that appears; both tests pick entry 0.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A school's manager audits a class that asks to join the school. */
public class AuditClassInfoTest extends AppTest {

    private JsonObject school;
    private JsonObject klass;

    private Activity openAudit(String mobile, boolean member) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"},{\"name\":\"Class 1\"}]}");
        // Groups are stored in the order they were posted, so index 0 is the school and index 1
        // the class.
        school = server.getStore().list("groups").get(0);
        klass = server.getStore().list("groups").get(1);
        if (!member) {
            // Only when member is false is the first stored relation's status changed, before the
            // page opens; the refusal test relies on this.
            server.getStore().list("relations").get(0).addProperty("status", "d");
        }
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), AuditClassInfoFragment.class)
                .putExtra("group_number", klass.get("number").getAsString())
                .putExtra("parent_group_number", school.get("number").getAsString());
        Activity audit = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return audit;
    }

    /** Taps the class and answers the audit menu. */
    private static void answer(Activity audit, int option) throws Exception {
        ListView list = audit.findViewById(R.id.list);
        assertTrue(showsText(list, "Class 1"));
        // performItemClick needs the row view and its position; row 0 is the class.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The audit menu is the latest dialog, which has its own list; the option index is passed
        // as both position and id.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(options.getChildAt(option), option, option);
        settle();
    }

    @Test
    public void classIsPassedIntoTheSchool() throws Exception {
        Activity audit = openAudit("13800000063", true);
        answer(audit, 0);

        assertTrue(audit.isFinishing());
        JsonObject kept = server.getStore().get("groups", klass.get("id").getAsString());
        // Passing sets identify to 2 and sets the class's parentId to the school's id.
        assertEquals("2", kept.get("identify").getAsString());
        assertEquals(school.get("id").getAsString(), kept.get("parentId").getAsString());
    }

    @Test
    public void auditByAnOutsiderIsRefused() throws Exception {
        Activity audit = openAudit("13800000064", false);
        answer(audit, 0);

        assertFalse(audit.isFinishing());
        // A refused audit writes nothing, so identify is never added to the class.
        assertFalse(server.getStore().get("groups", klass.get("id").getAsString()).has("identify"));
    }
}
