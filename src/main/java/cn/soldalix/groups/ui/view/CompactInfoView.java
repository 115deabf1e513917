/*
 * Reads the message's extension type as a FeeItem in JSON and writes its name, money, start and
 * end as labelled lines. Values that are empty are skipped. The view is hidden when no line
 * remains.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.FeeItem;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A contract's part of its card (1037): its name, money, start and end.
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

    /** A contract's name, money and dates, kept as its extension type (a FeeItem). */
    public void setCompactInfo(GroupMessage message) {
        // An empty extension type is not parsed, and fee stays null.
        FeeItem fee = StringUtils.isEmpty(message.getExtensionType()) ? null : FeeItem.fromJson(message.getExtensionType());
        StringBuilder sb = new StringBuilder();
        if (fee != null) {
            Context context = getContext();
            append(sb, context.getString(R.string.compact_name_hint), fee.getName());
            // Money is printed with String.valueOf; a null amount is passed on as null and so
            // skipped.
            append(sb, context.getString(R.string.compact_money_hint) + ":", fee.getMoney() == null ? null : String.valueOf(fee.getMoney()));
            append(sb, context.getString(R.string.compact_date_title) + ":", fee.getTime());
            append(sb, context.getString(R.string.compact_end_time_title) + ":", fee.getEndTime());
        }
        textView.setText(sb);
        // Hidden when there is no FeeItem or every value was empty.
        setVisibility(sb.length() > 0 ? VISIBLE : GONE);
    }

    private static void append(StringBuilder sb, String label, String value) {
        // Null or empty values add no line; a break goes only between lines, so a name and an end
        // time alone give exactly two lines.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(label).append(' ').append(value);
    }
}
