package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The book search's scan image button opens the scanner for the class's books of that type. */
public class BookSearchScanTest extends AppTest {

    @Test
    public void scanButtonOpensTheScannerForTheBooks() throws Exception {
        register("13800000221", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000221", "secret1"));
        // The school as the app's group page creates it, so the search finds it on the device.
        GroupInfo info = new GroupInfo();
        info.setName("North School");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        String number = g.get("number").getAsString();
        GroupSession.updateGroup(null, number, null, "North School", g.get("id").getAsString(),
                "1", null, null, true);
        Activity search = Robolectric.buildActivity(NormalActivity.class, BookSearchFragment.newIntent(
                RuntimeEnvironment.getApplication(), "book", "I", "Literature")).setup().get();
        settle();

        search.findViewById(R.id.title_right_img_btn).performClick();

        Intent scan = shadowOf(search).getNextStartedActivity();
        assertEquals(QrCodeScanFragment.class.getName(), scan.getStringExtra("na_zz"));
        assertEquals("book", scan.getStringExtra("message_type"));
        assertEquals(number, scan.getStringExtra("group_number"));
    }
}
