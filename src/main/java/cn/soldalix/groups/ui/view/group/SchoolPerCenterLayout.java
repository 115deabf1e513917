/*
 * Shows a school organization's settings as check boxes plus a chat-target picker, and writes
 * changes over two paths. bind copies the ids from the group record and stops early when its PId
 * is null. Otherwise it sets states from group fields and from stored metadata records loaded by
 * the load methods. Metadata-backed keys (group display, face, find interface, IM permission) go
 * through submitPermission to addGroupMetaData. Group fields (new, review, show app) go through
 * submitPermissionValue to updateGroupInfo. Both paths record pendingKey and pendingValue, which
 * onResponse uses to broadcast or to refresh the chat-target label.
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

import cn.soldalix.architecture.comm.CommUtils;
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
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校各种状态设置
 */
public class SchoolPerCenterLayout extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        Response.ResponseListener {

    /**
     * Bound from group fields and written through submitPermissionValue.
     */
    private CheckBox newBox;
    private CheckBox commentBox;

    /** 数据控制 */
    private GroupManager requestSender;
    private BaseFragment2 pageCallback;
    private boolean editable;

    /** 班级是否可见 */
    private CheckBox groupDisplayBox;
    /** 人脸开关 */
    private CheckBox faceBox;
    /** 聊天对象选择 */
    private TextView chatObjectText;

    /**
     * Built on the first click of the chat-object row and discarded in onDetachedFromWindow.
     */
    private OptionsDialog chatObjectPicker;

    /** 学校信息 */
    private TextView schoolInfoText;
    /** 是否显示 app */
    private CheckBox showAppBox;
    /** 是否显示发现模块 */
    private CheckBox findModuleBox;

    /** 学校标签页 */
    private CheckBox schoolTabBox;

    /**
     * 是否能够查看班级成员地址列表
     */
    private CheckBox watchAddressBox;

    /**
     * 是否可以修改昵称
     */
    private CheckBox nickNameBox;

    /**
     * 是否自由加入班级 (获取审核)
     */
    private CheckBox joinBox;

    /**
     * 是否允许退出班级
     */
    private CheckBox withdrawBox;

    /** 校组织 ID */
    private String groupId;

    /** m_school_group_display 对应记录 ID */
    private Long groupDisplayId;
    /**
     * Ids of the stored IM-permission, face and find-interface records, filled by the load methods
     * and sent with the metadata write. A null value, or empty text for findInterfaceId, leaves
     * the entry id unset.
     */
    private Long imPermissionId;
    private Long faceId;
    private String findInterfaceId;
    /**
     * Number of the bound record; the loaders query under it, and submitPermission writes it as
     * the entry's group number.
     */
    private String schoolId;
    /**
     * The parent passed to bind. It is the loaders' extra argument and the request target, and,
     * parsed as a long, the parent id of most entries.
     */
    private String groupNumber;
    /**
     * PId of the bound record; when null, bind stops early. It is also the parent id for the
     * find-interface entry.
     */
    private String ownerIdText;
    /**
     * Last submitted key and encoded value, read by onResponse; a new change before the reply
     * overwrites them.
     */
    private int pendingValue;
    private String pendingKey;

    /**
     * Choice from the chat-object dialog, 1 for all students or 0 for teachers only; onResponse
     * uses it to refresh the label.
     */
    private int imPermissionValue;

    /**
     * Constructors only call super; the views are resolved in onFinishInflate.
     */
    public SchoolPerCenterLayout(Context context) {
        super(context);
    }

    /**
     * With no record the box shows off. Otherwise the object text is parsed as an int and the box
     * is checked only on 1, and the record id is kept in faceId for the next write.
     */
    private void loadFaceOpen() {
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryLatestByMtEx(getContext(), schoolId, "m_face_open",groupNumber);

        if (result == null){
            setCheckState(faceBox, "m_face_open", 0);
        } else {
            String obj = result.getObj();
            if (!StringUtils.isEmpty(result.getMId())) {
                faceId = Long.parseLong(result.getMId());
            }
            setCheckState(faceBox, "m_face_open", Integer.parseInt(obj));
        }
    }

    /**
     * Same pattern as loadFaceOpen, but the record id is kept as text and parsed only when
     * submitting.
     */
    private void loadFindInterface() {
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryLatestByMtEx(getContext(), schoolId, "m_show_find_interface",groupNumber);
        if (result == null){
            setCheckState(findModuleBox, "m_show_find_interface", 0);
        } else {
            String obj = result.getObj();
            findInterfaceId = result.getMId();
            setCheckState(findModuleBox, "m_show_find_interface", Integer.parseInt(obj));
        }
    }

    /**
     * Unlike the other loaders, this one queries under the key returned by
     * Utility.resolveLocalPath for groupNumber and schoolId. Only the object text "1" selects the
     * all-students label with value 1. A missing record or any other text selects teachers with
     * value 0.
     */
    private void loadImPermission() {
        String str = Utility.resolveLocalPath(getContext(), groupNumber, schoolId);
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryLatestByMtEx(getContext(),str, "m_im_permission" ,groupNumber);
        if (result == null){
            setChatObjectText(R.string.student_im_teacher, 0);
        } else {
            String obj = result.getObj();
            if (String.valueOf(1).equals(obj)) {
                setChatObjectText(R.string.student_im_all, 1);
            } else {
                setChatObjectText(R.string.student_im_teacher, 0);
            }
            if(!StringUtils.isEmpty(result.getMId())){
                imPermissionId = Long.parseLong(result.getMId());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three metadata-backed tags go to submitPermission with the raw boolean. m_show_app
        // is inverted, so checked sends 0. New and review send 1 or 0 through
        // submitPermissionValue. m_im_permission is submitted from the dialog instead.
        String tag = (String) buttonView.getTag();
        if("m_school_group_display".equals(tag) || "m_face_open".equals(tag) || "m_show_find_interface".equals(tag)) {
            submitPermission(isChecked, tag);
        } else if ("m_show_app".equals(tag)) {
            submitPermissionValue(tag, isChecked ? 0 : 1);
        } else {
            submitPermissionValue(tag, isChecked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Item ids double as stored values: 1 for all students, 0 for teachers only. The selection
        // is submitted as a boolean, so id 1 writes "1" and id 0 writes "0". The dialog is built
        // even when the view is not editable, but it is only shown when it is.
        if (v.getId() == R.id.chat_object) {
            if (chatObjectPicker == null) {
                OptionsDialog dialog = OptionsDialog.create(getContext());
                dialog.addItem(1, getContext().getString(R.string.student_im_all));
                dialog.addItem(0, getContext().getString(R.string.student_im_teacher));
                dialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        imPermissionValue = item.getId();
                        submitPermission(imPermissionValue == 1 , "m_im_permission");
                    }
                });
                chatObjectPicker = dialog;
            }
            if (editable) {
                chatObjectPicker.show();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing and dropping the dialog means the next click builds a fresh one.
        if (chatObjectPicker != null) {
            chatObjectPicker.clearItems();
            chatObjectPicker = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The school-tab, address, nickname, join and withdraw boxes below are disabled here, and
        // bind never passes them to setCheckState, so they stay disabled and unbound.
        schoolInfoText = UIAction.setItemValueRightAligned(this, R.id.school_info_item, R.string.school_info_title);

        chatObjectText = UIAction.setOptionalItem(this, R.id.chat_object, R.string.student_im_permission, this, false);
        UIAction.setBackgroundResourceKeepPadding(findViewById(R.id.chat_object), R.drawable.bg_pref_item_none_divider);

        newBox = UIAction.setCheckBoxItem(this, R.id.mem_publish_layout, R.string.member_permission_new, false);

        commentBox = UIAction.setCheckBoxItem(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);

        groupDisplayBox = UIAction.setCheckBoxItem(this, R.id.able_to_view_space, R.string.is_group_visible, false);

        showAppBox = UIAction.setCheckBoxItem(this, R.id.show_app_layout, R.string.show_app_fmt, false);

        faceBox = UIAction.setCheckBoxItem(this, R.id.face_toggle, R.string.face_toggle_hint, false);

        // The school-tab and find-module rows get their value text before their boxes are
        // resolved.
        schoolTabItem = findViewById(R.id.school_tab_info_item);
        TextView tv = (TextView) schoolTabItem.findViewById(R.id.value);
        tv.setText(R.string.school_tab_value);
        schoolTabBox = UIAction.setCheckBoxItem(this, R.id.school_tab_info_item, R.string.school_tab_title, false);
        schoolTabBox.setEnabled(false);

        watchAddressBox = UIAction.setCheckBoxItem(this, R.id.mem_watch_address_layout, R.string.class_permission_visity, false);
        watchAddressBox.setEnabled(false);

        nickNameBox = UIAction.setCheckBoxItem(this, R.id.mem_modify_name_layout, R.string.member_permission_nick_name, false);
        nickNameBox.setEnabled(false);

        joinBox = UIAction.setCheckBoxItem(this, R.id.join_in_without_allow_layout, R.string.free_check_title, false);
        joinBox.setEnabled(false);

        withdrawBox = UIAction.setCheckBoxItem(this, R.id.withdraw_from_a_group_layout, R.string.withdraw_from_a_group_fmt, false);
        withdrawBox.setEnabled(false);

        findModuleItem = findViewById(R.id.find_model_item);
        TextView textView = (TextView) findModuleItem.findViewById(R.id.value);
        textView.setText(R.string.find_module_hint);
        findModuleBox = UIAction.setCheckBoxItem(this, R.id.find_model_item, R.string.find_module_title, false);


        // When CommUtils.isFeatureDisabledB() returns false, the find-module row is hidden and the
        // school-tab row takes the no-divider background. The find-module box is still loaded in
        // bind either way.
        if(CommUtils.isFeatureDisabledB() == false){
            findModuleItem.setVisibility(View.GONE);
            UIAction.setBackgroundResourceKeepPadding(schoolTabItem, R.drawable.bg_pref_item_none_divider);
        } else {
            findModuleItem.setVisibility(View.VISIBLE);
        }

    }

    private View findModuleItem,schoolTabItem;

    @Override
    public void onResponse(Response response) {
        // The reply is not inspected. The chat-object label changes only here, after the server
        // answers, using imPermissionValue. Face and group-display changes produce no broadcast.
        if (pageCallback != null) {
            pageCallback.hideProgressDialog();
        }
        if ("m_group_is_new".equals(pendingKey)) {
            MGReceiver.sendIntBroadcast("action_able_new", pendingValue);
        } else if ("m_im_permission".equals(pendingKey)){
            setChatObjectText(imPermissionValue == 1 ? R.string.student_im_all : R.string.student_im_teacher, imPermissionValue);
        } else if ("m_group_is_review".equals(pendingKey)) {
            MGReceiver.sendIntBroadcast("m_group_is_review", pendingValue);
        } else if ("m_show_app".equals(pendingKey)) {
            MGReceiver.sendIntBroadcast("m_show_app", pendingValue);
        } else if("m_show_find_interface".equals(pendingKey)) {
            MGReceiver.sendIntBroadcast("m_show_find_interface", pendingValue);
        }
    }

    public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SchoolPerCenterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置数据
     * @param fragment Fragment实现
     * @param group 当前对应的班级信息
     * @param parent 父节点id
     * @param rightAllowed 是否在修改时有权限 <code>true</code> 有权限, <code>false</code> 没有修改权限
     * @param info 学校信息文本
     */
    public void bind(BaseFragment2 fragment, ContentQueries.GroupInfo2 group, String parent, boolean rightAllowed, String info) {
        // groupId, ownerIdText and schoolId are set before the null check. With a null PId,
        // editable, groupNumber and all boxes keep their earlier state.
        pageCallback = fragment;
        groupId = String.valueOf(group.getGroupId());
        ownerIdText = group.getPId();
        schoolId = group.getNumber();
        if (ownerIdText == null) {
            return;
        }
        editable = rightAllowed;
        groupNumber = parent;

        schoolInfoText.setText(StringUtils.nullToEmpty(info));
        // loadImPermission reads groupNumber, so it must run after the assignment above.
        loadImPermission();

        setCheckState(newBox, "m_group_is_new", group.getIsNew());
        setCheckState(commentBox, "m_group_is_review", group.getIsReview());
        setCheckState(showAppBox, "m_show_app", group.getIsShowApp());
        // These three loaders read stored metadata records rather than fields of group.
        loadGroupDisplay();
        loadFaceOpen();
        loadFindInterface();
    }

    /**
     * A missing record means visible. Stored text "1" or "true" checks the box, and anything else
     * unchecks it; submitPermission writes "true" or "false" for this key.
     */
    private void loadGroupDisplay() {
        ContentQueries.MessageRecord2 result = ContentQueries.MessageRecord2.queryLatestByMtEx(getContext(), schoolId, "m_school_group_display",groupNumber);
        if (result == null){
            setCheckState(groupDisplayBox, "m_school_group_display", 1);
        } else {
            String obj = result.getObj();
            if (String.valueOf(1).equals(obj) || "true".equals(obj)) {
                setCheckState(groupDisplayBox, "m_school_group_display", 1);
            } else {
                setCheckState(groupDisplayBox, "m_school_group_display", 0);
            }
            if(!StringUtils.isEmpty(result.getMId())){
                groupDisplayId = Long.parseLong(result.getMId());
            }
        }
    }

    /**
     * The tag stores the numeric choice beside the label.
     */
    private void setChatObjectText(int resId, int value) {
        chatObjectText.setText(resId);
        chatObjectText.setTag(value);
    }

    /**
     * Only m_show_app is inverted (0 means checked); every other tag is checked on 1. The listener
     * is attached after setChecked, so loading the first state does not submit, and the enabled
     * state follows editable.
     */
    public void setCheckState(CheckBox buttonView, String tag, int isChecked) {
        if("m_show_app".equals(tag)) {
            boolean flag = isChecked == 0;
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
     */
    private void submitPermission(boolean isChecked, String tag) {
        // pendingValue is 1 or 0 for onResponse's broadcasts. The entry id is the stored record id
        // for the tag, and any unmatched tag falls back to groupDisplayId.
        pendingKey = tag;
        pendingValue = isChecked ? 1 : 0;
        GroupResp resp = new GroupResp();
        MetaData data = new MetaData();
        List<MetaData> list = new ArrayList<MetaData>(1);
        Long id;
        if("m_im_permission".equals(tag)){
            id = imPermissionId;
        } else if ("m_face_open".equals(tag)) {
            id = faceId;
        } else if ("m_show_find_interface".equals(tag)) {
            if (!StringUtils.isEmpty(findInterfaceId)) {
                id = Long.parseLong(findInterfaceId);
            } else {
                id = null;
            }
        }else {
            id = groupDisplayId;
        }
        // Without a stored record the id stays unset.
        if (id != null){
            data.setId(id);
        }
        // The parent id is groupNumber parsed as a long. The find-interface entry uses ownerIdText
        // instead and omits the parent id when that text is empty.
        if(!"m_show_find_interface".equals(tag)) {
            data.setParentId(Long.valueOf(Long.parseLong(groupNumber)));
        } else {
            if (!StringUtils.isEmpty(ownerIdText)) {
                data.setParentId(Long.valueOf(Long.parseLong(ownerIdText)));
            }
        }
        data.setKey(tag);
        // Face, find-interface and IM permission store "1" or "0"; group display stores "true" or
        // "false". Example: unchecking group display sends "false" with pendingValue 0.
        data.setValue("m_face_open".equals(tag) || "m_show_find_interface".equals(tag) || "m_im_permission".equals(tag) ? isChecked ? "1" : "0" : isChecked ? "true" : "false");
        data.setGroupNumber(schoolId);
        list.add(data);
        resp.setMetaDataList(list);

        if (pageCallback != null) {
            pageCallback.showProgressDialog(R.string.submitting_data);
        }
        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }
        // The request targets groupNumber; the progress dialog shown above is hidden in
        // onResponse.
        requestSender.addGroupMetaData(resp, groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * 提交更改后的按钮状态
     *
     * @param tag   按钮tag
     * @param value 值
     */
    protected void submitPermissionValue(String tag, int value) {
        // The GroupInfo carries the organization id plus one field, for review, new or show app;
        // any other tag sends only the id. This path uses updateGroupInfo, while submitPermission
        // uses addGroupMetaData.
        pendingKey = tag;
        pendingValue = value;
        GroupListData data = new GroupListData();
        ArrayList<GroupInfo> list = new ArrayList<GroupInfo>(1);
        GroupInfo itemInfo = new GroupInfo();
        itemInfo.setId(Long.valueOf(Long.parseLong(groupId)));
        if ("m_group_is_review".equals(tag)) {
            itemInfo.setIsReview(value);
        } else if ("m_group_is_new".equals(tag)) {
            itemInfo.setIsNew(value);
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
        requestSender.updateGroupInfo(data, groupNumber, new WeakRefResponseListener(this));
    }
}
