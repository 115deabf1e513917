/*
 * Opens the create-school page with "Hill" as its starting text, replaces that text with the name
 * the test supplies, and confirms. A name with text creates one school in the store and closes the
 * page with the name in the result's "text" extra. A name made only of spaces creates nothing,
 * keeps the page open and shows the hint as a toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CountEditTextView;

/** A school the class tree's search did not find is created under the name the user confirms. */
public class ClassTreeCreateSchoolTest extends AppTest {

    /**
     * Each test passes its own mobile, so every test signs in as a separate account.
     */
    private Activity open(String mobile, String typed) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, ClassTreeCreateSchoolFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Hill")).setup().get();
        ((CountEditTextView) page.findViewById(R.id.edit)).getEditText().setText(typed);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void confirmedNameBecomesASchool() throws Exception {
        Activity page = open("13800019401", "Hill Side School");
        assertEquals(1, server.getStore().list("schools").size());
        assertEquals("Hill Side School", server.getStore().list("schools").get(0).get("name").getAsString());
        assertTrue(page.isFinishing());
        // The confirmed name goes back to the caller in the result's "text" extra.
        assertEquals("Hill Side School", shadowOf(page).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void emptyNameIsRefusedWithAHint() throws Exception {
        // The name holds only spaces, so it is treated as empty.
        Activity page = open("13800019402", "  ");
        assertEquals(0, server.getStore().list("schools").size());
        // The page stays open, so the user can correct the name.
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.class_tree_create_school_hint), ShadowToast.getTextOfLatestToast());
    }
}
