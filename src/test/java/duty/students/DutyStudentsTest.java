/*
 * Drives the duty students edit page against the test server. openDutyPage registers a student and
 * a teacher, signs the teacher in, and creates a class and joins the student to it through posted
 * JSON. It then makes the class the open group and opens DutyStudentsModifyFragment, filling the
 * page, list and studentId fields that the helpers read, so each test calls it first. pick taps
 * the first item-type-4 row, takes the person picker started for a result and answers with a JSON
 * list in the "text" extra. Each test then checks the server's dutyStudents records and, through
 * row, the adapter's cells.
 */
package duty.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class's duty students, added to a day through the person picker and taken off again. */
public class DutyStudentsTest extends AppTest {

    /**
     * Set by openDutyPage; null until it runs.
     */
    private Activity page;
    private RecyclerView list;
    /**
     * Stays null when no stored user has the student's mobile number.
     */
    private String studentId;

    private void openDutyPage(String teacher, String student) throws Exception {
        // The student registers first, so its user record exists when the loop below looks up its
        // id.
        register(student, "secret2");
        register(teacher, "secret1");
        awaitNextStarted(AppStartTest.signIn(teacher, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        // As in the settings test, the first stored group is taken as the class just created.
        JsonObject group = server.getStore().list("groups").get(0);
        for (JsonObject u : server.getStore().list("users")) {
            if (student.equals(u.get("mobile").getAsString())) studentId = u.get("id").getAsString();
        }
        // The student joins with userType "4", its id spliced into hand-built JSON.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + studentId + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"4\"}]}");
        // The class is the open group, as its page leaves it, and the teacher manages it.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Class One",
                group.get("id").getAsString(), "1", null, null, true);
        page = Robolectric.buildActivity(NormalActivity.class,
                DutyStudentsModifyFragment.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        // list is the page's RecyclerView, whose adapter row() reads.
        list = page.findViewById(R.id.recycle_view);
    }

    /** The first row of a type (4 adds to a day, 5 switches its removing on), or the student's row. */
    private int row(Integer itemType, String userId) {
        // Every cell is cast to TimetableCell, so a cell of another class would throw here.
        List<?> cells = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < cells.size(); i++) {
            TimetableResp.TimetableCell c = (TimetableResp.TimetableCell) cells.get(i);
            // A userId, when given, decides alone; otherwise the boxed itemType is compared with
            // equals. For example, row(4, null) gives the index of the first cell whose itemType
            // is 4, row(null, studentId) gives the first cell of that student, and either gives -1
            // when nothing matches.
            if (userId != null ? userId.equals(c.userId) : itemType.equals(c.itemType)) return i;
        }
        return -1;
    }

    private RecyclerView.ViewHolder shown(int position) throws Exception {
        // A view holder exists only for laid-out positions, so the list is scrolled there and
        // settled first; otherwise the lookup gives null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps Monday's add row and answers the person picker with the given selection. */
    private void pick(String selection) throws Exception {
        shown(row(4, null)).itemView.performClick();
        // getNextStartedActivityForResult removes the oldest started-for-result intent from
        // Robolectric's queue, and receiveResult uses that intent to find the request code the
        // page used.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picker's answer is the selection string under the "text" extra, with RESULT_OK.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("text", selection));
        settle();
        // A second settle() gives work started during the first one time to finish before the
        // store or rows are read.
        settle();
    }

    @Test
    public void studentIsAddedToADayAndTakenOff() throws Exception {
        openDutyPage("13800002511", "13800002512");
        pick("[{\"userId\":\"" + studentId + "\",\"name\":\"Li Lei\"}]");
        // Exactly one duty record for the single picked student.
        assertEquals(1, server.getStore().list("dutyStudents").size());
        assertTrue(row(null, studentId) >= 0);

        // Removing must be switched on through the type 5 row before the student's delete button
        // is tapped.
        shown(row(5, null)).itemView.performClick();
        settle();
        // The student's row is looked up again after the toggle rather than reused from before.
        shown(row(null, studentId)).itemView.findViewById(R.id.delete).performClick();
        settle();
        settle();
        assertTrue(server.getStore().list("dutyStudents").isEmpty());
        // -1 means no cell carries the student's id any more.
        assertEquals(-1, row(null, studentId));
    }

    @Test
    public void emptyPickSendsNothing() throws Exception {
        openDutyPage("13800002513", "13800002514");
        // An empty JSON list is the answer: no duty record is created and the page stays open.
        pick("[]");
        assertTrue(server.getStore().list("dutyStudents").isEmpty());
        assertFalse(page.isFinishing());
    }

    /** The settings page opened first (request code 0) does not take the picker's answer. */
    @Test
    public void aPickAfterTheSettingsPageIsSent() throws Exception {
        openDutyPage("13800002515", "13800002516");
        page.findViewById(R.id.title_right_btn).performClick();
        // This call takes the settings page's intent off the queue; without it, pick would read
        // that intent instead of the picker's and answer the wrong request.
        assertNotNull(shadowOf(page).getNextStartedActivityForResult());
        pick("[{\"userId\":\"" + studentId + "\",\"name\":\"Li Lei\"}]");
        assertEquals(1, server.getStore().list("dutyStudents").size());
    }
}
