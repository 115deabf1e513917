/*
 * Checks that a mobile number inside a message's text becomes a tappable link on the search page.
 * Each test signs a new user in, creates a group, posts one message holding the number and opens
 * SearchMessage with a keyword or a message type, then polls until numberText finds the linked
 * text. The first test taps the link, picks the call option from the menu that opens and expects a
 * dial intent for the number; the second only checks that the notice card holds one link over the
 * number.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/** A mobile number in a plan card's text (as a search shows it) is tapped, and the menu it opens calls that number. */
public class PhoneNumberInCardTest extends AppTest {

    @Test
    public void numberInACardOffersACallToIt() throws Exception {
        register("13800000061", "secret61");
        awaitNextStarted(AppStartTest.signIn("13800000061", "secret61"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The type 1034 content contains "office", which the search keyword below matches.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1034\",\"content\":\"Call the office at 13912345678 today\"}}");

        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One");
        options.setKeyword("office");
        Activity page = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(RuntimeEnvironment.getApplication(), options)).setup().get();
        // Results can take several settle rounds, so it retries up to ten times and stops as soon
        // as the number shows.
        for (int i = 0; i < 10 && numberText(page.getWindow().getDecorView()) == null; i++) {
            settle();
        }
        TextView text = numberText(page.getWindow().getDecorView());
        Spanned shown = (Spanned) text.getText();
        int at = shown.toString().indexOf("13912345678");
        // at is where the number starts and 11 is its length, so the span is looked up over
        // exactly its digits.
        ClickableSpan[] spans = shown.getSpans(at, at + 11, ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calling onClick directly stands in for a tap on the link and opens the menu dialog.
        spans[0].onClick(text);

        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView choices = find(menu.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each menu row's view is built from the adapter to read its label, and the row
            // labelled with the call string is clicked.
            if (showsText(choices.getAdapter().getView(i, null, choices), page.getString(R.string.number_option_call))) {
                choices.performItemClick(null, i, choices.getAdapter().getItemId(i));
            }
        }
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI and uses ACTION_DIAL, which opens the
        // dialer rather than placing the call.
        assertEquals("tel:13912345678", dial.getDataString());
    }

    /** A notice's card (its app's list) links the number in its text. */
    @Test
    public void numberInANoticeCardIsALink() throws Exception {
        register("13800000062", "secret62");
        awaitNextStarted(AppStartTest.signIn("13800000062", "secret62"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1006\",\"title\":\"Office\",\"content\":\"Call the office at 13912345678 today\"}}");
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One");
        // This search is narrowed by message type 1006, with no keyword.
        options.setMessageType("1006");
        Activity page = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(RuntimeEnvironment.getApplication(), options)).setup().get();
        for (int i = 0; i < 10 && numberText(page.getWindow().getDecorView()) == null; i++) {
            settle();
        }
        Spanned shown = (Spanned) numberText(page.getWindow().getDecorView()).getText();
        int at = shown.toString().indexOf("13912345678");
        assertEquals(1, shown.getSpans(at, at + 11, ClickableSpan.class).length);
    }

    /** The shown text view whose linked text holds the number, or null. */
    private static TextView numberText(View v) {
        // Only text held as a Spanned counts, so a view showing the number as plain unlinked text
        // is passed over; the search is depth first and the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned
                && ((TextView) v).getText().toString().contains("13912345678")) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = numberText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
