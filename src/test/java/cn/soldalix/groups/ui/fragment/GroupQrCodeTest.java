/*
 * Opens the group QR code page by group number along with the groups content URI. The group is
 * created through GroupManager.addGroup and settled, and its number is then read back from the
 * server's store. The page must show the name and number formatted with qr_code_group_fmt. Opening
 * the page with a number that matches no group must close it at once.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's QR code page, as the group info's number row opens it. */
public class GroupQrCodeTest extends AppTest {

    private Activity open(String number) {
        // The page is given the groups content URI together with the number it should show.
        return Robolectric.buildActivity(NormalActivity.class, NormalActivity.createGroupQrCodeIntent(
                RuntimeEnvironment.getApplication(), number, ContentUris2.GroupUris.uri)).setup().get();
    }

    @Test
    public void theGroupsCodeShowsWithItsNameAndNumber() throws Exception {
        register("13800002211", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002211", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        String number = g.get("number").getAsString();

        Activity page = open(number);
        settle();
        // The expected text is built from the same qr_code_group_fmt string with the name and the
        // number, so the check follows the resource's wording.
        assertTrue(showsText(page.getWindow().getDecorView(),
                page.getString(R.string.qr_code_group_fmt, "Class One", number)));
        // A group the user does not hold has no code to show: the page closes.
        assertTrue(open("99999999").isFinishing());
    }
}
