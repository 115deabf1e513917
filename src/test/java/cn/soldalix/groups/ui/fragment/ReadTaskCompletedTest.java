package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A read task's last page read opens its completion page, which leads on to the book's praxis. */
public class ReadTaskCompletedTest extends AppTest {

    private static final String BOOK = "{\"book\":{\"id\":41,\"bookName\":\"Treasure Island\",\"pageCount\":100}}";

    @Test
    public void lastPageOpensTheCompletionPageAndItsPraxis() throws Exception {
        register("13800025601", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800025601", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1089\","
                + "\"title\":\"Read Treasure Island\",\"msgJson\":\"" + BOOK.replace("\"", "\\\"") + "\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), number, "1", "Class One");
        options.setSource(7);
        options.setMsgId(msgId);
        options.setType("1090");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createVoteIntent(
                RuntimeEnvironment.getApplication(), options, BOOK, msgId)).setup().get();
        settle();

        ((EditText) page.findViewById(R.id.input_view).findViewById(R.id.text)).setText("100");
        page.findViewById(R.id.update_read_task).performClick();
        settle();
        settle();
        Intent completed = shadowOf(page).getNextStartedActivity();
        while (completed != null && !ReadTaskCompletedFragment.class.getName().equals(completed.getStringExtra("na_zz"))) {
            completed = shadowOf(page).getNextStartedActivity();
        }
        Activity done = Robolectric.buildActivity(NormalActivity.class, completed).setup().get();
        done.findViewById(R.id.read_start_praxis).performClick();

        Intent praxis = shadowOf(done).getNextStartedActivity();
        assertEquals(PraxisFragment.class.getName(), praxis.getStringExtra("na_zz"));
        assertEquals(number, praxis.getStringExtra("group_number"));
        assertEquals(msgId, praxis.getStringExtra("task_id"));
        assertEquals("41", praxis.getStringExtra("book_id"));
        assertEquals("Treasure Island", praxis.getStringExtra("book_name"));
    }
}
