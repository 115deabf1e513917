package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A member subscribes to one size of a published periodical. */
public class PeriodicalSubscribeTest extends AppTest {

    @Test
    public void chosenSizeIsSubscribed() throws Exception {
        String msgId = publishPeriodical("13800000243");
        Activity detail = open(msgId);
        assertTrue(showsText(detail.getWindow().getDecorView(), "Weekly Science"));
        RecyclerView list = detail.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = rowShowing(list, detail.getString(R.string.yuan_str_fmt, "60"));
        assertNotNull(row);

        row.performClick();
        detail.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("periodicalSubscribes").get(0);
        assertEquals(msgId + "-1", kept.get("subscribeSizeId").getAsString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void submitWithoutSizeIsRefused() throws Exception {
        Activity detail = open(publishPeriodical("13800000244"));
        detail.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(detail.getString(R.string.please_select_unit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("periodicalSubscribes").isEmpty());
    }

    private Activity open(String msgId) throws Exception {
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                PeriodicalSubDetailFragment.newIntent(RuntimeEnvironment.getApplication(), msgId)).setup().get();
        settle();
        return detail;
    }

    /** Signs in, makes a group and publishes a periodical of two sizes to it; returns its id. */
    private String publishPeriodical(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\"}]}");
        String group = server.getStore().list("groups").get(0).get("id").getAsString();
        String periodical = "{\\\"periodicalName\\\":\\\"Weekly Science\\\",\\\"sizes\\\":["
                + "{\\\"subscribeSize\\\":\\\"One year\\\",\\\"periodNumber\\\":\\\"12\\\",\\\"price\\\":\\\"100\\\"},"
                + "{\\\"subscribeSize\\\":\\\"Half a year\\\",\\\"periodNumber\\\":\\\"6\\\",\\\"price\\\":\\\"60\\\"}]}";
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group + "\",\"msgJson\":\"" + periodical + "\"}}");
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }
}
