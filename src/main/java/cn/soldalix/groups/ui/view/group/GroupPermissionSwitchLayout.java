/*
 * Shows a group's permission switches and its member-capacity picker, filled from a stored group
 * record, and sends each change to the server. onFinishInflate resolves the check boxes and rows.
 * bind must run after that: it sets each box's state, tag, enabled flag and listener through
 * setCheckState. A toggle goes through onCheckedChanged, which encodes the checked state as a
 * number and hands it to submitPermission. submitPermission records pendingKey and pendingValue
 * and calls updateGroupInfo, and onResponse then broadcasts for some keys. A capacity choice from
 * the OptionsDialog goes through setLimitCount, which writes a metadata entry via
 * addGroupMetaData.
 */
package cn.soldalix.groups.ui.view.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupListData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 班级各种状态设置
 */
public class GroupPermissionSwitchLayout extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener,
        Response.ResponseListener,
        View.OnClickListener,
        OptionsDialog.OnItemSelectedListener {

    /**
     * Each box is resolved in onFinishInflate but gets its tag, state, enabled flag and listener
     * only in bind, through setCheckState.
     */
    private CheckBox chatBox;
    private CheckBox addressBox;
    private CheckBox nickNameBox;
    private CheckBox newBox;
    private CheckBox reviewBox;
    private CheckBox inviteBox;
    private CheckBox auditBox;
    private CheckBox withdrawBox;
    private CheckBox studentNewBox;

    /** 数据控制 */
    private GroupManager requestSender;
    /**
     * Numeric text of the group id; submitPermission parses it back with Long.parseLong, so bind
     * must run before any toggle.
     */
    private String groupId;
    /**
     * Type code of the bound group; the value "25" hides the student-publish, column and capacity
     * rows and skips binding their boxes.
     */
    private String groupType;
    private BaseFragment2 pageCallback;
    /**
     * Copied from bind's rightAllowed; setCheckState reads it to enable boxes, so it is assigned
     * before the setCheckState calls in bind.
     */
    private boolean editable;

    /**
     * 栏目查看权限
     */
    private CheckBox viewTypeBox;

    /** 班级人数上限 */
    private OptionsDialog limitPicker;
    private TextView limitText;

    /**
     * Record passed to bind; setLimitCount reads its number, so a capacity change needs bind to
     * have run first.
     */
    private ContentQueries.GroupInfo2 groupDetail;

    /**
     * 父id
     */
    private String parentId;

    /**
     * These three rows are kept so bind can hide them together for group type 25.
     */
    private View stuPublishLayout;
    private View columnLayout;
    private View personLimitLayout;

    /**
     * Constructors only call super; the child views are looked up in onFinishInflate, so the view
     * must be inflated from a layout containing the referenced row ids.
     */
    public GroupPermissionSwitchLayout(Context context) {
        super(context);
    }

    /**
     * Builds one metadata entry with key m_group_capacity, the count as text and the group's
     * number. It carries the stored capacity record's id when one exists and otherwise leaves the
     * id unset. The label is updated before the request is sent, and onResponse does not revert
     * it. pendingKey is not changed here, so onResponse acts on whatever key the last toggle left.
     */
    private void setLimitCount(int count) {
        limitText.setText(getContext().getString(R.string.group_info_count_fmt, count));
        GroupResp resp = new GroupResp();
        ArrayList<MetaData> list = new ArrayList<MetaData>(1);
        MetaData metaData = new MetaData();
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryByMtExUser(getContext(), groupDetail.getNumber(), "m_group_capacity", parentId);
        if (result != null){
            metaData.setId(Long.valueOf(Long.parseLong(result.getMId())));
        }
        metaData.setKey("m_group_capacity");
        metaData.setValue(String.valueOf(count));
        list.add(metaData);
        metaData.setGroupNumber(groupDetail.getNumber());
        resp.setMetaDataList(list);

        // Created lazily with the application context and shared with submitPermission.
        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }
        requestSender.addGroupMetaData(resp, parentId, new WeakRefResponseListener(this));
    }

    /**
     * 设置数据
     *
     * @param fragment     Fragment实现
     * @param group        当前对应的班级信息
     * @param parent       父节点id
     * @param rightAllowed 是否在修改时有权限 <code>true</code> 有权限, <code>false</code> 没有修改权限
     */
    public void bind(BaseFragment2 fragment, ContentQueries.GroupInfo2 group, String parent, boolean rightAllowed) {
        pageCallback = fragment;
        groupDetail = group;
        groupId = String.valueOf(group.getGroupId());
        groupType = group.getType();
        editable = rightAllowed;

        parentId = parent;

        // The listener is attached after setChecked, so restoring the stored states on the first
        // bind does not submit anything.
        setCheckState(chatBox, "m_group_chat_on", group.getIsChat());
        setCheckState(addressBox, "m_group_address_on", group.getIsAddressList());
        setCheckState(nickNameBox, "m_group_nick_name_on", group.getIsMN());
        setCheckState(newBox, "m_group_is_new", group.getIsNew());
        setCheckState(reviewBox, "m_group_is_review", group.getIsReview());
        setCheckState(inviteBox, "m_group_is_invite", group.getIsInvite());
        setCheckState(auditBox, "m_group_is_audit", group.getIsAudit());

        // For type-25 groups, studentNewBox and viewTypeBox get no tag or listener; their rows are
        // hidden further down.
        if(!"25".equals(groupType)) {
            setCheckState(studentNewBox, "m_is_student_new", group.getIsStuNew());
        }

        setCheckState(withdrawBox, "m_withdraw_from_group", group.getIsWithdraw());
        if(!"25".equals(groupType)) {
            // An empty view type defaults to 1, which setCheckState shows as unchecked; only 3 or
            // 4 show as checked.
            int vtype = Integer.parseInt(StringUtils.isEmpty(group.getVType()) ? "1" : group.getVType());
            setCheckState(viewTypeBox, "m_group_view_type_on", vtype);
        }

        // Fills the capacity label from the stored record's object text, parsed as an int. With no
        // record or empty text, the hint set in onFinishInflate stays.
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryByMtExUser(getContext(), groupDetail.getNumber(), "m_group_capacity", parentId);
        if(result != null){
            String obj = result.getObj();
            if(!StringUtils.isEmpty(obj)){
                limitText.setText(getContext().getString(R.string.group_info_count_fmt, Integer.parseInt(obj)));
            }
        }

        // Only an editable bind makes the capacity row clickable and shows its arrow; otherwise
        // the picker cannot be opened.
        if (editable) {
            personLimitLayout.setOnClickListener(this);
            personLimitLayout.findViewById(R.id.arrow).setVisibility(VISIBLE);
        } else {
            personLimitLayout.setOnClickListener(null);
            personLimitLayout.findViewById(R.id.arrow).setVisibility(GONE);
        }

        /**
         * 类型为 25 的班级隐藏以下功能
         */
        if("25".equals(groupType)) {
            stuPublishLayout.setVisibility(GONE);
            columnLayout.setVisibility(GONE);
            personLimitLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set by setCheckState selects the encoding. Withdraw sends 1 or 2, m_show_app
        // sends 0 when checked and 1 when not, view type sends 4 or 1, and every other tag sends 1
        // or 0. Example: unchecking a view type stored as 3 sends 1, and checking it again sends
        // 4, not 3.
        String tag = (String) buttonView.getTag();
        if("m_withdraw_from_group".equals(tag)) {
            submitPermission(tag, isChecked ? 1 : 2);
        } else if ("m_show_app".equals(tag)) {
            submitPermission(tag, isChecked ? 0 : 1);
        } else if("m_group_view_type_on".equals(tag)) {
            // 栏目查看类型: 选中为 4, 否则为 1
            submitPermission(tag, isChecked ? Integer.parseInt("4") : 1);
        }
        else {
            submitPermission(tag, isChecked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.person_limit_layout) {
            showLimitPicker();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each row id resolves to its check box through UIAction.setCheckBoxItem; tags and
        // listeners come later from bind.
        chatBox = UIAction.setCheckBoxItem(this, R.id.chat_layout, R.string.member_permission_chat, false);

        addressBox = UIAction.setCheckBoxItem(this, R.id.mem_watch_address_layout, R.string.class_permission_visity, false);

        nickNameBox = UIAction.setCheckBoxItem(this, R.id.mem_modify_name_layout, R.string.member_permission_nick_name, false);

        newBox = UIAction.setCheckBoxItem(this, R.id.mem_publish_layout, R.string.member_permission_new, false);

        reviewBox = UIAction.setCheckBoxItem(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);

        inviteBox = UIAction.setCheckBoxItem(this, R.id.mem_invite_layout, R.string.member_permission_invite, false);

        auditBox = UIAction.setCheckBoxItem(this, R.id.join_in_without_allow_layout, R.string.free_check_title, false);

        withdrawBox = UIAction.setCheckBoxItem(this, R.id.withdraw_from_a_group_layout, R.string.withdraw_from_a_group_fmt, false);

        /**
         * 是否允许学生发言
         */
        studentNewBox = UIAction.setCheckBoxItem(this, R.id.stu_publish_layout, R.string.is_student_new_allow, false);

        stuPublishLayout = findViewById(R.id.stu_publish_layout);
        /**
         * 设置栏目查看权限
         */
        viewTypeBox = UIAction.setCheckBoxItem(this, R.id.column_layout, R.string.member_permission_view_column,false);
        columnLayout = findViewById(R.id.column_layout);

        /**
         * 设置班级人数上限
         */
        personLimitLayout = findViewById(R.id.person_limit_layout);
        UIAction.setItemValueRightAligned(this, R.id.person_limit_layout, R.string.group_person_limit_count);
        // Value label of the capacity row; it shows the default hint until bind or setLimitCount
        // overwrites it.
        limitText = UIAction.setValueHint(findViewById(R.id.person_limit_layout), R.string.group_person_limit_count_default);
        UIAction.setBackgroundResourceKeepPadding(personLimitLayout, R.drawable.bg_pref_item_divider_none);
    }

    @Override
    public void onResponse(Response response) {
        // The response body is not inspected. The progress dialog is hidden, and the last
        // submitted key picks a broadcast carrying the encoded value. Chat, nickname, invite,
        // audit and student-new changes send no broadcast.
        if (pageCallback != null) {
            pageCallback.hideProgressDialog();
        }
        if (StringUtils.isNotEmpty(pendingKey)) {
            if ("m_group_view_type_on".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("action_show_column", pendingValue);
            }
            else if("m_withdraw_from_group".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("action_exit_group", pendingValue);
            }
            else if("m_group_is_new".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("action_able_new", pendingValue);
            }
            else if("m_group_is_review".equals(pendingKey)) {
                // For review and m_show_app, the broadcast action is the key itself.
                MGReceiver.sendIntBroadcast("m_group_is_review", pendingValue);
            }
            else if("m_group_address_on".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("action_able_to_view_mem", pendingValue);
            } else if ("m_show_app".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("m_show_app", pendingValue);
            }
        }
    }

    /**
     * A single slot for the most recent submission, read by onResponse; a second toggle before the
     * first reply overwrites it.
     */
    private int pendingValue;
    private String pendingKey;

    public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public GroupPermissionSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Decodes a stored value into the checked state: m_show_app is checked on 0, view type on 3 or
     * 4, and every other tag on 1. So a withdraw value of 2 shows unchecked. The tag is what
     * onCheckedChanged and submitPermission dispatch on later.
     */
    public void setCheckState(CheckBox buttonView, String tag, int isChecked) {
        if ("m_show_app".equals(tag)) {
            buttonView.setChecked(isChecked == 0);
        } else if("m_group_view_type_on".equals(tag)) {
            boolean flag = isChecked == Integer.parseInt("3") || isChecked == Integer.parseInt("4");
            buttonView.setChecked(flag);
        } else {
            buttonView.setChecked(1 == isChecked);
        }
        buttonView.setTag(tag);
        buttonView.setEnabled(editable);
        buttonView.setOnCheckedChangeListener(this);
    }

    /**
     * 提交更改后的按钮状态
     *
     * @param tag   按钮tag
     * @param value 值
     */
    protected void submitPermission(String tag, int value) {
        // Builds one GroupInfo carrying only the group id and the field named by the tag; an
        // unknown tag sends the id alone. View type is sent as text, so 4 becomes "4". The
        // progress dialog shown here is hidden in onResponse.
        pendingKey = tag;
        pendingValue = value;
        GroupListData data = new GroupListData();
        ArrayList<GroupInfo> list = new ArrayList<GroupInfo>(1);
        GroupInfo itemInfo = new GroupInfo();
        itemInfo.setId(Long.valueOf(Long.parseLong(groupId)));
        if ("m_group_chat_on".equals(tag)) {
            itemInfo.setIsChat(value);
        } else if ("m_group_address_on".equals(tag)) {
            itemInfo.setIsAddressList(value);
        } else if ("m_group_is_review".equals(tag)) {
            itemInfo.setIsReview(value);
        } else if ("m_group_is_new".equals(tag)) {
            itemInfo.setIsNew(value);
        } else if ("m_group_is_invite".equals(tag)) {
            itemInfo.setIsInvite(value);
        } else if ("m_group_is_audit".equals(tag)) {
            itemInfo.setIsAudit(value);
        } else if ("m_group_nick_name_on".equals(tag)) {
            itemInfo.setIsMN(value);
        } else if ("m_is_student_new".equals(tag)) {
            itemInfo.setIsStuNew(value);
        } else if ("m_group_view_type_on".equals(tag)) {
            itemInfo.setVType(String.valueOf(value));
        } else if ("m_withdraw_from_group".equals(tag)) {
            itemInfo.isWithdraw = value;
        } else if ("m_show_app".equals(tag)) {
            itemInfo.isShowApp = value;
        }
        list.add(itemInfo);
        data.setGroupInfoList(list);
        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }
        if (pageCallback != null) {
            pageCallback.showProgressDialog(R.string.please_wait);
        }
        requestSender.updateGroupInfo(data, parentId, new WeakRefResponseListener(this));
    }

    /**
     * Built once and reused. Item ids are positions in the person_limit_count array, labels are
     * the formatted counts, and each item's tag keeps the raw array string that onItemSelected
     * parses back.
     */
    private void showLimitPicker() {
        if (limitPicker == null) {
            limitPicker = OptionsDialog.create(getContext());
            limitPicker.setOnItemSelectedListener(this);
            String[] personCount = getContext().getResources().getStringArray(R.array.person_limit_count);
            int id = 0;
            for (String count : personCount) {
                limitPicker.addItem(id, getContext().getString(R.string.group_info_count_fmt, Integer.valueOf(count)), count);
                id++;
            }
        }
        limitPicker.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Array entries must be integer text; the parsed count goes straight to setLimitCount.
        int limitCount = Integer.parseInt((String) item.getTag());
        setLimitCount(limitCount);
    }
}
