/*
 * Drives a class group's information screen, which shows the group name, a circular cover image,
 * the group leader, a medal-wall entry and a grid of members, and lets editing users rename the
 * group, change the cover, pick a leader, remove members or dissolve the group. Arguments read in
 * onCreate feed onViewCreated, which binds the views and hides most of them. onActivityCreated
 * then works out edit rights and either calls refreshView from the locally stored group or fetches
 * the group first. Server replies come back through handleResponse, which switches on the request
 * id and routes member lists through loadMembers and setMemberList into MemberGridAdapter. The
 * members list, the leader fields and the grid's flag bits are shared between these steps.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddClassGroup;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 班级群信息
 *
 */
@FragmentName("ClassGroupMemberFragment")
public class ClassGroupMemberFragment extends BaseFragment2 implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener, ImagePickerHelper.SelectionListener, ImagePickerHelper.ResultCallback {

    /**
     * Request codes run 1, 2, 3 for editing the name, selecting members and adding a leader, which
     * keeps them apart from the 7001 to 7003 codes that onActivityResult hands to the image
     * picker.
     */
    private static int REQUEST_BASE = 1;
    private static int REQUEST_EDIT_NAME = REQUEST_BASE;

    // 选择成员
    private static int REQUEST_SELECT_MEMBER = REQUEST_EDIT_NAME + 1;


    private TextView groupNameLabel;
    private GroupClassRequest memberSender;
    /** 群成员列表 */
    private List<ContentQueries.Member> members;
    private View groupNameItem;
    private MemberGridExtGridView memberGrid;
    private MemberGridAdapter memberAdapter;
    private String groupName;
    private ImagePickerHelper imagePicker;
    private String groupId;

    // 群号
    private String groupNumber;
    private String parentId;
    private AlertDialogExt messageDialog;
    private ImageView avatarImage;
    /** 封面地址 */
    private String avatarUrl;
    private View avatarItem;
    private View avatarArrow;

    /** 勋章墙 */
    private View medalWallItem;
    /** 副标题 */
    private String subTitle;

    private ImageView arrowImage;
    /** 是否可以编辑 */
    private boolean canEdit;
    /** 是否正在删除 */
    private boolean deleting;

    private MemberChangeReceiver memberChangeReceiver;

    private String groupType;

    private TextView leaderValue;
    // 群主资料
    private List<GroupRelationInfo> leaders;
    private ArrayList<String> leaderIds;

    /**
     * Worked value: REQUEST_SELECT_MEMBER is 2, so this is 3. Unlike the codes above, it is an
     * instance field.
     */
    private int REQUEST_ADD_GROUP_LEADER = REQUEST_SELECT_MEMBER + 1;

    /**
     * Listens on the local broadcast filter from getMemberChangeFilter and reloads the first page
     * of members whenever a person is added, deleted or edited.
     */
    private class MemberChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the fragment has been detached, and loadMembersPage
            // needs getActivity(), so the reload is skipped then.
            if (!isAdded()) {
                return;
            }
            loadMembersPage(0);
        }
    }

    /**
     * 解散当前群组
     */
    private void dissolveGroup() {
        initHandler();

        GroupManager ctrl = new GroupManager(getActivity());
        // groupId has to hold a decimal number here, or Long.parseLong throws
        // NumberFormatException before any request is sent.
        long gi = Long.parseLong(groupId);
        ctrl.dissolveGroup(gi, getCurrentUserId(), new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, false);
    }

    private ImagePickerHelper getImagePicker() {
        if (imagePicker == null) {
            // The picker is created lazily. onDestroyView cancels it and sets it to null, so the
            // next call after the view is recreated builds a fresh one.
            imagePicker = new ImagePickerHelper(getActivity(), this, this, this);
            // Sets the crop aspect ratio for the cover to 64:45.
            imagePicker.setAspectRatio(64, 45);
        }
        return imagePicker;
    }

    /**
     * Shows the sections that onViewCreated hid, starts the member load (the reply goes to
     * handleResponse), registers the member-change receiver and fills the name and cover from the
     * locally stored group.
     */
    private void refreshView() {
        memberGrid.setVisibility(View.VISIBLE);
        avatarItem.setVisibility(View.VISIBLE);
        groupNameItem.setVisibility(View.VISIBLE);

        String ui = getCurrentUserId();

        ContentQueries.GroupInfo2 d = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, parentId, ui);
        // The medal wall entry appears only when the parent group, looked up by parentId, exists
        // locally and has type "2".
        if (d != null && "2".equals(d.getType())) {
            medalWallItem.setVisibility(View.VISIBLE);
        } else {
            medalWallItem.setVisibility(View.GONE);
        }

        initHandler();
        GroupManager gm = new GroupManager(getActivity().getApplicationContext());
        // Requests page 0 of the members. The reply is expected to reach handleResponse and then
        // loadMembers.
        gm.loadGroupMembers(ui, groupType, groupNumber, "group_members", true, 0L, new WeakRefResponseListener(this));

        // The receiver registered here is the one onDestroyView unregisters, so the field must
        // keep pointing at it.
        memberChangeReceiver = new MemberChangeReceiver();
        GroupManager.registerLocalReceiver(getActivity(), memberChangeReceiver, getMemberChangeFilter());

        // The local lookup is repeated, this time by this group's own id, to get its current name
        // and logo.
        d = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
        String avatarPath = null;
        if (d != null) {
            UIAction.setItemValue(groupNameItem, d.getName());
            avatarPath = d.getLogo();
        }
        loadAvatar(avatarPath);
        // avatarUrl is stored after loadAvatar so that tapping the cover opens the same image that
        // is shown; null means the default cover is used.
        avatarUrl = avatarPath;
    }

    private void loadAvatar(String url) {
        // Loads only when there is a URL and storage is available. Otherwise it falls back to the
        // bundled group icon.
        if (!StringUtils.isEmpty(url) && IoUtils.isStorageAvailable()) {
            DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_class_group);
            builder.showImageForEmptyUri(R.drawable.ic_class_group);
            builder.showImageOnFail(R.drawable.ic_class_group);
            // The processor makes the thumbnail circular. The same icon covers the loading,
            // empty-URI and failure states, so the slot is never blank.
            builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
            DisplayImageOptions options = builder.build();
            url = ApiUrls.getThumbnailUrl(url);
            ImageLoaderUtils.displayWithOptions(avatarImage, url, options);
        } else {
            // Cancelling first stops an earlier, still-running load from replacing the default
            // icon when it finishes.
            ImageLoaderUtils.cancelDisplayTask(avatarImage);
            avatarImage.setImageResource(R.drawable.ic_class_group);
        }
    }

    /**
     * 成员变动的本地广播过滤器。
     */
    protected IntentFilter getMemberChangeFilter() {
        // Matches the four person-change actions that the MemberChangeReceiver reacts to.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.ADD_PERSON");
        filter.addAction("cn.soldalix.school.action.DELETE_PERSON");
        filter.addAction("cn.soldalix.school.action.EDIT_PERSON_INFO");
        filter.addAction("cn.soldalix.school.action.MODIFY_MOBILE");
        return filter;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Forwards the grant to the picker so that any camera or gallery action it was waiting on
        // can go ahead.
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies are delivered asynchronously and every branch below touches views or
        // getActivity(), so nothing is handled once the fragment is detached.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {

            // Id 268 is the one deleteMembers passes to removeMembers. On success the grid keeps
            // its current flags and redraws, and then members are reloaded from page 0.
            case 268: {
                dismissLoading();
                BaseResp2 p = (GroupResp) response.getData();
                if (p == null || p.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    // 删除成员成功
                    MemberGridExtGridView g = memberGrid;
                    // memberGrid is checked because the reply can come back when the grid was
                    // never assigned.
                    if (g != null) {
                        int flag = g.getFlags();
                        g.setFlags(flag);
                        g.refresh();
                    }
                    GroupManager ctrl = new GroupManager(getActivity().getApplicationContext());
                    ctrl.loadGroupMembers(getCurrentUserId(), groupType, groupNumber, "group_members", true, 0L, new WeakRefResponseListener(this));

                    // 重新加载群聊天列表
                    ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, parentId, getCurrentUserId());
                    // When the parent group exists locally, its class group list is fetched again
                    // so that it reflects the change.
                    if (gi != null) {
                        GroupClassRequest r = new GroupClassRequest(getActivity().getApplicationContext());
                        r.queryClassGroupList(getCurrentUserId(), gi.getNumber(), gi.getGroupId(), new WeakRefResponseListener(this));
                    }
                }
                break;
            }

            // Keeps only relations whose type2 is not "2". The first remaining entry's name is
            // shown as the leader, and the whole filtered list becomes leaders.
            case 2069: {
                dismissLoading();
                GroupResp p = (GroupResp) response.getData();
                if (p == null || p.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    break;
                }
                List<GroupRelationInfo> list = p.getRelations();
                if (list == null || list.isEmpty()) {
                    break;
                }
                // 去掉类型为 "2" 的记录
                Iterator<GroupRelationInfo> iterator = list.iterator();
                // Removal goes through the iterator, because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                while (iterator.hasNext()) {
                    if ("2".equals(iterator.next().getType2())) {
                        iterator.remove();
                    }
                }
                if (list.isEmpty()) {
                    break;
                }
                // Worked example: relations [A type2 "2", B type2 "1"] reduce to [B], so the label
                // shows B.
                GroupRelationInfo info = list.get(0);
                leaders = list;
                leaderValue.setText(info.getName());
                break;
            }

            // Id 265 is the one onActivityCreated passes to queryGroupInfo when the group is not
            // stored locally. Unlike the other branches, this one does not dismiss a loading
            // indicator.
            case 265: {
                GroupResp p = (GroupResp) response.getData();

                if (p == null || p.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    GroupInfo gi = p.getGroup();
                    if (gi == null) {
                        break;
                    }

                    // The server's numeric id becomes groupId, while its group id string becomes
                    // groupNumber, which the member and removal requests use.
                    this.groupId = String.valueOf(gi.getId());
                    this.groupNumber = gi.getGroupId();
                    this.groupName = gi.getName();

                    this.avatarUrl = gi.getLogo();
                    // refreshView runs only after these fields are set, because it reads
                    // groupNumber for the member request and groupId for the local lookup.
                    refreshView();
                }
                break;
            }

            // On success the fragment closes only when deleting is set, and only the confirm
            // buttons in onClick set that flag.
            case 263: {
                dismissLoading();
                BaseResp2 p = (GroupResp) response.getData();
                if (p == null || p.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    if (deleting) {
                        finishSelf();
                    }
                }
                break;
            }

            // Reply carrying a member list. loadMembers checks the code again and ignores a
            // missing or empty relations list.
            case 261: {
                GroupResp p = (GroupResp) response.getData();
                if (p == null || p.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    loadMembers(p);
                }
                break;
            }
            // Ids not handled here go to the base class.
            default:
                super.handleResponse(response);
                break;

        }
    }

    /**
     * Runs after onViewCreated, so the grid, arrows and items it changes already exist. Edit
     * rights have to be settled before refreshView runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String ui = getCurrentUserId();
        memberGrid.setOtherItemViewFactory(new GroupMembersFragment.GridItemViewFactory());

        // Without parentId there is no membership to check, and the screen stays read-only.
        if (!StringUtils.isEmpty(parentId)) {
            ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), parentId, ui, ui);
            if (member != null) {
                String type = member.getType();
                // The current user can edit if their membership record in the parent group has
                // type "1", or failing that, user type "2".
                canEdit = "1".equals(type);
                if (!canEdit) {
                    canEdit = "2".equals(member.getUserType());
                }

                if (canEdit) {
                    UIAction.setRightTitleImageButton(getView(), R.drawable.ic_more, this);
                    // Flag value 3 is written to the grid only for editors. The adapter's delete
                    // icons depend on bit 4, which onGridItemClick sets separately.
                    memberGrid.setFlags(3);
                    arrowImage.setVisibility(View.VISIBLE);
                    avatarArrow.setVisibility(View.VISIBLE);

                    avatarItem.setOnClickListener(this);
                    groupNameItem.setOnClickListener(this);
                }
            }
        }

        // If the group is stored locally the screen fills at once; otherwise the group info is
        // fetched and handleResponse calls refreshView when the reply arrives.
        ContentQueries.GroupInfo2 d = ContentQueries.GroupInfo2.findGroupById(getActivity(), ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
        if (d == null) {
            initHandler();
            GroupManager ctrl = new GroupManager(getActivity());
            ctrl.queryGroupInfo(265, groupId, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            refreshView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Codes 7001 to 7003 belong to the image picker and are forwarded whatever the result
        // code. All other codes need RESULT_OK.
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003: {
                getImagePicker().handleActivityResult(requestCode, resultCode, data);
                break;
            }
            // A cancelled or failed result for any other code goes to the base class unchanged.
            default: {
                if (resultCode != Activity.RESULT_OK) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // The edited name is returned in the "text" extra. It updates both the field that
                // later intents use and the displayed value, with null shown as empty.
                if (REQUEST_EDIT_NAME == requestCode) {
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");
                    groupName = text;
                    UIAction.setItemValue(groupNameItem, StringUtils.orEmpty(text));

                } else if (requestCode == REQUEST_ADD_GROUP_LEADER) {
                    if (data == null) {
                        return;
                    }
                    //班级群主
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        break;
                    }
                    // The leader picker returns the chosen member as JSON in the "text" extra. An
                    // empty extra ends the switch, and unparseable JSON returns.
                    GroupRelationInfo group = GroupRelationInfo.parseJson(json);
                    if (group == null) {
                        return;
                    }
                    // The new pick is marked type "1" and every earlier leader is changed to "2".
                    // Worked example: leaders [X] plus pick Y gives [X type "2", Y type "1"], and
                    // the whole list is sent.
                    group.setType("1");

                    // Mobile numbers are cleared on every entry, including the new one, before the
                    // list goes into the request.
                    if (leaders != null && !leaders.isEmpty()) {
                        for (GroupRelationInfo info : leaders) {
                            info.setType("2");
                            info.setMobile(null);
                        }
                    }

                    // leaders stays null until a member list with relations or a 2069 reply has
                    // filled it, so a list is created here.
                    if (leaders == null) {
                        leaders = new ArrayList<>();
                    }
                    group.setMobile(null);
                    leaders.add(group);

                    // One request sender is created lazily and reused for later leader changes.
                    if (memberSender == null) {
                        memberSender = new GroupClassRequest(getActivity().getApplicationContext());
                    }

                    GroupResp p = new GroupResp();
                    p.setRelations(leaders);
                    showLoadingRes(R.string.submitting_data, false);
                    initHandler();
                    memberSender.addGroupLeader(p, new WeakRefResponseListener(this));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the title buttons, the name and cover items, the per-member
        // delete icons, the medal wall and the leader row, told apart by view id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();

        } else if (id == R.id.item) {
            // R.id.item is the group name row, which only editors get a listener for. The editor
            // is limited to 16 characters and reports empty input with the create-group-name error
            // string.
            Intent intent = AddClassGroup.createIntent(getActivity(), groupId, groupNumber, groupName);
            EditSingleText.putTextExtras(intent, getString(R.string.class_group_edit_name_title), groupName, getString(R.string.add_group_entry_err_empty_create_group_name),
                    R.string.add_group_entry_err_empty_create_group_name, getString(R.string.add_group_entry_err_empty_create_group_name), 1, true, 16);
            AddClassGroup.putCanEdit(intent, true);
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        } else if (id == R.id.delete) {
            // The adapter stores the member in the delete icon's tag, which is how the tapped
            // member is found here.
            ContentQueries.Member member = (ContentQueries.Member) v.getTag();
            if (member == null) {
                return;
            }
            String id2 = member.getRecordId();
            if (StringUtils.isEmpty(id2)) {
                return;
            }

            // A missing or non-numeric record id ends the click quietly, and no dialog is shown.
            long memberId;
            try {
                memberId = Long.parseLong(id2);
            } catch (Exception e) {
                return;
            }

            messageDialog = UIAction.createCustomDialog(getActivity());
            messageDialog.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.orEmpty(member.getName())));
            messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            // deleting is set before the request, so a successful 263 reply closes the screen.
            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleting = true;
                    deleteMembers(new long[]{memberId});
                }
            });
            messageDialog.show();

        } else if (id == R.id.title_right_img_btn) {
            // Only editors get the right title button. Confirming sets deleting and dissolves the
            // whole group.
            messageDialog = UIAction.createCustomDialog(getActivity());
            messageDialog.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.orEmpty(groupName)));
            messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleting = true;
                    dissolveGroup();
                }
            });
            messageDialog.show();
        } else if (id == R.id.avatar_item) {
            // The picker is opened only after the SD card check passes.
            if (!Utility.checkSdCardAvailable(getActivity())) {
                return;
            }

            getImagePicker().show();
        } else if (id == R.id.avatar) {
            ViewImage vi = new ViewImage();
            boolean saveEnabled = true;
            // Without a cover URL the bundled cover drawable is shown, and saving is turned off
            // because there is no remote file.
            if (StringUtils.isEmpty(avatarUrl)) {
                vi.setDrawableResId(R.drawable.ic_class_group_cover);
                saveEnabled = false;
            } else {
                vi.setRemoteUri(avatarUrl);
            }

            ArrayList<ViewImage> list = new ArrayList<>();
            list.add(vi);

            Intent intent = ViewImages.createIntentFromList(getActivity(), list, 0);
            ViewImages.setSaveEnabled(intent, saveEnabled);
            startActivity(intent);

        } else if (id == R.id.medal_wall_item) {
            // Opens the medal wall with module type "18" for this group and its parent.
            Intent intent = NormalActivity.createIntent(getActivity(), groupId, groupName, parentId);
            NormalActivity.putModuleType(intent, "18");
            startActivity(intent);

        } else if (id == R.id.group_leader) {
            // leaderIds marks the current leaders in the multi-select list. For a parent group of
            // type "2" the list shows only user type "4".
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, leaderIds);
            GroupMembers.putTitle(intent, getString(R.string.evalution_group_leader_title));
            ContentQueries.GroupInfo2 d = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, parentId, getCurrentUserId());
            if (d != null && "2".equals(d.getType())) {
                ArrayList<String> filterSubType = new ArrayList<>();
                filterSubType.add("4");
                GroupMembers.putShowUserTypes(intent, filterSubType);
            }

            startActivityForResult(intent, REQUEST_ADD_GROUP_LEADER);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be created with an arguments bundle, or getArguments() returns null
        // and this line throws. Missing keys simply leave the fields null.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        parentId = args.getString("parent_id");
        groupType = args.getString("group_type");
        subTitle = args.getString("sub_title");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration made in refreshView, so broadcasts stop reaching a fragment
        // whose views are gone.
        if (memberChangeReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), memberChangeReceiver);
            memberChangeReceiver = null;
        }
        // Stops any pick or upload in progress. onResult would otherwise touch the destroyed
        // avatar view.
        if (imagePicker != null) {
            imagePicker.cancel();
            imagePicker = null;
        }
        // Dismissing a dialog that is still showing avoids leaking its window when the view is
        // torn down.
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = null;
        }
    }

    /**
     * Binds the views and hides the name row, grid, cover row and medal wall until refreshView or
     * onActivityCreated shows them. Edit arrows start hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.class_group_member_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        if (!StringUtils.isEmpty(subTitle)) {
            UIAction.setSubTitleText(this, subTitle);
        }

        groupNameItem = view.findViewById(R.id.item);
        // The name from the arguments is set now, so the row already has a value when it becomes
        // visible.
        groupNameItem.setVisibility(View.GONE);
        groupNameLabel = (TextView) view.findViewById(R.id.key);
        groupNameLabel.setText(R.string.group_name_fmt);
        UIAction.setItemValue(groupNameItem, groupName);

        arrowImage = (ImageView) view.findViewById(R.id.arrow);
        arrowImage.setVisibility(View.GONE);

        // The stub is inflated first so that the grid lookup after it can find the view.
        ViewStub gridViewStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
        gridViewStub.inflate();

        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setInScrollContainer(true);
        memberGrid.setOnGridItemClickListener(this);
        memberGrid.setVisibility(View.GONE);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarItem.setVisibility(View.GONE);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        avatarArrow = view.findViewById(R.id.avatar_arrow);

        medalWallItem = view.findViewById(R.id.medal_wall_item);
        medalWallItem.setVisibility(View.GONE);
        medalWallItem.setOnClickListener(this);

        // 班级群主
        View leader = view.findViewById(R.id.group_leader);
        // The leader row is clickable for every user. Its value text is filled later by
        // loadMembers or the 2069 reply.
        leader.setOnClickListener(this);
        UIAction.setKeyText(leader, R.string.evalution_group_leader);
        leaderValue = (TextView) leader.findViewById(R.id.value);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_group_member, container, false);
    }

    /**
     * Turns server relations into grid members and rebuilds leaderIds and leaders from entries
     * whose type2 is "1". A null or empty relations list leaves the grid and leader fields as they
     * were.
     */
    protected void loadMembers(GroupResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        List<GroupRelationInfo> list = resp.getRelations();
        ArrayList<ContentQueries.Member> nl = new ArrayList<>();
        // Fresh leader lists are created on each non-empty load, so leaders left from the previous
        // load do not carry over.
        if (list != null && !list.isEmpty()) {
            leaderIds = new ArrayList<>();
            leaders = new ArrayList<>();
            String ui = getCurrentUserId();
            for (GroupRelationInfo info : list) {
                // Relations that CommUtils.isSubTypeTwo accepts for the user type are left out of
                // the grid and out of the leader lists.
                if (CommUtils.isSubTypeTwo(info.getUserType())) {
                    continue;
                }
                ContentQueries.Member m = new ContentQueries.Member();
                m.setUserId(info.getUserId());
                m.setGroupNo(info.getGroupId());
                m.setAvatar(info.getAvatar());
                m.setName(info.getName());
                m.setPersonId(info.getUserId());
                m.setRecordId(String.valueOf(info.getId()));
                // The current user is inserted at index 0 and everyone else is appended. Worked
                // example: [A, me, B] becomes [me, A, B].
                if (StringUtils.isSameUser(info.getUserId(), ui)) {
                    nl.add(0, m);
                } else {
                    nl.add(m);
                }
                // Each leader overwrites the label, so when several are marked, the last one in
                // server order is shown. Every leader is still recorded.
                if ("1".equals(info.getType2())) {
                    leaderValue.setText(info.getName());
                    leaderIds.add(info.getUserId());
                    leaders.add(info);
                }
            }
            setMemberList(nl);
        }
    }

    /**
     * The first call creates the adapter, makes this fragment the delete listener and attaches the
     * adapter to the grid. Later calls swap the list and redraw.
     */
    private synchronized void setMemberList(List<ContentQueries.Member> memberList) {
        if (memberAdapter == null) {
            memberAdapter = new MemberGridAdapter(getActivity(), getCurrentUserId());
            members = memberList;
            memberAdapter.setMembers(memberList);
            memberAdapter.setDeleteListener(this);
            memberGrid.setMembers(memberAdapter);

        } else {
            members = memberList;
            memberAdapter.setMembers(memberList);
            memberGrid.refresh();
        }
    }

    /** 删除群成员 */
    private void deleteMembers(long[] ids) {
        // 268 is the id that handleResponse matches to handle the removal reply.
        GroupManager ctrl = new GroupManager(getActivity());
        ctrl.removeMembers(ids, groupNumber, 268, new WeakRefResponseListener(this));

        showLoadingRes(R.string.submitting_data, false);
    }

    @Override
    public boolean onGridItemClick(MemberGrid grid, int position, int type, View view, Object data) {
        // Type 0 opens member selection with the current members' person ids as the filter list.
        // Type 1 turns on delete mode. Type 2 opens the tapped member's profile.
        if (type == 0) {
            ArrayList<String> filterList = null;
            if (members != null && !members.isEmpty()) {
                filterList = new ArrayList<>();
                for (ContentQueries.Member m : members) {
                    filterList.add(m.getPersonIdValue());
                }
            }
            ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, parentId, getCurrentUserId());
            if (gi == null) {
                return false;
            }

            Intent intent = NormalActivity.createMemberSelectIntent(getActivity(), gi.getGroupId(),
                    gi.getNumber(), gi.getName(), true, null, filterList, groupNumber, groupName);

            if ("2".equals(gi.getType())) {
                // 过滤学生
                intent.putExtra("filter_student", true);
            }

            startActivityForResult(intent, REQUEST_SELECT_MEMBER);

        } else if (type == 1) {
            // Sets bit 4 while keeping the other bits. With flags 3 this gives 7, and the adapter
            // then shows delete icons on every member other than the current user.
            int flag = memberGrid.getFlags();
            flag |= 4;
            memberGrid.setFlags(flag);

        } else if (type == 2) {
            // Groups of type "5" do not open member profiles.
            if ("5".equals(groupType)) {
                return false;
            }
            ContentQueries.Member m = (ContentQueries.Member) data;
            Intent intent = NormalActivity.createProfileIntent(getActivity(), m.getPersonIdValue(), parentId, m.getName(), false);

            startActivity(intent);
        }

        return false;
    }

    @Override
    public void onImageSelected(ImagePickerHelper helper, String path) {
        helper.uploadImage(path, R.string.class_group_icon_loading, false);
    }

    @Override
    public void onResult(ImagePickerHelper helper, String uploadedUrl, Response response) {
        // An empty uploaded URL means the upload failed, so the loading dialog is closed and the
        // response message is shown.
        if (!StringUtils.isEmpty(uploadedUrl)) {
            avatarUrl = uploadedUrl;
            loadAvatar(avatarUrl);
            //更新服务器上的封面地址
            initHandler();
            GroupManager ctrl = new GroupManager(getActivity());
            ctrl.updateGroupAvatar(Long.parseLong(groupId), avatarUrl, getCurrentUserId(), new WeakRefResponseListener(this));
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    /**
     * Same member request as refreshView, but with a page number. The member-change receiver
     * always passes 0.
     */
    protected void loadMembersPage(long page) {
        GroupManager gm = new GroupManager(getActivity().getApplicationContext());
        gm.loadGroupMembers(getCurrentUserId(), groupType, groupNumber, "group_members", true, page, new WeakRefResponseListener(this));
    }

    /**
     * Grid adapter for the members. Each cell shows the avatar, the name and an optional delete
     * icon, whose visibility depends on the grid flags and on whether the member is the current
     * user.
     */
    public static class MemberGridAdapter extends FlaggedBaseAdapter {

        /**
         * This inflater comes from the constructor's context. getItemView uses it instead of the
         * one passed in.
         */
        private LayoutInflater inflater;
        private View.OnClickListener deleteListener;
        private List<ContentQueries.Member> members;
        private String currentUserId;

        public MemberGridAdapter(Context context, String currentUserId) {
            inflater = LayoutInflater.from(context);
            this.currentUserId = currentUserId;
        }

        public void setMembers(List<ContentQueries.Member> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            // Returns 0 until setMembers gets a non-null list, so the grid can be attached before
            // any data arrives.
            return members != null ? members.size() : 0;
        }

        public void setDeleteListener(View.OnClickListener listener) {
            this.deleteListener = listener;
        }

        @Override
        public ContentQueries.Member getItem(int position) {
            return members.get(position);
        }

        /**
         * 根据人员 ID 检查是否是其他人员
         *
         * @param id 人员 ID
         * @return 如果是其他人返回 {@code true}
         */
        protected boolean isOtherMember(String id) {
            // Compares with StringUtils.isSameUser so that the current user never gets a delete
            // icon on their own cell.
            return !StringUtils.isSameUser(id, currentUserId);
        }

        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup group, int position) {
            GridItemViews.MemberViewHolder holder;
            final View view;
            // Reuses recycled cells through the holder stored in the view tag, so views are looked
            // up once per inflated cell.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.grid_item_del, group, false);
                holder = new GridItemViews.MemberViewHolder();
                view.setTag(holder);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.deleteView = (ImageView) view.findViewById(R.id.delete);

            } else {
                view = convertView;
                holder = (GridItemViews.MemberViewHolder) view.getTag();
            }

            ContentQueries.Member member = getItem(position);
            holder.name.setText(StringUtils.orEmpty(member.getName()));
            ImageLoaderUtils.displayMemberAvatar(holder.icon, member.getAvatar());

            ImageView dv = holder.deleteView;
            // The member is kept in the delete icon's tag, and the fragment's onClick reads it
            // from there. Layouts without an icon skip this step.
            if (dv != null) {
                dv.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    holder.deleteView.setOnClickListener(deleteListener);
                    holder.deleteView.setTag(member);
                }
                // Visibility is set on every bind, because a recycled cell may still show the icon
                // from a member it displayed before.
                if ((getFlags() & 4) != 0 && isOtherMember(member.getPersonIdValue())) {
                    dv.setVisibility(View.VISIBLE);
                } else {
                    dv.setVisibility(View.GONE);
                }
            }

            return view;
        }

    }

}
