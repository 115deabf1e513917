/*
 * Exercises choosing practice questions for homework across several activities: a course list, a
 * praxis page, a chapter picker and a question list. Each is built from the intent its parent
 * started for a result. Data is seeded into the server store and through the group manager.
 * Results are then passed back by hand, child before parent, through answer. Rows are found by
 * searching each row view's text. The cases cover returning questions to the homework page,
 * publishing them as one message, confirming an empty pick, and leaving the picker empty.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** Praxis chosen for homework: a course, a chapter of it and its questions, handed back to the homework page. */
public class SelectPraxisTest extends AppTest {

    /**
     * Builds a minimal group with only a name and a type set; every other field keeps its default.
     */
    private static GroupInfo group(String name, String type) {
        GroupInfo info = new GroupInfo();
        info.setName(name);
        info.setType(type);
        return info;
    }

    private static Activity open(ShadowActivity.IntentForResult opened, Class<? extends Activity> type) throws Exception {
        Activity next = Robolectric.buildActivity(type, opened.intent).setup().get();
        settle();
        return next;
    }

    /** The result of next comes back to from (all NormalActivity intents look alike to receiveResult). */
    private static void answer(Activity from, ShadowActivity.IntentForResult opened, Activity next) throws Exception {
        // onActivityResult is protected, so it is invoked reflectively with the child's result
        // intent and RESULT_OK. The settle afterwards lets whatever the parent does in response
        // run before the caller goes on.
        ReflectionHelpers.callInstanceMethod(Activity.class, from, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, opened.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(next).getResultIntent()));
        settle();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text contains the given text.
     * Containment, not equality, is used, so "Question 1" would also match a row reading "Question
     * 10".
     */
    private static boolean holds(View root, String text) {
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().contains(text);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (holds(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view. The first row
            // holding the text wins, and -1 means no row holds it.
            if (holds(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    private static void tapRow(ListView list, String text) {
        int i = row(list, text);
        // Fails with the missing text before any click when no row shows it.
        assertTrue("no row " + text, i >= 0);
        list.performItemClick(null, i, 0);
    }

    /** The course list's request that opened the praxis page. */
    private ShadowActivity.IntentForResult toPraxis;

    /** Signs in with a class and a course group of three questions in its chapter "Unit 1"; returns the class. */
    private JsonObject classWithCourseQuestions(String mobile) throws Exception {
        register(mobile, "secret1");
        // Registers and signs in. awaitNextStarted must return the page that sign-in opens, or the
        // setup fails.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        String me = UserInfo.getInstance().getUserId();
        GroupManager groups = GroupManager.getInstance(RuntimeEnvironment.getApplication());
        // The class (type 1) is added and settled before the course group (type 23). That is why
        // the store lists the class at index 0 and the course at index 1.
        groups.addGroup(group("Class One", "1"), me, null);
        settle();
        groups.addGroup(group("Algebra", "23"), me, null);
        settle();
        String course = server.getStore().list("groups").get(1).get("number").getAsString();
        // The chapter is tied to the course by the course's group number, not its id.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Unit 1\",\"groupId\":\"" + course + "\"}]}");
        // This is the only category created, so it is the first one in the store.
        String chapter = server.getStore().list("categories").get(0).get("id").getAsString();
        // Stores questions 901, 902 and 903 directly, each of type 6, in the chapter and from the
        // signed-in user.
        for (int i = 1; i <= 3; i++) {
            server.getStore().put("questions", "90" + i, JsonParser.parseString("{\"id\":90" + i + ",\"title\":\"Question " + i
                    + "\",\"content\":\"Question " + i + "\",\"type\":\"6\",\"categoryId\":" + chapter + ",\"fromUserId\":\"" + me + "\"}").getAsJsonObject());
        }
        // Returns the class record, from which callers take its id and number.
        return server.getStore().list("groups").get(0);
    }

    /**
     * On the course list: the course "Algebra" tapped, its praxis page's picker showing the chapter, whose
     * questions 1 and 3 are picked and come back to it; returns the praxis page (opened by toPraxis), showing them.
     */
    private Activity pickQuestions(Activity courses) throws Exception {
        tapRow((ListView) courses.findViewById(R.id.list), "Algebra");
        // Kept in the field so the praxis result can later be answered back to the course list.
        toPraxis = shadowOf(courses).getNextStartedActivityForResult();
        Activity praxis = open(toPraxis, NormalActivity.class);
        // Opening the praxis page starts the chapter picker by itself. The assertion pins that
        // this is the first activity it starts.
        ShadowActivity.IntentForResult toChapters = shadowOf(praxis).getNextStartedActivityForResult();
        assertEquals(ResourceMainTab.class.getName(), toChapters.intent.getComponent().getClassName());
        Activity chapters = open(toChapters, ResourceMainTab.class);
        // The chapter list sits inside a refresh wrapper, so the inner ListView is taken from it.
        tapRow(((MGSwipeRefreshListView) chapters.findViewById(R.id.refresh_list_view)).getRefreshableView(), "Unit 1");

        ShadowActivity.IntentForResult toQuestions = shadowOf(chapters).getNextStartedActivityForResult();
        Activity questions = open(toQuestions, SelectPraxisList.class);
        ListView rows = ((MGSwipeRefreshListView) questions.findViewById(R.id.pull_list)).getRefreshableView();
        // Questions 1 and 3 are picked, then the title's right button confirms, which finishes the
        // list with the picks.
        tapRow(rows, "Question 1");
        tapRow(rows, "Question 3");
        questions.findViewById(R.id.title_right_btn).performClick();

        // Results go up child first: the question list to the chapter picker, then the picker to
        // the praxis page.
        answer(chapters, toQuestions, questions);
        answer(praxis, toChapters, chapters);
        // Question 3 now shows on the praxis page, proving the picks arrived.
        assertTrue(row((ListView) praxis.findViewById(R.id.list), "Question 3") >= 0);
        return praxis;
    }

    @Test
    public void questionsOfACourseChapterComeBackToTheHomeworkPage() throws Exception {
        JsonObject cls = classWithCourseQuestions("13800000171");
        // The homework page opens for the class with message type 1002.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), cls.get("id").getAsString(), cls.get("number").getAsString(),
                "Class One", "1", "1002")).setup().get();
        settle();
        // The practice entry starts the course list for a result.
        page.findViewById(R.id.practice_item).performClick();
        ShadowActivity.IntentForResult toCourses = shadowOf(page).getNextStartedActivityForResult();
        Activity courses = open(toCourses, NormalActivity.class);
        Activity praxis = pickQuestions(courses);
        // Confirming finishes the praxis page with its picks. They then pass back through the
        // course list to the homework page.
        praxis.findViewById(R.id.title_right_img_btn).performClick();
        answer(courses, toPraxis, praxis);
        answer(page, toCourses, courses);

        // Two questions were picked, so the practice value reads the count format filled with 2.
        assertEquals(page.getString(R.string.select_count_praxis_fmt, 2),
                ((TextView) page.findViewById(R.id.practice_value)).getText().toString());
    }

    /** The publish menu's practice entry (1047): the questions picked on a course's praxis page are published as one praxis message. */
    @Test
    public void practiceOfThePublishMenuIsPublishedToTheClass() throws Exception {
        JsonObject cls = classWithCourseQuestions("13800000174");
        // The course list is opened directly with type 1047 and no parent page, so confirming on
        // the praxis page publishes instead of returning.
        Activity courses = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSelectCourseIntent(
                RuntimeEnvironment.getApplication(), cls.get("id").getAsString(), cls.get("number").getAsString(),
                "Class One", "1", "1047")).setup().get();
        settle();
        Activity praxis = pickQuestions(courses);
        praxis.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Exactly one message is kept, of type 1047 and addressed to the class number. The picked
        // questions sit inside it as an escaped JSON string, hence the escaped quote in each
        // search. Question 902 was not picked and must be absent.
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1047", kept.get(0).get("messageType").getAsString());
        assertEquals(cls.get("number").getAsString(), kept.get(0).get("groupId").getAsString());
        String sent = kept.get(0).toString();
        assertTrue(sent, sent.contains("id\\\":901") && sent.contains("id\\\":903") && !sent.contains("id\\\":902"));
        assertTrue(praxis.isFinishing());
    }

    @Test
    public void confirmingWithNoQuestionChosenKeepsTheListOpen() throws Exception {
        register("13800000172", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000172", "secret1")));
        // A lone question is stored in category 77, with no course or group behind it.
        server.getStore().put("questions", "911", JsonParser.parseString("{\"id\":911,\"title\":\"Question 1\","
                + "\"content\":\"Question 1\",\"type\":\"6\",\"categoryId\":77}").getAsJsonObject());
        // The question list is opened straight onto category 77.
        Activity questions = Robolectric.buildActivity(SelectPraxisList.class, SelectPraxisList.createIntent(
                RuntimeEnvironment.getApplication(), "77", "Unit 1", null, null)).setup().get();
        settle();
        assertTrue(row(((MGSwipeRefreshListView) questions.findViewById(R.id.pull_list)).getRefreshableView(), "Question 1") >= 0);

        // Confirming with nothing picked must neither finish the list nor set a result.
        questions.findViewById(R.id.title_right_btn).performClick();
        assertTrue(!questions.isFinishing());
        assertEquals(null, shadowOf(questions).getResultIntent());
    }

    @Test
    public void thePraxisPageAsksForQuestionsAndClosesWhenThePickerIsLeftEmpty() throws Exception {
        register("13800000173", "secret1");
        Activity login = AppStartTest.signIn("13800000173", "secret1");
        assertNotNull(awaitNextStarted(login));
        // The praxis page is opened directly as a course page of type 1047.
        Activity praxis = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createCourseIntent(
                RuntimeEnvironment.getApplication(), "1", "g1", "Class One", "1", "", "5", "Algebra", "1047", null, null)).setup().get();
        settle();
        // The page may start other activities before the chapter picker, so started requests are
        // drained until the ResourceMainTab one turns up.
        ShadowActivity.IntentForResult picker = shadowOf(praxis).getNextStartedActivityForResult();
        while (!ResourceMainTab.class.getName().equals(picker.intent.getComponent().getClassName())) {
            picker = shadowOf(praxis).getNextStartedActivityForResult();
        }

        // With no questions chosen, confirming shows the please-select toast and keeps the page
        // open.
        praxis.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(praxis.getString(R.string.please_select_praxis), ShadowToast.getTextOfLatestToast());
        assertFalse(praxis.isFinishing());
        // A cancelled picker with no data closes the praxis page.
        shadowOf(praxis).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(praxis.isFinishing());
    }
}
