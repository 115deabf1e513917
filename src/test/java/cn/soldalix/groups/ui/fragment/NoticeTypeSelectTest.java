package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;

/** A notice of a school that types its notices: the type picked from the school's notice types goes with it. */
public class NoticeTypeSelectTest extends AppTest {

    private Activity home;

    private Activity openNotice(String mobile) throws Exception {
        return openNotice(mobile, false);
    }

    /** inClass: the notice is for a class of the school, which keeps the setting. */
    private Activity openNotice(String mobile, boolean inClass) throws Exception {
        register(mobile, "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/stub/metaData", "{\"groupId\":\"" + group.get("id").getAsString() + "\",\"key\":\"m_notice_type\",\"value\":\"1\"}");
        if (inClass) {
            postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1A\",\"type\":\"2\"}]}");
            String school = group.get("id").getAsString();
            group = server.getStore().list("groups").get(1);
            group.addProperty("parentId", school);
            server.getStore().put("groups", group.get("id").getAsString(), group);
        }
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Safety\",\"type\":\"270\"}]}");
        // The group's SMS app shows the notice's Sync to SMS row (on), which goes in its extension.
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1327\",\"name\":\"SMS\"}]}");
        // The main page brings the user's groups into the app.
        home = Robolectric.buildActivity(Main.class, main).setup().get();
        settle();
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Hill School", "1", "1006")).setup().get();
        settle();
        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Fire drill");
        ((EditText) publish.findViewById(R.id.text)).setText("Friday at ten");
        return publish;
    }

    /** Publishes the notice with the type Safety picked from the school's types. */
    private void publishSafety(Activity publish) throws Exception {
        assertEquals(View.VISIBLE, publish.findViewById(R.id.notice_type).getVisibility());
        publish.findViewById(R.id.notice_type).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        RecyclerView list = types.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(showsText(list, "Safety"));
        list.getChildAt(0).performClick();
        assertTrue(types.isFinishing());
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());

        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    @Test
    public void pickedTypeGoesWithTheNotice() throws Exception {
        publishSafety(openNotice("13800004601"));
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals(server.getStore().list("categories").get(0).get("id").getAsString(), kept.get("categoryId").getAsString());
        assertEquals("Safety", kept.get("categoryName").getAsString());
    }

    /** Right after publishing, the notice's card names its type (the local copy keeps it). */
    @Test
    public void cardNamesTheTypeRightAfterPublishing() throws Exception {
        publishSafety(openNotice("13800004604"));
        tapCard(home, "Safety");
    }

    /** The notice's page shows no settings of its extension (SMS sync) as text. */
    @Test
    public void noticePageShowsNoSettingsAsText() throws Exception {
        publishSafety(openNotice("13800004605"));
        assertTrue(server.getStore().list("messages").get(0).get("extension").getAsString().contains("syncSms"));
        Activity page = Robolectric.buildActivity(ViewOfficalAccountMessage.class, tapCard(home, "Fire drill")).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Friday at ten"));
        assertEquals(View.GONE, page.findViewById(R.id.detail_extra).getVisibility());
    }

    /** The notice's page shows its body in the header's text layout, under the type, which shows once. */
    @Test
    public void noticePageShowsItsBody() throws Exception {
        publishSafety(openNotice("13800004606"));
        Activity page = Robolectric.buildActivity(ViewOfficalAccountMessage.class, tapCard(home, "Fire drill")).setup().get();
        settle();
        View body = page.findViewById(R.id.content_layout);
        assertTrue(body.isShown() && showsText(body, "Friday at ten"));
        assertEquals(View.GONE, page.findViewById(R.id.business_name).getVisibility());
    }

    /** The sender's name on the notice's page opens the sender's page. */
    @Test
    public void noticePageNameOpensTheSendersPage() throws Exception {
        publishSafety(openNotice("13800004607"));
        Activity page = Robolectric.buildActivity(ViewOfficalAccountMessage.class, tapCard(home, "Fire drill")).setup().get();
        settle();
        page.findViewById(R.id.name).performClick();
        assertEquals(server.getStore().list("messages").get(0).get("fromUserId").getAsString(),
                awaitNextStarted(page).getStringExtra("contact_id"));
    }

    /** A class's notice page asks its school whether notices are typed: one without a type is not sent. */
    @Test
    public void classNoticeWithoutATypeIsNotSent() throws Exception {
        Activity publish = openNotice("13800004603", true);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(publish.getString(R.string.please_select_notice_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeWithoutATypeIsNotSent() throws Exception {
        Activity publish = openNotice("13800004602");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(publish.getString(R.string.please_select_notice_type), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
