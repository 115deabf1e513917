/*
 * Shows one action row under a message, chosen by the message's status string and the current
 * user, and turns taps into ReturnListener calls. onFinishInflate looks up the label and the
 * clickable child, so bindReturn and clicks work only on a view inflated from a layout with those
 * ids. bindReturn stores the message and listener that later clicks and menu picks use. For status
 * "12" a tap opens a reused options dialog. For status "9" a tap reports a status change straight
 * away.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 退货、售后
 */
public class ReturnView extends LinearLayout implements View.OnClickListener, OptionsDialog.OnItemSelectedListener {

    private GroupMessage model;
    private ReturnListener listener;
    private TextView label;
    private View returnView;
    /**
     * Built on first use and kept, so later taps reopen the same dialog with the same three items.
     */
    private OptionsDialog menu;

    public ReturnView(Context context) {
        super(context);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReturnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = (TextView) findViewById(R.id.key);
        returnView = findViewById(R.id.return_view);
        returnView.setOnClickListener(this);
    }

    /**
     * Status "12" shows the row only to the message's sender, labelled goods_return. Status "9"
     * shows it only to the executor, labelled confirm_return. Any other status, or a "9" message
     * with no executor found, hides both this view and the child. The view and the child are
     * always switched together.
     */
    public void bindReturn(GroupMessage model, String userId, ReturnListener listener) {
        this.model = model;
        this.listener = listener;
        String status = model.getStatus();
        if ("12".equals(status)) {
            String fromUserId = model.getFromUserId();
            if (StringUtils.equals(userId, fromUserId)) {
                setVisibility(View.VISIBLE);
                returnView.setVisibility(View.VISIBLE);
                label.setText(R.string.goods_return);
            } else {
                setVisibility(View.GONE);
                returnView.setVisibility(View.GONE);
            }
        } else if ("9".equals(status)) {
            String executorId = model.getExecutorId();
            if (StringUtils.isEmpty(executorId)) {
                // The member query is filtered by message id, user id and the "executor" type. Its
                // first result's id is cached on the model through setExecutorId, so later binds
                // of the same model skip the query. A null result leaves the executor empty and
                // the row hidden.
                ArrayList<ContentQueries.MessageMember> messageMembers = ContentQueries.MessageMember.queryMembersByType(ContentUris2.messageMemberQueries.uri,
                        getContext(), model.getMsgId(), userId, "executor");

                executorId = messageMembers == null ? null : messageMembers.get(0).getMuId();
                model.setExecutorId(executorId);
            }

            if (!StringUtils.isEmpty(executorId)) {
                if (StringUtils.equals(userId, executorId)) {
                    setVisibility(View.VISIBLE);
                    returnView.setVisibility(View.VISIBLE);
                    label.setText(R.string.confirm_return);
                } else {
                    setVisibility(View.GONE);
                    returnView.setVisibility(View.GONE);
                }
            } else {
                setVisibility(View.GONE);
                returnView.setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.GONE);
            returnView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The status is read at click time from the last bound model. "12" opens the menu, "9"
        // reports "10" together with the message type, and any other status does nothing.
        if (listener == null) {
            return;
        }
        GroupMessage current = model;
        if (current == null) {
            return;
        }
        String status = current.getStatus();
        if ("12".equals(status)) {
            showMenu();
        } else if ("9".equals(status)) {
            listener.onReturn(model, "10", model.getType());
        }
    }

    private void showMenu() {
        // Returning while the dialog is showing keeps repeated taps from stacking dialogs.
        if (menu != null && menu.isShowing()) {
            return;
        }
        if (menu == null) {
            menu = new OptionsDialog(getContext());
            menu.setOnItemSelectedListener(this);
            menu.addItem(0, R.string.menu_return);
            menu.addItem(1, R.string.menu_sold);
            menu.addItem(2, R.string.cancel);
        }
        menu.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only this view's own menu is handled. Item 0 reports status "9" through onReturn, item 1
        // calls onSold, and item 2 (cancel) or any other id does nothing. The listener is the one
        // from the most recent bindReturn.
        if (dialog == menu) {
            switch (item.getId()) {
                case 0:
                    listener.onReturn(model, "9", model.getType());
                    break;
                case 1:
                    listener.onSold(model, model.getType());
                    break;
                default:
                    break;
            }
        }
    }

    public interface ReturnListener{
        void onReturn(GroupMessage message, String status, String type);
        void onSold(GroupMessage message, String type);
    }

    public interface OnReturnListener {
        void onStatusChange(cn.soldalix.groups.logic.model.MessageItem item, String status, String type);
    }
}
