/*
 * Each test signs a fresh account in, creates a school, opens PublishMessage with publish type
 * 1170 for that school and types the notice text. The first test picks a column by feeding the
 * column page's result straight back to the publish page, sets an expiry date three days ahead and
 * sends. It expects one stored message of type 1184 carrying the column's id and an end time. The
 * second test sends with no column chosen and expects a toast and an empty message store.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;

/** A notice is put on the school's notice board (publish type 1170) under a column, until a date. */
public class NoticeBoardTest extends AppTest {

    private Activity openBoard(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "North School", "1", "1170");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.text)).setText("Library closed on Friday");
        return page;
    }

    @Test
    public void noticeIsPutUnderItsColumn() throws Exception {
        Activity page = openBoard("13800000083");
        page.findViewById(R.id.column_item).performClick();
        ShadowActivity.IntentForResult column = shadowOf(page).getNextStartedActivityForResult();
        // The column picker's result is simulated: its "text" extra is the column as JSON, and its
        // id 41 is what the stored message must carry as categoryId.
        shadowOf(page).receiveResult(column.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":41,\"name\":\"School news\",\"value\":\"2\"}"));
        page.findViewById(R.id.expiration_item).performClick();
        DatePickerBase picker = page.findViewById(R.id.picker);
        // 3 * 24 * 3600_000L is 259,200,000 ms, so the date is three days after the current clock.
        picker.setDate(new Date(System.currentTimeMillis() + 3 * 24 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        // The board is opened with type 1170, but the message kept must be of type 1184.
        assertEquals("1184", kept.get(0).get("type").getAsString());
        assertEquals("41", kept.get(0).get("categoryId").getAsString());
        assertTrue(kept.get(0).has("endTime"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void noticeWithoutColumnIsNotSent() throws Exception {
        Activity page = openBoard("13800000084");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.notice_board_select_column_title_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
