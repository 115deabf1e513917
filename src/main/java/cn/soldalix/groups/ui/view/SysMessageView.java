package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The line at the top of a group's message list that shows the group's system notice. It stays
 * hidden while the group has none.
 */
public class SysMessageView extends TextView {

    private String groupId;
    private String groupNumber;
    private String userId;
    private Listener listener;

    public SysMessageView(Context context) {
        this(context, null);
    }

    public SysMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void bind(Object host, String groupId, String groupNumber, String userId, Listener listener) {
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.userId = userId;
        this.listener = listener;
        setVisibility(getText() == null || getText().length() == 0 ? GONE : VISIBLE);
    }

    /**
     * What a page does when the notice is tapped.
     */
    public interface Listener {
    }
}
