/*
 * Drives the group's teacher-leave settings screen. The list shows leave rule tiers, the header
 * holds a checkbox backed by a group meta record plus a row of backup persons, and the footer
 * opens a new-rule editor. onCreate reads the group arguments and onActivityCreated loads the
 * rules. The 9741 response then fills the adapter, the persons row and the checkbox. Checkbox
 * toggles save the meta record, and applyMetaData suppresses the save while it sets the box
 * itself. Screens opened with request code 1 trigger a reload on return; the contact picker (code
 * 0) submits the chosen persons as backups.
 */
package app.groups.leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("GroupLeaveSettingFragment")
public class GroupLeaveSettingFragment extends SimpleAdapterFragment<GroupRuleInfo.GroupRuleItem> implements CompoundButton.OnCheckedChangeListener {

    private String groupNumber;
    private String groupId;
    private String groupName;
    private TeacherManager leaveSettingLoader;
    private CheckBox canEditCheckBox;
    /**
     * Holds the meta record from the last load, or one built on the first toggle. Later toggles
     * change and resend this same object.
     */
    private MetaData metaData;
    /**
     * True only while applyMetaData sets the checkbox, so that programmatic change is not saved
     * back to the server.
     */
    boolean ignoreChange;
    private GroupManager metaSaver;
    private TextView personsText;
    /**
     * Holds the persons currently shown in the header row. onClick uses them to preselect users in
     * the contact picker; the field is null until a non-empty list is shown.
     */
    private List<GroupRelationInfo> persons;

    private void loadLeaveSettings() {
        showProgress(R.string.loading_data);
        // Creates a new loader on every load. onActivityResult also uses it for addApprovePerson,
        // so a load must run before a contact result arrives, which onActivityCreated ensures.
        leaveSettingLoader = new TeacherManager(getAppContext());
        leaveSettingLoader.loadLeaveApproveRules(groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Picks the row text by list size. Null or empty shows the optional hint, one person shows
     * that person's name, and for example three persons show the count format with 3. The list is
     * also stored for the picker's preselection.
     */
    public void showPersons(List<GroupRelationInfo> members) {
        this.persons = members;
        String msg;
        if (Utility.isCollectionEmpty(persons)) {
            msg = getString(R.string.hint_optional);
        } else if (persons.size() == 1) {
            GroupRelationInfo member = members.get(0);
            msg = member.getName();
        } else {
            msg = getString(R.string.group_person_count_fmt, persons.size());
        }
        personsText.setText(msg);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 285:
                dismissLoading();
                break;
            case 9741:
                dismissLoading();
                GroupRuleInfo responseData = (GroupRuleInfo) response.getData();
                List<GroupRuleInfo.GroupRuleItem> datas = responseData.datas;
                // The rule tiers replace the adapter data wholesale. bindItem then derives each
                // row's label from its position among these items.
                adapter.setNewData(datas);
                List<GroupRelationInfo> persons = responseData.persons;
                // Persons are applied only when non-empty, so an empty response leaves the
                // previously shown row text in place.
                if (Utility.isCollectionNotEmpty(persons)) {
                    showPersons(persons);
                }
                List<MetaData> metaDatas = responseData.metaDatas;
                if (Utility.isCollectionNotEmpty(metaDatas)) {
                    // Only the first meta record is used. When there is none, metaData stays as it
                    // was and the checkbox keeps its current state.
                    applyMetaData(metaDatas.get(0));
                }
                break;
            case 9744:
                dismissLoading();
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Builds a fresh meta record for the current user with this screen's meta type and the group
     * number as extension. The caller sets the value via setObj.
     */
    public MetaData buildMetaData() {
        MetaData metaData = new MetaData();
        metaData.setUserId(Long.valueOf(getCurrentUserId()));
        metaData.setMetaType("m_teacher_leave_allow_delete_default_person");
        metaData.setExtension(groupNumber);
        return metaData;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadLeaveSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only RESULT_OK is handled here. Every other result code and every unknown request code
        // goes to the parent class.
        switch (resultCode) {
            // 确定
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 0:{
                        if(data==null){
                            return;
                        }
                        // The picker returns the chosen members as a JSON list under the "text"
                        // extra.
                        String members= data.getStringExtra("text");
                        List<GroupRelationInfo> readMembers= Utility.fromJsonList(members,GroupRelationInfo.class);
                        // An empty selection returns here, so no request is sent and the row text
                        // does not change.
                        if( Utility.isCollectionEmpty(readMembers)){
                            return;
                        }
                        showProgress(R.string.submitting_data);

                        // The row is updated before the server answers, so it shows the new
                        // selection even if the submission fails.
                        showPersons(readMembers);
                        GroupRuleInfo groupRuleInfo=new GroupRuleInfo();
                        groupRuleInfo.teacherLeavePersons=new ArrayList<>(readMembers.size());
                        for(GroupRelationInfo member: readMembers){
                            // Each chosen member is marked with type "2" on the parsed object
                            // itself before it is put in the request.
                            member.setType("2");
                            groupRuleInfo.teacherLeavePersons.add(member);
                        }
                        leaveSettingLoader.addApprovePerson(groupRuleInfo,new WeakRefResponseListener(this));
                        break;
                    }
                    case 1:
                        // 从LeaveRuleDetailFragment界面返回 刷新页面
                        loadLeaveSettings();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreChange) {
            return;
        }
        // The meta record is built lazily when the server sent none, so the first toggle creates
        // it and later toggles reuse it.
        if (metaData == null) {
            metaData = buildMetaData();
        }
        // The checked state is stored as "1" or "0". applyMetaData reads back "1" as checked and
        // any other value as unchecked.
        metaData.setObj(isChecked ? "1" : "0");
        saveMetaData(metaData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // This opens the rule editor without an upper limit, which LeaveRuleDetailFragment
            // treats as a new rule with a default first level.
            case R.id.item:
                Intent intent = LeaveRuleDetailFragment.newIntent(getActivity(), groupNumber, groupName, groupId);
                startActivityForResult(intent, 1);
                break;
            case R.id.backups_person_item:
                ArrayList<String> users=new ArrayList<>();
                // Before any persons have been shown, persons is null and the picker opens with
                // nothing preselected.
                if (persons != null) {
                    for(GroupRelationInfo member:persons){
                        users.add(member.getUserId());
                    }
                }
                Intent contactIntent = ContactSelectIntents.createIntent(getActivity(), groupId, groupNumber, groupName, true,false, 0,users,null);
                // The picker is told an empty selection is allowed, but onActivityResult ignores
                // an empty result.
                contactIntent.putExtra("allowEmpty",true);
                startActivityForResult(contactIntent, 0);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");
        groupId = arguments.getString("group_id");
        groupName = arguments.getString("group_name");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupRuleInfo.GroupRuleItem item = this.adapter.getItem(position);
        // The tier's value is parsed as an Integer and passed as the upper limit, so it must be a
        // numeric string.
        Intent intent = LeaveRuleDetailFragment.newIntent(getActivity(), Integer.valueOf(item.value), groupNumber, groupName, groupId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headView = addHeader(R.layout.group_leave_setting_header_view);
        canEditCheckBox = UIAction.initCheckItem(headView, R.id.can_edit_item, R.string.leave_setting_can_edit_rule, false, this);
        personsText = UIAction.initPrefItem(headView, R.id.backups_person_item, R.string.put_on_record_person_tittle, this, false);

        View footView = addFooter(R.layout.pref_item);
        TextView value = footView.findViewById(R.id.key);
        value.setText(R.string.leave_new_rule);
        footView.setOnClickListener(this);
        showTitle(R.string.exam_score_grade_set);

        UIAction.showSectionTitle(headView,R.id.audit_rule_title,R.string.audit_rule_title);
    }

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupId) {
        Intent intent = BaseFragment.createIntent(context, GroupLeaveSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * 绑定数据
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRuleInfo.GroupRuleItem item) {
        super.bindItem(holder, item);

        // Header rows share the adapter positions, so the header count is subtracted to get the
        // index within the rule data.
        int pos = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        // 请假等级           key
        holder.setText(R.id.key,getString(R.string.leave_rule_index_fmt, pos+1));

        // 请假等级规则
        int size = getAdapter().getData().size();
        if (pos == size - 1) {
            // 如果是最后一行，提示请假天数大于 最倒数第二行的value
            String day=size == 1 ? "0" : adapter.getItem(pos - 1).value;
            holder.setText(R.id.value,getString(R.string.leave_greater_than_day_count_fmt, day));
        } else {
            // 提示请假天数上限
            String value = StringUtils.emptyIfNull(item.value);
            holder.setText(R.id.value,getString(R.string.leave_upper_limit_fmt, value));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    /**
     * The passed record becomes the one later toggles modify.
     */
    public void applyMetaData(MetaData metaData) {
        this.metaData = metaData;

        ignoreChange = true;

        canEditCheckBox.setChecked("1".equals(metaData.getObj()));
        ignoreChange = false;
    }

    /**
     * The GroupManager is created on first use and reused. The single meta record is wrapped in a
     * one-item list inside a GroupResp, the form updateGroupMeta takes.
     */
    public void saveMetaData(MetaData metaData) {
        if (metaSaver == null) {
            metaSaver = new GroupManager(getAppContext());
        }
        showProgress(R.string.submitting_data);
        GroupResp holder = new GroupResp();
        ArrayList<MetaData> list = new ArrayList<>(1);
        list.add(metaData);
        holder.setMetaDatas(list);
        metaSaver.updateGroupMeta(holder, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
