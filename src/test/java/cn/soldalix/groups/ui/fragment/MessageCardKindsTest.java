/*
 * Two accounts are registered. The first signs in and creates a class; the second joins it by its
 * number and, with its own token, posts three messages of type 1035, each carrying one media item:
 * a photo, a file and an audio clip. The group message list for that class is then opened through
 * NormalActivity and its cards are checked. The audio is found by its length text, the file by its
 * name, and the photo by a visible single-image view.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** Messages with pictures, a file and a voice, sent by another member, show as their cards. */
public class MessageCardKindsTest extends AppTest {

    @Test
    public void eachKindOfMessageShowsAsItsCard() throws Exception {
        register("13800000711", "secret1");
        register("13800000712", "secret2");
        awaitNextStarted(AppStartTest.signIn("13800000711", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // The returned token makes the messages below come from the second member, not from the
        // signed-in user.
        String token = join("13800000712", "secret2", number);
        String[] medias = {
                "{\"type\":\"photo\",\"fileId\":\"p1\",\"fileName\":\"trip.jpg\"}",
                "{\"type\":\"file\",\"fileId\":\"f1\",\"fileName\":\"report.pdf\",\"size\":\"2048\"}",
                "{\"type\":\"audio\",\"fileId\":\"a1\",\"fileName\":\"voice.amr\",\"size\":\"5000\"}"};
        for (String media : medias) {
            // One request per media item, so each item becomes its own message and its own card.
            call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\"" + number
                    + "\",\"type\":\"1035\",\"medias\":[" + media + "]}}", token);
        }

        Bundle args = new Bundle();
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", number);
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        View root = page.getWindow().getDecorView();
        // The list asks the server once the page has settled, later on a loaded machine.
        for (int i = 0; i < 5 && !cardsShow(root, "5''"); i++) {
            run();
        }
        // The voice with its length, the file by its name, the picture as its thumbnail.
        assertTrue(cardsShow(root, "5''"));
        assertTrue(cardsShow(root, "report.pdf"));
        ListView list = find(root, MGSwipeRefreshListView.class).getRefreshableView();
        boolean thumbnail = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh view for every row, so rows that
            // are off screen are checked too.
            View card = list.getAdapter().getView(i, null, list);
            ImagesView images = card == null ? null : find(card, ImagesView.class);
            // The flag turns true once any card has both its ImagesView and that view's
            // single-image child visible, and it then stays true.
            thumbnail |= images != null && images.getVisibility() == View.VISIBLE
                    && images.findViewById(R.id.single).getVisibility() == View.VISIBLE;
        }
        assertTrue(thumbnail);
    }
}
