/*
 * Publishing screen for course messages, built on PublishMessageFragment. onCreate reads the
 * category, group type, message type and chapter JSON from the arguments, and queries a week plan
 * used for the title. The category row is shown only for group type "23" or certain message types.
 * Its value comes from the chapter JSON, from a saved per-user preference, or from a picker opened
 * with request code 402 whose result is saved back to preferences. submitMessage checks the
 * category, builds the message through the base class and adds category data. It saves the message
 * locally, then sends it through MessageSender when it has media, or through saveMessage when it
 * has none.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 发布课程消息
 */
@FragmentName("PublishCourseMessageFragment")
public class PublishCourseMessageFragment extends PublishMessageFragment {

    /**
     * Message type from the arguments. Tests of the form "1156".contains(messageType15) are true
     * when the value is any substring of the literal, e.g. "1156" or "15".
     */
    private String messageType15;

    /**
     * Category JSON passed in through the arguments; onActivityCreated parses it when present.
     */
    private String chapterInfoText4;

    private String groupType5;

    /**
     * Category id as a string; it becomes "" when the category has a null id, and is parsed to
     * long on submit for group type "23".
     */
    private String categoryId;

    private String categoryName;

    /**
     * Looked up in onCreate by message type; getTitle uses it when it has a name.
     */
    private ContentQueries.AppInfo2 weekPlan;

    private CategoryResp.Category selectedCategory;

    private TextView categoryNameView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.publish_course_message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 目录
        View catalog = view.findViewById(R.id.catalog_item);
        // The catalog row stays hidden; only its key text is set.
        catalog.setVisibility(View.GONE);
        UIAction.setKeyText(catalog, R.string.course_group_add_column);

        //栏目
        View category = view.findViewById(R.id.chapter_item);
        // 艾特
        view.findViewById(R.id.at).setVisibility(View.GONE);
        // 表情
        view.findViewById(R.id.face).setVisibility(View.GONE);
        // The tag control is kept only for message types that occur inside "1156".
        if (!"1156".contains(messageType15)) {
            // 标签
            view.findViewById(R.id.tag).setVisibility(View.GONE);
        }

        // categoryNameView is assigned only in this branch, so it stays null when the category row
        // is hidden.
        if ("23".equals(groupType5)
                || "1029".contains(messageType15)
                || "1012".contains(messageType15)
                ) {
            category.setOnClickListener(this);
            categoryNameView = (TextView) category.findViewById(R.id.value);
            UIAction.setKeyText(category, R.string.course_group_add_column);
            UIAction.setValueHint(category, R.string.course_group_add_column_hit);
            if (!StringUtils.isEmpty(categoryName)) {
                categoryNameView.setText(categoryName);
            }
        } else {
            category.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasContent() {
        // A chosen category alone counts as content, even with no text.
        return !StringUtils.isEmpty(categoryId) || super.hasContent();
    }

    /**
     * 内容为空(text == null || text.trim().length() <= 0) 时的错误提示
     */
    @Override
    protected int getEmptyContentError() {
        if (!StringUtils.isEmpty(messageType15)) {
            // Branch order decides the toast: the video check runs first, so a short value such as
            // "1" matches it before the later checks.
            if ("1156".contains(messageType15) || "1012".contains(messageType15)) {
                return R.string.publish_resource_video_toast;
            }
            if ("1043".contains(messageType15)) {
                return R.string.publish_resource_course_teach_design_toast;
            }
            if ("1151".contains(messageType15) || "1029".contains(messageType15)) {
                return R.string.publish_resource_course_ware_toast;
            }
        }
        return R.string.publish_message_err_empty_content;
    }

    /**
     * 输入框的提示文字
     */
    @Override
    protected int getInputHintResId() {
        if (!StringUtils.isEmpty(messageType15)) {
            if ("1156".contains(messageType15) || "1012".contains(messageType15)) {
                return R.string.publish_resource_video_hint;
            }
            if ("1043".contains(messageType15)) {
                return R.string.publish_resource_course_teach_design_hint;
            }
            if ("1151".contains(messageType15) || "1029".contains(messageType15)) {
                return R.string.publish_resource_course_ware_hint;
            }
        }
        return R.string.publish_message_text_hint;
    }

    /**
     * 打开栏目选择界面
     */
    private void openCategoryPicker() {
        // Types "1029" and "1012" open the publish picker; group type "23" opens a list picker.
        // Both use request code 402, which onActivityResult handles. Any other case opens nothing.
        if ("1029".contains(messageType15)
                || "1012".contains(messageType15)
                ) {
            startActivityForResult(NormalActivity.createPublishIntent(getActivity(), getTitle(), getGroupId(),
                    getGroupNumber(), getGroupName(), getGroupType(), getMessageType()), 402);
            return;
        }
        if (!StringUtils.isEmpty(groupType5) && "23".equals(groupType5)) {
            Intent resultTo = NormalActivity.createIntent(getActivity(), groupNumber, groupName, "",
                    messageType15, "","");
            resultTo.putExtra("group_type", groupType5);
            startActivityForResult(resultTo, 402);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chapter_item:
                 openCategoryPicker();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no category from the arguments, these types fall back to the saved preference; if
        // none is saved, the picker opens at once.
        if ("1029".contains(messageType15) || "1012".contains(messageType15)) {
            if (StringUtils.isEmpty(categoryId) && StringUtils.isEmpty(categoryName)) {
                CategoryResp.Category cc = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
                if (cc == null) {
                    openCategoryPicker();
                    return;
                }

                selectedCategory = cc;
                categoryId = cc.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                categoryName = cc.getName();
                categoryNameView.setText(StringUtils.toDisplayText(categoryName));
            }
        } else {
            if (!StringUtils.isEmpty(chapterInfoText4)) {
                // The chapter JSON takes priority over saved preferences for types outside "1029"
                // and "1012".
                CategoryResp.Category cc = CategoryResp.Category.fromJson(chapterInfoText4);
                if (cc != null) {
                    if (!StringUtils.isEmpty(String.valueOf(cc.getId()))) {
                        selectedCategory = cc;
                        categoryId = selectedCategory.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                    }
                    categoryName = selectedCategory.getName();
                    // This view can be null here, because the category row is wired only for group
                    // type "23" or the listed types.
                    if (categoryNameView != null) {
                        categoryNameView.setText(StringUtils.toDisplayText(categoryName));
                    }
                }
            } else {
                CategoryResp.Category cc = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
                // Only group type "23" falls back to the saved category; when none exists, the row
                // stays empty and submit will refuse.
                if (!StringUtils.isEmpty(groupType5) && "23".equals(groupType5)) {
                    if (cc == null)
                        return;

                    selectedCategory = cc;
                    categoryId = cc.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                    categoryName = cc.getName();
                    categoryNameView.setText(StringUtils.toDisplayText(categoryName));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Each argument is read only when its key is present, so absent keys leave the fields
        // null.
        if (data.containsKey("category_id")) {
            categoryId = data.getString("category_id");
        }

        if (data.containsKey("category_name")) {
            categoryName = data.getString("category_name");
        }
        if (data.containsKey("group_type")) {
            groupType5 = data.getString("group_type");
        }
        if (data.containsKey("message_type")) {
            messageType15 = data.getString("message_type");
        }
        if (data.containsKey("chapter_info_text")) {
            chapterInfoText4 = data.getString("chapter_info_text");
        }
        weekPlan = ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(), getMessageType());
    }

    @Override
    protected String getTitle() {
        // A named week plan replaces the base title with a formatted one.
        if (weekPlan != null && !StringUtils.isEmpty(weekPlan.getName())) {
            return getString(R.string.publish_week_plan_title_fmt, weekPlan.getName());
        }
        return super.getTitle();
    }

    @Override
    protected void submitMessage() {
        // Ignores repeat taps while a submission is in progress.
        if (isSubmitting()) {
            return;
        }

        if ("23".equals(groupType5)) {
            // Group type "23" cannot publish without a category; this is checked before the
            // message is built.
            if (StringUtils.isEmpty(categoryId)) {
                showToastText(R.string.course_group_add_column_hit);
                return ;
            }
        }

        Message msg = buildMessage(true);
        // A null message from buildMessage stops the submission with no further action.
        if (msg == null) {
            return;
        }
        hideInputMethod();

        // Outside group type "23", the category name becomes the message title. Inside it, the id
        // and name are sent as category fields instead, e.g. categoryId "12" is sent as 12L.
        if (!"23".equals(groupType5)) {
            msg.setTitle(categoryName);
        }
        if ("23".equals(groupType5)) {
            msg.setCategoryId(Long.parseLong(categoryId));
            msg.setCategoryName(categoryName);
        }
        msg.setGroupId(getGroupNumber());
        Utility.fillMessageSender(msg);
        fillExtraInfo(msg);

        MessageManager mm = MessageManager.getInstance(getAppContext());
        String userId = getCurrentUserId();
        // The message is stored locally first. The send path uses the stored message id and group
        // number, and nothing is sent when saving returns null.
        ContentQueries.Message2 msg2 = mm.saveLocalMessage(msg, userId);
        if (msg2 != null) {
            setSubmitting(true);
            // Messages with attached media go through MessageSender; text-only messages go through
            // saveMessage.
            if (msg.getMedias() != null && !msg.getMedias().isEmpty()) {
                MessageSender.getInstance(getActivity()).sendMessage(msg2.getMsgId(), msg2.getGNo(), userId);
            } else {
                saveMessage(mm, msg, userId);
            }
            onMessageSent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 402) {
                if (data != null) {
                    String t = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(t)) {
                        CategoryResp.Category cc = CategoryResp.Category.fromJson(t);
                        if (cc != null) {
                            // The choice is saved per user, group number and message type, and
                            // onActivityCreated reads it back as the default next time.
                            UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), cc);
                            selectedCategory = cc;
                            categoryId = selectedCategory.getId() == null ? "" : String.valueOf(selectedCategory.getId());
                            categoryName = selectedCategory.getName();
                            categoryNameView.setText(StringUtils.toDisplayText(categoryName));
                            return;
                        }
                    }
                }
                // An OK result that carries no usable category closes the screen if no category
                // was ever chosen.
                if (selectedCategory == null) {
                    // 关闭目录对话框后, 如果目录未初始化则关闭发布界面
                    finishSelf();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // On cancel from the picker, the base class handles the result first; the screen then
            // finishes with the result if no category was ever chosen.
            if (requestCode == 402) {
                super.onActivityResult(requestCode, resultCode, data);

                if (selectedCategory == null) {
                    finishWithResult(data);
                }
            }
        }
    }
}
