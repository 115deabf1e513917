package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * The short form of a message on its card: title, then content.
 */
public class CompactInfoView extends LinearLayout {

    private TextView textView;

    public CompactInfoView(Context context) {
        this(context, null);
    }

    public CompactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCompactInfo(GroupMessage message) {
        String title = message.getTitle();
        String content = message.getContent();
        StringBuilder sb = new StringBuilder();
        if (title != null && !title.isEmpty()) {
            sb.append(title);
        }
        if (content != null && !content.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(content);
        }
        textView.setText(sb);
        setVisibility(sb.length() > 0 ? VISIBLE : GONE);
    }
}
