package cn.soldalix.oem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;

/**
 * 横向操作栏
 * <p>
 * The actions of a message card in one row: comment and share, and delete for the sender. Each
 * action carries the message as its tag and goes to the card's click listener; the card's
 * header view gets the message too, so that a tap on it finds the same message.
 */
public class HorizontalOptionView extends LinearLayout {

    public HorizontalOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void bindOptions(GroupMessage message, String currentUserId, View headerView, View.OnClickListener listener) {
        removeAllViews();
        addOption(R.id.oem_option_comment, R.string.oem_option_comment, message, listener);
        addOption(R.id.oem_option_share, R.string.oem_option_share, message, listener);
        if (currentUserId != null && currentUserId.equals(message.getFromUserId())) {
            addOption(R.id.oem_option_delete, R.string.oem_option_delete, message, listener);
        }
        if (headerView != null) {
            headerView.setTag(message);
        }
    }

    private void addOption(int id, int textId, GroupMessage message, View.OnClickListener listener) {
        TextView option = new TextView(getContext());
        option.setId(id);
        option.setText(textId);
        option.setGravity(Gravity.CENTER);
        option.setTextColor(0xFF555555);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        option.setPadding(padding, padding, padding, padding);
        option.setTag(message);
        option.setOnClickListener(listener);
        addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
