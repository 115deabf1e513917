/*
 * Composes a homework message whose visibility category is chosen on a range screen and remembered
 * per user, group and category type "104" in UserPreferences. onViewCreated binds the views, and
 * onActivityCreated then loads the saved category and shows or hides the SMS sync row according to
 * whether app "1327" exists for the user. Choosing a new range returns through request code 102,
 * which updates the label, the field and the stored preference. buildMessage adds the category
 * value, an SMS-sync remark and the group number to the base message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * 发布作业
 */
@FragmentName("PublishTaskFragment")
public class PublishTaskFragment extends MessageTemplateFragment {

    /**
     * Shows the chosen category's name, or the "all" label when no category is saved.
     */
    private TextView categoryValue;
    private CategoryResp.Category category; // 选择的分类信息

    private View syncSmsItem;
    private CheckBox syncSmsCheck;
    /**
     * Row that opens the visibility range screen through onClick.
     */
    private View visualView; /** 作业可见范围 */


    @Override
    protected int getTitleResId() {
        return R.string.publish_task_title;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_task_content_toast;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_task_content_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_action_task;
    }

    /**
     * 是否调整高度
     * @return 调整高度true; 否则, false.
     */
    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    /**
     * 消息分类
     * @return 消息分类
     */
    private String getCategoryType() {
         // Constant category type used both as part of the preferences key and as an argument to
         // the range screen intent.
         return "104";
    }

    /**
     * The extension is set to the category value only when it is non-empty. The remark is always
     * the AppraiseInfo JSON, with syncSms "1" only when the row is visible and checked. The group
     * number is applied only when non-empty.
     */
    @Override
    protected Message buildMessage(boolean validate) {
        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }
        if (category != null && !StringUtils.isEmpty(category.getValue())) {
            msg.setExtension(category.getValue());
        }

        Message.AppraiseInfo ai = new Message.AppraiseInfo();
        if (ViewUtil.isVisible(syncSmsItem)){
            if (syncSmsCheck.isChecked()){
                ai.syncSms = "1";
            }
        }
        String remark = ai.toJson();
        if (!StringUtils.isEmpty(remark)) {
            msg.setRemark(remark);
        }

        if(!StringUtils.isEmpty(this.groupNumber)){
            msg.setGroupNumber(this.groupNumber);
        }
        Utility.initMessageInfo(msg);
        fillExtraInfo(msg);
        return msg;
    }

    /**
     * Empty override, so no field of the message is applied to this screen's views.
     */
    @Override
    protected void submitMessage(@NonNull Message message) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle.containsKey("message_type")) {
            String messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("group_name")) {
            String groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            String groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("group_number")) {
            String groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated has bound categoryValue and syncSmsItem, which loadCategory
        // writes to.
        super.onActivityCreated(savedInstanceState);
        loadCategory();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Restores the category saved for this user, group and type "104"; with none saved, the label
     * reads "all" and the field stays null.
     */
    private void loadCategory() {
        category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getCategoryType());
        if (category != null) {
            categoryValue.setText(StringUtils.nullToEmpty(category.getName()));

        } else {
            categoryValue.setText(R.string.view_task_all);
        }

        // 有该应用时显示同步短信选项
        if(ContentQueries.AppInfo2.query(getActivity(), getCurrentUserId(), "1327")!=null)
            ViewUtil.show(syncSmsItem);
        else
            ViewUtil.hide(syncSmsItem);
    }

    private void initViews(View view) {
        visualView = view.findViewById(R.id.visual_view);
        visualView.setOnClickListener(this);
        categoryValue = (TextView) view.findViewById(R.id.visual_value);
        TextView visualTitle = (TextView) view.findViewById(R.id.visual_tip);
        visualTitle.setText(R.string.task_view_home_work_permission);

        syncSmsItem = view.findViewById(R.id.sync_sms_item);
        // Keeps the checkbox so buildMessage can read its state; the row's visibility is set later
        // by loadCategory.
        syncSmsCheck = UIAction.setCheckBoxItem(view,R.id.sync_sms_item,R.string.sync_sms_mes,false);
    }

    /**
     * The current category's id and name are passed along so the range screen can show the
     * existing choice; both are null when none is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.visual_view :{
               String categoryId = null;
               String categoryName = null;
               if (category != null) {
                   categoryId = String.valueOf(category.getId());
                   categoryName = category.getName();
               }
               Intent intent = NormalActivity.createVisualRangeIntent(getActivity(), categoryId, getGroupNumber(),
                       categoryName, getCategoryType(), getGroupType());
               intent.putExtra("title", getString(R.string.task_view_home_work_permission));
               startActivityForResult(intent, 102);
           }
           break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Non-OK results or missing data go to the base class. For 102, empty or unparsable text keeps
     * the old category, while a valid one updates the label, the field and the saved preference
     * that loadCategory reads next time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 102:{
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                CategoryResp.Category c = CategoryResp.Category.fromJson(text);
                if (c == null) {
                    return;
                }
                categoryValue.setText(StringUtils.nullToEmpty(c.getName()));
                this.category = c;
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getCategoryType(), c);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

}
