package cn.soldalix.architecture.sport_measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class's sport measurement, as the publish menu opens its page: started and ended. */
public class PublishSportMeasureTest extends AppTest {

    @Test
    public void theMeasurementIsStartedAndEnded() throws Exception {
        register("13800002321", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002321", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // What the class's publish menu does with the sport measure app (PublishMessageFooter).
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        PublishSportMeasureFragment.launch(menu, null, number);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, intent);
        Activity page = controller.setup().visible().get();
        settle();
        JsonObject measure = server.getStore().list("determinations").get(0);
        assertTrue(showsText(page.getWindow().getDecorView(), measure.get("key").getAsString()));
        Button start = (Button) page.findViewById(R.id.start_btn);
        assertEquals(page.getString(R.string.sport_measure_start), start.getText().toString());

        start.performClick();
        settle();
        assertEquals("2", server.getStore().get("determinations", measure.get("id").getAsString()).get("status").getAsString());
        assertEquals(page.getString(R.string.sport_measure_end), start.getText().toString());
        // The running measurement opened again: its page uploads the bands' data too.
        ActivityController<NormalActivity> again = Robolectric.buildActivity(NormalActivity.class, intent);
        Object reopened = again.setup().get().getSupportFragmentManager().getFragments().get(0);
        settle();
        assertTrue(((Handler) field(reopened, "handler")).hasMessages(2));
        start.performClick();
        settle();
        assertEquals("3", server.getStore().get("determinations", measure.get("id").getAsString()).get("status").getAsString());
        assertEquals(page.getString(R.string.sport_measure_reset), start.getText().toString());
        // Leaving the page stops its timers and scan.
        controller.pause().stop().destroy();
        again.pause().stop().destroy();
    }
}
