/*
 * Lists the other members of a group as clickable rows, and opens a nickname editor for the tapped
 * member from the host fragment. Rows are built only when sourceType is "22", and any other source
 * hides the view. Reloads come through the handler: a message with what 1 rebuilds the rows while
 * the fragment is added. release clears pending messages and drops the observer and the handler,
 * which is null afterwards.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.EditNickNameFragment;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

public class VShowChildView extends LinearLayout implements Handler.Callback, View.OnClickListener {

    private BaseFragment2 fragment;
    private ContentChangeObserver contentObserver;
    private Handler handler = new Handler(this);

    private String userId;
    private String groupId;
    private String sourceType;

    private void loadChildren() {
        // Clearing first stops repeated loads from stacking duplicate rows.
        removeAllViews();
        if (!"22".equals(sourceType)) {
            setVisibility(GONE);
            return;
        }
        final List<ContentQueries.Member> objects = ContentQueries.Member.listOthers(getContext(), groupId, userId, userId);
        // A null list leaves the view empty after the clear above.
        if (objects == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 1;
        for (ContentQueries.Member item : objects) {
            // Only the final row gets true, so with three members the third call passes isLast.
            addChildItem(inflater, item, index == objects.size());
            index++;
        }
    }

    private void addChildItem(LayoutInflater inflater, ContentQueries.Member item, boolean isLast) {
        View view = inflater.inflate(R.layout.pref_item_a, this, false);
        View clickView = view.findViewById(R.id.item);
        clickView.setOnClickListener(this);
        // The member is stored in the tag so onClick can recover it.
        clickView.setTag(item);
        ((TextView) view.findViewById(R.id.key)).setText(getContext().
                getString(R.string.v_show_child_nick_title, StringUtils.emptyIfNull(item.getContactJson())));
        ((TextView) view.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(item.getName()));
        // The last row switches to bg_pref_item_divider_none while keeping its padding.
        if (isLast) {
            UIAction.setBackgroundResourceKeepPadding(clickView, R.drawable.bg_pref_item_divider_none);
        }
        addView(view);
    }

    public void release() {
        unregisterObserver();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void unregisterObserver() {
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        final Fragment f = fragment;
        // Messages are dropped when no fragment is set or it is not added. Returning false lets
        // the Handler's own handleMessage run as well.
        if (f == null || !f.isAdded()) {
            return false;
        }
        if (msg.what == 1) {
            loadChildren();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item: {
                ContentQueries.Member ro = (ContentQueries.Member) v.getTag();
                if (ro == null) {
                    return;
                }
                // Without a tag or a group id, the tap does nothing.
                if (groupId == null) {
                    return;
                }
                String recordId = ro.getRecordId();
                Intent intent = NormalActivity.newMemberIntent(getContext(), recordId, groupId, ro.getPersonId(), ro.getName(),
                        ro.getUserType(), sourceType, EditNickNameFragment.class);
                // The editor title is the label text of the tapped row, and the member's current
                // name is the starting text.
                EditSingleText.putTextExtras(intent, ((TextView) v.findViewById(R.id.key)).getText().toString(),
                        ro.getName(), getContext().getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name,
                        getContext().getString(R.string.set_my_info_in_group_hint_name),
                        1, true, 20);
                // Started from the fragment, not from the view's context.
                fragment.startActivity(intent);
                break;
            }
        }
    }

    public VShowChildView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VShowChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VShowChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShowChildView(Context context) {
        super(context);
    }
}
