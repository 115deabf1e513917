/*
 * Checks the year book flow on the web page activity. The test stores, through a stub endpoint,
 * two year-book entries for the signed-in student and one for another user. It then opens
 * ViewWebPage flagged as a year book for that student, taps the title's right button, and drives
 * the picker activity started for a result. Choosing the first year row finishes the picker, and
 * its result intent is fed back to the web page, whose last loaded URL must carry the student id
 * and the picked year.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ApiUrls;

/** A student's year book page: a year picked from the years kept for the student opens that year's book. */
public class YearBookTest extends AppTest {

    @Test
    public void yearPickedOpensItsBook() throws Exception {
        register("13800027051", "secret1");
        Activity login = AppStartTest.signIn("13800027051", "secret1");
        awaitNextStarted(login);
        // getNextStartedActivityForResult removes each entry it returns, so the empty loop drains
        // the queue until it returns null.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        String me = UserInfo.getInstance().getUserId();
        postAsUser("/stub/yearBooks", "{\"userId\":\"" + me + "\",\"year\":\"2024\"}");
        postAsUser("/stub/yearBooks", "{\"userId\":\"" + me + "\",\"year\":\"2025\"}");
        // This entry belongs to a different user, and the count below expects only the student's
        // two years, so it must not appear in the picker.
        postAsUser("/stub/yearBooks", "{\"userId\":\"someone-else\",\"year\":\"2023\"}");
        // As the person card's growth record row builds it.
        android.content.Intent intent = ViewWebPage.createIntent(RuntimeEnvironment.getApplication(), "Me",
                ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath) + "?studentId=" + me);
        ViewWebPage.setContactId(intent, me);
        ViewWebPage.setYearBook(intent, true);
        Activity page = Robolectric.buildActivity(ViewWebPage.class, intent).setup().get();
        settle();

        page.findViewById(R.id.title_right_img_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        NormalActivity picker = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        settle();
        ListView years = (ListView) picker.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        int first = years.getHeaderViewsCount();
        // Header and footer rows are subtracted from the adapter's count, leaving only the year
        // rows.
        assertEquals(2, years.getAdapter().getCount() - first - years.getFooterViewsCount());
        // The later of the two posted years is in the first row, so the years are listed newest
        // first.
        assertTrue(showsText(years.getAdapter().getView(first, null, years), "2025"));
        years.performItemClick(years.getAdapter().getView(first, null, years), first, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass the picker's result back on its own. receiveResult hands the
        // picker's result intent to the page as if the picker had returned.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        WebView web = (WebView) page.findViewById(R.id.webview);
        // The page's own sign-in parameters follow the year.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                ApiUrls.buildApiUrl(ApiUrls.YEAR_BOOK_PAGE) + "?studentId=" + me + "&year=2025&"));
    }
}
