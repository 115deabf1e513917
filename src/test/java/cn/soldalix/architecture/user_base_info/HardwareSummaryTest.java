package cn.soldalix.architecture.user_base_info;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The hardware summary lists the user's cards with what is bound. */
public class HardwareSummaryTest extends AppTest {

    @Test
    public void boundBandShowsUnderTheUser() throws Exception {
        register("13800000132", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000132", "secret1"));
        JsonObject band = new JsonObject();
        band.addProperty("macAddress", "AA:BB:CC:00:11:32");
        band.addProperty("cardType", "9");
        band.addProperty("cardId", "C-132");
        band.addProperty("name", "Blue band");
        band.addProperty("userId", UserInfo.getInstance().getUserId());
        server.getStore().put("bands", "AA:BB:CC:00:11:32", band);

        // As the group info page's hardware row opens it.
        Activity page = Robolectric.buildActivity(NormalActivity.class, HardwareSummaryFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1249", null)).setup().get();
        settle();

        RecyclerView rv = page.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        assertTrue(showsText(rv, "Blue band"));
        assertTrue(showsText(rv, page.getString(R.string.ble_binded)));
    }
}
