/*
 * Builds and sends a praise message. The user writes text and picks a category and one or more
 * members, and the next-step button checks the input, builds a Message and opens a send-to screen.
 * Pickers report back through onActivityResult under request codes 404 (category), 402 (members),
 * 403 (send finished) and 1 (template). Those results update selectedCategory and selectedMembers,
 * which submitMessage and buildMessage then read. The chosen category is saved per user, group
 * number and message type and restored in onActivityCreated, so typeView must already be bound by
 * onViewCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布表扬
 */
@FragmentName("PublishCommendFragment")
public class MediaFragment extends MessageTemplateFragment {

    /**
     * Category picked by the user or restored from preferences; null until one is chosen. A
     * category named with the school-level or class-level string is treated as no category when
     * sending.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * Value label of the category row; bound in onViewCreated and rewritten whenever
     * selectedCategory changes.
     */
    private TextView typeView;
    /**
     * Value label of the member row; shows the chosen count, or is cleared when the selection is
     * emptied.
     */
    private TextView personView;

    /**
     * Members returned by the member picker; an empty or unparsable result is stored as null
     * rather than as an empty list.
     */
    private List<GroupRelationInfo> selectedMembers;

    @Override
    protected int getTitleResId() {
        return R.string.publish_commend_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_commend;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.please_input_commend_content;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.commend_content;
    }

    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    protected boolean supportsAttachments() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // A chosen member counts as content even when the text box is empty; without members the
        // parent's test decides.
        return (selectedMembers != null && !selectedMembers.isEmpty()) || super.hasContent();
    }

    /**
     * The praise text is required: with an empty text, the empty-content error shows and true is
     * returned.
     */
    private boolean isInputInvalid() {
        if (allowEmptySend()) {
            return false;
        }
        FaceEditText edit = getEditText();
        if (edit == null || edit.getText().toString().trim().length() < 1) {
            showToastRes(getEmptyContentError());
            return true;
        }
        return false;
    }

    /** The text is taken as it stands: the keyboard is closed before the message leaves. */
    private void prepareContent() {
        hideInputMethod();
    }

    @Override
    protected void submitMessage() {
        // The text is checked before the members, so with both missing only the empty-content
        // toast shows.
        if (isInputInvalid()) {
            return;
        }
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            showToast(R.string.please_select_commend_person);
            return;
        }

        // A null from buildMessage stops the send; this method adds no toast of its own for that
        // case.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }

        // This rule must match the one in buildMessage so the send-to screen and the stored
        // ActivityInfo get the same group name. Example: a category whose name equals the
        // class-level string gives isCategory false, so the group name is passed instead of the
        // category's value.
        boolean isCategory = selectedCategory != null
                && !getString(R.string.scholl_level).equals(selectedCategory.getName())
                && !getString(R.string.class_level).equals(selectedCategory.getName());
        String category = isCategory ? selectedCategory.getValue() : getGroupName();
        // Request code 403 is matched in onActivityResult, which calls onMessageSent only when the
        // send-to screen ends with RESULT_OK.
        startActivityForResult(NormalActivity.createSendToIntent(getActivity(), message, category, groupNumber, getGroupType()), 403);
    }

    @Override
    protected Message buildMessage(boolean addImage) {
        // The parent builds the base message; a null from it is passed straight through.
        Message message = super.buildMessage(addImage);
        if (message == null) {
            return null;
        }

        // The keyboard is hidden only after the parent has accepted the input.
        prepareContent();

        // Stays null until a valid member is seen, so with no valid member the message's praise
        // list is left untouched at the end.
        ArrayList<PraiseInfo> praiseInfos = null;

        ArrayList<String> toTargetIds = new ArrayList<String>();
        LinkedList<PraiseInfo> classPraiseInfoList = new LinkedList<PraiseInfo>();
        // Null members and members without a member id or name are skipped, so they land neither
        // in the recipient ids nor in the praise list.
        if (selectedMembers != null) {
            for (GroupRelationInfo m : selectedMembers) {
                if (m == null) {
                    continue;
                }
                String targetId = m.getMemberId();
                String name = m.getName();
                if (StringUtils.isEmpty(targetId) || StringUtils.isEmpty(name)) {
                    continue;
                }

                toTargetIds.add(targetId);
                PraiseInfo praiseInfo = new PraiseInfo();
                // Every entry is marked with relation "to" and status "1".
                praiseInfo.setRelation("to");
                praiseInfo.setUserId(m.getUserIdLong());
                praiseInfo.setName(name);
                praiseInfo.setAvatar(m.getAvatar());
                praiseInfo.setStatus("1");
                // A non-empty member type is mapped: "2" to "class", "18" kept as "18", "1" to
                // "group". Any other non-empty type leaves the target type as a new PraiseInfo
                // holds it. Every entry with a non-empty type also goes into classPraiseInfoList.
                String roleType = m.getMemberType();
                if (!StringUtils.isEmpty(roleType)) {
                    if ("2".equals(roleType)) {
                        praiseInfo.setTargetType("class");
                    } else if ("18".equals(roleType)) {
                        praiseInfo.setTargetType("18");
                    } else if ("1".equals(roleType)) {
                        praiseInfo.setTargetType("group");
                    }
                    classPraiseInfoList.add(praiseInfo);
                } else {
                    // With an empty member type the raw value is copied over unchanged.
                    praiseInfo.setTargetType(m.getMemberType());
                }
                if (praiseInfos == null) {
                    praiseInfos = new ArrayList<>();
                }
                praiseInfos.add(praiseInfo);
            }
        }
        // Drops every entry whose target type is null and whose user id equals that of an entry in
        // classPraiseInfoList. For example, a user picked once with type "2" and once with a null
        // type keeps only the "class" entry.
        if (!classPraiseInfoList.isEmpty()) {
            LinkedList<PraiseInfo> tmp = new LinkedList<PraiseInfo>();
            for (PraiseInfo c : classPraiseInfoList) {
                for (PraiseInfo obj : praiseInfos) {
                    // praiseInfos is non-null here, because every entry in classPraiseInfoList was
                    // also added to it.
                    if (c.getUserId().equals(obj.getUserId()) && obj.getTargetType() == null) {
                        tmp.add(obj);
                    }
                }
            }
            // Matches are collected first and removed afterwards; removing while iterating
            // praiseInfos would throw ConcurrentModificationException.
            praiseInfos.removeAll(tmp);
            tmp.clear();
            classPraiseInfoList.clear();
        }
        // Same rule as in submitMessage; the category id and name are copied only for a category
        // that passes it.
        boolean isCategory = selectedCategory != null
                && !getString(R.string.scholl_level).equals(selectedCategory.getName())
                && !getString(R.string.class_level).equals(selectedCategory.getName());
        if (isCategory) {
            message.setCategoryId(selectedCategory.getId());
            message.setCategoryName(selectedCategory.getName());
        }
        message.setLocalId(MessageManager.getMessage());
        // Recipient ids follow the member order, one per valid member, with no removal of repeats.
        message.setToUserIds(toTargetIds);

        Utility.completeMessage(message);

        fillExtraInfo(message);

        message.setType(getMessageType());
        message.setGroupId(getGroupId());
        // ActivityInfo is stored as JSON in the message's ext data; its group name follows the
        // same category-or-group rule as the send-to intent.
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.setGroupName(isCategory ? selectedCategory.getValue() : getGroupName());
        activityInfo.setGroupId(getGroupId());
        activityInfo.setSchoolId(getSchoolId());
        activityInfo.setGroupType(getGroupType());
        String appName = ContentQueries.AppInfo2.queryNameByType(getActivity(), getMessageType(), getUserId());
        activityInfo.setAppName(appName);
        message.setExtData(activityInfo.toJson());

        // Praise entries are appended to any list the message already carries, and the list is
        // created if absent.
        if (praiseInfos != null && !praiseInfos.isEmpty()) {
            List<PraiseInfo> praises = message.getPraiseInfos();
            if (praises == null) {
                praises = new ArrayList<>();
                message.setPraiseInfos(praises);
            }
            praises.addAll(praiseInfos);
        }

        return message;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.item_commend_type) {
            // The current category id and name, or nulls, go to the picker together with "108";
            // the choice comes back under request code 404.
            CategoryResp.Category category = selectedCategory;
            String categoryId = null;
            String categoryName = null;
            if (category != null) {
                categoryId = String.valueOf(category.getId());
                categoryName = category.getName();
            }
            Intent intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryName, groupNumber, false,
                    R.string.commend_type, "108");
            startActivityForResult(intent, 404);
        } else if (id == R.id.item_commend_person) {
            // Group type "2" opens the group member picker with the ids already chosen, and group
            // type "5" opens the person selector with the whole selection as Gson JSON. For any
            // other group type this row does nothing.
            if ("2".equals(getGroupType())) {
                Intent intent = null;
                ArrayList<String> ids = null;
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    ids = new ArrayList<>();
                    // Duplicate member ids are collapsed so each one is preselected once.
                    for (GroupRelationInfo relationInfo : selectedMembers) {
                        String uId = relationInfo.getMemberId();
                        if (!ids.contains(uId)) {
                            ids.add(uId);
                        }
                    }
                }
                intent = GroupMembers.createAvatarIntent(getActivity(), getSchoolId(), getGroupId(), getGroupName(), true, ids, null, getGroupType(), null);
                intent.putExtra("select_type", 18);
                GroupMembers.putDefaultShow(intent, 0);
                GroupMembers.putShowSelectAll(intent, true);
                startActivityForResult(intent, 402);
            } else if ("5".equals(getGroupType())) {
                String selecteds = null;
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    selecteds = JsonUtils.getGson().toJson(selectedMembers);
                }
                startActivityForResult(NormalActivity.createSelectPersonIntent(getActivity(), getSchoolId(), getGroupId(), selecteds, false, null), 402);
            }
        } else if (id == R.id.title_right_btn) {
            // Taps within one second of the last accepted tap are ignored: taps at 0 ms and 600 ms
            // run submitMessage once, and a tap at 1200 ms runs it again. The inherited
            // lastSubmitTime is read and written under the fragment's lock.
            synchronized (this) {
                final long now = System.currentTimeMillis();
                if (now - lastSubmitTime > 1000) {
                    lastSubmitTime = now;
                    submitMessage();
                }
            }
        } else if (id == R.id.custom_id) {
            // The template choice returns under request code 1, where its name replaces the editor
            // text.
            startActivityForResult(NormalActivity.createTemplateIntent(getActivity(), groupNumber, "142", null, null), 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every existing footer child is hidden, so the custom template button added below is the
        // only visible footer control.
        ViewGroup footerLayout = (ViewGroup) getView().findViewById(R.id.footer);

        for (int i = 0; i < footerLayout.getChildCount(); i++) {
            footerLayout.getChildAt(i).setVisibility(View.GONE);
        }
        // 自定义
        ImageButton customBtn = new ImageButton(getActivity());
        // Clicks reach this fragment's onClick and are told apart by the custom_id id.
        customBtn.setOnClickListener(this);
        customBtn.setId(R.id.custom_id);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin =getResources().getDimensionPixelSize(R.dimen.card_message_margin_top);
        // The card_message_margin_top size is applied on the left, right and bottom, with none on
        // top.
        lp.setMargins(margin, 0, margin, margin);
        customBtn.setLayoutParams(lp);
        customBtn.setBackgroundResource(R.drawable.bg_select_text_temple);

        footerLayout.addView(customBtn);

        // Restores the category last saved by onActivityResult under the same user, group number
        // and message type; with none saved, the row keeps its hint.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getUserId(), groupNumber, getMessageType());
        if (category == null) {
            return;
        }
        selectedCategory = category;
        typeView.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image title button is hidden, and a text button labelled next_step is set with this
        // fragment as its listener.
        View rightBtn = view.findViewById(R.id.title_right_img_btn);
        rightBtn.setVisibility(View.GONE);
        UIAction.setTitleRightButton(view, R.string.next_step, this);

        // Both rows send clicks to onClick and keep their value TextView for later updates.
        View item = view.findViewById(R.id.item_commend_type);
        UIAction.setItemTitle(item, R.string.commend_type);
        typeView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.please_select_commend_type);
        item.setOnClickListener(this);

        item = view.findViewById(R.id.item_commend_person);
        UIAction.setItemTitle(item, R.string.commend_person);
        personView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.please_select_commend_person);
        item.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, since getString and the
        // views need an attached fragment.
        if (!isAdded()) {
            return;
        }

        // Cancelled results go to the parent untouched, so the earlier selection stays.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String value;
        switch (requestCode) {
            case 404:
                if (data == null) {
                    return;
                }
                value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                CategoryResp.Category c = CategoryResp.Category.fromJson(value);
                if (c == null) {
                    return;
                }
                selectedCategory = c;
                typeView.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
                // Saved under the same key that onActivityCreated reads, so the next visit starts
                // with this category.
                UserPreferences.setCategory(getActivity(), getUserId(), groupNumber, getMessageType(), selectedCategory);
                break;

            case 402:
                if (data == null) {
                    return;
                }
                value = data.getStringExtra("text");
                // An empty result clears the label and the selection.
                if (StringUtils.isEmpty(value)) {
                    selectedMembers = null;
                    personView.setText("");
                    return;
                }
                // A result that parses to null or to an empty list is handled like an empty
                // string.
                List<GroupRelationInfo> tmp = Utility.parseJsonList(value, GroupRelationInfo.class);
                if (tmp == null || tmp.isEmpty()) {
                    selectedMembers = null;
                    personView.setText("");
                    return;
                }
                selectedMembers = tmp;

                // Members of type "2" are left out of the shown count but stay in selectedMembers.
                // Example: five members, two of them of type "2", show the format with 3.
                int parentCount = 0;
                for (GroupRelationInfo r : selectedMembers) {
                    String roleType = r.getMemberType();
                    if ("2".equals(roleType)) {
                        parentCount++;
                    }
                }
                personView.setText(getString(R.string.publish_notice_members_fmt, tmp.size() - parentCount));
                break;

            case 403: {
                // Reached only with RESULT_OK, since other result codes went to the parent above.
                onMessageSent();
                break;
            }
            case 1:
                if (data == null) {
                    return;
                }
                value = data.getStringExtra("text");
                // nullToEmpty turns a missing extra into "", for which Gson's fromJson returns
                // null, so the method returns without touching the editor.
                CategoryResp.Category category = JsonUtils.getGson().fromJson(StringUtils.nullToEmpty(value), CategoryResp.Category.class);
                if (category == null) {
                    return;
                }
                // The template name replaces any text already typed.
                editText.setText(StringUtils.nullToEmpty(category.getName()));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Copies the message's category id and name back into selectedCategory and the label; a null
     * id leaves the current selection. Only the id and name are set on the new Category.
     */
    @Override
    protected void submitMessage(@NonNull Message message) {
            Long id = message.getCategoryId();
            String name = message.getCategoryName();
            if (id != null) {
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(name);
                category.setId(id);
                selectedCategory = category;
                typeView.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
            }
    }
}
