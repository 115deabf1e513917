/*
 * Builds the screen for publishing a document for approval, on top of the general message
 * publishing fragment. When the activity is created, it asks an approval service for the group's
 * approval types and for a metadata flag on automatic document numbering. Both replies come back
 * through handleResponse, which stores the types and may switch the number field to auto mode. The
 * user then picks a type, approvers and optional viewers through a dialog and two result-returning
 * screens, which fill selectedApprovalType, selectedApprovers and viewableMembers. buildMessage
 * checks these fields and the text inputs before adding them to the message the parent builds.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.ContactSelectIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDocumentFragment")
public class PublishDocumentFragment extends PublishMessageFragment {

    private TextView approvalTypeView, approvalAbleView, approvalPersonView;
    private EditText titleEdit;
    private EditText documentNumberEdit;
    /**
     * Filled only by the approval types reply in handleResponse; until then a tap on the type row
     * does nothing.
     */
    private List<ApprovalResp2.ApprovalItem> approvalTypes;
    private OptionsDialog approvalTypePicker;
    private ApprovalResp2.ApprovalItem selectedApprovalType;
    /**
     * selectedApprovers holds either the chosen type's default users or the approver screen's
     * result, whichever came last; viewableMembers is set only from the contact picker.
     */
    private List<GroupRelationInfo> selectedApprovers, viewableMembers;
    /**
     * Set together with selectedApprovalType in the picker listener; buildMessage uses it as the
     * message category.
     */
    private Long approvalTypeId;
    /**
     * Becomes true only in applyAutoNumber; it then skips the number check in buildMessage and
     * hasContent.
     */
    private boolean autoNumberEnabled = false;
    /**
     * Built on the first opening of the approver screen from the group fields, then reused.
     */
    private ParameterEntity parameterEntity;

    // Shows the approval type picker, building it on first use.
    private void showApprovalTypePicker() {
        if (approvalTypePicker == null) {
            approvalTypePicker = new OptionsDialog(getActivity());
            // The running counter gives each item its position in approvalTypes as its id, while
            // the tag carries the item itself.
            int i = 0;
            for (ApprovalResp2.ApprovalItem approvalItem : approvalTypes) {
                approvalTypePicker.addItem(i, approvalItem.name, approvalItem);
                i++;
            }
            approvalTypePicker.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    approvalTypeView.setText(item.getText());
                    selectedApprovalType = (ApprovalResp2.ApprovalItem) item.getTag();
                    approvalTypeId = selectedApprovalType.id;
                    List<GroupRelationInfo> users = selectedApprovalType.users;
                    // A type without default users leaves the current approvers and their label
                    // unchanged.
                    if(Utility.isCollectionNotEmpty(users)){
                        selectedApprovers = users;
                        Utility.setGroupNames(getActivity(), approvalPersonView, selectedApprovers, R.string.group_info_count_fmt);
                    }

                }
            });
        }
        approvalTypePicker.show();
    }


    @Override
    protected Message buildMessage(boolean isChange) {
        // Each check stops at the first failure, shows a hint and returns null, in the order
        // title, type, number, approvers.
        String title = UIAction.getTrimmedTextOrNull(titleEdit);
        if (StringUtils.isEmpty(title)) {
            showToastText(R.string.input_title_hint);
            return null;
        }
        // The type is checked through the label text, which the picker sets in the same step as
        // approvalTypeId.
        if (StringUtils.isEmpty(UIAction.getTrimmedTextOrNull(approvalTypeView))) {
            showToastText(R.string.please_select_categoy);
            return null;
        }
        // Stays empty under auto numbering and is then never put on the message.
        String documentNumber = "";
        if (!autoNumberEnabled) {
            documentNumber = UIAction.getTrimmedTextOrNull(documentNumberEdit);
            if (StringUtils.isEmpty(documentNumber)) {
                showMessage(getFormattedString(R.string.please_input_fmt, R.string.document_number));
                return null;
            }
        }
        if (Utility.isCollectionEmpty(selectedApprovers)) {
            showToastText(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }

        // The parent builds the base message only after the checks above pass; a null from it is
        // passed on.
        Message message = super.buildMessage(isChange);
        if (message == null) {
            return null;
        }
        if (!autoNumberEnabled) {
            message.setExtensionType(documentNumber);
        }
        message.setTitle(title);
        message.setMsgType("1");
        message.setCategoryId(approvalTypeId);
        // Viewers are stored as JSON of the whole member list; with none chosen, msgJson is left
        // unset.
        if (Utility.isCollectionNotEmpty(viewableMembers)) {
            message.setMsgJson(JsonUtils.getGson().toJson(viewableMembers));
        }
        List<PraiseInfo> toUsers = new ArrayList<>();
        // Each approver becomes a "to" entry with status "1", copying approveOrder into sort;
        // Long.parseLong throws NumberFormatException if a user id is not numeric.
        for (GroupRelationInfo groupRelationInfo : selectedApprovers) {
            PraiseInfo praiseInfo = new PraiseInfo();
            praiseInfo.setName(groupRelationInfo.getName());
            praiseInfo.setType("to");
            praiseInfo.setAvatar(groupRelationInfo.getAvatar());
            praiseInfo.setStatus("1");
            praiseInfo.setUserId(Long.parseLong(groupRelationInfo.getUserId()));
            praiseInfo.setUserType(groupRelationInfo.getUserType());
            praiseInfo.sort = groupRelationInfo.approveOrder;
            toUsers.add(praiseInfo);
        }
        message.setToUsers(toUsers);
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApprovalService approvalService = new ApprovalService(MGApp.getInstance());
        // The same remoteId, derived from the current user and the group number, is used for both
        // requests below.
        String remoteId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        initHandler();
        // Both requests use a WeakRefResponseListener on this fragment, so their replies arrive in
        // handleResponse.
        approvalService.loadApprovalTypes(getCurrentUserId(), remoteId, groupNumber, new WeakRefResponseListener(this));
        approvalService.requestMetaData(remoteId, "m_document_auto_no", new WeakRefResponseListener(this));
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.approval_type_view) {
            // Before the types reply arrives, or when it holds no types, the tap is ignored
            // without any message.
            if (Utility.isCollectionEmpty(approvalTypes)) {
                return;
            } else {
                showApprovalTypePicker();
            }
        } else if (vid == R.id.approval_person_view) {
            // Approvers can only be chosen after a type, since a type may supply default
            // approvers.
            if (selectedApprovalType == null) {
                showMessage(getString(R.string.please_select_categoy));
                return;
            }
            if (parameterEntity == null) {
                parameterEntity = ParameterEntity.builder()
                        .setGroupId(groupId)
                        .setGroupName(groupName)
                        .setGroupNumber(groupNumber)
                        .build();
            }
            // The current approvers go to the screen as JSON, or null when none are set.
            Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), parameterEntity,
                    selectedApprovers != null ? JsonUtils.getGson().toJson(selectedApprovers) : null, ApprovalPersonFragment.class);
            startActivityWithCallback(intent, 1, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // An empty result clears the label and returns before touching
                    // selectedApprovers, so the earlier list stays in place.
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        approvalPersonView.setText("");
                        return;
                    }
                    // A result that parses to an empty list replaces selectedApprovers, so
                    // buildMessage will then refuse to send.
                    selectedApprovers = Utility.fromJsonList(text, GroupRelationInfo.class);
                    if (Utility.isCollectionEmpty(selectedApprovers)) {
                        approvalPersonView.setText("");
                        return;
                    }
                    Utility.setGroupNames(getActivity(), approvalPersonView, selectedApprovers, R.string.group_info_count_fmt);
                }
            });
        } else if (vid == R.id.approval_able_view_item) {
            // The existing viewers are passed as their group id list, or null when none are
            // chosen.
            ArrayList groupIdList = null;
            if (Utility.isCollectionNotEmpty(viewableMembers)) {
                groupIdList = Utility.getGroupIdList(viewableMembers);
            }
            Intent intent = ContactSelectIntents.buildIntent(getActivity(), groupId, groupNumber, groupName, true, false
                    , 6, groupIdList, null);
            // Lets the picker return with nobody selected, since viewers are optional.
            intent.putExtra("allowEmpty", true);
            startActivityWithCallback(intent, 2, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // Here too, an empty result clears only the label, and viewableMembers keeps
                    // its earlier value.
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        approvalAbleView.setText("");
                        return;
                    }
                    viewableMembers = Utility.fromJsonList(text, GroupRelationInfo.class);
                    if (Utility.isCollectionEmpty(viewableMembers)) {
                        approvalAbleView.setText("");
                        return;
                    }
                    Utility.setGroupNames(getActivity(), approvalAbleView, viewableMembers, R.string.group_info_count_fmt);
                }
            });
        } else {
            // Every other view id goes to the parent's click handling.
            super.onClick(v);
        }
    }


    @Override
    protected int getInputHintResId() {
        return R.string.document_hint;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.document_layout;
    }

    @Override
    protected int getTitleResId() {
        return R.string.document_title;
    }

    @Override
    protected boolean hasVisualRange() {
        // Visual range is turned off; onViewCreated also hides its bar.
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The picker is dropped with the view, so the next view builds it again with its items.
        if (approvalTypePicker != null) {
            approvalTypePicker.clearItems();
            approvalTypePicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageBar.setVisualRangeVisibility(View.GONE);
        // Title, number, type and approvers are marked required; the viewers row alone passes
        // true.
        final boolean isOptional = false;
        titleEdit = (EditText) UIAction.setHintItem(view, R.id.document_titie, R.string.questionnaire_title, isOptional);
        documentNumberEdit = (EditText) UIAction.setHintItem(view, R.id.document_number, R.string.document_number, isOptional);
        approvalTypeView = UIAction.setOptionalItem(view, R.id.approval_type_view, R.string.create_course_sort, this, isOptional);
        approvalPersonView = UIAction.setOptionalItem(view, R.id.approval_person_view, R.string.crm_audit, this, isOptional);
        approvalAbleView = UIAction.setOptionalItem(view, R.id.approval_able_view_item, R.string.able_to_view, this, true);
    }

    @Override
    protected boolean shouldAdjustResize() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // Under auto numbering the document number field holds the auto_number label, so that
        // field is not counted as content then.
        return super.hasContent() || !StringUtils.isEmpty(titleEdit.getText().toString())
                || (!autoNumberEnabled && !StringUtils.isEmpty(UIAction.getTrimmedTextOrNull(documentNumberEdit)))
                || !StringUtils.isEmpty(approvalPersonView.getText().toString())
                || !StringUtils.isEmpty(approvalAbleView.getText().toString())
                || !StringUtils.isEmpty(approvalTypeView.getText().toString());
    }

    @Override
    protected boolean allowEmptySend() {
        // Sending with an empty body is allowed; buildMessage instead requires a title, a type,
        // approvers and, without auto numbering, a number.
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The numbering metadata reply; a null list is ignored.
            case 9747: {
                MetaDataList metaDataList = (MetaDataList) response.getData();
                if (metaDataList != null) {
                    applyAutoNumber(metaDataList.getMetas());
                }
            }
            break;
            // The approval types reply replaces approvalTypes, but a picker that has already been
            // built keeps its old items, since it is only filled when it is created.
            case 9734: {
                ApprovalResp2 approvalResp2 = (ApprovalResp2) response.getData();
                approvalTypes = approvalResp2.items;
            }
            break;
            // Any other request id goes to the parent's response handling.
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Only the first metadata entry is read; auto mode turns on when its type is
     * m_document_auto_no and its value is "1", and otherwise nothing changes.
     */
    private void applyAutoNumber(List<MetaData> list) {
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        MetaData metaData = list.get(0);
        if ("m_document_auto_no".equals(metaData.getMetaType())
                && "1".equals(metaData.getObj())) {
            // Shows the auto_number label in the field and makes it non-editable by clearing its
            // click and focus flags.
            documentNumberEdit.setText(R.string.auto_number);
            documentNumberEdit.setTextColor(getResources().getColor(R.color.first_text_color));
            documentNumberEdit.setClickable(false);
            documentNumberEdit.setFocusable(false);
            documentNumberEdit.setFocusableInTouchMode(false);
            autoNumberEnabled = true;
        }
    }
}
