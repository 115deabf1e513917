/*
 * Opens the online homework detail fragment inside NormalActivity with hand-built search options
 * and checks both what it shows and when it gives up. A homework message of type "1002" is posted
 * first. Its options are serialized into the "options" argument, and the same options then open
 * the reference answer page, which must show the answer text carried in the extra JSON. With no
 * arguments at all the detail closes itself.
 */
package app.homework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** An online homework's detail shows the homework, and its reference answer page the answer. */
public class HomeworkOnlineDetailTest extends AppTest {

    /**
     * Hosts the fragment in NormalActivity with `args` as its arguments.
     */
    private static Activity openDetail(Bundle args) {
        return Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), HomeworkOnlineDetailFragment.class, args)).setup().get();
    }

    @Test
    public void homeworkDetailAndItsReferenceAnswerShow() throws Exception {
        register("13800000034", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000034", "secret1")));
        // The group is created with no type field.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Three\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1002\",\"content\":\"Read chapter one\"}}");
        String homeworkId = server.getStore().list("messages").get(0).get("id").getAsString();

        // The search options a homework message hands on (HomeWorkSelectChildFragment).
        LaunchParams.SearchParams options = new LaunchParams.SearchParams(groupId,
                group.get("number").getAsString(), "1", "Class Three");
        options.setMessageId(homeworkId);
        options.setMessageType("1002");
        // `answerContent` is a JSON string nested inside the extra JSON, hence the double
        // escaping; its text is "Page twelve".
        options.setExtraJson("{\"answerContent\":\"{\\\"text\\\":\\\"Page twelve\\\"}\"}");
        Bundle args = new Bundle();
        // The detail reads its options from the "options" argument as JSON.
        args.putString("options", options.toJson());
        Activity detail = openDetail(args);
        settle();
        // The detail stays open only when it finds its homework.
        assertFalse(detail.isFinishing());
        assertTrue(showsText(detail.getWindow().getDecorView(), "Read chapter one"));

        // The detail's reference answer action opens this page with the same options.
        Activity answer = Robolectric.buildActivity(NormalActivity.class,
                ReferenceAnswerFragment.newIntent(detail, options)).setup().get();
        settle();
        assertTrue(showsText(answer.getWindow().getDecorView(), "Read chapter one"));
        // The answer must show inside the answer card view, not just anywhere on the page.
        assertTrue(showsText(answer.findViewById(R.id.answer_card__view), "Page twelve"));
    }

    @Test
    public void detailWithoutItsHomeworkCloses() throws Exception {
        register("13800000035", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000035", "secret1")));
        // With an empty bundle the detail has no homework to show and must finish.
        Activity detail = openDetail(new Bundle());
        settle();
        assertTrue(detail.isFinishing());
    }
}
