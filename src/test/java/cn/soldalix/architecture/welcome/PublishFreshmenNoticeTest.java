package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** Freshmen welcome: the freshmen notice (1360) sends picked freshmen lists from the publish menu. */
public class PublishFreshmenNoticeTest extends AppTest {

    private String schoolId;

    /** Signs in with a school synced to the device, fills the form (the lists when given) and sends it. */
    private Activity send(String lists) throws Exception {
        register("13800000136", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000136", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject school = server.getStore().list("groups").get(0);
        schoolId = school.get("id").getAsString();
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                schoolId, "1", null, null, true);
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), schoolId, school.get("number").getAsString(),
                "North School", "1", "1360")).setup().get();
        if (lists != null) {
            pick(form, R.id.freshmen_list_item, lists);
        }
        pick(form, R.id.person_item, "{\"groupIds\":[\"" + schoolId + "\"],\"groupInfos\":[{\"groupId\":\""
                + schoolId + "\",\"name\":\"Class 1\"}],\"totalCount\":30}");
        ((EditText) form.findViewById(R.id.text_wrapper).findViewById(R.id.text)).setText("Bring your lists");
        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        return form;
    }

    @Test
    public void freshmenNoticeIsPublishedWithThePickedLists() throws Exception {
        Activity form = send("{\"batchIds\":\"31,32\",\"itemDTOList\":[{\"noticeId\":31},{\"noticeId\":32}]}");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1360", sent.get("type").getAsString());
        assertEquals("Class 1", sent.get("toUsers").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        JsonObject batch = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals(32, batch.get("itemDTOList").getAsJsonArray().get(1).getAsJsonObject().get("noticeId").getAsInt());
        assertEquals("1", batch.get("finishable").getAsString());
        assertEquals(schoolId, batch.get("groupIds").getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void noticeWithoutListsIsNotSent() throws Exception {
        Activity form = send(null);

        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.please_select_fmt, form.getString(R.string.select_freshmen_list_title)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
