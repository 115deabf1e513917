/*
 * Shows the add-members screen for one group: an embedded direct-add form above a column of entry
 * rows, each of which opens another way of adding people. Group details come from the fragment
 * arguments in onCreate, and the views are looked up in onViewCreated. onActivityCreated then
 * wires the form and builds the rows, so it depends on that lifecycle order. Row clicks are
 * dispatched on a string tag stored on each row, and sub-screens opened for a result with code
 * 4107 end this screen with their result data. The form's date picker is shown, confirmed and
 * cancelled through the person-chosen and picker callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AddPersonView;
import cn.soldalix.groups.ui.view.DiectAddpersonGroup;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.oem.GroupInvitationFragment;

import java.util.ArrayList;

@FragmentName("AddMembersFragment")
public class AddMembersFragment extends BaseFragment2
        implements View.OnClickListener, DiectAddpersonGroup.GroupActionListener,
        PickerBase.PickerEventListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Ids passed on to the other-groups pickers; stays null when the arguments carry no
     * "filter_ids" key.
     */
    private ArrayList<String> filterIds;
    private LinearLayout contentLayout;
    /**
     * Embedded direct-add form, set in onViewCreated and used by the submit button, result
     * forwarding and the date picker callbacks.
     */
    private DiectAddpersonGroup addPersonGroup;
    /**
     * Shared date picker: onPersonChosen opens it, and onConfirm copies its date back into the
     * form.
     */
    private DatePicker datePicker;

    /**
     * Called by the form once an add succeeds; finishes this screen with an empty result intent.
     */
    @Override
    public void onGroupAdded() {
        finishWithResult(new Intent());
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_members_entry, container, false);
    }

    @Override
    public void onConfirm() {
        // Hides the picker first, then hands its current date to the form as the birthday.
        datePicker.hide();
        addPersonGroup.setBirthDay(datePicker.getDate());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard closed on entry, and resizes the window when the keyboard does open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The form receives the shared picker and this fragment along with the group details.
        addPersonGroup.setGroupInfo(groupNumber, groupType, groupName, false, datePicker, this);
        addPersonGroup.setGroupActionListener(this);
        addPersonGroup.addContacts(null, true);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The second-to-last argument becomes the row's click tag, which onClick matches against.
        addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ic_add_members_from_other_groups, R.string.add_group_member_from_other_group, "other_groups", false);
        addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ic_main_right_menu_members_pressed, R.string.add_group_member_from_contacts, "contacts", false);

        // The last row that is always present is restyled to a background without a divider.
        View view = addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ico_share_social, R.string.add_members_entry_from_snx, "weixin", false);
        UIAction.setItemBackground(view, R.drawable.bg_pref_item_divider_none);
        ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupId, getCurrentUserId());
        // The join-application row is added only when the current user is a manager of this group,
        // and it gets a top margin to set it apart.
        if (ContentQueries.Member.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId())) {
            view = addEntryItem(inflater, R.layout.add_members_entry_item, R.drawable.ico_direct_add, R.string.join_group_apply_title, "members_apply", true);
            UIAction.setItemBackground(view, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached; nothing is touched then.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Codes 4101 and 4102 are handed back to the form, which handles them itself.
            case 4101:
            case 4102:
                if (addPersonGroup != null) {
                    addPersonGroup.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // 4107 is the code used by every startActivityForResult call in onClick, so a
            // successful pick from any row returns its data as this screen's result.
            case 4107:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity activity = getActivity();
            activity.onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            addPersonGroup.submit();
        } else if (id == R.id.add_members_entry_item) {
            // The action string set by addEntryItem.
            String action = (String) v.getTag(R.id.tag_obj);
            if ("direct_add".equals(action)) {
                // Launches that need the group number are skipped when the arguments lacked it.
                if (groupNumber != null) {
                    startActivityForResult(DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType), 4107);
                }
            } else if ("other_groups".equals(action)) {
                if (groupNumber != null) {
                    // This preference chooses which of two pickers lists the members of other
                    // groups; both receive filterIds, which may be null.
                    if (UserPreferences.isEduManagerEnabled(getActivity(), getCurrentUserId())) {
                        Intent intent = EduSelectOtherFragment.newIntent(getActivity(), groupNumber, groupName, filterIds);
                        startActivityForResult(intent, 4107);
                    } else {
                        Intent intent = OtherGroupMembersFragment.newIntent(getActivity(), groupNumber, groupName, filterIds);
                        startActivityForResult(intent, 4107);
                    }
                }
            } else if ("contacts".equals(action)) {
                if (groupNumber != null) {
                    startActivityForResult(NormalActivity.newContactsIntent(getActivity(), groupNumber, groupName, groupType), 4107);
                }
            } else if ("weixin".equals(action)) {
                // The invitation and join-apply screens open without a result, so this screen
                // stays open after them.
                startActivity(GroupInvitationFragment.newIntent(getActivity(), groupNumber));
            } else if ("members_apply".equals(action)) {
                Intent intent = NormalActivity.newJoinApplyIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; any absent key leaves its field null.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        if (bundle.containsKey("filter_ids")) {
            filterIds = bundle.getStringArrayList("filter_ids");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.add_members_entry_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setSubtitle(this, StringUtils.toDisplayText(groupName));
        UIAction.setRightButton(view, R.drawable.ic_ok, this);

        // These lookups must run before onActivityCreated, which uses all three views.
        addPersonGroup = (DiectAddpersonGroup) view.findViewById(R.id.add_person_group);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
    }

    /**
     * Inflates one entry row, sets its icon, text and action tag, appends it to contentLayout and
     * makes this fragment its click listener. Inflating with contentLayout as parent but not
     * attached gives the row LinearLayout.LayoutParams, which the margin code casts to. Returns
     * the row so callers can restyle it.
     */
    protected View addEntryItem(LayoutInflater inflater, int layoutRes,
                                int iconRes, int textRes, String action, boolean hasDivider) {
        View view = inflater.inflate(layoutRes, contentLayout, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.text)).setText(textRes);
        view.setTag(R.id.tag_obj, action);
        contentLayout.addView(view);
        view.setOnClickListener(this);

        // hasDivider adds a top margin of pref_item_margin_v, leaving a gap above the row.
        if (hasDivider) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            Resources res = getResources();
            lp.topMargin = res.getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        }

        return view;
    }

    /**
     * Choosing any person in the form opens the date picker; the view and type arguments are not
     * read.
     */
    @Override
    public void onPersonChosen(AddPersonView view, int type) {
        datePicker.show();
    }
}
