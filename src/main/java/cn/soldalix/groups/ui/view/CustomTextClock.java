package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A clock that shows the time of day as hours, minutes and seconds.
 */
public class CustomTextClock extends TextClock {

    public CustomTextClock(Context context) {
        this(context, null);
    }

    public CustomTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFormat24Hour("HH:mm:ss");
        setFormat12Hour("HH:mm:ss");
    }
}
