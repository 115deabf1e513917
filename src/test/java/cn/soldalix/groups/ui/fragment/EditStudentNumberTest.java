/*
 * Tests the student number page. `openNumber` signs in, creates a class, and opens
 * `EditStudentNumberFragment` for the first relation with a given starting number. The first seven
 * digits of that number are a fixed prefix, and only the rest is editable. Saving sends prefix
 * plus input into the relation's `metaDatas` and returns it as the `text` result.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A student's number is edited from the person card: the school's seven-digit prefix stays. */
public class EditStudentNumberTest extends AppTest {

    /**
     * First relation in the store, created by the group add; its id, group number and user id go
     * into the intent.
     */
    private JsonObject relation;

    /** Signs in with a class and opens the number page as the person card does, for the user's own record. */
    private Activity openNumber(String mobile) throws Exception {
        // Default number of 15 digits: the prefix "1234567" followed by "12345678".
        return openNumber(mobile, "123456712345678");
    }

    private Activity openNumber(String mobile, String number) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"1\"}]}");
        // Index 0 is the relation the class creation made.
        relation = server.getStore().list("relations").get(0);
        return Robolectric.buildActivity(NormalActivity.class, NormalActivity.createIntent(
                RuntimeEnvironment.getApplication(), relation.get("id").getAsString(),
                relation.get("groupNumber").getAsString(), relation.get("userId").getAsString(),
                number, "2", "1", EditStudentNumberFragment.class)).setup().get();
    }

    @Test
    public void numberIsSavedBehindItsPrefix() throws Exception {
        Activity page = openNumber("13800023101");
        EditText value = (EditText) page.findViewById(R.id.value);
        // Only the part after the seven-digit prefix is editable: "123456712345678" shows
        // "12345678".
        assertEquals("12345678", value.getText().toString());
        value.setText("87654321");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(page.isFinishing());
        // Saved value is prefix plus input: "1234567" + "87654321" = "123456787654321".
        assertEquals("123456787654321", shadowOf(page).getResultIntent().getStringExtra("text"));
        JsonObject meta = server.getStore().get("relations", relation.get("id").getAsString())
                .getAsJsonArray("metaDatas").get(0).getAsJsonObject();
        // The number is kept on the relation as an `m_student_no` entry.
        assertEquals("m_student_no", meta.get("metaType").getAsString());
        assertEquals("123456787654321", meta.get("obj").getAsString());
    }

    @Test
    public void shortNumberIsNotSent() throws Exception {
        Activity page = openNumber("13800023102");
        ((EditText) page.findViewById(R.id.value)).setText("8765");
        // Four digits are refused by the page itself.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.studen_toast), ShadowToast.getTextOfLatestToast());
        // No `metaDatas` were stored, so no request reached the server.
        assertNull(server.getStore().get("relations", relation.get("id").getAsString()).get("metaDatas"));
    }

    @Test
    public void numberIsSavedWhenNoneWasSetBefore() throws Exception {
        // With an empty starting number there is no prefix to keep.
        Activity page = openNumber("13800023103", "");
        ((EditText) page.findViewById(R.id.value)).setText("87654321");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The input is returned as it was typed, with nothing put before it.
        assertEquals("87654321", shadowOf(page).getResultIntent().getStringExtra("text"));
    }
}
