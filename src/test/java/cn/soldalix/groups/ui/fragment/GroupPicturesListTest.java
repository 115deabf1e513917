/*
 * Checks paging and refresh on TimelineFragment's adapter for a group's pictures. Twelve messages,
 * each with one image, are published into a group before the fragment opens with the group number
 * as its only argument. The first load holds 10 items, including "Picture 12"; onLoadMoreRequested
 * brings the total to 12. After a thirteenth picture is posted, onRefresh reloads a first page of
 * 10 that includes "Picture 13".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A list on the simple adapter base (the group's pictures) loads, pages and refreshes. */
public class GroupPicturesListTest extends AppTest {

    /**
     * Message i carries fileId "f" + i and fileName "Picture " + i; for example, i = 3 gives f3
     * and "Picture 3", so each item can be found by its name.
     */
    private void publishPicture(String group, int i) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group + "\",\"content\":\"day " + i
                + "\",\"medias\":[{\"type\":\"image\",\"fileId\":\"f" + i + "\",\"fileName\":\"Picture " + i + "\"}]}}");
    }

    @Test
    public void picturesLoadAPageThenTheNextAndRefreshToTheNewest() throws Exception {
        register("13800000031", "secret31");
        awaitNextStarted(AppStartTest.signIn("13800000031", "secret31"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        // The group's number is both the messages' groupId and the fragment's group_number
        // argument.
        String group = server.getStore().list("groups").get(0).get("number").getAsString();
        for (int i = 1; i <= 12; i++) {
            publishPicture(group, i);
        }
        Bundle args = new Bundle();
        args.putString("group_number", group);
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), TimelineFragment.class, args)).setup().get();
        settle();
        TimelineFragment list = (TimelineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // A first page of 10 out of the 12 published.
        assertEquals(10, list.getAdapter().getData().size());
        assertTrue(showsText(list.getRecyclerView(), "Picture 12"));

        list.onLoadMoreRequested(); // the list scrolled to its end
        settle();
        // The second load adds the remaining 2: 10 + 2 = 12.
        assertEquals(12, list.getAdapter().getData().size());

        publishPicture(group, 13);
        list.onRefresh(); // pulled down
        settle();
        // The refresh replaces the list instead of appending, so the server holds 13 but the
        // adapter is back to one page of 10.
        assertEquals(10, list.getAdapter().getData().size());
        assertTrue(showsText(list.getRecyclerView(), "Picture 13"));
    }
}
