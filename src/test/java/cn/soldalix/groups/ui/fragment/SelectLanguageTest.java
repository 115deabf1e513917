/*
 * Opens the settings page, then its language picker, and checks that position 0 starts checked and
 * the English label is listed. It then checks position 2 and confirms, expecting the kept language
 * to read "en" and a picker opened again from the same settings page to start with position 2
 * checked.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.ly_fragment.LYAboutMeFragmentV2;

/** The language picker of the settings page: the language checked is kept and starts checked next time. */
public class SelectLanguageTest extends AppTest {

    private Activity openPicker(Activity settings) {
        settings.findViewById(R.id.language).performClick();
        // The settings page only starts an intent, so the picker is built from that intent for the
        // test to drive.
        return Robolectric.buildActivity(NormalActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void languageCheckedIsKept() throws Exception {
        register("13800004151", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800004151", "secret1"));
        Activity settings = Robolectric.buildActivity(NormalActivity.class,
                LYAboutMeFragmentV2.createIntent(RuntimeEnvironment.getApplication(), true, true)).setup().get();

        Activity picker = openPicker(settings);
        ListView list = (ListView) picker.findViewById(R.id.list);
        assertEquals(0, list.getCheckedItemPosition());
        assertTrue(showsText(list, picker.getString(R.string.language_en)));
        // Position 2 is the row that maps to "en", as the kept-language assertion below shows.
        list.setItemChecked(2, true);
        picker.findViewById(R.id.title_right_img_btn).performClick();

        assertTrue(picker.isFinishing());
        assertEquals("en", AppPreferences.getLanguage(RuntimeEnvironment.getApplication()));
        // A fresh picker reads the kept language rather than the state of the one that has
        // finished.
        ListView again = (ListView) openPicker(settings).findViewById(R.id.list);
        assertEquals(2, again.getCheckedItemPosition());
    }
}
