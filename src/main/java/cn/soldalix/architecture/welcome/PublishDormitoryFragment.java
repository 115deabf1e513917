/*
 * Collects a title, a target range, a set of dormitories, a rule set and detail text, then sends
 * them as one group message of the dormitory notice type. onClick starts a picker screen for each
 * selection. onActivityResult turns the JSON each picker returns into the person,
 * optionalDormitory and role fields. The submit handler and hasUnsavedInput both read those fields
 * and the two text inputs. The right title button validates, builds a PublishForm carrying school
 * and dormitory ids, and sends it through MessageManager. handleResponse closes the screen after a
 * successful reply. A back press with pending input asks for confirmation first.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionGroupResult;
import cn.soldalix.groups.logic.transport.data.uc.dorm.PublishForm;
import cn.soldalix.groups.logic.transport.data.uc.dorm.SectionSelection;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布宿舍
 */
@FragmentName("PublishDormitoryFragment")
public class PublishDormitoryFragment  extends BaseFragment implements BackPressListener, DialogInterface.OnClickListener{

    private EditText titleInput;
    private TextView personView;
    private TextView dormitoryView;
    private TextView roleView;
    private FaceEditText detailInput;
    /**
     * Target range from request code 1; submission needs at least one group id in it.
     */
    private AdmissionGroupResult person;
    /**
     * Dormitory selection from request code 2; its selected ids are strings that are parsed to
     * longs when publishing.
     */
    private SectionSelection optionalDormitory;
    /**
     * Rule settings from request code 3; supplies end time, introduce, update and finish options
     * and, for finish methods other than enabled, the explicit recipients.
     */
    private PublishForm role;
    /**
     * Held so the dialog click handler reacts only to the cancel-edit dialog created on back
     * press.
     */
    private AlertDialogExt dialog;
    @Override
    public boolean onBackPressed() {
        // True keeps the screen open while the dialog asks; false lets the default back handling
        // close it.
        if (hasUnsavedInput()) {
            dialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            dialog.show();
            return true;
        }
        return false;
    }

    private boolean hasUnsavedInput() {
        String title = titleInput.getText().toString().trim();
        // Checks stop at the first sign of input, and the detail text is read last, only when
        // title and all three selections are empty.
        if (!StringUtils.isEmpty(title)){
            return true;
        }else if (person != null || optionalDormitory != null || role != null){
            return true;
        }else {
            String detail = detailInput.getText().toString().trim();
            if (!StringUtils.isEmpty(detail)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply to request id 1026 that is null or has a code other than 1 shows the error and
        // returns without reaching the base class; a successful one finishes and still falls
        // through to it.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoading();
            MessageListResp mMessageListResp = (MessageListResp)response.getData();
            if ((mMessageListResp == null) || (mMessageListResp.getCode() != 1)) {
                showResponseError(response);
                return;
            }
            finishWithResult(new Intent());
        }
        super.handleResponse(response);
    }

    @Override
    protected void onRightImageButtonClick(View v, int messageType) {
        super.onRightImageButtonClick(v, messageType);
        String title = titleInput.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.dormitory_publish_title)));
            return;
        }
        // A selection whose group id list is null or empty counts as not chosen, the same as a
        // null selection.
        if (person == null || person.getGroupIds() == null || person.getGroupIds().isEmpty()){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_publish_rang)));
            return;
        }
        // The same rule holds for dormitories: at least one selected id is required.
        if (optionalDormitory == null || optionalDormitory.getSelectedIds() == null || optionalDormitory.getSelectedIds().isEmpty()){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_publish_optiontal)));
            return;
        }
        if (role == null){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_publish_role)));
            return;
        }
        String detail = detailInput.getText().toString().trim();
        if (StringUtils.isEmpty(detail)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.publish_input_detail_hint)));
            return;
        }
        Message message = new Message();
        // message type of the dormitory notice
        message.setType("1356");
        Utility.fillMessageSender(message);
        String groupNumber = GroupSession.getGroupNumber();
        message.setGroupId(GroupSession.getGroupNumber());
        message.setRefId(MessageManager.getMessage());
        // Name and avatar come from the latest local member record for the current user in this
        // group, and are not set here when no record exists.
        ContentQueries.Member memberInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (memberInfo != null) {
            message.setFromUserName(memberInfo.getName());
            message.setFromUserAvatar(memberInfo.getAvatar());
        }
        message.setFromUserId(Long.valueOf(getCurrentUserId()));
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        // An empty remote id ends the publish silently; otherwise the id is parsed as a long for
        // the school id, so it must hold digits only or Long.parseLong throws.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        message.setContent(detail);
        message.setTitle(title);
        PublishForm mPublishForm = new PublishForm();
        mPublishForm.setSchoolId(Long.parseLong(schoolId));
        List<Long> dormIds = new ArrayList<>();
        // Each selected id string is converted in order, so ["12", "40"] becomes [12, 40]; a
        // non-numeric id throws NumberFormatException.
        for (String index : optionalDormitory.getSelectedIds()){
            dormIds.add(Long.parseLong(index));
        }
        mPublishForm.setDormIds(dormIds);
        mPublishForm.setGroupIds(person.getGroupIds());
        mPublishForm.setEndTime(role.getEndTime());
        mPublishForm.setIntroducable(role.getIntroducable());
        mPublishForm.setUpdatable(role.getUpdatable());
        mPublishForm.setFinishable(role.getFinishable());
        mPublishForm.setFinishMethod(role.getFinishMethod());
        // Unless the finish method equals the string form of the enabled state, each relation info
        // of the rule becomes a recipient with status "1" and type "to", one entry per relation
        // info.
        if (!String.valueOf(Constants.EnableState.enabled).equals(role.getFinishMethod())){
            List<GroupRelationInfo> relationInfos = role.getRelationInfos();
            List<PraiseInfo> praiseInfos = new ArrayList<>();
            PraiseInfo praiseInfo;
            for (GroupRelationInfo relationInfo:relationInfos){
                praiseInfo = new PraiseInfo();
                praiseInfos.add(praiseInfo);
                praiseInfo.setStatus("1");
                praiseInfo.setUserId(relationInfo.getUserIdLong());
                praiseInfo.setName(relationInfo.getName());
                praiseInfo.setAvatar(relationInfo.getAvatar());
                praiseInfo.setType("to");
                praiseInfo.setUserType(relationInfo.getUserType());
            }
            message.setToUsers(praiseInfos);
        }
        // The form is serialized only after all its fields are set, since the JSON string is a
        // snapshot taken at this point.
        message.setMsgJson(Utility.toJsonString(mPublishForm));
        // The progress indicator is dismissed in handleResponse when the reply for request id 1026
        // arrives.
        showProgress(R.string.submitting_data);
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and missing data go to the base class and change no selection.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:{
                String mText = data.getStringExtra("text");
                if (StringUtils.isEmpty(mText)) {
                    return;
                }
                AdmissionGroupResult selects = Utility.fromJsonString(mText, AdmissionGroupResult.class);
                if (selects == null) {
                    return;
                }
                person = selects;
                personView.setText(getString(R.string.admission_person_fmt, person.getTotalCount()));
                break;
            }
            case 2:{
                String mText = data.getStringExtra("text");
                if (StringUtils.isEmpty(mText)) {
                    return;
                }
                SectionSelection selects = Utility.fromJsonString(mText, SectionSelection.class);
                if (selects == null) {
                    // An unparsable dormitory result blanks the label but keeps the previous
                    // selection in the field.
                    dormitoryView.setText("");
                    return;
                }
                optionalDormitory = selects;
                dormitoryView.setText(R.string.select_count_title);
                break;
            }
            case 3:{
                String mText = data.getStringExtra("text");
                if (StringUtils.isEmpty(mText)) {
                    return;
                }
                // Parsed into a local first, so a failed parse leaves the earlier rule settings
                // and label in place.
                PublishForm mRole = Utility.fromJsonString(mText, PublishForm.class);
                if (mRole == null) {
                    return;
                }
                role = mRole;
                roleView.setText(R.string.content_config);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A picker gets the empty string when nothing is chosen yet, otherwise the current
        // selection as JSON; the request codes 1, 2 and 3 here are the ones onActivityResult
        // switches on.
        String data = "";
        if (id == R.id.person_item) {
            startActivityForResult(SelectAdmissionNoticePersonFragment.newIntent(getActivity(),
                    (person != null) ? Utility.toJsonString(person) : data), 1);
        } else if (id == R.id.optional_dormitory_item){
            startActivityForResult(SelectOptionalDormitoryFragment.newIntent(getActivity(),
                    (optionalDormitory != null) ? Utility.toJsonString(optionalDormitory) : data), 2);
        } else if (id == R.id.publish_role_item) {
            startActivityForResult(PublishDormitoryRoleFragment.newIntent(getActivity(),
                    (role != null) ? Utility.toJsonString(role) : data), 3);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.publish_dormitory_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // These bindings must exist before any back press or submit, as both read titleInput and
        // detailInput directly.
        titleInput = UIAction.setEditItem(view, R.id.title_item, R.string.dormitory_publish_title, false, false);
        personView = UIAction.setOptionalItem(view, R.id.person_item, R.string.dormitory_publish_rang, this, false);
        dormitoryView = UIAction.setOptionalItem(view, R.id.optional_dormitory_item, R.string.dormitory_publish_optiontal, this, false);
        roleView = UIAction.setOptionalItem(view, R.id.publish_role_item, R.string.publish_role_title, this, false);
        View contentWrapper = view.findViewById(R.id.text_wrapper);
        detailInput = (FaceEditText) contentWrapper.findViewById(R.id.text);
        detailInput.setHint(R.string.publish_input_detail_hint);
    }
    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_dormitory;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Any click from the cancel-edit dialog closes the screen without sending, whatever its
        // position; clicks from other dialogs are ignored.
        if (dialog == this.dialog){
            finishSelf();
        }
    }
}
