/*
 * Seeds the per-user cache with a reply carrying code 1 and a reportUrl. It then opens the
 * evaluation result fragment for the same group number and expects exactly one row in its list.
 * The cache file name comes from EncourageManager.buildFileName with the user id,
 * "encourage_summary" and "5001". The fragment can only find the reply if it builds the same name
 * from group_number "5001".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.EncourageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;

/** A class's evaluation result lists the report page its kept reply names. */
public class StudentEvaluateResultTest extends AppTest {

    @Test
    public void keptReportPageIsListedAsAWebRow() throws Exception {
        register("13800000479", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000479", "secret1"));
        // The id is read after sign-in, since both the cache owner argument and the file name
        // depend on it.
        String userId = UserInfo.getInstance().getUserId();
        JsonObject kept = new JsonObject();
        kept.addProperty("code", 1);
        kept.addProperty("reportUrl", "about:blank");
        Utility.saveObjectToCache(RuntimeEnvironment.getApplication(), userId,
                EncourageManager.buildFileName(userId, "encourage_summary", "5001", null), kept);

        Bundle args = new Bundle();
        args.putString("group_number", "5001");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), StudentEvaluateResultFragment.class, args)).setup().get();
        settle();

        // A single child means the kept reply produced exactly one row.
        assertEquals(1, layOutList(page).getChildCount());
    }
}
