/*
 * Signs a user up and in, has them post two messages into a new group through the stub server,
 * then opens the research count page for that user and checks that its count view reads 2. The
 * group's id is read back from the server store before the messages are posted to it.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

/** A teacher's research count, from the teacher's development archive. */
public class ResearchCountTest extends AppTest {

    @Test
    public void researchCountShows() throws Exception {
        register("13800004121", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800004121", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Maths Teachers\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        for (String text : new String[]{"Open lesson notes", "Lesson study report"}) {
            // Each text becomes one message in the same group, so the count expected below is 2.
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                    + "\",\"content\":\"" + text + "\"}}");
        }
        Activity page = Robolectric.buildActivity(NormalActivity.class, ResearchCountFragment.createIntent(
                RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId(), "Research")).setup().get();
        // The count is read only after settle(), so the page's load has had its chance to run
        // first.
        settle();
        assertEquals("2", ((TextView) page.findViewById(R.id.count)).getText().toString());
    }
}
