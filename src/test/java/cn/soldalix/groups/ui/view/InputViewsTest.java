/*
 * Unit checks of three input helpers on a plain activity: SearchBar's listener events,
 * TextFormatter's tag extraction and formatting, and EmojiParser's face spans and count.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.R;

/** The search box, topic tags and faces of the message input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputViewsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void searchBarReportsTypingAndClearing() {
        SearchBar bar = new SearchBar(activity);
        final List<String> events = new ArrayList<>();
        bar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearchTextChanged(SearchBar searchBar, String text) {
                events.add("text:" + text);
            }

            @Override
            public void onSearchCleared(SearchBar searchBar) {
                events.add("cleared");
            }
        });
        bar.getEditText().setText("math");
        bar.findViewById(R.id.search_clear).performClick();
        // Setting text reports one change carrying the text; the clear button reports a clear and
        // leaves the text empty.
        assertEquals(Arrays.asList("text:math", "cleared"), events);
        assertEquals("", bar.getText());
    }

    @Test
    public void tagsAreFoundOnceAndEmptyTextHasNone() {
        // Tags come out in order of first appearance, with the repeated "sports day" listed once,
        // and may hold spaces.
        assertEquals(Arrays.asList("sports day", "exam"),
                TextFormatter.extractTags("#sports day# tomorrow, #exam# then #sports day#"));
        assertTrue(TextFormatter.extractTags("").isEmpty());
        // With true, the tag comes back followed by a single space.
        assertEquals("#exam# ", TextFormatter.formatTag("#exam#", true));
    }

    @Test
    public void faceCodesBecomeImagesAndOtherTextStays() {
        EmojiParser parser = EmojiParser.getInstance(activity);
        CharSequence text = parser.parse("[smile] hi [nope]", 0, 20);
        ImageSpan[] faces = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
        // Only [smile] becomes an image; [nope] stays as plain text, and the single face starts at
        // index 0.
        assertEquals(1, faces.length);
        assertEquals(0, ((Spanned) text).getSpanStart(faces[0]));
        assertEquals(1, parser.countFaces("[smile] hi [nope]"));
    }
}
