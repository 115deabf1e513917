/*
 * Opens the add-group form, takes permissions back from the permission page, names the class
 * "Class Two" and saves it. The test checks that the extension returned by the permission page is
 * stored on the new group.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class created from the class form, with the permissions its permission page returned. */
public class ClassTreeCreateClassTest extends AppTest {

    @Test
    public void chosenPermissionsGoWithTheNewClass() throws Exception {
        register("13800079341", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800079341", "secret1"));
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createAddGroupIntent(RuntimeEnvironment.getApplication())).setup().get();
        page.findViewById(R.id.permission_item).performClick();
        // The permission row starts its page for a result. The test then hands back the text JSON
        // that page would return, with viewType, isNew and extension "talk-off".
        Intent permissions = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(permissions, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"viewType\":\"1\",\"isNew\":1,\"extension\":\"talk-off\"}"));
        ((EditText) page.findViewById(R.id.name_item).findViewById(R.id.value)).setText("Class Two");
        // The right title button saves the form. settle() lets the add request reach the server
        // before the store is read.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The new class is the only group in the store, so get(0) is the class.
        assertEquals("talk-off", server.getStore().list("groups").get(0).get("extension").getAsString());
    }
}
