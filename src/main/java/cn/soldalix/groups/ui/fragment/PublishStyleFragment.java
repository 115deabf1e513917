/*
 * Builds and sends a "style" post about one group member: a cropped photo, the member it is about,
 * role categories, a title, body text and, for some groups, a display range. onViewCreated binds
 * the views and decides whether the user may pick a member. onActivityCreated derives roleType
 * from the message type, restores the cached member or loads the member list, and fetches that
 * member's latest message. handleResponse sends the member list to updateGroupFromResp and the
 * fetched message to bindEditingMessage, so an existing post is loaded back into the form.
 * buildMessage validates the form and converts it into a Message; sendPendingMessage then sends it
 * either as a new post or with the earlier post as its source.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.publish_to_vscreen.SelectPublishToVscreenFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import common.app.arch.select.CategorySelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("PublishStyleFragment")
public class PublishStyleFragment extends PublishMessageFragment {

    /**
     * Shows either the locally picked photo or the existing post's photo, drawn round through
     * displayOptions.
     */
    private ImageView iconView;

    private EditText titleEdit;

    private TextView styleNameView;

    private TextView roleKeyView;

    private TextView roleValueView;

    /**
     * Built once in onViewCreated, so it is null until the view exists.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The member the post is about. It is set from the preference cache, the server member list or
     * the picker result (request 308), and buildMessage refuses to send while it is null.
     */
    private GroupRelationInfo selectedGroup;

    /**
     * Role categories, filled from the role picker result (request 307) or the existing post's
     * msgJson. buildMessage copies only the id and name of each into the outgoing msgJson.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Set in onActivityCreated to "4" for effective type "1163", "2" for "1161" and "1" otherwise.
     * It feeds the member queries and is part of the cache key for the selected member.
     */
    private String roleType;

    /**
     * Created on first use and reused, so the button listeners are attached only once.
     */
    private AlertDialogExt confirmDialog;

    /**
     * Either a local path starting with "/" from the image picker, or a file id copied from the
     * existing post. Only the local form is uploaded by buildMessage.
     */
    private String imagePath;

    /**
     * Both range views are bound only when the group is not type two under CommUtils.isTypeTwo;
     * otherwise they stay null.
     */
    private TextView rangeView;
    private View rangeContainer;

    /**
     * Class targets from the range picker (request 309), used both for the count on the range
     * label and for the outgoing target list.
     */
    private GroupSelection2 classTargets;

    private GroupSelection2 groupTargets;

    private GroupSelection2 placeTargets;

    /**
     * True for group managers, and always for effective type "1163".
     */
    private boolean hasPermission;
    /**
     * Latest post for the selected member, loaded through request 1024. A null value means the
     * form is building a new post.
     */
    private Message editingMessage;

    /**
     * Opens a role picker that returns under request 307. Type "1161" uses CategorySelector seeded
     * with the current categories. Type "1163" uses the NormalActivity picker, seeded with the
     * current category ids and rooted at a category chosen from roleType. Any other type opens
     * nothing.
     */
    private void openRolePicker() {
        final String mMessageType = getMessageType();
        if ("1161".equals(mMessageType)) {
            Intent intent = CategorySelector.createIntent(getActivity(),
                    "106", groupNumber, 1, AppResources.getString(R.string.style_select_role), categories);
            intent.putExtra("message_type", getMessageType());
            startActivityForResult(intent, 307);
        } else if ("1163".equals(mMessageType)) {
            String roleTypeId;
            // The picker root is "106" when roleType is "2" and "92" otherwise.
            if ("2".equals(roleType)) {
                roleTypeId = "106";
            } else {
                roleTypeId = "92";
            }
            // The id list stays null when nothing is chosen yet. Categories without an id are
            // skipped, so the list may hold fewer entries than categories.
            ArrayList<String> mList = null;
            if (categories != null && !categories.isEmpty()) {
                mList = new ArrayList<String>();
                for (CategoryResp.Category category : categories) {
                    if (category.getId() == null) {
                        continue;
                    }
                    mList.add(String.valueOf(category.getId()));
                }
            }
            Intent intent = NormalActivity.newCategorySelectIntent(getActivity(), mList, groupNumber, false,
                    R.string.style_select_role, roleTypeId);
            intent.putExtra("message_type", getMessageType());
            intent.putExtra("select_mode", 2);
            startActivityForResult(intent, 307);
        }
    }

    /**
     * Copies editingMessage into the form. The first media's file id becomes imagePath and is
     * shown through its resolved URL. Title and content fill the two edit fields. The role list is
     * parsed back out of msgJson.
     */
    private void bindEditingMessage() {
        Message message = this.editingMessage;
        if (message == null) {
            return;
        }

        List<Media> medias = message.getMedias();

        if (medias != null && !medias.isEmpty()) {
            Media media = medias.get(0);
            if (media != null && !StringUtils.isEmpty(media.getFileId())) {
                imagePath = media.getFileId();
                ImageLoaderUtils.displayWithOptions(iconView, ApiUrls.resolveFileUrl(imagePath), displayOptions);
            }
        }

        titleEdit.setText(StringUtils.emptyIfNull(editingMessage.getTitle()));
        editText.setText(StringUtils.emptyIfNull(editingMessage.getContent()));

        String object = editingMessage.getMsgJson();
        // An empty or unparsable msgJson only clears the role label; categories keeps whatever
        // value it already had.
        if (StringUtils.isEmpty(object)) {
            roleValueView.setText("");
            return;
        }
        CategoryResp categoryResp = CategoryResp.fromJson(object);
        if (categoryResp == null) {
            roleValueView.setText("");
            return;
        }
        ArrayList<CategoryResp.Category> list = categoryResp.getCategorys();

        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Names are joined with "、". For categories A and B the builder holds "A、B、" and loses
            // its last character, giving "A、B".
            for (CategoryResp.Category org : list) {
                sb.append(StringUtils.emptyIfNull(org.getName()));
                sb.append("、");
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            categories = list;
            roleValueView.setText(sb.toString());
        } else {
            roleValueView.setText("");
        }
    }

    /**
     * Despite the name this only drops the three show-range selections and blanks the range label,
     * and only when the raw messageType is "1160". That way a newly chosen member starts with an
     * unset range.
     */
    private void saveDraft() {
        if (isRawType1160()) {
            if (classTargets != null) {
                classTargets = null;
            }

            if (placeTargets != null) {
                placeTargets = null;
            }

            if (groupTargets != null) {
                groupTargets = null;
            }

            if (rangeView != null) {
                rangeView.setText("");
            }
        }
    }

    /**
     * Both pickers answer under request 308 with the member as JSON in the "text" extra. The
     * style-group picker is used only for type "1163" in group type "5".
     */
    private void selectGroup() {
        if ("1163".equals(getMessageType()) && "5".equals(groupType)) {
            startActivityForResult(SelectStyleGroupFragment.newIntent(getActivity(), groupNumber, roleType), 308);
        } else {
            startActivityForResult(
                    NormalActivity.newMemberSelectIntent(getActivity(), groupNumber, roleType), 308);
        }
    }

    /**
     * The reply is the GroupResp that handleResponse recognises by request id 316 and passes to
     * updateGroupFromResp.
     */
    private void loadGroupInfo() {
        showProgress();
        new GroupManager(getAppContext()).getGroupUserInfos(getCurrentUserId(), roleType, groupNumber, true,
                new WeakRefResponseListener(this));
    }

    /**
     * Asks before replacing an already chosen member. OK opens the member picker, and the message
     * is rebuilt each time so it names the current member. It does nothing without a member or
     * while the dialog is already open.
     */
    private void showConfirmDialog() {
        if (selectedGroup == null) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = UIAction.createAlertDialog(getActivity());
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectGroup();
                        }
                    });
        }

        String message = getString(R.string.style_select_identity_confirm,
                StringUtils.emptyIfNull(selectedGroup.getName()));
        confirmDialog.setMessage(message);
        confirmDialog.show();
    }

    /**
     * Requests the message list of the current effective type for one member (scope "user"). The
     * response comes back as request 1024, where the first message becomes editingMessage. msgId
     * must be numeric, because Long.parseLong throws on anything else.
     */
    private void sendVote(String msgId) {
        GetMessageListOptions message = new GetMessageListOptions();
        message.setUserName("up");
        message.setType(getMessageType());
        message.setGroupNumber(groupNumber);
        Utility.fillMessageDefaults(message);
        message.setUserId(Long.parseLong(msgId));
        message.setScope("user");
        MessageManager.getInstance(getAppContext()).loadMessageList(message, getCurrentUserId(), 0, 7, null,
                new WeakRefResponseListener(this));
    }

    /**
     * Chooses which member the form is about from a fresh member list. With no current choice, a
     * user without permission gets their own entry and a permitted user gets the first entry. A
     * current choice is kept if its userId is still listed; otherwise the same fallback applies.
     * If the user has no permission and is not listed, the page closes.
     */
    private void updateGroupFromResp(GroupResp resp) {
        List<GroupRelationInfo> list = resp.getRelations();
        if (list == null || list.isEmpty()) {
            styleNameView.setText("");
        } else {
            GroupRelationInfo selected = null;
            if (selectedGroup == null) {
                if (!hasPermission) {
                    for (GroupRelationInfo item : list) {
                        if (StringUtils.isEqual(item.getUserId(), getCurrentUserId())) {
                            selected = item;
                            break;
                        }
                    }
                } else {
                    selected = list.get(0);
                }
                if (selected == null) {
                    finishPage();
                    return;
                }
            } else {
                // For example, if the current member's userId is also in the list, the choice is
                // kept, changed stays false and no new fetch is made.
                String userId2 = selectedGroup.getUserId();
                boolean exist = false;
                for (GroupRelationInfo item : list) {
                    if (StringUtils.isEqual(userId2, item.getUserId())) {
                        exist = true;
                        selected = selectedGroup;
                        break;
                    }
                }

                if (!exist) {
                    if (!hasPermission) {
                        for (GroupRelationInfo item : list) {
                            if (StringUtils.isEqual(item.getUserId(), getCurrentUserId())) {
                                selected = item;
                                break;
                            }
                        }
                        if (selected == null) {
                            finishPage();
                            return;
                        }
                    } else {
                        selected = list.get(0);
                    }
                }
            }
            if (selected == null) {
                return;
            }
            styleNameView.setText(StringUtils.emptyIfNull(selected.getName()));
            GroupSelection selection = new GroupSelection();
            ArrayList<GroupRelationInfo> l = new ArrayList<GroupRelationInfo>();
            l.add(selected);
            selection.setInfos(l);
            // This must be computed before selectedGroup is overwritten. Only a real change drops
            // the loaded post and fetches the new member's latest one.
            boolean changed = selectedGroup == null
                    || !StringUtils.isEqual(selectedGroup.getUserId(), selected.getUserId());
            selectedGroup = selected;
            if (changed) {
                editingMessage = null;
                sendVote(selected.getUserId());
            }

            // The choice is cached under the same key that onActivityCreated reads, so the next
            // visit starts from this member.
            UserPreferences.setCachePersonInfo(getActivity(),
                    getCurrentUserId(), groupNumber, getMessageType(), "to", roleType, selection);
        }
    }

    /**
     * New posts go through the parent's path. When an earlier post with an id was loaded, the
     * pending message is sent straight to the group URI with mode 1.
     */
    @Override
    protected void sendPendingMessage() {
        if (editingMessage == null || editingMessage.getId() == null) {
            super.sendPendingMessage();
            return;
        }
        showProgress();
        MessageManager.getInstance(getAppContext()).sendMessage(pendingMessage, getCurrentUserId(),
                1, new WeakRefResponseListener(this), MessageManager.buildGroupUri(groupNumber));
    }

    /**
     * Raw "1162" maps to "1163" and raw "1160" maps to "1161". The rest of the class compares
     * against this mapped value, while isRawType1160 checks the raw field.
     */
    @Override
    protected String getMessageType() {
        if ("1162".equals(messageType)) {
            return "1163";
        }
        if ("1160".equals(messageType)) {
            return "1161";
        }
        return super.getMessageType();
    }

    @Override
    protected int getTitleResId() {
        // Picks the student or teacher title for the two effective style types and falls back to
        // the parent's title otherwise.
        if ("1163".equals(getMessageType())) {
            return R.string.publish_student_style_title;
        } else if ("1161".equals(getMessageType())) {
            return R.string.publish_teacher_style_title;
        }
        return super.getTitleResId();
    }

    /**
     * Runs after onViewCreated, so the role views already exist. roleType has to be assigned
     * before the cached selection is read, because it is part of the cache key.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ("1163".equals(getMessageType())) {
            roleKeyView.setText(R.string.student_style_role_title);
        } else if ("1161".equals(getMessageType())) {
            roleKeyView.setText(R.string.teacher_style_role_title);
        }
        if ("1163".equals(getMessageType())) {
            roleType = "4";
        } else if ("1161".equals(getMessageType())) {
            roleType = "2";
        } else {
            roleType = "1";
        }

        GroupSelection selection = UserPreferences.getCachePersonInfo(getActivity(),
                getCurrentUserId(), groupNumber, getMessageType(), "to", roleType);
        // With nothing cached, the member is chosen only once the server list arrives.
        if (selection == null) {
            loadGroupInfo();
        } else {
            String userId = getCurrentUserId();
            List<GroupRelationInfo> list = selection.getInfos();
            // If the cached selection is empty, a member list cached earlier for the same members
            // URL is used, but only when its code is 1.
            if (list == null || list.isEmpty()) {
                String url = GroupManager.buildMembersUrl(userId, roleType, groupNumber, (String) null);
                GroupResp resp = Utility.getContentFromCache(getActivity(), userId, url, GroupResp.class);
                if (resp != null && resp.getCode() == 1) {
                    updateGroupFromResp(resp);
                }
            } else {
                // The cached member is shown immediately and its latest post is fetched, without
                // waiting for the server list.
                selectedGroup = list.get(0);
                sendVote(selectedGroup.getUserId());
                styleNameView.setText(StringUtils.emptyIfNull(selectedGroup.getName()));
            }
            // The list is always refreshed, so updateGroupFromResp can confirm or replace the
            // cached member.
            loadGroupInfo();
            // For raw type "1160" with a member, the range row is shown and saveDraft clears any
            // earlier range choice.
            if (isRawType1160() && selectedGroup != null) {
                ViewUtil.setVisible(rangeContainer);
                saveDraft();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached. Cancelled results are ignored and
        // leave the form unchanged.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 306:
                if (data == null) {
                    return;
                }
                // Only the first selected path is used, because the picker was opened with a
                // maximum of one image.
                String[] paths = data.getStringArrayExtra("selected_paths");

                if (paths != null && paths.length > 0) {
                    imagePath = paths[0];
                    if (!StringUtils.isEmpty(imagePath)) {
                        ImageLoaderUtils.displayWithOptions(iconView, imagePath, displayOptions);
                    } else {
                        return;
                    }
                }
                break;
            case 307:
                if (data == null) {
                    return;
                }

                // A result with neither extra clears the roles. "json_string" is preferred, and
                // "text" is used when it is empty.
                if (!data.hasExtra("json_string") && !data.hasExtra("text")) {
                    categories = null;
                    roleValueView.setText("");
                    return;
                }
                String json = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(json)) {
                    json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        categories = null;
                        roleValueView.setText("");
                        return;
                    }
                }
                // The parsed list replaces categories entirely, and names are joined with "、" the
                // same way bindEditingMessage joins them.
                categories = Utility.parseList(json, CategoryResp.Category.class);
                StringBuilder sb = new StringBuilder();
                for (CategoryResp.Category category : categories) {
                    if (StringUtils.isEmpty(category.getName())) {
                        continue;
                    }
                    sb.append(category.getName());
                    sb.append("、");
                }
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                roleValueView.setText(sb.toString());
                break;
            case 308:
                if (data == null) {
                    return;
                }
                if (!data.hasExtra("text")) {
                    return;
                }

                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.parseJson(text);
                if (info == null) {
                    return;
                }
                // Picking the member who is already selected changes nothing, so any loaded post
                // stays in the form.
                if (selectedGroup != null) {
                    if (StringUtils.isEqual(info.getUserId(), selectedGroup.getUserId())) {
                        return;
                    }
                }
                // A different member resets the photo, text, title and roles before that member's
                // latest post is fetched. Any loaded post then refills the form through request
                // 1024.
                selectedGroup = info;
                iconView.setImageResource(R.color.share_empty_color);
                imagePath = null;
                editText.setText("");
                titleEdit.setText("");
                categories = null;
                roleValueView.setText("");
                sendVote(selectedGroup.getUserId());
                styleNameView.setText(StringUtils.emptyIfNull(info.getName()));
                GroupSelection selection = new GroupSelection();
                List<GroupRelationInfo> list = new ArrayList<GroupRelationInfo>();
                list.add(info);
                selection.setInfos(list);
                UserPreferences.setCachePersonInfo(getActivity(),
                        getCurrentUserId(), groupNumber, getMessageType(), "to", this.roleType, selection);

                // saveDraft drops the previous range choice, so a new range has to be chosen for
                // this member.
                saveDraft();

                if (rangeContainer != null) {
                    rangeContainer.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The image picker is limited to one cropped image and answers under request 306.
        if (id == R.id.icon || id == R.id.icon_item) {
            Intent intent = SelectImages.newIntent(getActivity());
            SelectImages.setMaxCount(intent, 1);
            SelectImages.setCrop(intent, true);
            startActivityForResult(intent, 306);
        } else if (id == R.id.style_name_item) {
            // Without a member, the picker opens directly and showConfirmDialog returns at once,
            // because the choice is still null. With a member, the confirm dialog comes first.
            if (selectedGroup == null) {
                selectGroup();
            }
            showConfirmDialog();
        } else if (id == R.id.style_role_item) {
            openRolePicker();
        } else if (id == R.id.publish_place) {
            // Opens the range picker with the current class, group and place choices preselected,
            // passing the raw messageType as the group type.
            final FragmentActivity activity = getActivity();
            String groupType = messageType;
            final String groupId = getGroupNumber();
            ArrayList selectedClassIds = null;
            if (classTargets != null && Utility.isNotEmpty((Collection<?>) classTargets.data)) {
                selectedClassIds = Utility.toArrayList(classTargets.data);
            }
            ArrayList selectedGroupIds = null;
            if (groupTargets != null && Utility.isNotEmpty((Collection<?>) groupTargets.data)) {
                selectedGroupIds = Utility.toArrayList(groupTargets.data);
            }
            ArrayList placeIds = null;
            if (placeTargets != null && Utility.isNotEmpty((Collection<?>) placeTargets.data)) {
                placeIds = Utility.toArrayList(placeTargets.data);
            }

            final Intent intent = SelectPublishToVscreenFragment.newIntent(activity, groupType,
                    groupId, selectedClassIds, selectedGroupIds, placeIds);
            startActivityWithCallback(intent, 309, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    Gson gson = JsonUtils.getGson();
                    // Each callback replaces all three selections at once. The label shows the
                    // total count, or the "all" text when nothing was chosen. For example, 2
                    // classes, no groups and 1 place gives 3.
                    classTargets = Utility.parseSelection(data, gson, "class_is_open_anonymous");

                    groupTargets = Utility.parseSelection(data, gson, "end_class_initiative ");
                    placeTargets = Utility.parseSelection(data, gson, "in_class_select_stu_push ");
                    int textlength = countTargets(classTargets, 0);
                    textlength = countTargets(groupTargets, textlength);
                    textlength = countTargets(placeTargets, textlength);
                    if (textlength == 0) {
                        rangeView.setText(R.string.publish_vscreen_rang_all);
                    } else {
                        rangeView.setText(getString(R.string.select_obj_fmt, textlength));
                    }
                }
            });

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String userId = getCurrentUserId();
        // Managers, and everyone for type "1163", may pick any member. Other users are limited to
        // their own entry in updateGroupFromResp.
        hasPermission = ContentQueries.Member.isManager(getActivity(), groupNumber, userId, userId)
                || "1163".equals(getMessageType());

        iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setOnClickListener(this);

        int isAdmin = 0;
        ContentQueries.GroupAppRecord record = ContentQueries.GroupAppRecord.query(getActivity(),
                groupNumber, getMessageType(), getCurrentUserId());
        if (record != null) {
            isAdmin = record.getState();
        }

        // The member row only reacts to clicks for permitted users or when this app's record for
        // the group is enabled. The arrow is hidden for anyone without permission.
        View.OnClickListener listener = (hasPermission || isAdmin == Constants.EnableState.enabled.intValue()) ? this : null;
        int nameTitleId;
        if ("1161".equals(getMessageType())) {
            nameTitleId = R.string.style_user_name_title;
        } else {
            nameTitleId = R.string.student;
        }
        styleNameView = UIAction.bindItem(view, R.id.style_name_item, nameTitleId, listener);
        if (!hasPermission) {
            view.findViewById(R.id.style_name_item).findViewById(R.id.arrow).setVisibility(View.GONE);
        }

        View v = view.findViewById(R.id.style_role_item);
        v.setOnClickListener(this);
        roleValueView = (TextView) v.findViewById(R.id.value);
        roleKeyView = (TextView) v.findViewById(R.id.key);

        titleEdit = (EditText) view.findViewById(R.id.style_title);

        roleValueView.setHint("1161".equals(getMessageType())
                ? R.string.hint_should : R.string.hint_optional);
        view.findViewById(R.id.icon_item).setOnClickListener(this);
        EditText editText = getEditText();
        // Body text and title are capped by Utility.WidthLengthFilter with limits of 400 and 40.
        editText.setFilters(new InputFilter[]{new Utility.WidthLengthFilter(getActivity(), 400)});

        titleEdit.setFilters(new InputFilter[]{new Utility.WidthLengthFilter(getActivity(), 40)});

        // Cached, EXIF-aware, exactly scaled and drawn round, with a white drawable for the
        // loading, failure and empty states.
        DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.white);
        builder.showImageOnFail(R.drawable.white);
        builder.showImageForEmptyUri(R.drawable.white);

        builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));

        displayOptions = builder.build();

        // The range row exists only for groups that are not type two, which is also why
        // buildMessage skips the range check for them.
        if (!CommUtils.isTypeTwo(groupType)) {
            rangeView = UIAction.bindTextItem(view, R.id.publish_place, R.string.show_rang, this, false);
            view.findViewById(R.id.publish_place).setVisibility(View.VISIBLE);
            rangeContainer = view.findViewById(R.id.publish_place);
        }
    }

    /**
     * True if any of these is set: a photo, a member, roles, a non-blank title, or content from
     * the parent.
     */
    @Override
    protected boolean hasContent() {
        return !(StringUtils.isEmpty(imagePath) && selectedGroup == null && (categories == null || categories.isEmpty()) && (StringUtils.isEmpty(titleEdit.getText().toString().trim())) && !super.hasContent());
    }

    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.style_self_criticism_tip;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.style_self_criticism_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_style;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Ignored once detached. Request 316 carries the member list and 1024 carries the member's
     * latest post. Every other request goes to the parent.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int rId = response.getRequestInfo().getRequestId();
        if (rId == 316) {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                updateGroupFromResp(resp);
            }
        } else if (rId == 1024) {
            // Cleared before parsing, so an empty or failed reply leaves the form building a new
            // post.
            editingMessage = null;
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null) {
                if (resp.getCode() == 1) {
                    List<Message> list = resp.getMessages();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    editingMessage = list.get(0);
                    bindEditingMessage();
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Checks run in order: photo, member, roles (only for "1161"), then the range label. The first
     * failure shows a message and returns null.
     */
    @Override
    protected Message buildMessage(boolean isQuickSend) {
        if (StringUtils.isEmpty(imagePath)) {
            showToastRes(R.string.upload_style_img_empty_toast);
            return null;
        }

        if (selectedGroup == null) {
            if ("2".equals(roleType)) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.group_members_teacher));
            } else if ("4".equals(roleType)) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.user_base_info_student));
            }
            return null;
        }
        if ((categories == null || categories.isEmpty()) && "1161".equals(getMessageType())) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.teacher_style_role_title));
            return null;
        }
        // saveDraft blanks this label, so after choosing a member a range has to be picked again
        // before sending.
        String title1 = UIAction.getText(rangeView);
        if (StringUtils.isEmpty(title1) && !CommUtils.isTypeTwo(groupType)) {
            showMessage(getFormattedString(R.string.please_input_fmt, R.string.show_rang));
            return null;
        }

        Message message = super.buildMessage(isQuickSend);
        if (message == null) {
            return null;
        }

        // The loaded post's id becomes the source id, which links the send to that earlier post.
        if (editingMessage != null) {
            message.setSourceId(String.valueOf(editingMessage.getId()));
        }

        List<Media> medias = new ArrayList<Media>();
        // Only a local path is uploaded. When imagePath is still the old post's file id, no media
        // list is set at all. A failed file preparation or a missing file aborts the send with
        // null.
        if (imagePath.startsWith("/")) {
            String fullPath = ImageUtils.prepareUploadFile(getActivity(), imagePath);
            if (StringUtils.isEmpty(fullPath)) {
                return null;
            }
            File file = new File(fullPath);
            if (!file.exists()) {
                return null;
            }
            Media media = new Media();
            media.setType("photo");
            media.setFileId(file.getPath());
            media.setName(file.getName());
            media.setSize(String.valueOf(file.length()));
            media.setAction("1");
            medias.add(media);

            // Old images of the edited message are sent as deletions
            if (editingMessage != null) {
                List<Media> list = editingMessage.getMedias();
                if (list != null && !list.isEmpty()) {
                    for (Media m : list) {
                        Media delMedia = new Media();
                        delMedia.setMediaId(m.getId());
                        delMedia.setAction("d");
                        medias.add(delMedia);
                    }
                }
            }
            message.setMedias(medias);
        }

        // Long.parseLong requires the member's userId to be numeric.
        message.setUserId(Long.parseLong(selectedGroup.getUserId()));

        message.setUserName(StringUtils.emptyIfNull(selectedGroup.getName()));
        // Rebuilt with only id and name per category. With no categories an empty list is still
        // serialised.
        CategoryResp resp = new CategoryResp();
        ArrayList<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>();
        if (categories != null && !categories.isEmpty()) {
            for (CategoryResp.Category c : categories) {
                CategoryResp.Category item = new CategoryResp.Category();
                item.setId(c.getId());
                item.setName(c.getName());
                list.add(item);
            }
        }
        resp.setCategorys(list);

        message.setMsgJson(resp.toJson());

        message.setTitle(titleEdit.getText().toString().trim());
        ArrayList<PraiseInfo> to = new ArrayList<PraiseInfo>();
        message.setToList(to);

        // Targets are appended in a fixed order: classes, then groups, then places.
        addTargets(to, classTargets, "class");
        addTargets(to, groupTargets, "group");
        addTargets(to, placeTargets, "place");

        return message;
    }
    /**
     * Checks the raw field, before getMessageType maps "1160" to "1161".
     */
    public boolean isRawType1160() {
        return "1160".equals(messageType);
    }
    /**
     * Adds the size of a non-empty selection to count. For example, countTargets(two classes, 0)
     * returns 2, and a null selection returns count unchanged.
     */
    private int countTargets(GroupSelection2 s, int count) {
        if (s != null) {
            List<GroupInfo> data = s.data;
            if (Utility.isNotEmpty((Collection<?>) data)) {
                count += s.data.size();
            }
        }
        return count;
    }
    /**
     * Converts each selected item into a PraiseInfo with role "cc" and the given target type,
     * appending to list. A null or empty selection adds nothing.
     */
    private void addTargets(List<PraiseInfo> list, GroupSelection2 s, String type) {
        if (s == null) {
            return;
        }
        List<GroupInfo> data = s.data;
        if (Utility.isNotEmpty((Collection<?>) data)) {
            for (GroupBaseInfo info : s.data) {
                PraiseInfo value = new PraiseInfo();
                value.setTargetId(info.getId());
                value.setRole("cc");
                value.setTargetName(info.getName());
                value.setTargetType(type);
                list.add(value);
            }
        }
    }
}
