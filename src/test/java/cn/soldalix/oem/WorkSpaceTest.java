/*
 * Checks MainActivity's workspace tab. openWorkspace registers and signs in a user, then posts one
 * group and two app relations for it through the server's JSON endpoints. It builds MainActivity
 * from the sign-in's next intent and selects the TabLayout's third tab. The first test expects
 * main_pages visible, content_frame hidden, and the group and app names shown. The second types "
 * fees " and fires the search action, expecting only the app whose name contains the word.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.oem.acvtivity.MainActivity;

/** The workspace tab of the tabbed home shows the apps of the user's group. */
public class WorkSpaceTest extends AppTest {

    /** Signs in, gives the user's group two apps and opens the home's workspace tab. */
    private MainActivity openWorkspace(String mobile) throws Exception {
        register(mobile, "secret1");
        // The intent sign-in starts is reused for MainActivity below, keeping its extras and
        // changing only its class.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        // The id of the first stored group links the two apps to it.
        String id = server.getStore().list("groups").get(0).get("id").getAsString();
        // Both apps share one category, so the search test's difference comes from their names
        // alone.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":["
                + "{\"groupId\":\"" + id + "\",\"type\":\"1265\",\"name\":\"School fees\",\"categoryName\":\"Finance\"},"
                + "{\"groupId\":\"" + id + "\",\"type\":\"1002\",\"name\":\"Homework\",\"categoryName\":\"Finance\"}]}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        // The TabLayout is found as the last child of main_pages' parent rather than by id, so
        // changing that layout's child order breaks this lookup.
        ViewGroup column = (ViewGroup) home.findViewById(R.id.main_pages).getParent();
        ((TabLayout) column.getChildAt(column.getChildCount() - 1)).getTabAt(2).select();
        // Settled twice, so work queued during the first pass can also finish before the pages are
        // read.
        settle();
        settle();
        return home;
    }

    @Test
    public void workspaceTabShowsTheGroupsApps() throws Exception {
        MainActivity home = openWorkspace("13800000143");
        View pages = home.findViewById(R.id.main_pages);
        assertTrue(pages.getVisibility() == View.VISIBLE);
        assertFalse(home.findViewById(R.id.content_frame).isShown());
        assertTrue(showsText(pages, "Class Six"));
        assertTrue(showsText(pages, "School fees"));
        assertTrue(showsText(pages, "Homework"));
    }

    @Test
    public void searchKeepsTheAppsWhoseNameHoldsTheWord() throws Exception {
        MainActivity home = openWorkspace("13800000146");
        View pages = home.findViewById(R.id.main_pages);
        SearchBar search = (SearchBar) pages.findViewById(R.id.search_bar);
        // The spaces around the word still let "School fees" match, so the search copes with
        // surrounding spaces.
        search.getEditText().setText(" fees ");
        // Fires the editor action as the keyboard's search key would, with no button press.
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(showsText(pages, "School fees"));
        assertFalse(showsText(pages, "Homework"));
    }
}
