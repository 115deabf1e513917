package cn.soldalix.architecture.crm.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The projects of a sales group are searched by a word of their title. */
public class SearchCrmProjectTest extends AppTest {

    private void publish(String groupId, String type, String title) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"" + type
                + "\",\"title\":\"" + title + "\",\"content\":\"" + title + "\"}}");
    }

    @Test
    public void projectsWithTheWordAreFound() throws Exception {
        register("13800000033", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000033", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        publish(groupId, "108501", "North School roof");
        publish(groupId, "108501", "South gym");
        publish(groupId, "0", "North road notice");

        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                groupId, group.get("number").getAsString(), "1", "Sales");
        options.setMessageType("108501");
        options.setKeyword("North");
        Bundle args = new Bundle();
        args.putString("options", options.toJson());
        args.putBoolean("is_from_project", true);
        Activity search = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), SearchCrmProjectFragment.class, args)).setup().get();
        settle();

        View page = search.getWindow().getDecorView();
        assertTrue(showsText(page, "North School roof"));
        assertFalse(showsText(page, "South gym"));
        assertFalse(showsText(page, "North road notice"));
    }
}
