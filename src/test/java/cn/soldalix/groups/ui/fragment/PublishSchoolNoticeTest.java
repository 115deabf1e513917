/*
 * Tests the school notice page (type "1016"), its display-range picker, and finding the notice
 * again by search. openPage signs in a new user, creates a school group, opens Main, and then
 * opens the publish page with a title and body already filled in. send presses the title-bar
 * button and settles. The tests do one of three things: pick a range and check both the kept
 * message and a keyword search, send without a range and expect a toast, or open the range picker
 * as a real activity to see a child class.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;

/** A school notice goes to the people of its display range, then is found in the group's messages by its title. */
public class PublishSchoolNoticeTest extends AppTest {

    /**
     * Set by openPage, which every test calls first, and read afterwards for the group's id and
     * number.
     */
    private JsonObject group;

    private Activity openPage(String mobile) throws Exception {
        register(mobile, "secret1");
        // The intent that sign-in started is kept so Main can be built from it below.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\",\"type\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        // The main page brings the user's groups into the app.
        Robolectric.buildActivity(Main.class, main).setup();
        settle();
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Hill School", "1", "1016")).setup().get();
        settle();
        ((TextView) publish.findViewById(R.id.title_item).findViewById(R.id.value)).setText("Open day");
        ((EditText) publish.findViewById(R.id.text)).setText("Parents are welcome on Friday");
        return publish;
    }

    private static void send(Activity publish) throws Exception {
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    @Test
    public void schoolNoticeGoesToTheRangeAndIsFound() throws Exception {
        Activity publish = openPage("13800004161");
        publish.findViewById(R.id.display_range).performClick();
        ShadowActivity.IntentForResult range = shadowOf(publish).getNextStartedActivityForResult();
        String me = UserInfo.getInstance().getUserId();
        // The range comes back as a one-person JSON list naming the signed-in user in this group,
        // so the notice's recipient can be checked against UserInfo.
        shadowOf(publish).receiveResult(range.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                "[{\"userId\":\"" + me + "\",\"name\":\"Head teacher\",\"groupId\":\"" + group.get("id").getAsString() + "\"}]"));
        // After one person is picked, the range row's value reads the members format filled with a
        // count of 1.
        assertEquals(publish.getString(R.string.publish_school_notice_members_fmt, 1),
                ((TextView) publish.findViewById(R.id.display_range).findViewById(R.id.value)).getText().toString());
        send(publish);

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("Open day", kept.get(0).get("title").getAsString());
        // The first toUsers entry on the kept message is the user picked in the range.
        assertEquals(me, kept.get(0).getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());

        // Search options are built from the same group with the keyword "Open", a prefix of the
        // title "Open day". The search page must then show that title.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Hill School");
        options.setKeyword("Open");
        Activity search = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(publish, options)).setup().get();
        settle();
        assertTrue(showsText(search.getWindow().getDecorView(), "Open day"));
    }

    @Test
    public void schoolNoticeWithoutARangeIsNotSent() throws Exception {
        Activity publish = openPage("13800004162");
        // The title and body are filled in by openPage, so the missing range is the only gap. The
        // store is checked before the toast.
        send(publish);
        assertTrue(server.getStore().list("messages").isEmpty());
        assertEquals(publish.getString(R.string.please_select_display_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRangeListsTheSchoolsClasses() throws Exception {
        Activity publish = openPage("13800004163");
        // The class is added only after the publish page is open, with type "2" and the school
        // group's id as its parentId.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 2C\",\"type\":\"2\",\"parentId\":"
                + group.get("id").getAsString() + "}]}");
        publish.findViewById(R.id.display_range).performClick();
        // The range picker is built as a real NormalActivity from the intent the publish page
        // started, instead of being answered with a canned result.
        Activity range = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();
        settle();
        // The last row, the school's grade, opens on its classes.
        RecyclerView rows = find(range.getWindow().getDecorView(), RecyclerView.class);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        settle();
        assertTrue(showsText(range.getWindow().getDecorView(), "Class 2C"));
    }
}
