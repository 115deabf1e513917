/*
 * Shows the summary of a GroupMessage and hides itself when that summary is null or empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The data board of a message card: the summary of the message's figures.
 */
public class MessageDataBoardView extends TextView {

    public MessageDataBoardView(Context context) {
        super(context);
    }

    public MessageDataBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(GroupMessage message) {
        // The message must not be null, as its summary is read directly.
        CharSequence summary = message.getSummary();
        setText(summary == null ? "" : summary);
        // GONE rather than INVISIBLE, so an empty board takes no space in the card.
        setVisibility(summary == null || summary.length() == 0 ? GONE : VISIBLE);
    }
}
