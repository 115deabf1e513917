/*
 * Checks the route from a group's album app entry to its gallery's timeline. After sign-in it adds
 * one group and posts one message carrying a photo media named "Relay race", then asks
 * ChatEntryRouter to open an app record of type 10015 from a bare Activity. The started intent
 * must name GalleryFragment under the "na_zz" extra. That intent is then launched in
 * NormalActivity, the tab list is measured and laid out by hand, the second tab is clicked, and
 * the inner content frame must be visible and show the photo's name.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.ChatEntryRouter;

/** A group's album entry (app 10015) opens its gallery, whose timeline tab lists the group's pictures. */
public class GalleryTest extends AppTest {

    @Test
    public void albumEntryOpensTheGroupsGallery() throws Exception {
        register("13800026021", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800026021", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // This message's groupId field carries the group's number, not its id.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"content\":\"sports day\","
                + "\"medias\":[{\"type\":\"photo\",\"fileId\":\"f1\",\"fileName\":\"Relay race\"}]}}");

        // As the class page's app bar opens its album item.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ContentQueries.GroupAppRecord album = new ContentQueries.GroupAppRecord();
        album.setType("10015");
        album.setName("Album");
        ChatEntryRouter.getInstance(RuntimeEnvironment.getApplication()).openApp(page,
                album, number, "1", group.get("id").getAsString(), "Class One", UserInfo.getInstance().getUserId(),
                false, null, null, null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        // "na_zz" carries the class name of the fragment that NormalActivity will host.
        assertEquals(GalleryFragment.class.getName(), opened.getStringExtra("na_zz"));

        NormalActivity gallery = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        RecyclerView tabs = gallery.findViewById(R.id.recycle_view);
        // A RecyclerView creates its child views during layout, so it is measured exactly at
        // 1080x200 and laid out before getChildAt(1) can return the second tab.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 200);
        tabs.getChildAt(1).performClick(); // the timeline tab
        settle();
        // The gallery fragment's own view holds a second view with the id content_frame, separate
        // from the activity's container of that id; the timeline tab's content is expected there.
        View frame = gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.content_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(showsText(frame, "Relay race"));
    }
}
