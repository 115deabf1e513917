/*
 * Builds a work-dynamic message from a form holding a customer, a work type, a time value and
 * related group members, plus the inherited message input. Each pick opens another screen through
 * startActivityWithCallback and reads a JSON string back from the result's text extra.
 * CustomerSearchFragment supplies the customer, WorkTypeFragment supplies the type, and the
 * GroupMembers multi-select supplies the related members. buildMessage checks the fields in order
 * and stops with a toast at the first missing one. It then packs customer and type into a
 * CategoryFilter stored as the message JSON and turns the related members into recipients.
 */
package app.work;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryFilter;
import cn.soldalix.groups.logic.transport.data.CategoryNode;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.WorkDynamicRequest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作动态
 */
@FragmentName("WorkDynamicFragment")
public class WorkDynamicFragment extends MessageTemplateFragment implements TextWatcher{

    private TextView customerView;

    private TextView relatedManView;

    private EditText workTimeEdit;

    private TextView workTypeView;

    /**
     * Null until a customer is picked. buildMessage refuses to build without it and reads its
     * area, key and school id.
     */
    private GroupResp.PesSchool customer;

    /**
     * Null until a work type is picked. Its id, name, parent id and parent name go into the
     * CategoryFilter.
     */
    private CategoryNode workType;

    /**
     * Members picked last. Only a non-empty selection replaces them, and buildMessage turns them
     * into message recipients.
     */
    private List<GroupRelationInfo> relatedMen;

    /**
     * User ids of relatedMen without duplicates, passed to the member picker each time it is
     * reopened.
     */
    private ArrayList<String> relatedManIds;

    /**
     * The three picker rows share one row layout, so the same R.id.value is looked up inside each
     * row, which is why the lint suppression is needed. Clicks on the rows are routed to onClick.
     */
    @Override
    @SuppressLint("CutPasteId")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View customerV = view.findViewById(R.id.customer);
        UIAction.setItemHint(customerV, R.string.hint_should_optional);
        customerView = customerV.findViewById(R.id.value);
        customerV.setOnClickListener(this);
        UIAction.setItemTitle(customerV, R.string.research_customer);

        View workTypeV = view.findViewById(R.id.work_type);
        workTypeV.setOnClickListener(this);
        workTypeView = workTypeV.findViewById(R.id.value);
        UIAction.setItemTitle(workTypeV, R.string.txt_work_type);
        UIAction.setItemHint(workTypeV, R.string.hint_should_optional);

        workTimeEdit = view.findViewById(R.id.work_time);
        // The watcher registered here is afterTextChanged below, which limits the decimal digits.
        workTimeEdit.addTextChangedListener(this);
        workTimeEdit.setHint(R.string.hint_should);

        View relatedManV = view.findViewById(R.id.related_man);
        relatedManV.setOnClickListener(this);
        relatedManView = relatedManV.findViewById(R.id.value);
        UIAction.setItemHint(relatedManV, R.string.hint_should_optional);
        UIAction.setItemTitle(relatedManV, R.string.txt_work_related_man);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_work_dynamic;
    }

    /**
     * Opens the group member multi-select with the current ids. On return it replaces the stored
     * members only when the parsed list is non-empty, so cancelling or picking nobody keeps the
     * previous choice and label.
     */
    private void selectRelatedMen(){
        startActivityWithCallback(GroupMembers.createMultiSelectIntent(getContext(), groupId, groupNumber, groupName, true, relatedManIds, null), 45087, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                List<GroupRelationInfo> selected = parseRelatedMen(data);
                if (Utility.isCollectionNotEmpty(selected)){
                    relatedMen = selected;
                    StrBuilder.Builder builder = StrBuilder.newBuilder();
                    String men = null;
                    if (relatedManIds == null) {
                        relatedManIds = new ArrayList<>();
                    }
                    relatedManIds.clear();
                    // men starts as the first name. For each later name, the running text, the
                    // separator 、 and the name are passed to the builder, and the builder's result
                    // becomes the new text.
                    for (GroupRelationInfo info : relatedMen) {
                        if (StringUtils.isEmpty(men)) {
                            men = info.getName();
                        } else {
                            builder.appendAll(men, "、", info.getName());
                            men = builder.build();
                        }
                        String id = info.getUserId();
                        // A member listed twice contributes a single id.
                        if (!relatedManIds.contains(id)) {
                            relatedManIds.add(id);
                        }
                    }
                    relatedManView.setText(men);
                }
            }
        });
    }

    /**
     * Returns null for a missing intent or an empty text extra; otherwise returns the JSON list
     * parsed by parseJsonListSafe.
     */
    private List<GroupRelationInfo> parseRelatedMen(Intent data){
        if (data == null){
            return null;
        }
        String selectedText = data.getStringExtra("text");
        if (StringUtils.isEmpty(selectedText)){
            return null;
        }
        return GroupRelationInfo.parseJsonListSafe(selectedText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.customer:
                // The group number is sent as the group_id extra that CustomerSearchFragment
                // reads. The chosen school comes back as JSON in the text extra, and an empty
                // extra leaves the previous customer in place.
                startActivityWithCallback(CustomerSearchFragment.newIntent(getContext(), groupNumber), 45085, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        String t = data.getStringExtra("text");
                        if (StringUtils.isEmpty(t)){
                            return;
                        }
                        customer = JsonUtils.getGson().fromJson(t, GroupResp.PesSchool.class);
                        customerView.setText(customer.getKey());
                    }
                });
                break;
            case R.id.work_type:
                // Same pattern for the work type: the returned JSON is a CategoryNode whose name
                // fills the row.
                startActivityWithCallback(WorkTypeFragment.newIntent(getContext(), groupNumber), 45088, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        String t = data.getStringExtra("text");
                        if (StringUtils.isEmpty(t)){
                            return;
                        }
                        workType = JsonUtils.getGson().fromJson(t, CategoryNode.class);
                        workTypeView.setText(workType.getName());
                    }
                });
                break;
            case R.id.related_man:
                selectRelatedMen();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null){
            return;
        }
        String t = s.toString();
        int i = t.indexOf(".");
        // The cursor position decides which character is removed, so the character just typed is
        // the one dropped.
        int p = workTimeEdit.getSelectionStart();
        // allow at most one digit after the decimal point
        if (i >= 0 && t.length() - 2 > i){
            // Example: with text 1.25 and the cursor after 5, i is 1 and length minus 2 is 2, so
            // the character before the cursor is deleted, giving 1.2. The deletion runs this
            // method again, and 1.2 passes unchanged.
            s.delete(p - 1, p);
        }
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
    }

    @Override
    protected int getTitleResId() {
        return R.string.create_work_dynamic_content;
    }

    @Override
    protected int getInputHintResId() {
        return R.string.reply_footer_panel_hint_text;
    }

    /**
     * Checks customer, work type, work time, non-zero work time and related members in that order.
     * Each failure shows its own toast and returns null, and null is also returned when the
     * superclass builds no message.
     */
    @Override
    protected Message buildMessage(boolean isSubmit) {
        if (customer == null){
            showMessage(getString(R.string.toast_select_customer));
            return null;
        }
        if (workType == null){
            showMessage(getString(R.string.toast_select_work_type));
            return null;
        }
        String workTime = workTimeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(workTime)){
            showMessage(getString(R.string.toast_input_work_time));
            return null;
        }
        // A work time whose numeric value is zero is rejected.
        if (isZeroWorkTime(workTime)){
            showMessage(getString(R.string.toast_input_work_time_zero));
            return null;
        }
        if (Utility.isCollectionEmpty(relatedMen)){
            showMessage(getString(R.string.toast_select_related_man));
            return null;
        }
        Message message = super.buildMessage(isSubmit);
        if (message == null) {
            return null;
        }
        Utility.fillSenderInfo(message);
        message.setType(messageType);
        WorkDynamicRequest dynamicRequest = new WorkDynamicRequest();
        CategoryFilter categoryFilter = new CategoryFilter();
        categoryFilter.setAreaId(customer.areaId);
        categoryFilter.setCategoryId(workType.getId());
        categoryFilter.setParentCategoryId(workType.getParentId());
        categoryFilter.setCategoryName(workType.getName());
        categoryFilter.setParentCategoryName(workType.getParentName());
        categoryFilter.setCustomerName(customer.getKey());
        categoryFilter.setCustomerId(customer.getSchoolId());
        // The trimmed work time goes in as text, exactly as typed, such as 1.5.
        categoryFilter.setManweeks(workTime);
        dynamicRequest.setWorkDynamic(categoryFilter);
        // The whole CategoryFilter is stored in the message's msgJson, wrapped in a
        // WorkDynamicRequest.
        message.setMsgJson(JsonUtils.getGson().toJson(dynamicRequest, WorkDynamicRequest.class));
        ArrayList<ContactData> toUsers = new ArrayList<>();
        for (GroupRelationInfo info : relatedMen){
            ContactData data = new ContactData();
            data.setAvatar(info.getAvatar());
            data.setName(info.getName());
            data.setStatus(info.getStatus());
            // Every related member becomes a recipient of type to. getUserId2 must hold a decimal
            // long, or Long.valueOf throws NumberFormatException.
            data.setType("to");
            data.setUserId(Long.valueOf(info.getUserId2()));
            data.setUserType(info.getUserType());
            toUsers.add(data);
        }
        message.setToUsers(toUsers);
        return message;
    }

    /**
     * Parses the text as a double: 0, 0.0 and 00 count as zero, while 0.5 does not. Text that is
     * not a number, such as a lone dot, counts as non-zero, so this check lets it through.
     */
    private static boolean isZeroWorkTime(String workTime) {
        try {
            return Double.parseDouble(workTime) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void showPleaseInput(int resId) {
        super.showPleaseInput(resId);
    }
}
