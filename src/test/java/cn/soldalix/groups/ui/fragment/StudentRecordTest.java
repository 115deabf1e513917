/*
 * Opens a signed-in student's own record page and drives the pages its rows start. openRecord
 * registers a user, sets the nation and student code on the server, and posts two school-9
 * categories. showRecord then opens the record with the user id as contact, role "1" and school
 * "9". Each edit helper taps a row and builds the started intent as a new NormalActivity. It
 * confirms there and checks the result in the server store or on the record. Every helper reads
 * the record field, so openRecord must run first in each test.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SmsConfirm;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A student's record: the profile and archive shown, class positions picked from the school's, the ID card number, name, registration number, target and shoe size edited. */
public class StudentRecordTest extends AppTest {

    /**
     * The record page under test. showRecord replaces it, so lookups after a reopen see the new
     * page.
     */
    private Activity record;

    /**
     * Kept so the SMS step can read the code sent to this user's mobile.
     */
    private String mobile;

    private void openRecord(String mobile) throws Exception {
        this.mobile = mobile;
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/user/update.json", "{\"user\":{\"national\":\"Han\",\"studentCode\":\"S-42\"}}");
        // Two categories are posted, one of type "2" and one of type "1". The picker is expected
        // to list only "Monitor".
        postAsUser("/business/category/editCategory.json",
                "{\"categorys\":[{\"name\":\"Monitor\",\"type\":\"2\",\"schoolId\":\"9\"},"
                        + "{\"name\":\"Librarian\",\"type\":\"1\",\"schoolId\":\"9\"}]}");
        showRecord();
    }

    private void showRecord() throws Exception {
        // School "9" matches the schoolId of the categories posted in openRecord.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), StudentRecordFragment.class)
                .putExtra("contact_id", UserInfo.getInstance().getUserId()).putExtra("role", "1")
                .putExtra("school_id", "9");
        record = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
    }

    /** Opens the class position picker from the record and confirms what is checked after toggling row 0. */
    private void pickClassPosition(boolean checked) throws Exception {
        record.findViewById(R.id.class_job_layout).performClick();
        Activity picker = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        settle();
        ListView list = findList(picker);
        // Header rows are subtracted: of the two categories posted, exactly one must appear.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        assertTrue(showsText(list, "Monitor"));
        // Header rows come first, so position getHeaderViewsCount() is the first data row.
        list.setItemChecked(list.getHeaderViewsCount(), checked);
        picker.findViewById(R.id.title_right_btn).performClick();
        settle();
        // No result intent is forwarded to the record by hand, yet callers expect the record's
        // class job text to change afterwards.
        assertTrue(picker.isFinishing());
    }

    private static ListView findList(Activity page) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // Tries the platform list id first and then the app's own, so pages that use either id are
        // found.
        return list != null ? list : (ListView) page.findViewById(R.id.list);
    }

    private String classJobs() {
        return ((TextView) record.findViewById(R.id.class_job)).getText().toString();
    }

    @Test
    public void recordShowsAndAPickedClassPositionIsKept() throws Exception {
        openRecord("13800004101");
        assertEquals("Han", ((TextView) record.findViewById(R.id.student_nation)).getText().toString());
        assertEquals("S-42", ((TextView) record.findViewById(R.id.registration)).getText().toString());

        pickClassPosition(true);
        assertEquals("Monitor", classJobs());
    }

    @Test
    public void aPositionUncheckedIsDropped() throws Exception {
        openRecord("13800004102");
        pickClassPosition(true);
        // The second pick opens a fresh picker and unchecks the same row, so the class job text
        // ends up empty.
        pickClassPosition(false);
        assertEquals("", classJobs());
    }

    /** Taps the ID card row and types a number on the page it opens, then confirms it. */
    private Activity editIdCard(String number) throws Exception {
        record.findViewById(R.id.student_id_card_layout).performClick();
        Activity edit = Robolectric.buildActivity(NormalActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) edit.findViewById(R.id.edit).findViewById(R.id.text)).setText(number);
        edit.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return edit;
    }

    @Test
    public void idCardNumberIsKeptAfterAnSmsCheck() throws Exception {
        openRecord("13800004103");
        Activity edit = editIdCard("11010519491231002X");
        // Confirming the ID card does not save it directly: it first starts SmsConfirm for a
        // result.
        ShadowActivity.IntentForResult sms = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SmsConfirm.class.getName(), sms.intent.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(SmsConfirm.class, sms.intent).setup().get();
        // Tapping btn_get_pic first gets a code sent for this mobile, which lastSmsCode then
        // reads.
        confirm.findViewById(R.id.btn_get_pic).performClick();
        settle();
        ((EditText) confirm.findViewById(R.id.text)).setText(server.lastSmsCode(mobile));
        confirm.findViewById(R.id.confirm).performClick();
        settle();
        // Robolectric does not pass results between activities built separately, so the confirm
        // page's result is handed to the edit page here, keyed by the intent that started it.
        shadowOf(edit).receiveResult(sms.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        // The number reaches the users store only once the SMS result has come back.
        assertEquals("11010519491231002X",
                server.getStore().get("users", UserInfo.getInstance().getUserId()).get("idcard").getAsString());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aWrongIdCardNumberIsRefused() throws Exception {
        openRecord("13800004104");
        Activity edit = editIdCard("123456");
        // The short number is refused with the student_id_card_error toast, and the user row gets
        // no idcard field.
        assertEquals(edit.getString(R.string.student_id_card_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!server.getStore().get("users", UserInfo.getInstance().getUserId()).has("idcard"));
    }

    /** Taps a row that opens a one-text page, types there and confirms; a result goes back to the record. */
    private Activity typeOnRow(int row, String text) throws Exception {
        record.findViewById(row).performClick();
        Activity page = Robolectric.buildActivity(NormalActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.edit).findViewById(R.id.text)).setText(text);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The result is forwarded only when the page set one, so a refused edit, such as an empty
        // registration number, leaves the record unchanged.
        if (shadowOf(page).getResultIntent() != null) {
            // The page's own starting intent is passed as the request intent, together with its
            // result code and data.
            shadowOf(record).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        }
        return page;
    }

    @Test
    public void nameRegistrationNumberAndTargetEditedFromTheirRows() throws Exception {
        openRecord("13800004105");
        assertTrue(typeOnRow(R.id.student_name_layout, "Lin Tao").isFinishing());
        // The name is checked in the server store, while registration and target are checked on
        // the record's text views.
        assertEquals("Lin Tao", server.getStore().get("users", UserInfo.getInstance().getUserId()).get("name").getAsString());

        typeOnRow(R.id.registration_layout, "S-77");
        assertEquals("S-77", ((TextView) record.findViewById(R.id.registration)).getText().toString());
        typeOnRow(R.id.target_layout, "Read ten books");
        assertEquals("Read ten books", ((TextView) record.findViewById(R.id.target)).getText().toString());
    }

    @Test
    public void anEmptyRegistrationNumberIsRefused() throws Exception {
        openRecord("13800004106");
        Activity page = typeOnRow(R.id.registration_layout, "");
        assertEquals(page.getString(R.string.please_input_student_registration_num), ShadowToast.getTextOfLatestToast());
        // The page stays open and the record keeps "S-42", the code set in openRecord.
        assertTrue(!page.isFinishing());
        assertEquals("S-42", ((TextView) record.findViewById(R.id.registration)).getText().toString());
    }

    @Test
    public void aShoeSizePickedFromItsRowIsKeptOnTheRecord() throws Exception {
        openRecord("13800004107");
        // Posted after openRecord, so only this test has a shoe size of type "90" to pick.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"EU 38\",\"type\":\"90\"}]}");
        record.findViewById(R.id.shoe_layout).performClick();
        Activity sizes = Robolectric.buildActivity(NormalActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        settle();
        ListView list = findList(sizes);
        // A single tap on the first data row must both pick the size and finish the picker, with
        // no confirm button.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        settle();
        assertTrue(sizes.isFinishing());
        // The record is reopened, not sent a result, so the shoe text shown comes from what was
        // saved.
        showRecord();
        assertEquals("EU 38", ((TextView) record.findViewById(R.id.shoe)).getText().toString());
    }
}
