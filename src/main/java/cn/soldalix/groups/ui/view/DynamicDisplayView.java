package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The display part of a dynamic message: its content; a tap goes to the listener.
 */
public class DynamicDisplayView extends TextView {

    public DynamicDisplayView(Context context) {
        super(context);
    }

    public DynamicDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(GroupMessage message, View.OnClickListener listener) {
        setText(message.getContent() == null ? "" : message.getContent());
        setTag(message);
        setOnClickListener(listener);
        setVisibility(VISIBLE);
    }
}
