/*
 * Shows the current user's member record in a group: a tappable name line and an optional role
 * line. bind looks up the member for the group and contact, hides the view when there is none, and
 * keeps the fragment and group details that onClick needs. onClick opens the name editor for a
 * result. The host must then pass its onActivityResult to this view so the new name appears.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.EditNickNameFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The user's own row in a group: the name the group shows for them and, when asked, their role.
 * Tapping the name opens the name editor for request 1001; the host hands the result back to
 * onActivityResult, which shows the new name.
 */
public class PersonInfoEditView extends LinearLayout implements View.OnClickListener {

    /**
     * Built in the constructor; its 48dp minimum height is 144px at density 3.
     */
    private final TextView nameView;
    private final TextView userTypeView;
    /**
     * Read only in bind, so set it before binding.
     */
    private boolean displayUserType;
    private Fragment fragment;
    private String groupNumber;
    private String groupType;
    /**
     * Null until bind finds a record; while null, taps do nothing.
     */
    private ContentQueries.Member member;

    public PersonInfoEditView(Context context) {
        this(context, null);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        nameView.setOnClickListener(this);
        addView(nameView);
        userTypeView = new TextView(context);
        userTypeView.setVisibility(GONE);
        addView(userTypeView);
    }

    public void setDisplayUserType(boolean displayUserType) {
        this.displayUserType = displayUserType;
    }

    /**
     * Shows the stored member row of contactId in the group; nothing shows when there is none.
     */
    public void bind(Fragment fragment, String userId, String contactId, String groupNumber, String groupType) {
        this.fragment = fragment;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        // The record comes from local storage; if none matches, the view is hidden and member
        // stays null.
        member = ContentQueries.Member.query(getContext(), groupNumber, contactId, userId);
        if (member == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameView.setText(getContext().getString(R.string.person_info_name_in_group_fmt,
                StringUtils.nullToEmpty(member.getName())));
        userTypeView.setText(StringUtils.nullToEmpty(member.getUserType()));
        // The role text is always set, but it shows only when displayUserType was true at bind
        // time.
        userTypeView.setVisibility(displayUserType ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (member == null || fragment == null) {
            return;
        }
        String hint = getContext().getString(R.string.set_my_info_in_group_hint_name);
        // The editor gets the record id, the group's parent id looked up by group number, and the
        // member's person id, name and role.
        Intent intent = NormalActivity.newMemberIntent(getContext(), member.getRecordId(),
                ContentQueries.GroupInfo2.queryPIdByNumberForUser(getContext(), groupNumber),
                member.getPersonId(), member.getName(), member.getUserType(), groupType, EditNickNameFragment.class);
        EditSingleText.putTextExtras(intent, hint, member.getName(), hint,
                R.string.set_my_info_in_group_hint_name, hint, 1, true, 20);
        // 1001 must match the check in onActivityResult, or the result is ignored.
        fragment.startActivityForResult(intent, 1001);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for 1001 that carries data goes on.
        if (requestCode != 1001 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra("text");
        // An empty name leaves the shown text as it was.
        if (!StringUtils.isEmpty(name)) {
            nameView.setText(getContext().getString(R.string.person_info_name_in_group_fmt, name));
        }
    }
}
