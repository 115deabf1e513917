/*
 * Checks the remind button of LYTeacherMainActivity. A first user creates a group, joins a second
 * user to it and posts a notice. The second user then signs in, the home is built from that
 * sign-in intent, and a click on remind must start an activity whose na_zz extra names
 * OEMRemindFragment. That intent is built as a NormalActivity and settled three times. Its view
 * tree must then show the group name and contain the notice text, which showsPart finds as a
 * substring.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.acvtivity.LYTeacherMainActivity;

/** The remind button of the teacher's class page lists the open group's notices. */
public class OEMRemindTest extends AppTest {

    @Test
    public void remindButtonListsTheGroupsNotices() throws Exception {
        register("13800000141", "secret1");
        register("13800000142", "secret2");
        awaitNextStarted(AppStartTest.signIn("13800000141", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        // The second user's id is found by mobile among the stored users; the join is posted while
        // the first user is still signed in.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000142".equals(u.get("mobile").getAsString())) {
                postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + u.get("id").getAsString()
                        + "\",\"groupId\":\"" + groupId + "\",\"userType\":\"3\"}]}");
            }
        }
        // The notice is posted before sign-in switches users, so the second user finds it already
        // stored.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day moves to Friday\"}}");

        Intent main = awaitNextStarted(AppStartTest.signIn("13800000142", "secret2"));
        LYTeacherMainActivity home = Robolectric.buildActivity(LYTeacherMainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), LYTeacherMainActivity.class)).setup().get();
        settle();
        settle();
        home.findViewById(R.id.remind).performClick();
        Intent remind = shadowOf(home).getNextStartedActivity();
        // The intent's na_zz extra must name the remind fragment before that intent is used to
        // build the page below.
        assertEquals(OEMRemindFragment.class.getName(), remind.getStringExtra("na_zz"));

        Activity page = Robolectric.buildActivity(NormalActivity.class, remind).setup().get();
        for (int i = 0; i < 3; i++) {
            settle();
        }
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        // A substring match lets the notice pass even when its text view holds more than the
        // content.
        assertTrue(showsPart(root, "Sports day moves to Friday"));
    }

    /** True when a text view under root shows the text within its own. */
    private static boolean showsPart(View root, String text) {
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().contains(text);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsPart(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
