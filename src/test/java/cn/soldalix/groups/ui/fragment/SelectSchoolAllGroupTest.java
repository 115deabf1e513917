/*
 * Checks that the school-wide group picker preselects the groups passed in its "is_selected"
 * extra. The test signs in with a class group whose id is then used as the parent school, and adds
 * two more class groups under it. It collects the id of "Class Three" and opens the picker with
 * that list. Confirming without any tap must hand back only that group, as a JSON array in the
 * "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;

/** The school's groups are picked for a periodical; groups chosen before come back ticked. */
public class SelectSchoolAllGroupTest extends AppTest {

    @Test
    public void groupsChosenBeforeAreTickedOnFirstOpen() throws Exception {
        String school = signInWithClassGroup("13800008301").get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\",\"type\":\"2\",\"parentId\":" + school
                + "},{\"name\":\"Class Three\",\"type\":\"2\",\"parentId\":" + school + "}]}");
        ArrayList<String> chosen = new ArrayList<String>();
        // Group ids are assigned by the test server, so the chosen group is found by its name in
        // the store.
        for (JsonObject g : server.getStore().list("groups")) {
            if ("Class Three".equals(g.get("name").getAsString())) {
                chosen.add(g.get("id").getAsString());
            }
        }

        Intent intent = SelectSchoolAllGroupFragment.createIntent(RuntimeEnvironment.getApplication(), school, false)
                .putExtra("is_selected", chosen);
        Activity picker = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        // Confirming straight away means any group in the result was ticked by the extra, not by a
        // tap.
        picker.findViewById(R.id.title_right_img_btn).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertNotNull(result);
        // The result is a JSON array of group objects, each carrying its name.
        JsonArray picked = JsonParser.parseString(result.getStringExtra("text")).getAsJsonArray();
        assertEquals(1, picked.size());
        assertEquals("Class Three", picked.get(0).getAsJsonObject().get("name").getAsString());
    }
}
