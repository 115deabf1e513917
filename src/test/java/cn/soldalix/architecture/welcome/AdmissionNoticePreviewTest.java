/*
 * Checks the admission notice preview: a NormalActivity built from
 * AdmissionNoticePreviewFragment's intent with a "notice_id" extra. openNotice signs a user in and
 * stores notice 7001, whose comma-separated baseData names the freshman fields to show as rows.
 * When asked, it also stores a freshman record for that user and that notice. The tests then read
 * the title, content, name, the department line and the rows container to see which details show
 * and in what order. Two tests tie the freshman to the notice in other ways: by the class a
 * published notice names, and by the baseData the notice's text page writes.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A freshman opens their admission notice from its card: the notice with their own details, as it lists them. */
public class AdmissionNoticePreviewTest extends AppTest {

    /** Notice 7001 shows the student number, the mobile and the class; the user is admitted under it when admitted. */
    private Activity openNotice(String mobile, boolean admitted) throws Exception {
        register(mobile, "secret1");
        // Sign-in fills UserInfo, whose user id the freshman record below must carry.
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "7001");
        notice.addProperty("title", "Welcome to Hill College");
        notice.addProperty("content", "Report on 1 September");
        // The field names here set both which rows appear and their order: student number, then
        // mobile, then class.
        notice.addProperty("baseData", "studentNo,mobile,className");
        server.getStore().put("admissionNotices", "7001", notice);
        if (admitted) {
            JsonObject me = new JsonObject();
            me.addProperty("noticeId", "7001");
            // The record matches the signed-in user by userId and the notice by noticeId; without
            // it the page shows no personal details.
            me.addProperty("userId", UserInfo.getInstance().getUserId());
            me.addProperty("userName", "Li Lei");
            me.addProperty("department", "Science");
            me.addProperty("specialty", "Physics");
            me.addProperty("studentNo", "2026001");
            me.addProperty("mobile", "13812345678");
            me.addProperty("className", "Class 3");
            server.getStore().put("admissionFreshmen", "1", me);
        }
        return preview();
    }

    /** As the notice's card (type 1354) opens notice 7001 for a freshman. */
    private static Activity preview() throws Exception {
        Intent intent = AdmissionNoticePreviewFragment.newIntent(RuntimeEnvironment.getApplication());
        // The fragment's intent factory takes no notice, so the id is added as the "notice_id"
        // extra that the page reads.
        intent.putExtra("notice_id", "7001");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    /**
     * Returns the text of the index-th row's tv_item in ll_item_content; getChildAt returns null
     * past the last row, so the call then fails.
     */
    private static String row(Activity page, int index) {
        LinearLayout rows = page.findViewById(R.id.ll_item_content);
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tv_item)).getText().toString();
    }

    @Test
    public void noticeShowsTheFreshmansDetailsInItsOrder() throws Exception {
        Activity page = openNotice("13800002901", true);
        assertEquals("Welcome to Hill College", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Report on 1 September", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Li Lei", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
        // Department and specialty are merged into one formatted string, not shown as rows.
        assertEquals(page.getString(R.string.notice_department_specialty, "Science", "Physics"),
                ((TextView) page.findViewById(R.id.tv_specialty)).getText().toString());
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.ll_item_content)).getChildCount());
        assertEquals(page.getString(R.string.notice_student_no, "2026001"), row(page, 0));
        // The mobile row masks the middle digits: an eleven-digit number keeps only its first
        // three and last four digits.
        assertEquals(page.getString(R.string.notice_modile, "138****5678"), row(page, 1));
        assertEquals(page.getString(R.string.notice_class_name, "Class 3"), row(page, 2));
    }

    @Test
    public void someoneNotAdmittedSeesNoDetails() throws Exception {
        Activity page = openNotice("13800002902", false);
        assertEquals("Welcome to Hill College", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Without a freshman record, the title still shows, but there are no rows and the name
        // stays empty.
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_item_content)).getChildCount());
        assertTrue(((TextView) page.findViewById(R.id.tv_user_name)).getText().toString().isEmpty());
    }

    @Test
    public void aFreshmanOfItsClassOpensAPublishedNoticeWithTheirName() throws Exception {
        register("13800002903", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002903", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        String school = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject me = new JsonObject();
        // This record has no noticeId and is tied to the class by groupId 103 instead.
        me.addProperty("groupId", "103");
        me.addProperty("userId", UserInfo.getInstance().getUserId());
        me.addProperty("userName", "Amy Zhao");
        server.getStore().put("admissionFreshmen", "2", me);
        // The notice to Class 1B as its publish page sends it; its card opens the notice it names.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + school
                + "\",\"type\":\"1354\",\"msgJson\":\"{\\\"title\\\":\\\"Welcome\\\",\\\"groupIds\\\":[\\\"103\\\"]}\"}}");
        Intent intent = AdmissionNoticePreviewFragment.newIntent(RuntimeEnvironment.getApplication());
        // The server gives the stored message a categoryId, which serves as the notice id, just as
        // the card would pass it.
        intent.putExtra("notice_id", server.getStore().list("messages").get(0).get("categoryId").getAsString());
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        assertEquals("Welcome", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The name shows because the record's groupId is among the classes the notice lists.
        assertEquals("Amy Zhao", ((TextView) page.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** The details ticked on the notice's text page (its baseData) are the rows its freshman sees. */
    @Test
    public void theDetailsTickedOnTheTextPageShowOnTheFreshmansNotice() throws Exception {
        Activity page = openNotice("13800002904", true);
        // The text page opens from an empty argument, so the notice starts with nothing ticked.
        Activity text = Robolectric.buildActivity(NormalActivity.class, AdmissionNoticeContentFragment.newIntent(
                RuntimeEnvironment.getApplication(), "")).setup().get();
        ((EditText) text.findViewById(R.id.title_edit)).setText("Welcome");
        ((EditText) text.findViewById(R.id.content_edit)).setText("Report on 1 September");
        // Only the mobile and class options are ticked, so the student-number row must disappear.
        text.findViewById(R.id.detail_mobile).performClick();
        text.findViewById(R.id.detail_class_name).performClick();
        // The title button puts the edited notice, as JSON, into the result intent's "text" extra.
        text.findViewById(R.id.title_right_btn).performClick();
        // Kept as the publish page sends it: the notice that the freshman's card names.
        JsonObject notice = com.google.gson.JsonParser.parseString(
                shadowOf(text).getResultIntent().getStringExtra("text")).getAsJsonObject();
        // Replaces notice 7001 in place, so the freshman record from openNotice still matches it
        // by noticeId.
        server.getStore().put("admissionNotices", "7001", notice);
        page = preview();
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_item_content)).getChildCount());
        // The rows follow the order the text page writes, class before mobile, and not the order
        // of the ticks.
        assertEquals(page.getString(R.string.notice_class_name, "Class 3"), row(page, 0));
        assertEquals(page.getString(R.string.notice_modile, "138****5678"), row(page, 1));
    }
}
