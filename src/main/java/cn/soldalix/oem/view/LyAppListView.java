package cn.soldalix.oem.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupSession;

/** The apps of the session's group, in a row under the teacher's home page. */
public class LyAppListView extends LinearLayout {

    public LyAppListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Reads the apps of the session's group again. */
    public void refresh() {
        removeAllViews();
        String groupId = GroupSession.getGroupId();
        if (groupId == null) {
            return;
        }
        for (ContentQueries.GroupAppRecord app : ContentQueries.GroupAppRecord.listByGroup(getContext(), groupId,
                UserInfo.getInstance().getUserId())) {
            TextView name = new TextView(getContext());
            name.setText(app.getAppName());
            name.setPadding(16, 16, 16, 16);
            addView(name);
        }
    }
}
