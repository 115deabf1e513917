/*
 * Title strip for group messages whose type passes Utility.isCode111x. It shows the message title
 * and a row of icons read from the message JSON, and hides the whole view for other types.
 * onFinishInflate must have found R.id.title and R.id.show_icons before bindData runs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class VShowTitleView extends LinearLayout {

    private TextView titleView;
    private LinearLayout iconsLayout;

    public void bindData(GroupMessage groupMessage, String webUrl) {
        if (!Utility.isCode111x(groupMessage.getType())) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        titleView.setText(StringUtils.emptyIfNull(groupMessage.getTitle()));
        // Icons are cleared before the JSON checks. Empty or unparsable JSON therefore shows the
        // title with no icons, not the previous message's icons.
        iconsLayout.removeAllViews();

        String json = groupMessage.getMsgJson();
        if (StringUtils.isEmpty(json)) {
            return;
        }
        ActivityInfo info = ActivityInfo.parse(json);
        if (info == null) {
            return;
        }

        List<String> icons = info.getIcons();
        if (icons != null && !icons.isEmpty()) {
            int index = 1;
            for (String icon : icons) {
                // Every icon except the last gets right padding, so with three icons the first two
                // are padded.
                addIcon(icon, index == icons.size());
                index ++;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        iconsLayout = (LinearLayout) findViewById(R.id.show_icons);
    }

    public VShowTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VShowTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VShowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShowTitleView(Context context) {
        super(context);
    }

    private void addIcon(String icon, boolean isLast) {
        ImageView iconView = new ImageView(getContext());
        ImageLoaderUtils.displayImage(iconView, icon);
        if (!isLast) {
            // The map_view_rounded dimension serves as the gap before the next icon.
            iconView.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.map_view_rounded), 0);
        }
        iconsLayout.addView(iconView);
    }
}
