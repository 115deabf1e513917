package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A line at the top of a group's message list that asks the user to publish something. It shows
 * only while a publish footer is there to publish with.
 */
public class RemindToPublishView extends TextView {

    public RemindToPublishView(Context context) {
        super(context);
        setText(R.string.remind_to_publish);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setVisibility(GONE);
    }

    public void bind(Object host, PublishMessageFooter footer, String groupId, String groupName,
                     String groupType, String groupNumber, String userId) {
        setVisibility(footer != null && groupNumber != null ? VISIBLE : GONE);
    }
}
