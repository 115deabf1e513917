package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Schools are searched by area: the city picked, then the name typed. */
public class SchoolSearchTest extends AppTest {

    private Activity openSearch() throws Exception {
        register("13800001601", "secret16");
        awaitNextStarted(AppStartTest.signIn("13800001601", "secret16"));
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"Riverside Primary\",\"areaId\":310100}}");
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"Riverside Middle\",\"areaId\":110100}}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                ClassTreeSelectSchoolFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        return page;
    }

    @Test
    public void schoolsOfThePickedCityWhoseNameHoldsTheKeyAreListed() throws Exception {
        Activity page = openSearch();
        page.findViewById(R.id.area_item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"area\":\"Shanghai\",\"cityId\":310100}"));
        assertTrue(showsText(page.getWindow().getDecorView(), "Shanghai"));

        ((EditText) page.findViewById(R.id.search_school_item).findViewById(R.id.value)).setText("Riverside");
        settle();

        assertTrue(showsText(page.getWindow().getDecorView(), "Riverside Primary"));
        assertFalse(showsText(page.getWindow().getDecorView(), "Riverside Middle"));
    }

    @Test
    public void withNoCityPickedNothingIsSearched() throws Exception {
        Activity page = openSearch();
        ((EditText) page.findViewById(R.id.search_school_item).findViewById(R.id.value)).setText("Riverside");
        page.findViewById(R.id.search_school_item).findViewById(R.id.arrow).performClick();
        settle();

        assertFalse(showsText(page.getWindow().getDecorView(), "Riverside Primary"));
    }
}
