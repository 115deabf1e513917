/*
 * Checks that a message posted to a newly created group appears in two list pages opened with the
 * same search options. The test registers and signs in, creates a group and posts a message
 * through postAsUser, then reads the group's id and number back from the server store to build the
 * options. The open helper wraps a fragment class in a NormalActivity intent. Each page must show
 * the message text and its own filter label.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.publish.WorkMessageListFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A group's shared messages are listed by the site share list and by the work message list. */
public class SiteShareMessageListTest extends AppTest {

    /**
     * The options travel as JSON under the "options" key, so both fragments get the same
     * serialized values. setup() takes the activity through its start-up lifecycle before it is
     * returned.
     */
    private static Activity open(Class<? extends Fragment> page, SearchMessageFragment.SearchOptions options) {
        Bundle args = new Bundle();
        args.putString("options", options.toJson());
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), page, args);
        return Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
    }

    @Test
    public void groupMessagesShowInTheSiteShareAndWorkLists() throws Exception {
        register("13800000031", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000031", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\"}]}");
        // Index 0 is this test's group, as long as the store holds only the one group it created.
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"content\":\"Plant the garden\"}}");
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class Two");

        Activity site = open(SiteShareMessageListFragment.class, options);
        settle();
        View page = site.getWindow().getDecorView();
        assertTrue(showsText(page, "Plant the garden"));
        // The site list is told apart from the work list by its label: filter_site_title here, and
        // the all string on the work list below.
        assertTrue(showsText(page, site.getString(R.string.filter_site_title)));

        Activity work = open(WorkMessageListFragment.class, options);
        settle();
        page = work.getWindow().getDecorView();
        assertTrue(showsText(page, "Plant the garden"));
        assertTrue(showsText(page, work.getString(R.string.all)));
    }
}
