/*
 * Drives the SMS target page from the intent its fragment builds. The page can be seeded with
 * saved mobiles passed as SmsSendData JSON under "text". Rows are read as EditTexts inside the
 * page's RecyclerView. Tapping the title's right button must finish the page and return the
 * mobiles as SmsSendData JSON in the result's "text" extra. The three tests cover a row added
 * beside a saved one, an untouched blank row and a cleared row.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SmsSendData;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The outside SMS targets: saved mobiles listed, rows added and typed, the mobiles handed back. */
public class SmsSendTargetTest extends AppTest {

    /**
     * A null saved value leaves the extra unset, so the page starts with no saved mobiles.
     * visible() is added so the list's rows are laid out and getChildAt can reach them.
     */
    private Activity openTargets(String mobile, String saved) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        Intent intent = SmsSendTargetFragment.newIntent(RuntimeEnvironment.getApplication());
        if (saved != null) {
            intent.putExtra("text", saved);
        }
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().visible().get();
        settle();
        return page;
    }

    private static EditText row(Activity page, int index) {
        RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
        // getChildAt counts only rows that are laid out as children, so the index is a position
        // among the shown rows.
        return (EditText) list.getChildAt(index).findViewById(R.id.value);
    }

    private static SmsSendData handedBack(Activity page) {
        page.findViewById(R.id.title_right_img_btn).performClick();
        assertTrue(page.isFinishing());
        // The finishing assertion comes first, so a page that refused to close stops the test
        // before the missing result is read.
        return SmsSendData.fromJson(shadowOf(page).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void addedMobileIsHandedBackWithTheSavedOne() throws Exception {
        SmsSendData saved = new SmsSendData();
        saved.setMobiles(Collections.singletonList("13900000001"));
        Activity page = openTargets("13800024101", saved.toJson());
        assertEquals("13900000001", row(page, 0).getText().toString());

        // Tapping the root adds a second row, which row(page, 1) then reaches.
        page.findViewById(R.id.ll_root).performClick();
        settle();
        // The trailing space is deliberate: the expected list holds "13900000002" without it, so
        // the page must trim typed mobiles.
        row(page, 1).setText("13900000002 ");

        assertEquals(Arrays.asList("13900000001", "13900000002"), handedBack(page).getMobiles());
    }

    @Test
    public void emptyRowIsLeftOut() throws Exception {
        Activity page = openTargets("13800024102", null);
        // With nothing saved, the page still shows one blank row, and handing it back yields an
        // empty list, not a list holding an empty string.
        assertEquals("", row(page, 0).getText().toString());

        assertTrue(handedBack(page).getMobiles().isEmpty());
    }

    @Test
    public void clearedMobileIsLeftOut() throws Exception {
        SmsSendData saved = new SmsSendData();
        saved.setMobiles(Arrays.asList("13900000001", "13900000002"));
        Activity page = openTargets("13800024103", saved.toJson());
        // Clearing the first saved row drops it, so only the second mobile comes back.
        row(page, 0).setText("");

        assertEquals(Collections.singletonList("13900000002"), handedBack(page).getMobiles());
    }
}
