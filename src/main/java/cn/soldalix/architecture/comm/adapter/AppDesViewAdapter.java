/*
 * Binds app records into rows of the member-list layout: a rounded icon, the name, a one-line
 * description and an optional display time. convert reads each record and calls parseDescription.
 * parseDescription renders mention markup once and caches the text on the record, so a later bind
 * skips the pattern match. The keyword and group number are only stored here for the hosting page
 * to read back.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 扩展@功能，自定义recyclerview 的适配器
 * 功能：
 * 显示应用的item
 */
public class AppDesViewAdapter extends SimpleAdapter<GroupAppRecord> {
    private Context context;
    private String keyword;
    private String groupNumber;

    public AppDesViewAdapter(Context context, @Nullable List<GroupAppRecord> recordList) {
        super(R.layout.group_member_list_item, recordList);
        this.context = context;
    }

    /**
     * Swaps the backing list reference only; no change notification is sent here, so the caller
     * refreshes the list afterward.
     */
    public void setData(List<GroupAppRecord> data) {
        this.mData = data;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Same as the other constructor but lets the caller pick the row layout instead of the
     * member-list item.
     */
    public AppDesViewAdapter(Context context, int layoutResId, List<GroupAppRecord> data) {
        super(layoutResId, data);
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The group whose apps the list holds; the page rebuilds the list only when it changes.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, GroupAppRecord item) {
        super.convert(helper, item);
        ImageView iconView = helper.getView(R.id.icon);
        // The white drawable is passed as the placeholder for the rounded icon load.
        ImageLoader.loadRounded(context, item.getMsgIconNormal(), iconView, R.drawable.white);
        // The checkbox is touched only when the layout has one; false here hides it, matching how
        // the time row below passes true to show.
        if (ViewUtil.isNotNull(helper.getView(R.id.checkbox))) {
            helper.setGone(R.id.checkbox, false);
        }
        helper.setText(R.id.name, StringUtils.emptyIfNull(item.getName()));
        String des = parseDescription(context, item);
        // An empty or null description falls back to the no-latest-message string.
        helper.setText(R.id.mobile_num, !StringUtils.isNotEmpty(des) ? context.getString(R.string.no_lastest_msg) : des);
        String createTime = item.createTime;
        boolean hasCreateTime = !StringUtils.isEmpty(createTime);
        // The time row is shown only when createTime is non-empty, so a record with no time leaves
        // no blank line.
        helper.setGone(R.id.subjects, hasCreateTime);
        if (hasCreateTime) {
            helper.setText(R.id.subjects, DateUtils.formatDisplayTime(context, DateUtils.parseTime(context, createTime)));
        }

    }
    /**
     * Returns the cached parseDes first when it is non-null. A null or empty des is returned as
     * is, leaving the fallback to convert. Text without a mention is returned unchanged and not
     * cached, so the match runs again on the next bind.
     */
    protected String parseDescription(Context context, GroupAppRecord item) {
        String des = item.parseDes;
        if (des != null) {
            return des;
        }
        des = item.des;
        if (StringUtils.isNotEmpty(des)) {
            if (MentionUtil.MENTION_PATTERN.matcher(des).find()) {
                // Only the plain text of the spanned result is kept, and it is cached on the item.
                des = MentionUtil.addMentionSpans(context, des).toString();
                item.parseDes = des;
            } else {
                return des;
            }
        }
        return des;
    }
}
