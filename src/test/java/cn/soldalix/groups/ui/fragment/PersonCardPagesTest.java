/*
 * Tests two pages opened from a person card. The position tests post categories to a class and
 * open JobPositionFragment for it. They tap a row, submit, and read the signed-in user's
 * m_user_duty records through ContentQueries. The table test edits one cell of the week table and
 * reopens the page to find the edit kept.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.table.TimeTableViewInfo;

/** The pages a person card opens: the person's positions picked, and the person's week table edited. */
public class PersonCardPagesTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers, signs in and creates one class. Returns the class's group number, which the
     * position page and the duty query both use.
     */
    private String signInWithClass(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"1\"}]}");
        return server.getStore().list("groups").get(0).get("number").getAsString();
    }

    /**
     * selectedIds are the position ids the person already holds; the other string arguments are
     * passed as they stand.
     */
    private Activity openPositions(ArrayList<String> selectedIds, String number) throws Exception {
        Activity page = Robolectric.buildActivity(NormalActivity.class, JobPositionFragment.createIntent(app,
                selectedIds, number, "Job", "r1", "s1", "2", "1", "92")).setup().get();
        settle();
        return page;
    }

    private static void tapRow(Activity page, int row) {
        ListView list = (ListView) page.findViewById(R.id.list);
        // The row's view comes from the adapter so the item click gets a real view. The title
        // bar's right button then submits the selection.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        page.findViewById(R.id.title_right_img_btn).performClick();
    }

    /**
     * Reads the duty records for the signed-in user, s1 and the group number. The tests expect
     * null when none are left.
     */
    private ArrayList<ContentQueries.MessageRecord2> duties(String number) {
        return ContentQueries.MessageRecord2.queryByMtUserEx(app, UserInfo.getInstance().getUserId(), "m_user_duty", "s1", number);
    }

    @Test
    public void positionPickedIsKeptForTheCard() throws Exception {
        String number = signInWithClass("13800021001");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Head teacher\",\"type\":\"92\",\"groupId\":\""
                + number + "\"},{\"name\":\"Monitor\",\"type\":\"106\",\"groupId\":\"" + number + "\"}]}");
        Activity page = openPositions(new ArrayList<String>(), number);
        // Two categories are posted, yet the page lists a single row, and that row keeps Head
        // teacher.
        assertEquals(1, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
        tapRow(page, 0);

        assertTrue(page.isFinishing());
        ArrayList<ContentQueries.MessageRecord2> duties = duties(number);
        assertEquals(1, duties.size());
        assertEquals("Head teacher", duties.get(0).getObj());
    }

    @Test
    public void positionTappedAgainIsDropped() throws Exception {
        String number = signInWithClass("13800021002");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Head teacher\",\"type\":\"92\",\"groupId\":\"" + number + "\"}]}");
        tapRow(openPositions(new ArrayList<String>(), number), 0);
        String id = duties(number).get(0).getKey();

        // Reopening with the kept id already selected and tapping the same row drops it, so the
        // duty query returns null.
        tapRow(openPositions(new ArrayList<>(Arrays.asList(id)), number), 0);
        assertNull(duties(number));
    }

    /**
     * Opens the week table without settling and returns its table view directly.
     */
    private TimeTableViewInfo openTable() throws Exception {
        Activity page = Robolectric.buildActivity(NormalActivity.class, TimeTableEditFragment.createIntent(app,
                "g1", "r1", "s1", "13800021004")).setup().get();
        return (TimeTableViewInfo) page.findViewById(R.id.time_table);
    }

    @Test
    public void cellEditedIsThereOnNextOpen() throws Exception {
        register("13800021003", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800021003", "secret1"));
        // Taps the first child of cell 2 in table row 1, which opens an edit dialog.
        TableRow row = (TableRow) openTable().getTableLayout().getChildAt(1);
        ((LinearLayout) row.getChildAt(2)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Math");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // A new activity reads the table again, so Math is shown only if the edit was kept.
        TableRow again = (TableRow) openTable().getTableLayout().getChildAt(1);
        assertTrue(showsText(again.getChildAt(2), "Math"));
        assertTrue(showsText(again.getChildAt(1), ""));
    }
}
