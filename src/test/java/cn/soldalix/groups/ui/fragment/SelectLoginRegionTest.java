/*
 * Checks sign-in for an account listed in several regions. region puts a region holding one
 * account mobile into the stub server's store, and loginRegion reads the region kept for the app's
 * client id. With two regions, the login page starts a picker for a result; the picked row's
 * region id is kept, and the reply leads on to Main. Leaving the picker lets a second login tap
 * ask again, and with one region sign-in goes straight to Main with no region kept.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** An account kept in several regions picks one at sign-in; the app then keeps that region's data apart. */
public class SelectLoginRegionTest extends AppTest {

    /**
     * The region is stored under its id as text, with an accounts array holding the one mobile.
     */
    private void region(long id, String name, String mobile) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        JsonArray accounts = new JsonArray();
        accounts.add(mobile);
        r.add("accounts", accounts);
        server.getStore().put("regions", String.valueOf(id), r);
    }

    private static String loginRegion() {
        Application app = RuntimeEnvironment.getApplication();
        return UserPreferences.getLoginRegion(app, MGApp.getClientId(app));
    }

    @Test
    public void regionPickedAtSignInOpensMain() throws Exception {
        register("13800000801", "secret1");
        region(71, "North Region", "13800000801");
        region(72, "South Region", "13800000801");

        Activity login = AppStartTest.signIn("13800000801", "secret1");
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode & 0xffff); // the low bits: the login page's own code
        Activity regions = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        RecyclerView list = find(regions.getWindow().getDecorView(), RecyclerView.class);
        // Measuring and laying out gives the RecyclerView its row holders, so position 1 can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(showsText(list, "North Region"));

        // Position 1 is South Region, id 72, following the order the regions were put in, as the
        // kept id below confirms.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(regions.isFinishing());
        assertEquals("72", loginRegion());
        // The picker's result is handed to the login page as the reply to its request, and the
        // login page then goes on to Main.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        Intent next = awaitNextStarted(login);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInWorksAgainAfterRegionPickIsLeft() throws Exception {
        register("13800000803", "secret3");
        region(74, "North Region", "13800000803");
        region(75, "South Region", "13800000803");

        Activity login = AppStartTest.signIn("13800000803", "secret3");
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        // The pick is cancelled with no data.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.login).performClick();
        settle();
        // The second tap starts the picker again, with request code 5 in the low 16 bits.
        assertEquals(5, shadowOf(login).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    @Test
    public void accountInOneRegionSignsInWithoutPicking() throws Exception {
        register("13800000802", "secret2");
        region(73, "North Region", "13800000802");

        Intent next = awaitNextStarted(AppStartTest.signIn("13800000802", "secret2"));

        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // No region is kept: a null value and an empty one both pass.
        assertEquals("", loginRegion() == null ? "" : loginRegion());
    }
}
