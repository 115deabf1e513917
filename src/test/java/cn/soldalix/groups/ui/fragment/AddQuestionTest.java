/*
 * Drives the choice-question editor through a real sign-in and NormalActivity, types a title and
 * option rows, and checks what the title button does with them. openEditor registers and signs in
 * before building the editor, so each test starts signed in. typeOption is the only way options
 * are entered, because it forces a layout first. A saved question comes back as JSON in the result
 * intent's text extra and is parsed with QuestionInfo.Question.fromJson. A refused one leaves the
 * activity open and shows a toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.QuestionMediaView;

/** A single-choice question is written with its options, as the questionnaire page opens it. */
public class AddQuestionTest extends AppTest {

    /**
     * Sign-in must finish before the editor is built; the assertNotNull stops the test early if
     * awaitNextStarted gives back null.
     */
    private Activity openEditor(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        return Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createChoiceQuestionIntent(RuntimeEnvironment.getApplication(), "1", null)).setup().get();
    }

    /** Types an option's text in its row (the rows are rebuilt after each change). */
    private static void typeOption(Activity editor, int index, String text) {
        // The first idle lets a rebuild caused by an earlier edit finish, so the child fetched
        // below is the current row and not one about to be replaced.
        ShadowLooper.idleMainLooper();
        ListView list = editor.findViewById(android.R.id.list);
        // A ListView only creates child rows when it is laid out, so without this fixed 480 by
        // 2000 pass getChildAt would return null. The header count is added so that index 0 means
        // the first option row; with one header, for example, option 1 is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ((EditText) list.getChildAt(list.getHeaderViewsCount() + index).findViewById(R.id.answer_text)).setText(text);
        // Idles again so the typed text reaches the adapter before the next row is typed or the
        // question is saved.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void choiceQuestionIsHandedBack() throws Exception {
        Activity editor = openEditor("13800000091");
        ((QuestionMediaView) editor.findViewById(R.id.medias_view)).getEditView().setText("Favourite colour?");
        typeOption(editor, 0, "Red");
        typeOption(editor, 1, "Blue");
        editor.findViewById(R.id.title_right_img_btn).performClick();

        assertTrue(editor.isFinishing());
        QuestionInfo.Question q = QuestionInfo.Question.fromJson(shadowOf(editor).getResultIntent().getStringExtra("text"));
        assertEquals("Favourite colour?", q.getTitle());
        assertEquals("1", q.getType());
        // The blank option added after the typed ones is dropped.
        assertEquals(2, q.getOptions().size());
        assertEquals("Blue", q.getOptions().get(1).getContent());
    }

    @Test
    public void questionTitleKeepsItsWidthBesideThePageDivider() throws Exception {
        Activity editor = openEditor("13800000093");
        // Typing an option forces a layout pass, after which the title field's width must stay
        // above 100 pixels.
        typeOption(editor, 0, "Red");
        assertTrue(((QuestionMediaView) editor.findViewById(R.id.medias_view)).getEditView().getWidth() > 100);
    }

    @Test
    public void questionWithOneOptionIsNotHandedBack() throws Exception {
        Activity editor = openEditor("13800000092");
        ((QuestionMediaView) editor.findViewById(R.id.medias_view)).getEditView().setText("Favourite colour?");
        typeOption(editor, 0, "Red");
        editor.findViewById(R.id.title_right_img_btn).performClick();

        // With only Red typed there is one option, which is below the minimum, so the click shows
        // the minimum-options toast and does not finish.
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.questionnaire_options_min_tip), ShadowToast.getTextOfLatestToast());
    }
}
