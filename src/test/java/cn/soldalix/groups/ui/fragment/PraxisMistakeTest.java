/*
 * Tests the teacher's mistake-book pages against the test server. openMistakes signs a teacher in,
 * creates Class One and posts PRAXIS to it. It submits the teacher's answers through submitPraxis
 * and opens the mistake list. Each test then reads that list, opens the summary from the title
 * bar, or picks a second class on the range page and feeds the pick back.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The teacher's mistake book: the questions of a class's praxis that its members answered wrong. */
public class PraxisMistakeTest extends AppTest {

    /**
     * The options hold only ids and isCorrent: 712 is right for question 71, and 721 is right for
     * question 72.
     */
    private static final String PRAXIS = "{\"id\":7,\"title\":\"Colours\",\"questions\":["
            + "{\"id\":71,\"title\":\"The sky is\",\"type\":\"6\",\"options\":["
            + "{\"id\":711,\"isCorrent\":0},{\"id\":712,\"isCorrent\":1}]},"
            + "{\"id\":72,\"title\":\"Grass is\",\"type\":\"6\",\"options\":["
            + "{\"id\":721,\"isCorrent\":1},{\"id\":722,\"isCorrent\":0}]}]}";

    /** A class's praxis answered by its teacher, who opens the mistake book. */
    private Activity openMistakes(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        // new JsonPrimitive(PRAXIS) turns the praxis into a quoted, escaped JSON string, so
        // content is sent as a string rather than a nested object.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1069\",\"content\":" + new JsonPrimitive(PRAXIS) + "}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The sky answered right, grass wrong: only grass is listed (numbered from 1).
        postAsUser("/business/praxis/submitPraxis.json", "{\"message\":{\"id\":" + msgId + ",\"msgJson\":"
                + new JsonPrimitive("{\"questions\":[{\"id\":71,\"options\":[{\"id\":712}]},"
                + "{\"id\":72,\"options\":[{\"id\":722}]}]}") + "}}");

        Activity page = Robolectric.buildActivity(NormalActivity.class, TeacherPraxisMistakeAnswerListFragment.createIntent(
                RuntimeEnvironment.getApplication())).setup().get();
        settle();
        return page;
    }

    @Test
    public void questionsAnsweredWrongAreListed() throws Exception {
        Activity page = openMistakes("13800025501");
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        assertTrue(showsText(root, "1. Grass is"));
        assertFalse(showsText(root, "1. The sky is"));
        // The count line, built with praxis_count_fmt, shows one question.
        assertTrue(showsText(root, page.getString(R.string.praxis_count_fmt, 1)));
    }

    @Test
    public void summaryShowsEachMembersAnswersAndRightOnes() throws Exception {
        Activity page = openMistakes("13800025502");
        // The title bar's right button starts the summary, and na_zz names PraxisTabFragment.
        page.findViewById(R.id.title_right_btn).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(PraxisTabFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity summary = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        settle();
        View root = summary.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        // The teacher's mobile shows as the member. 1/2 matches one right answer out of two, and
        // 1/1 must show as well.
        assertTrue(showsText(root, "13800025502"));
        assertTrue(showsText(root, "1/1"));
        assertTrue(showsText(root, "1/2"));
    }

    @Test
    public void anotherClassPickedInTheRangeListsItsMistakes() throws Exception {
        Activity page = openMistakes("13800025503");
        // A second class whose praxis was answered with the sky wrong and grass right.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\"}]}");
        // Class Two is the second stored group, and its praxis is the second stored message.
        String second = server.getStore().list("groups").get(1).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + second
                + "\",\"type\":\"1069\",\"content\":" + new JsonPrimitive(PRAXIS) + "}}");
        String msgId = server.getStore().list("messages").get(1).get("id").getAsString();
        // Options 711 and 721 answer the sky wrong and grass right.
        postAsUser("/business/praxis/submitPraxis.json", "{\"message\":{\"id\":" + msgId + ",\"msgJson\":"
                + new JsonPrimitive("{\"questions\":[{\"id\":71,\"options\":[{\"id\":711}]},"
                + "{\"id\":72,\"options\":[{\"id\":721}]}]}") + "}}");

        // The item row starts the range picker.
        page.findViewById(R.id.item).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(TeacherPraxisMistakeAnserRangeFragment.class.getName(), pick.getStringExtra("na_zz"));
        Activity range = Robolectric.buildActivity(NormalActivity.class, pick).setup().get();
        settle();
        RecyclerView rows = range.findViewById(R.id.recycle_view);
        // The picker's list is sized and laid out so its rows exist as children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Taps child 1 of the range list as Class Two's row; the picker then finishes with a
        // result.
        rows.getChildAt(1).performClick();
        assertTrue(range.isFinishing());

        // The picker's result is handed back by hand. After settle, the list shows Class Two with
        // only the sky question, numbered from 1.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        settle();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Class Two"));
        assertTrue(showsText(root, "1. The sky is"));
        assertFalse(showsText(root, "1. Grass is"));
    }
}
