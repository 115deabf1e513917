/*
 * Checks a school notice's read report, reached from the main page. openReport registers three
 * users and signs in the last. It creates a group, posts a type 1016 notice, has the other two
 * users join, and lets one of them fetch the notice's detail and optionally add a signature. It
 * then taps the notice card, checks that the title is on the first screen and the read count is
 * shown, and opens the report from vote_title. One test checks the read state of each relation's
 * row; the other checks that a signed row opens an ImageViewFragment showing the member's name.
 */
package cn.soldalix.architecture.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.fragment.ImageViewFragment;

/** A school notice's page opens its read report, which shows who of the group read it and their signatures. */
public class SchoolNoticeReportTest extends AppTest {

    /** A school notice sent to a group of three, read by one member; its read report opened from the notice. */
    private Activity openReport(boolean readerSigns) throws Exception {
        register("13800002302", "secret2");
        register("13800002303", "secret3");
        register("13800002301", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002301", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1016\",\"title\":\"Sports day\",\"content\":\"Bring your shoes\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // Two members join; one of them opens the notice on their phone.
        String reader = join("13800002302", "secret2", number);
        join("13800002303", "secret3", number);
        // The reader's detail fetch is the only read this test makes, and the notice page must
        // then show "1 read".
        call("GET", "/business/message/query/detail/" + msgId + ".json", null, null, reader);
        if (readerSigns) {
            call("POST", "/base/signed/add", "application/json", "{\"sign\":{\"msgId\":\"" + msgId
                    + "\",\"groupId\":\"" + number + "\",\"signFileId\":\"f77\"}}", reader);
        }

        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        Intent detail = tapCard(page, "Bring your shoes");
        assertEquals(ViewOfficalAccountMessage.class.getName(), detail.getComponent().getClassName());
        // visible() attaches the window, so the title's location and the root's height below are
        // values from a real layout.
        Activity notice = Robolectric.buildActivity(ViewOfficalAccountMessage.class, detail).setup().visible().get();
        settle();
        // Its title on the first screen of the page, and its read count: the member who opened it.
        View root = notice.getWindow().getDecorView();
        int[] at = new int[2];
        shownText(root, "Sports day").getLocationInWindow(at);
        // The title's top y must be less than the root's height, so it is drawn within the first
        // screen without scrolling.
        assertTrue(at[1] < root.getHeight());
        assertTrue(showsText(root, "1 read"));
        View readTitle = notice.findViewById(R.id.vote_title);
        assertEquals(View.VISIBLE, readTitle.getVisibility());
        readTitle.performClick();
        Intent report = awaitNextStarted(notice);
        assertNotNull(report);
        assertEquals(SchoolNoticeReportsFragment.class.getName(), report.getStringExtra("na_zz"));

        Activity sheet = Robolectric.buildActivity(NormalActivity.class, report).setup().visible().get();
        settle();
        return sheet;
    }

    @Test
    public void theReadReportShowsWhoReadTheNotice() throws Exception {
        View root = openReport(false).getWindow().getDecorView();
        for (JsonObject r : server.getStore().list("relations")) {
            String name = r.get("name").getAsString();
            // A relation is expected to be Read when it belongs to the sender (its userId equals
            // the notice's fromUserId) or its name contains the reader's phone number; any other
            // member is expected to be Unread.
            String read = r.get("userId").getAsString().equals(server.getStore().list("messages").get(0)
                    .get("fromUserId").getAsString()) || name.contains("13800002302") ? "Read" : "Unread";
            assertTrue(name + " " + read, rowShows(root, name, read));
        }
    }

    @Test
    public void aSignedRowOpensTheMembersSignature() throws Exception {
        Activity sheet = openReport(true);
        String name = null;
        for (JsonObject r : server.getStore().list("relations")) {
            // The reader's full relation name is found by the phone number it contains, and the
            // sheet's cell is then looked up by that exact name.
            if (r.get("name").getAsString().contains("13800002302")) name = r.get("name").getAsString();
        }
        TextView cell = named(sheet.getWindow().getDecorView(), name);
        ((View) cell.getParent()).performClick();
        Intent image = awaitNextStarted(sheet);
        assertEquals(ImageViewFragment.class.getName(), image.getStringExtra("na_zz"));

        Activity page = Robolectric.buildActivity(NormalActivity.class, image).setup().visible().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), name));
        // The placeholder is set once the signature's file is known and its picture asked for.
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    }

    /**
     * Searches the tree depth-first and returns the first TextView whose text equals the given
     * string exactly, or null when none does.
     */
    private static TextView named(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = named(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True when a row of the sheet shows the name, with the read state after it. */
    private static boolean rowShows(View root, String name, String read) {
        // Walks the tree depth-first. When a direct child TextView equals the name, its parent
        // group is taken as the row and searched for the read text. That answer is returned at
        // once, so the first row bearing the name decides the result.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                if (child instanceof TextView && name.contentEquals(((TextView) child).getText())) {
                    return showsText(g, read);
                }
                if (rowShows(child, name, read)) {
                    return true;
                }
            }
        }
        return false;
    }
}
