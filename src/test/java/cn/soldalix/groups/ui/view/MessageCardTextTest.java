/*
 * Binds a style message (type 1163) into a card view and checks how its text is split: a stored
 * characters-per-line figure for style "7", times the four lines asked for, sets how much goes to
 * the main text, and the rest goes to a second, visible text view.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.GroupMessage;

/** A style message's card text, cut at the characters per line seen before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCardTextTest {

    @Test
    public void styleTextPastTheCutShowsItsRestBelow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating so the card layout's theme attributes resolve.
        activity.setTheme(R.style.AppTheme);
        View card = activity.getLayoutInflater().inflate(R.layout.card_message_list_item, null);
        MessageCardItem item = new MessageCardItem(card);
        // The same style key "7" is passed to bindTextLines, so this stored figure is the one the
        // cut uses.
        UserPreferences.setStyleCharSingleLineFloatCount(activity, "7", 2.5f);
        GroupMessage message = new GroupMessage();
        message.setType("1163");
        message.setContent("Tom helped every classmate clean the lab after the science fair");

        item.bindTextLines(activity, "7", message, 4, false);

        // 2.5 characters a line over 4 lines keep the first 10 characters.
        assertEquals("Tom helped", ((TextView) card.findViewById(R.id.main_text)).getText().toString());
        TextView rest = (TextView) card.findViewById(R.id.multi_text);
        assertEquals(View.VISIBLE, rest.getVisibility());
        // The rest starts at index 10 with its leading space, so the main text and the rest joined
        // give back the full content.
        assertEquals(" every classmate clean the lab after the science fair", rest.getText().toString());
    }
}
