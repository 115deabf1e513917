package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import cn.soldalix.architecture.welcome.SelectOptionalDormitoryFragment;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.ChatEntryRouter;

/**
 * The server replacement started from a school's folder (the start command's -Ddata, here
 * src/test/resources/drive/school): its teacher signs in on the login page and the main page opens
 * on the teacher's class, with the school's classes in its menu and the class's apps for its
 * publish menu.
 */
public class SchoolDataTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        return copyData(new File("src/test/resources/drive/school"), new File("target/school-data"));
    }

    @Test
    public void teacherSignsInToTheClassesWithTheirApps() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        settle();

        View root = main.getWindow().getDecorView();
        assertTrue(showsText(root, "Class 1A"));
        assertTrue(showsText(root, "Class 1B"));
        assertTrue(showsText(root, "North School"));
        // What the class's publish menu (PublishMessageFooter) lists: the apps its back office set.
        List<String> types = new ArrayList<>();
        for (ContentQueries.GroupAppRecord app : GroupManager.queryGroupApps(main, "102", "1",
                UserInfo.getInstance().getUserId())) {
            types.add(app.getMessageType());
        }
        assertTrue(types.toString(), types.contains("1006") && types.contains("1002") && types.contains("1255"));
    }

    @Test
    public void attendancePageTakesTheClassStudentsOfItsFirstPeriodAndSendsTheirStates() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        // The publish menu's attendance (1237) of Class 1A, as its footer opens it: its first period
        // asked (shown on its row), then its students for it.
        Activity page = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class,
                cn.soldalix.groups.ui.NormalActivity.createMemberAttendanceIntent(RuntimeEnvironment.getApplication(),
                        "101", "102", "Class 1A", "2", "")).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Tom Lee"));
        assertTrue(showsText(page.getWindow().getDecorView(), "Morning"));
        // Tom is marked absent (a state of category type 150) and the attendance sent.
        tapText(page.getWindow().getDecorView(), "Tom Lee");
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(showsText(states.getAdapter().getView(1, null, states), "Absent"));
        states.performItemClick(null, 1, 1);
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Absent"));
        shownView(page.getWindow().getDecorView(), R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(page.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(server.getStore().list("messages").size() - 1);
        assertEquals("123701", sent.get("type").getAsString());
        assertTrue(sent.getAsJsonObject("tableData").getAsJsonArray("data").get(0).getAsString().contains("\"status\":\"4\""));
        // Its card shows on Class 1A with the states sent.
        assertTrue(showsText(main.getWindow().getDecorView(), "Tom Lee: Absent"));
    }

    @Test
    public void attendanceRemarkIsWrittenShownAndSent() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        Activity page = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class,
                cn.soldalix.groups.ui.NormalActivity.createMemberAttendanceIntent(RuntimeEnvironment.getApplication(),
                        "101", "102", "Class 1A", "2", "")).setup().get();
        settle();
        // Tom is given the school's Remark state (5): its editor opens and the remark written comes back.
        tapText(page.getWindow().getDecorView(), "Tom Lee");
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(showsText(states.getAdapter().getView(2, null, states), "Remark"));
        states.performItemClick(null, 2, 2);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class, edit.intent).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText("Bus was late");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        org.robolectric.Shadows.shadowOf(page).callOnActivityResult(edit.requestCode, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(editor).getResultIntent());
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Bus was late"));
        shownView(page.getWindow().getDecorView(), R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(showsText(main.getWindow().getDecorView(), "Tom Lee: Remark (Bus was late)"));
    }

    @Test
    public void parentsTapOnTheAppraisalCardListsItsTeachers() throws Exception {
        // Mary Lee (a parent of Class 1A) taps the folder's appraisal (43001, a homework message
        // carrying its questions and teachers): MessageClickHandler opens its teachers to appraise.
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000003", "parent1"));
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        Activity teachers = Robolectric.buildActivity(NormalActivity.class,
                tapCard(main, "Parents appraise the teachers of Class 1A")).setup().get();
        settle();
        assertTrue(showsText(teachers.getWindow().getDecorView(), "Ann Lee"));
        assertTrue(showsText(teachers.getWindow().getDecorView(), "Ben Wu"));
    }

    @Test
    public void schoolHomeworkAppListsTheClassesHavingIt() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        // North School's Apps tab taps its Homework (its record as Utility.navigate makes it) as
        // CardMessageListFragment does (ChatEntryRouter.openApp):
        // the school's classes having the app come back (3870) and open the class list.
        ContentQueries.GroupAppRecord homework = new ContentQueries.GroupAppRecord();
        homework.setType("1002");
        homework.setName("Homework");
        ChatEntryRouter.getInstance(main.getApplicationContext()).clear();
        ChatEntryRouter.getInstance(main.getApplicationContext()).openApp(main, homework, "101", "5", "101",
                "North School", UserInfo.getInstance().getUserId(), false, "", null, null);
        settle();
        Intent list = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity classes = Robolectric.buildActivity(NormalActivity.class, list).setup().get();
        settle();
        assertTrue(showsText(recyclerRow(classes, 0), "Class 1A"));
        assertTrue(showsText(recyclerRow(classes, 1), "Class 1B"));
    }

    @Test
    public void onlineCourseAppListsTheTeachersCourseWhichOpensItsDetail() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        Robolectric.buildActivity(Main.class, next).setup();
        settle();
        // Class 1A's publish menu taps its Online course (1069): PublishMessageFooter opens her courses.
        Activity courses = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSelectCourseIntent(
                RuntimeEnvironment.getApplication(), "102", "102", "Class 1A", "2", "1069")).setup().get();
        settle();
        tapText(courses.getWindow().getDecorView(), "Chinese Dictation");
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                org.robolectric.Shadows.shadowOf(courses).getNextStartedActivityForResult().intent).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Words of the first lessons"));
        assertTrue(showsText(detail.getWindow().getDecorView(), "Lesson 1 Words"));
    }

    @Test
    public void salesManagersSchemeCardOffersItsDetailAndUpdate() throws Exception {
        // A scheme (1344) of East Sales, whose manager Sam Wu is (relation 7202, userType 1): its
        // card offers the detail and the update (MessageViewHolder.bindActions) to him.
        JsonObject scheme = new JsonObject();
        scheme.addProperty("id", 52040);
        scheme.addProperty("groupId", "7002");
        scheme.addProperty("type", "1344");
        scheme.addProperty("content", "Spring plan");
        scheme.addProperty("msgJson", "{\"title\":\"Spring plan\",\"clientName\":\"Hill School\"}");
        scheme.addProperty("fromUserId", 7101);
        scheme.addProperty("fromUserName", "Sam Wu");
        scheme.addProperty("status", "1");
        scheme.addProperty("createTime", System.currentTimeMillis());
        scheme.addProperty("ts", 3);
        server.getStore().put("messages", "52040", scheme);
        Intent next = awaitNextStarted(AppStartTest.signIn("13900007001", "sales1"));
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        settle();
        assertTrue(showsText(main.getWindow().getDecorView(), main.getString(cn.soldalix.groups.R.string.crm_scheme_detail)));
        assertTrue(showsText(main.getWindow().getDecorView(), main.getString(cn.soldalix.groups.R.string.crm_scheme_update)));
    }

    @Test
    public void dormitoryNoticesRoomsRowListsTheSchoolsRoomsByFloor() throws Exception {
        Intent next = awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"));
        Robolectric.buildActivity(Main.class, next).setup();
        settle();
        // North School's dormitory notice (1356): its rooms row opens the school's rooms, floor by floor.
        GroupSession.updateGroup("0", "101", "5", "North School", "101", "5", null, null, false);
        Activity rooms = Robolectric.buildActivity(NormalActivity.class, SelectOptionalDormitoryFragment.newIntent(
                RuntimeEnvironment.getApplication(), "")).setup().get();
        settle();
        assertTrue(showsText(rooms.getWindow().getDecorView(), "Floor 1 Room 101"));
        assertTrue(showsText(rooms.getWindow().getDecorView(), "Floor 2 Room 201"));
    }
}
