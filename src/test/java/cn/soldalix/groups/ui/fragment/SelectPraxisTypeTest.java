/*
 * Checks that a chapter's question list narrows to the question type picked in a separate picker
 * activity. openQuestions seeds two questions of types 6 and 7 and a type section with two options
 * through the test server, then opens SelectPraxisList. pickChoice drives the picker launched from
 * the search row, taps one option a given number of times, and feeds the picker's result back to
 * the list. Rows are found by searching the text of each adapter view, so the checks don't depend
 * on row order.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A chapter's questions filtered by the question type picked on the list's search row. */
public class SelectPraxisTypeTest extends AppTest {

    /**
     * Depth-first walk: a TextView matches when its text contains the string, a ViewGroup matches
     * when any child does, and any other view never matches.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh view for each adapter position and returns the first position whose text
     * holds the string, or -1. Positions come from list.getAdapter(), so they line up with what
     * performItemClick expects.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (holds(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    private static ListView questionRows(Activity page) {
        // The question rows live in the ListView held by the window's MGSwipeRefreshListView, not
        // in a list found by id.
        return find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
    }

    /** Two questions of chapter 77 and a question-type section with "Any" and "Choice" (type 6); opens the list. */
    private Activity openQuestions(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        server.getStore().put("questions", "921", JsonParser.parseString("{\"id\":921,\"title\":\"Pick one\","
                + "\"content\":\"Pick one\",\"type\":\"6\",\"categoryId\":77}").getAsJsonObject());
        server.getStore().put("questions", "922", JsonParser.parseString("{\"id\":922,\"title\":\"Write it\","
                + "\"content\":\"Write it\",\"type\":\"7\",\"categoryId\":77}").getAsJsonObject());
        // The section is created on its own first, so its generated id can be read back and used
        // as the parent of the two options.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Question type\",\"type\":\"41\"}]}");
        // get(0) relies on the section being the only category stored at this point.
        String section = server.getStore().list("categories").get(0).get("id").getAsString();
        // "Any" carries no value, while "Choice" carries value 6, the type of the "Pick one"
        // question. Picking Choice should therefore keep only that question.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Any\",\"type\":\"42\",\"parentId\":\""
                + section + "\"},{\"name\":\"Choice\",\"type\":\"42\",\"value\":\"6\",\"parentId\":\"" + section + "\"}]}");
        Activity questions = Robolectric.buildActivity(SelectPraxisList.class, SelectPraxisList.createIntent(
                RuntimeEnvironment.getApplication(), "77", "Unit 1", null, null)).setup().get();
        settle();
        // The type-7 question is shown before any filter is set, so its absence later can only
        // come from the filter.
        assertTrue(row(questionRows(questions), "Write it") >= 0);
        return questions;
    }

    /** Opens the search row's picker, taps "Choice" the given times, confirms and hands the filter back. */
    private static void pickChoice(Activity questions, int taps) throws Exception {
        questions.findViewById(R.id.search_item).performClick();
        ShadowActivity.IntentForResult toTypes = shadowOf(questions).getNextStartedActivityForResult();
        // The picker runs inside NormalActivity, which learns which fragment to host from the
        // "na_zz" extra.
        assertEquals(SelectPraxisTypeFragment.class.getName(), toTypes.intent.getStringExtra("na_zz"));
        Activity types = Robolectric.buildActivity(NormalActivity.class, toTypes.intent).setup().get();
        settle();
        ListView list = types.findViewById(android.R.id.list);
        int choice = row(list, "Choice");
        assertTrue(choice >= 0);
        for (int i = 0; i < taps; i++) {
            // Taps go by position with a null view. A second tap on the same row undoes the first,
            // as aTypeTappedTwiceFiltersNothing expects.
            list.performItemClick(null, choice, 0);
        }
        // The title bar's right button confirms the selection and finishes the picker with its
        // result.
        types.findViewById(R.id.title_right_img_btn).performClick();
        assertTrue(types.isFinishing());
        // The picker's result is handed to the list by hand, using the request intent it was
        // started with, then settled so the list reloads.
        shadowOf(questions).receiveResult(toTypes.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        settle();
    }

    @Test
    public void searchRowFiltersTheQuestionsByTheTypePicked() throws Exception {
        Activity questions = openQuestions("13800000261");
        pickChoice(questions, 1);
        assertTrue(row(questionRows(questions), "Pick one") >= 0);
        assertFalse(row(questionRows(questions), "Write it") >= 0);
    }

    @Test
    public void aTypeTappedTwiceFiltersNothing() throws Exception {
        Activity questions = openQuestions("13800000262");
        // Two taps switch Choice on and off again, leaving no filter, so both questions stay
        // listed.
        pickChoice(questions, 2);
        assertTrue(row(questionRows(questions), "Pick one") >= 0);
        assertTrue(row(questionRows(questions), "Write it") >= 0);
    }
}
