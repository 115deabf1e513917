/*
 * Shows the details of a subscriber group and lets the current user join or leave it, edit it as a
 * manager, and set two member permissions. loadSubscriberState looks the group up in the local
 * content store by groupId. A found record marks the user as joined and fills the views from it.
 * Without one, the group is fetched by number (request 274), and any JSON passed under "text" is
 * bound at once. Clicks start the network requests and dialogs, and every reply comes back through
 * handleResponse keyed by request id. Along the way groupNumber, groupInfo, isJoined and the
 * permission fields are updated.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SubscriberLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, options-dialog listener and image-picker callback, so
 * every dialog and picker result is routed back into the methods below.
 */
@FragmentName("SubscriberDetailFragment")
public class SubscriberDetailFragment extends BaseFragment2
        implements View.OnClickListener,
        OptionsDialog.OnItemSelectedListener,
        ImagePickerHelper.SelectionListener,
        ImagePickerHelper.ResultCallback {

    private View exitView;
    private TextView exitTextView;
    /**
     * Group parsed from the "text" argument or taken from a 274 reply; set only on the not-joined
     * path, and required before a join request is sent.
     */
    private GroupInfo groupInfo;
    private String groupId;
    /**
     * Starts as the "group_number" argument, then is overwritten by the cached record's number or
     * by bindGroupInfo, so later queries use the most recently bound value.
     */
    private String groupNumber;
    private OptionsDialog cancelMenu;
    private ImageView avatarView;
    private ImageView avatarArrow;
    private View avatarItem;
    private TextView nameView;
    private ImageView nameArrow;
    private View nameItem;
    private TextView numberView;
    private TextView infoView;
    private View infoItem;
    private ImageView infoArrow;
    /**
     * URL returned by the picker upload, held here until the avatar update succeeds (case 263) and
     * is copied into avatarUrl.
     */
    private String uploadedAvatarUrl;
    /**
     * Shown by the full-screen viewer; when empty, the viewer falls back to the default cover
     * drawable.
     */
    private String avatarUrl;

    private View memberNewItem;
    private View memberCommentItem;
    private TextView memberNewValue;
    private TextView memberCommentValue;
    /**
     * Holds "1" (allowed) or "2" (not allowed), as produced by queryPermissionState or set in
     * onItemSelected.
     */
    private String memberNewPermission;
    private String memberCommentPermission;
    /**
     * Remembers which permission row opened the shared permission menu; written by
     * showPermissionMenu and read by onItemSelected and submitPermission.
     */
    private String permissionKey;
    private TextView permissionValueView;
    private OptionsDialog permissionMenu;

    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;
    /**
     * Local record kept when the user has joined; the managers screen falls back to it when
     * groupInfo is null.
     */
    private ContentQueries.GroupInfo2 cachedGroup;

    private TextView subTitleText;

    private PersonInfoEditView personInfoEdit;

    private String groupType;
    private TextView campusName;
    private PrefItemView campusLayout;
    private boolean campusEditable;
    private ImagePickerHelper imagePicker;
    /**
     * True only when a local record for groupId exists; it decides whether the title-right and
     * exit clicks leave the group or join it.
     */
    private boolean isJoined = false;

    /**
     * Creates the picker lazily with a 64:45 crop and reuses it until onDestroyView cancels it and
     * clears the field.
     */
    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
            imagePicker.setCropAspect(64, 45);
        }
        return imagePicker;
    }

    /**
     * Tears down the dialogs, the avatar bar and the picker with the view; nulling the fields
     * makes the next view build fresh instances against the current activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cancelMenu != null) {
            cancelMenu.dismissDialog();
            cancelMenu = null;
        }
        if (permissionMenu != null) {
            permissionMenu.dismissDialog();
            permissionMenu = null;
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }
        if (imagePicker != null) {
            imagePicker.cancel();
            imagePicker = null;
        }
    }

    /**
     * 订阅号相关信息
     */
    private void loadSubscriberState() {
        // Without a group id there is nothing to look up; onCreate has already asked the activity
        // to finish in that case.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }

        // The lookup is scoped to the current user, so null means this user has not joined the
        // group.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.groupUri, groupId, getCurrentUserId());
        if (group == null) {
            isJoined = false;
            exitTextView.setText(R.string.subscriber_title);
            // Request id 274 is handled in handleResponse, which binds the first returned group
            // over whatever the "text" argument produced.
            new GroupManager(getActivity().getApplicationContext())
                    .queryGroupByNumber(274, groupNumber,
                            getCurrentUserId(), new WeakRefResponseListener(this));
            Bundle arguments = getArguments();
            if (!arguments.containsKey("text")) {
                return;
            }
            String text = arguments.getString("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            groupInfo = GroupInfo.parseJson(text);
            bindGroupInfo(groupInfo);
            // The person-info view is bound with type "9" on both the joined and not-joined paths.
            personInfoEdit.bind(this, getCurrentUserId(), getCurrentUserId(), groupNumber, "9");
            return;
        }

        cachedGroup = group;
        isJoined = true;
        exitTextView.setText(R.string.subscriber_cancel);
        // Later lookups in this method, such as member, permissions and managers, use the cached
        // record's number rather than the argument.
        groupNumber = group.getNumber();
        avatarUrl = group.getLogo();
        ImageLoaderUtils.displaySubscriber(this.avatarView, avatarUrl);
        nameView.setText(StringUtils.nullToEmpty(group.getName()));
        numberView.setText(StringUtils.nullToEmpty(group.getNumber()));
        subTitleText.setText(StringUtils.nullToEmpty(group.getName()));
        infoView.setText(StringUtils.nullToEmpty(group.getDesc()));
        ContentQueries.Member latest = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        // Only a latest member record of type "1" counts as a manager; only then do the avatar,
        // name and info rows get click listeners, otherwise their arrows are hidden and this
        // method attaches none.
        boolean isManager = latest != null && "1".equals(latest.getType());
        if (isManager) {
            this.avatarArrow.setVisibility(View.VISIBLE);
            this.nameArrow.setVisibility(View.VISIBLE);
            this.infoArrow.setVisibility(View.VISIBLE);
            avatarItem.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            infoItem.setOnClickListener(this);
        } else {
            this.avatarArrow.setVisibility(View.GONE);
            this.nameArrow.setVisibility(View.GONE);
            this.infoArrow.setVisibility(View.GONE);
        }
        // The permission rows are clickable for any joined user, manager or not.
        memberNewItem.setOnClickListener(this);
        memberCommentItem.setOnClickListener(this);
        // queryPermissionState normalises the stored value, so these checks only ever see "1" or
        // "2".
        memberNewPermission = queryPermissionState(getActivity(), getCurrentUserId(), "m_group_is_new", groupNumber);
        if ("1".equals(memberNewPermission)) {
            memberNewValue.setText(R.string.member_permission_arrow);
        } else {
            memberNewValue.setText(R.string.member_permission_un_arrow);
        }
        memberCommentPermission = queryPermissionState(getActivity(), getCurrentUserId(), "m_group_is_review", groupNumber);
        if ("1".equals(memberCommentPermission)) {
            memberCommentValue.setText(R.string.member_permission_arrow);
        } else {
            memberCommentValue.setText(R.string.member_permission_un_arrow);
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.refreshManagers(groupNumber, getCurrentUserId());
        }
        personInfoEdit.bind(this, getCurrentUserId(), getCurrentUserId(), groupNumber, "9");
        groupType = group.getIdentify();
        // Identify "1" or "3" shows no campus; otherwise SN and campus are joined with a space,
        // e.g. SN "A" and campus "B" give "A B", and a null SN with campus "B" gives " B".
        if ("1".equals(groupType) || "3".equals(groupType)) {
            campusName.setText("");
        } else {
            String campus = group.getSN();
            String loginName = group.getCampus();
            if (!StringUtils.isEmpty(loginName))
                campus = String.format("%s %s", StringUtils.nullToEmpty(campus), loginName);
            else
                campus = StringUtils.nullToEmpty(campus);
            campusName.setText(campus);
        }
    }

    /**
     * Runs once from onViewCreated, right after loadSubscriberState, so campus text bound later by
     * a 274 reply does not re-run it. An empty campus with an empty groupType stays blank, and
     * type "1" shows the waiting-for-verification text. In the else branch both cases also make
     * the row unclickable and hide its arrow. A non-empty campus gets a click listener and a
     * visible arrow.
     */
    private void updateCampusState() {
        if (StringUtils.isEmpty(campusName.getText().toString()) && campusEditable) {
            if (StringUtils.isEmpty(groupType)) {
                campusName.setText("");
            } else if ("1".equals(groupType)) {
                campusName.setText(R.string.auth_wait_title);
                campusLayout.setArrowVisible(false);
            }
        } else {
            if (StringUtils.isEmpty(campusName.getText().toString())) {
                if (StringUtils.isEmpty(groupType)) {
                    campusName.setText("");
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                } else if ("1".equals(groupType)) {
                    campusName.setText(R.string.auth_wait_title);
                    campusLayout.setClickable(false);
                    campusLayout.setArrowVisible(false);
                }
            } else {
                campusLayout.setOnClickListener(this);
                campusLayout.setArrowVisible(true);
            }
        }
    }

    /**
     * One leave-group dialog is built and reused; the guard keeps a second show call while it is
     * open.
     */
    private void showCancelMenu() {
        if (cancelMenu != null && cancelMenu.isShowing()) {
            return;
        }

        if (cancelMenu == null) {
            cancelMenu = new OptionsDialog(getActivity());
            cancelMenu.setOnItemSelectedListener(this);
            cancelMenu.addItem(0, R.string.subscriber_cancel);
            cancelMenu.addItem(1, R.string.cancel);
        }

        cancelMenu.show();
    }

    /**
     * Item ids are fixed (0 means allowed, 1 means not allowed) and only their order changes, with
     * the option that differs from the current value listed first; onItemSelected therefore
     * decides by id, not position.
     */
    private void showPermissionMenu(TextView textView, String key, String value) {
        permissionKey = key;
        permissionValueView = textView;

        if (permissionMenu == null) {
            permissionMenu = new OptionsDialog(getActivity());
            permissionMenu.setOnItemSelectedListener(this);
        } else {
            permissionMenu.clearItems();
        }

        if ("1".equals(value)) {
            permissionMenu.addItem(1, R.string.member_permission_un_arrow);
            permissionMenu.addItem(0, R.string.member_permission_arrow);
        } else {
            permissionMenu.addItem(0, R.string.member_permission_arrow);
            permissionMenu.addItem(1, R.string.member_permission_un_arrow);
        }

        // If the menu is already open, its items are still replaced, but show is not called again.
        if (permissionMenu.isShowing()) {
            return;
        }

        permissionMenu.show();
    }

    /**
     * A null or empty value, from an unknown item id, sends nothing.
     */
    private void submitPermission(String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        // The latest stored record for this key and group number is looked up; when it exists, its
        // id goes into the metadata, otherwise the id is left unset.
        ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.queryLatestByMtEx(getActivity(), groupNumber, permissionKey, getCurrentUserId());

        GroupResp groupResp = new GroupResp();
        ArrayList<MetaData> list = new ArrayList<>();
        MetaData metaData = new MetaData();
        if (record != null) {
            metaData.setId(Long.parseLong(record.getMId()));
        }
        metaData.setExtension(groupNumber);
        metaData.setMetaType(permissionKey);
        metaData.setObj(value);
        list.add(metaData);
        groupResp.setMetaDatas(list);

        // The loading dialog is opened without a cancel option and is dismissed in handleResponse.
        initHandler();
        showLoadingRes(R.string.submitting_data, false);
        new GroupManager(getActivity().getApplicationContext())
                .submitMetaData(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Also forwards the grant to the picker, creating the picker if needed, so a picker-started
     * permission request can continue.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * Replies that arrive after the fragment is detached are dropped. Case 274 dismisses no
     * loading dialog because none is opened for that query. Case 3585 finishes with an empty
     * result intent. Case 285 only reports errors. Case 263 commits uploadedAvatarUrl as the shown
     * avatar.
     */
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 274: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<GroupInfo> groups = data.getGroups();
                // An empty group list leaves the fields and views as they were, with no message.
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                groupInfo = groups.get(0);
                bindGroupInfo(groupInfo);
                break;
            }
            case 3585: {
                dismissLoading();
                BaseResp2 data = (SubscriberResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                Intent intent = new Intent();
                finishWithResult(intent);
                break;
            }
            case 285: {
                dismissLoading();
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                break;
            }
            case 263:
                dismissLoading();
                BaseResp2 data = (BaseResp2) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                ImageLoaderUtils.displaySubscriber(this.avatarView, uploadedAvatarUrl);
                avatarUrl = uploadedAvatarUrl;
                showToast(R.string.action_successful);
                break;
            default:
                break;
        }
    }

    /**
     * The picker's request codes 7001 to 7003 go to the picker whatever the result code is. Other
     * codes are handled only on RESULT_OK: code 1 comes from the name and description editors and
     * reloads state from the local store, and code 1001 goes to the person-info view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().handleActivityResult(requestCode, resultCode, data);
                return;
            default:
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadSubscriberState();
                    break;

                case 1001:
                    PersonInfoEditView personInfoEditView = personInfoEdit;
                    if (personInfoEditView == null) {
                        return;
                    }
                    personInfoEditView.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_img_btn) {
            // Title-right and exit clicks share one rule: a joined user gets the leave dialog,
            // otherwise a join is sent with the group's id.
            if (isJoined) {
                showCancelMenu();
            } else {
                // Before the group has been bound, for example while the 274 reply is pending, a
                // join click is ignored.
                if (groupInfo == null) {
                    return;
                }
                initHandler();
                new SubscriberLogic(getActivity().getApplicationContext())
                        .addSubscriber(groupInfo.getGroupId(), getCurrentUserId(), "1", new WeakRefResponseListener(this));
                showLoadingRes(R.string.group_info_add, true);
            }
        } else if (id == R.id.avatar_item) {
            // The picker opens only when the storage check passes.
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }
            getImagePicker().show();
        } else if (id == R.id.name_item) {
            TextView textView = nameView;
            if (textView == null) {
                return;
            }
            String text = textView.getText().toString();
            // Both editors use request code 1, so either result reloads the whole state in
            // onActivityResult.
            Intent intent = NormalActivity.createEditIntent(getActivity(), 0, groupId, groupNumber);
            String name = getString(R.string.subscriber_name);
            EditSingleText.putTextExtras(intent, name, text, getString(R.string.hint_input_what, name), 0, getString(R.string.hint_input_what, name), 1, true, 16);
            startActivityForResult(intent, 1);
        } else if (id == R.id.info_item) {
            TextView textView = infoView;
            if (textView == null) {
                return;
            }
            String text = textView.getText().toString();
            Intent intent = NormalActivity.createEditIntent(getActivity(), 1, groupId, groupNumber);
            String name = getString(R.string.group_info_group_desc);
            EditSingleText.putTextExtras(intent, name, text, getString(R.string.hint_input_what, name), 0, null, 3, true, 100);
            startActivityForResult(intent, 1);
        } else if (id == R.id.avatar) {
            // The viewer gets a single image, with saving enabled.
            ViewImage vi = new ViewImage();
            if (StringUtils.isEmpty(avatarUrl)) {
                vi.setDrawableResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                vi.setRemoteUri(avatarUrl);
            }
            ArrayList<ViewImage> viewImages = new ArrayList<>();
            viewImages.add(vi);
            Intent intent = ViewImages.createIntentFromList(getActivity(), viewImages, 0);
            ViewImages.setSaveEnabled(intent, true);
            startActivity(intent);
        } else if (id == R.id.exit_view || id == R.id.exit) {
            if (isJoined) {
                showCancelMenu();
            } else {
                if (groupInfo == null) {
                    return;
                }
                initHandler();
                SubscriberLogic logic = new SubscriberLogic(getActivity().getApplicationContext());
                logic.addSubscriber(groupInfo.getGroupId(), getCurrentUserId(), "1", new WeakRefResponseListener(this));
                showLoadingRes(R.string.group_info_add, true);
            }
        } else if (id == R.id.title_right_btn || id == R.id.setting_item) {
            startActivity(NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameView.getText().toString(), "9"));

        } else if (id == R.id.member_new_item) {
            showPermissionMenu(memberNewValue, "m_group_is_new", memberNewPermission);

        } else if (id == R.id.member_comment_item) {
            showPermissionMenu(memberCommentValue, "m_group_is_review", memberCommentPermission);

        } else if (id == R.id.member_permission_layout) {
            // nothing to do
        } else if (id == R.id.managers_layout) {
            // The managers screen needs both ids; name and type come from groupInfo first, then
            // from the cached record, and stay null if neither exists.
            if (groupId == null || groupNumber == null) {
                return;
            }
            String groupName = null;
            // This local shadows the groupType field, so the field is left unchanged.
            String groupType = null;
            if (groupInfo != null) {
                groupName = groupInfo.getName();
                groupType = groupInfo.getType();
            } else if (cachedGroup != null) {
                groupName = cachedGroup.getName();
                groupType = cachedGroup.getType();
            }
            startActivity(NormalActivity.createManagersIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            return;

        } else if (id == R.id.group_switch_layout) {
            startActivity(NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameView.getText().toString(), "9"));

        }

    }

    /**
     * groupId is required; if it is missing the activity is finished, but the fragment still
     * creates its view, where loadSubscriberState returns early.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        if (StringUtils.isEmpty(groupId)) {
            getActivity().finish();
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscriber_detail, container, false);
    }

    /**
     * Views must be looked up before loadSubscriberState writes to them, and updateCampusState
     * must follow it because it reads the campus text that was just set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.subscriber_about_title);

        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        exitView = view.findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);
        exitTextView = (TextView) view.findViewById(R.id.exit);
        exitTextView.setOnClickListener(this);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);

        nameItem = view.findViewById(R.id.name_item);
        nameView = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);
        numberView = (TextView) view.findViewById(R.id.number);

        infoItem = view.findViewById(R.id.info_item);
        infoView = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);

        memberNewItem = view.findViewById(R.id.member_new_item);
        memberNewValue = (TextView) view.findViewById(R.id.member_new_value);
        ImageView memberNewArrow = (ImageView) view.findViewById(R.id.member_new_arrow);
        memberCommentItem = view.findViewById(R.id.member_comment_item);
        memberCommentValue = (TextView) view.findViewById(R.id.member_comment_value);
        ImageView memberCommentArrow = (ImageView) view.findViewById(R.id.member_comment_arrow);

        campusLayout = (PrefItemView) view.findViewById(R.id.campus_layout);
        campusName = (TextView) view.findViewById(R.id.campus_name);
        campusLayout.setValueView(campusName);
        campusLayout.setArrowVisible(false);

        view.findViewById(R.id.group_switch_layout).setOnClickListener(this);

        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);

        // 个人信息
        personInfoEdit = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);
        loadSubscriberState();
        updateCampusState();
        // The manager row is clickable only when push is enabled and hidden otherwise.
        if (AppConfig.enablePush) {
            view.findViewById(R.id.manager_layout).setOnClickListener(this);
        } else {
            view.findViewById(R.id.manager_layout).setVisibility(View.GONE);
        }
        view.findViewById(R.id.setting_item).setVisibility(View.VISIBLE);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
    }

    /**
     * Unlike the cached path, groupNumber and the shown number come from the group's id, and the
     * campus uses the school name.
     */
    private void bindGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        groupType = groupInfo.getIdentify();
        groupNumber = groupInfo.getGroupId();
        avatarUrl = groupInfo.getLogo();
        ImageLoaderUtils.displaySubscriber(this.avatarView, avatarUrl);
        nameView.setText(StringUtils.nullToEmpty(groupInfo.getName()));
        numberView.setText(StringUtils.nullToEmpty(groupInfo.getGroupId()));
        infoView.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
        subTitleText.setText(StringUtils.nullToEmpty(groupInfo.getName()));
        if ("1".equals(groupType) || "3".equals(groupType)) {
            campusName.setText("");
        } else {
            String campus = groupInfo.getSchoolName();
            String loginName = groupInfo.getCampus();
            if (!StringUtils.isEmpty(loginName))
                campus = String.format("%s %s", StringUtils.nullToEmpty(campus), loginName);
            else
                campus = StringUtils.nullToEmpty(campus);
            campusName.setText(campus);
        }
    }

    /**
     * Maps the stored value to "1" or "2": a missing or empty value, or "true" in any case, gives
     * "1"; any other text, such as "false", gives "2". Permissions therefore default to allowed.
     */
    private String queryPermissionState(Context context, String userId, String key, String extValue) {
        String value = ContentQueries.MessageRecord2.queryObjByMtEx(context, userId, key, extValue);
        if (!StringUtils.isEmpty(value) && !"TRUE".equalsIgnoreCase(value)) {
            value = "2";
        } else {
            value = "1";
        }
        return value;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Leaving sends mode "d" with groupNumber, whereas joining sends mode "1" with groupInfo's
        // id; the dialog's second item only closes it.
        if (cancelMenu == dialog) {
            // 退出
            if (item.getId() == 0) {
                initHandler();
                SubscriberLogic logic = new SubscriberLogic(getActivity().getApplicationContext());
                logic.addSubscriber(groupNumber, getCurrentUserId(), "d", new WeakRefResponseListener(this));
                showLoadingRes(R.string.group_info_exiting, true);
            }
        } else if (dialog == permissionMenu) {
            String value = null;
            // The row text and cached value change before the server answers, and no reply handled
            // here reverts them. Id 0 stores "1" and sends "true", and id 1 stores "2" and sends
            // "false".
            switch (item.getId()) {
                case 0:
                    permissionValueView.setText(R.string.member_permission_arrow);
                    if (permissionValueView == memberNewValue) {
                        memberNewPermission = "1";
                    } else if (permissionValueView == memberCommentValue) {
                        memberCommentPermission = "1";
                    }
                    value = "true";
                    break;

                case 1:
                    permissionValueView.setText(R.string.member_permission_un_arrow);
                    if (permissionValueView == memberNewValue) {
                        memberNewPermission = "2";
                    } else if (permissionValueView == memberCommentValue) {
                        memberCommentPermission = "2";
                    }
                    value = "false";
                    break;
            }
            submitPermission(value);
        }
    }

    /**
     * Uploads the chosen image through the picker; the result arrives in onResult.
     */
    @Override
    public void onImageSelected(ImagePickerHelper helper, String imagePath) {
        helper.uploadImage(imagePath, R.string.uploading_avatar, false);
    }

    /**
     * A non-empty URL means the upload worked: it is saved and the group avatar update is sent
     * with groupId parsed as a long. An empty URL closes the loading dialog and shows the message
     * from the upload response.
     */
    @Override
    public void onResult(ImagePickerHelper helper, String url, Response response) {
        if (!StringUtils.isEmpty(url)) {
            String userId = getCurrentUserId();
            uploadedAvatarUrl = url;

            UserInfo2 userInfo = new UserInfo2();
            userInfo.setUserId(userId);
            userInfo.setAvatar(uploadedAvatarUrl);

            initHandler();
            new GroupManager(getActivity()).updateAvatar(Long.parseLong(groupId), uploadedAvatarUrl, userId, new WeakRefResponseListener(this));
            return;
        }
        dismissLoading();
        UIAction.showResponseMessage(this, getActivity(), response, 0);
    }
}
