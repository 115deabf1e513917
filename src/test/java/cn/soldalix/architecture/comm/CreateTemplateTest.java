/*
 * Exercises the message template pages against the test server. fillTemplate registers a new
 * account, creates a group, records it locally with GroupSession.updateGroup and opens a create
 * form, filling in its name and text. submit taps the title-bar button and waits for the server's
 * messageTemplates list to fill. pickTemplate opens the selection page for a message type, lays
 * out its list, taps the first row and returns the json_string extra of the result. The tests
 * cover a saved and picked template, homework saved as a template, a missing name, and the cover
 * form's title and cover, including an empty path on a second pick.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A message template is made with its name and text (a notice's with its title and cover) and offered when picked. */
public class CreateTemplateTest extends AppTest {

    /**
     * Uses the plain form, CreateTemplateFragment.
     */
    private Activity fillTemplate(String mobile, String name) throws Exception {
        return fillTemplate(mobile, name, CreateTemplateFragment.class);
    }

    /**
     * form is the fragment class the intent opens; the cover tests pass
     * CreateTemplateCoverFragment. The message type is always "1016".
     */
    private Activity fillTemplate(String mobile, String name, Class<?> form) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // The group created on the server is also written to the local session.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Class One", g.get("id").getAsString(),
                "1", null, null, true);
        // Only the name and text are filled in, so the caller adds any more fields and then
        // submits.
        Activity create = Robolectric.buildActivity(NormalActivity.class, CreateTemplateFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1016", null, form)).setup().get();
        ((EditText) create.findViewById(R.id.name).findViewById(R.id.value)).setText(name);
        ((EditText) create.findViewById(R.id.text)).setText("Bring your sports shoes tomorrow.");
        return create;
    }

    /**
     * Waits at most five settle rounds and stops as soon as the server holds a template. When the
     * form is refused, all five rounds run and the store stays empty, which the negative tests
     * rely on.
     */
    private Activity submit(Activity create) throws Exception {
        create.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messageTemplates").isEmpty(); i++) {
            settle();
        }
        return create;
    }

    @Test
    public void templateIsSavedAndPicked() throws Exception {
        Activity create = submit(fillTemplate("13800000781", "Sports day"));
        // A successful save closes the form.
        assertTrue(create.isFinishing());
        assertEquals("Sports day", server.getStore().list("messageTemplates").get(0).get("title").getAsString());

        // The template is picked under the same message type, "1016", that the form was opened
        // with.
        String picked = pickTemplate("1016", "Sports day");
        assertTrue(picked, picked.contains("Bring your sports shoes tomorrow."));
    }

    /** Opens "Select a template" of the message type, taps its first template (which shows the text) and gives what it hands back. */
    private static String pickTemplate(String messageType, String shown) throws Exception {
        // The selection page is opened for messageType.
        Activity pick = Robolectric.buildActivity(NormalActivity.class, SelectOrModifyTemplate.newIntent(
                RuntimeEnvironment.getApplication(), messageType)).setup().get();
        settle();
        RecyclerView list = pick.findViewById(R.id.recycle_view);
        // An exact 480x800 measure and layout make the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition(0) has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertTrue(showsText(list, shown));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getStringExtra returns null when no such extra was set, and the caller's contains would
        // then throw.
        return shadowOf(pick).getResultIntent().getStringExtra("json_string");
    }

    @Test
    public void homeworkSavedAsTemplateIsPicked() throws Exception {
        // The homework page's save-as-template row sends the homework, with no name, as a template.
        JsonObject g = signInWithClassGroup("13800000785");
        // The group is recorded in the local session before the homework page is opened.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Class One", g.get("id").getAsString(),
                "1", null, null, true);
        Activity homework = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Class One", "1", "1002")).setup().get();
        settle();
        // The course row starts an activity for result. The test answers it itself with
        // category_id "3" and category_name "Maths", and the picked template is later checked for
        // that course name.
        homework.findViewById(R.id.course_view).performClick();
        shadowOf(homework).receiveResult(shadowOf(homework).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("category_id", "3").putExtra("category_name", "Maths"));
        ((EditText) homework.findViewById(R.id.text)).setText("Exercises 1 to 5");
        // The save-template row is tapped, then the server is polled for the template as in
        // submit.
        homework.findViewById(R.id.save_template).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messageTemplates").isEmpty(); i++) {
            settle();
        }

        String picked = pickTemplate("1002", "Exercises 1 to 5");
        assertTrue(picked, picked.contains("\"courseName\":\"Maths\""));
    }

    @Test
    public void templateWithoutANameIsNotSaved() throws Exception {
        // An empty name must leave nothing stored.
        Activity create = submit(fillTemplate("13800000782", ""));
        assertTrue(server.getStore().list("messageTemplates").isEmpty());
        // The form stays open when the save is refused.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void noticeTemplateKeepsItsTitleAndCover() throws Exception {
        Activity create = fillTemplate("13800000783", "Sports day", CreateTemplateCoverFragment.class);
        ((EditText) create.findViewById(R.id.title).findViewById(R.id.value)).setText("Sports day notice");
        // Tapping the cover starts an image picker for result. Its intent is answered with
        // selected_paths naming a temporary file.
        create.findViewById(R.id.business_cover).performClick();
        ShadowActivity.IntentForResult images = shadowOf(create).getNextStartedActivityForResult();
        // The file gets three bytes, so the cover is not empty.
        File photo = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        shadowOf(create).receiveResult(images.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[] {photo.getPath()}));
        submit(create);

        String kept = server.getStore().list("messageTemplates").get(0).toString();
        // The kept template must hold both the notice title and a fileId.
        assertTrue(kept, kept.contains("\"title\":\"Sports day notice\"") && kept.contains("fileId"));
    }

    @Test
    public void noticeTemplateKeepsItsCoverWhenThePickerGivesAnEmptyPath() throws Exception {
        Activity create = fillTemplate("13800000786", "Sports day", CreateTemplateCoverFragment.class);
        ((EditText) create.findViewById(R.id.title).findViewById(R.id.value)).setText("Sports day notice");
        File photo = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The first pick gives the real file and the second an empty path. After both, the
        // template must still have a cover.
        for (String path : new String[] {photo.getPath(), ""}) {
            create.findViewById(R.id.business_cover).performClick();
            shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("selected_paths", new String[] {path}));
        }
        submit(create);

        // Exactly one template is saved from the two picks.
        assertEquals(1, server.getStore().list("messageTemplates").size());
        String kept = server.getStore().list("messageTemplates").get(0).toString();
        assertTrue(kept, kept.contains("\"title\":\"Sports day notice\"") && kept.contains("fileId"));
    }

    @Test
    public void noticeTemplateNeedsACover() throws Exception {
        Activity create = fillTemplate("13800000784", "Sports day", CreateTemplateCoverFragment.class);
        ((EditText) create.findViewById(R.id.title).findViewById(R.id.value)).setText("Sports day notice");
        // With no cover picked, submit runs all its rounds and the store stays empty.
        submit(create);
        assertTrue(server.getStore().list("messageTemplates").isEmpty());
    }
}
