/*
 * Runs the periodical subscription flow under Robolectric against the test server.
 * publishPeriodical registers and signs in a user, then creates a school and a class under it. It
 * fills the library page's periodical form, targets the class through the picker and submits,
 * returning the stored message id. open starts the subscription detail page for that id. Each test
 * then acts on that page and checks the periodicalSubscribes list in the server store.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

/** A member subscribes to one size of a published periodical. */
public class PeriodicalSubscribeTest extends AppTest {

    @Test
    public void chosenSizeIsSubscribed() throws Exception {
        String msgId = publishPeriodical("13800000243");
        Activity detail = open(msgId);
        // The detail page has loaded when it shows the name typed into the form in
        // publishPeriodical.
        assertTrue(showsText(detail.getWindow().getDecorView(), "Weekly Science"));
        RecyclerView list = detail.findViewById(R.id.recycle_view);
        // The RecyclerView is given a fixed 480 by 800 size and laid out so its rows exist as
        // children for rowShowing to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The row priced 60 is the half-year price entered in publishPeriodical. Its text is built
        // with the app's yuan_str_fmt resource, so it matches the row's text.
        View row = rowShowing(list, detail.getString(R.string.yuan_str_fmt, "60"));
        assertNotNull(row);

        // A row is selected before the title bar's right button submits.
        // submitWithoutSizeIsRefused shows what happens when no row is selected.
        row.performClick();
        detail.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The kept size id is the message id followed by -1. For example, message 5 gives "5-1"
        // for the row priced 60 among the prices 100, 60 and 30.
        JsonObject kept = server.getStore().list("periodicalSubscribes").get(0);
        assertEquals(msgId + "-1", kept.get("subscribeSizeId").getAsString());
        // A stored subscription closes the detail page.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void submitWithoutSizeIsRefused() throws Exception {
        Activity detail = open(publishPeriodical("13800000244"));
        detail.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // With no row selected, submitting only shows the please_select_unit toast, and the store
        // stays empty.
        assertEquals(detail.getString(R.string.please_select_unit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("periodicalSubscribes").isEmpty());
    }

    /**
     * Builds NormalActivity from the fragment's own intent, then settles so the detail has loaded
     * before callers query its views.
     */
    private Activity open(String msgId) throws Exception {
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                PeriodicalSubDetailFragment.newIntent(RuntimeEnvironment.getApplication(), msgId)).setup().get();
        settle();
        return detail;
    }

    /**
     * Signs in with a school and its class, and publishes a monthly periodical to the class from the
     * library page's subscription row (the page in its periodical mode); returns its id.
     */
    private String publishPeriodical(String mobile) throws Exception {
        register(mobile, "secret1");
        // awaitNextStarted returns the intent the sign-in started; a non-null result means the
        // sign-in went through.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\",\"type\":\"5\"}]}");
        // The school is the only group so far, so it is the first in the store. Its id becomes the
        // class's parentId.
        JsonObject school = server.getStore().list("groups").get(0);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"2\",\"parentId\":"
                + school.get("id").getAsString() + "}]}");
        // Passes the school's number, name, id and type to GroupSession before the library page
        // opens.
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "School",
                school.get("id").getAsString(), "5", null, null, true);
        // The library page's subscription row starts the periodical form. The form's intent is
        // caught with awaitNextStarted and built as its own activity.
        Activity library = Robolectric.buildActivity(NormalActivity.class,
                BookAccessFragment.newIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        library.findViewById(R.id.subscription).performClick();
        Activity page = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(library)).setup().get();
        settle();

        ((TextView) page.findViewById(R.id.item_name).findViewById(R.id.value)).setText("Weekly Science");
        page.findViewById(R.id.item_cycle).performClick();
        ListView cycles = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the entry at position 2 of the cycle dialog's list.
        cycles.performItemClick(null, 2, 2);
        page.findViewById(R.id.item_deadline).performClick();
        // The deadline picker is confirmed with its preset value.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_submit).performClick();
        page.findViewById(R.id.item_obj).performClick();
        // The target row starts the class picker for a result. The request intent is kept so the
        // picker can be built and its result handed back.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The school's groups reach the list on the main thread: no view is touched from another.
        final List<Throwable> errors = new ArrayList<>();
        // Rx errors from the picker's load are collected instead of being thrown. The handler is
        // reset right after settle, and an empty list proves the load raised none.
        RxJavaPlugins.setErrorHandler(errors::add);
        Activity classes = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<Throwable>(), errors);
        ListView rows = classes.findViewById(android.R.id.list);
        // The picker's wait closes once the school's groups arrive (not within its first 500 ms).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clicks every row whose item is a GroupInfo named Class 1; other rows stay unclicked.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof GroupInfo && "Class 1".equals(((GroupInfo) row).getName())) {
                rows.performItemClick(null, i, i);
            }
        }
        classes.findViewById(R.id.title_right_img_btn).performClick();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is given to the form under the original request intent.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        ((TextView) page.findViewById(R.id.item_year).findViewById(R.id.value)).setText("100");
        ((TextView) page.findViewById(R.id.item_halfYear).findViewById(R.id.value)).setText("60");
        ((TextView) page.findViewById(R.id.item_quarter).findViewById(R.id.value)).setText("30");
        // The submit carries the name, cycle, deadline, class and three prices. The form closes,
        // and the periodical is the first stored message.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(page.isFinishing());
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    /**
     * Returns the first child of the list whose subtree shows the text. Returns null when none
     * does or the list has no children yet.
     */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }
}
