package cn.soldalix.oem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.oem.acvtivity.MainActivity;

/** The workspace tab of the tabbed home shows the apps of the user's group. */
public class WorkSpaceTest extends AppTest {

    @Test
    public void workspaceTabShowsTheGroupsApps() throws Exception {
        register("13800000143", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000143", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        String id = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":["
                + "{\"groupId\":\"" + id + "\",\"type\":\"1265\",\"name\":\"School fees\",\"categoryName\":\"Finance\"}]}");

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        View pages = home.findViewById(R.id.main_pages);
        ViewGroup column = (ViewGroup) pages.getParent();
        TabLayout tabs = (TabLayout) column.getChildAt(column.getChildCount() - 1);
        tabs.getTabAt(2).select();
        settle();
        settle();

        assertTrue(pages.getVisibility() == View.VISIBLE);
        assertFalse(home.findViewById(R.id.content_frame).isShown());
        assertTrue(showsText(pages, "Class Six"));
        assertTrue(showsText(pages, "School fees"));
    }
}
