/*
 * Drives the publish page end to end against the in-process test server. A signed-in user adds a
 * group, opens PublishMessage with message type 1129, types the text and taps the title bar's
 * right button. publishTask does this setup for every test and stores the new group in the group
 * field, so it must run before the tests build search options or list arguments from that field.
 * The tests then check the server's message store, whether the page is finishing, the latest
 * toast, or whether the text shows in a search or as a card.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;

/** A task is published to a group from the publish page of its type, then is found in the group's messages. */
public class PublishTaskTest extends AppTest {

    /**
     * Set by publishTask from the first group in the server store, and null until that method has
     * run.
     */
    private JsonObject group;

    /**
     * Returns the publish page after the send tap so callers can check its state. The text is
     * typed exactly as given, so blank text still reaches the page's own content check.
     */
    private Activity publishTask(String mobile, String text) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\",\"type\":\"1\"}]}");
        // Reads back the group just added as the store's first group; its id and number feed the
        // intent below and the later tests.
        group = server.getStore().list("groups").get(0);
        // The last argument is the message type the page publishes, which the first test expects
        // to find again on the stored message.
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Two", "1", "1129")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText(text);
        // Tapping the title bar's right button sends the task, and the store is read only after
        // the settle() that follows.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return publish;
    }

    @Test
    public void taskIsPublishedAndFoundInTheGroup() throws Exception {
        Activity publish = publishTask("13800004131", "Tidy the classroom");
        List<JsonObject> kept = server.getStore().list("messages");
        // One kept message with the intent's type, plus the publish page finishing, shows that the
        // send went through.
        assertEquals(1, kept.size());
        assertEquals("1129", kept.get(0).get("type").getAsString());
        assertTrue(publish.isFinishing());

        // The search uses the same group id, number, type "1" and name as the publish, and the
        // keyword "Tidy" is a prefix of the published text.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class Two");
        options.setKeyword("Tidy");
        Activity search = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(publish, options)).setup().get();
        settle();
        assertTrue(showsText(search.getWindow().getDecorView(), "Tidy the classroom"));
    }

    @Test
    public void emptyTaskIsNotSent() throws Exception {
        // Two spaces as the text: the test expects the content toast and an empty message store,
        // so whitespace-only text counts as empty.
        Activity publish = publishTask("13800004132", "  ");
        assertEquals(publish.getString(R.string.publish_task_content_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void taskCardShowsInTheGroupsList() throws Exception {
        publishTask("13800011051", "Water the plants");
        // The arguments carry the same group fields as the publish intent, keyed as the group
        // message list fragment is opened with them.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Class Two");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class,
                cn.soldalix.groups.utils.NormalActivityUtil.createFragmentIntent(
                        RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        run();
        assertTrue(cardsShow(page.getWindow().getDecorView(), "Water the plants"));
    }
}
