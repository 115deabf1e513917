/*
 * Adds two groups through the stub server and opens the subscriber search page. It checks that one
 * group is listed at first and that, after "Chess" is typed, only the group whose name holds that
 * word is listed.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** Subscribers searched: all at first, then those whose name holds the words typed. */
public class SearchSubscriberTest extends AppTest {

    @Test
    public void typedWordsFindTheirSubscriber() throws Exception {
        register("13800011031", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800011031", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Chess Club\"},{\"name\":\"Music News\"}]}");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), SearchSubscriberFragment.class)).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Music News"));

        ((EditText) page.findViewById(R.id.text)).setText("Chess");
        // settle lets the filtered list come back before the same root view is searched again,
        // since the page stays open.
        settle();

        assertTrue(showsText(root, "Chess Club"));
        assertFalse(showsText(root, "Music News"));
    }
}
