/*
 * Collects a title, a recipient selection, a clothing selection, a rule set and detail text, then
 * sends them as one group message of the clothing notice type. onClick opens a separate picker
 * screen for each selection. onActivityResult parses the JSON each picker returns into the person,
 * clothing and role fields, which both the submit handler and hasUnsavedInput read. The right
 * title button validates the input and sends it through MessageManager, and handleResponse closes
 * the screen once the matching reply reports success. A back press with pending input asks for
 * confirmation through a dialog whose click handler is this fragment.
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
import cn.soldalix.groups.logic.transport.data.uc.article.PublishDetail;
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
 * 发布衣着
 */
@FragmentName("PublishClothingFragment")
public class PublishClothingFragment  extends BaseFragment implements BackPressListener, DialogInterface.OnClickListener{

    private EditText titleInput;
    private TextView personView;
    private TextView clothingView;
    private TextView roleView;
    private FaceEditText detailInput;
    /**
     * Recipient selection parsed from the result of request code 1, null until one is picked; its
     * group ids become the target groups of the published form.
     */
    private AdmissionGroupResult person;
    /**
     * Clothing selection from request code 2; only its clothing ids are copied into the published
     * form.
     */
    private PublishDetail clothing;
    /**
     * Rule settings from request code 3; supplies the update, finish and end-time options and, for
     * finish methods other than enabled, the explicit recipient list and article ids.
     */
    private PublishDetail role;
    /**
     * Kept so the dialog click handler can tell the cancel-edit dialog apart from any other dialog
     * that reports to this fragment.
     */
    private AlertDialogExt dialog;
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the screen stays open until the user answers
        // the dialog; false lets the default back handling run.
        if (hasUnsavedInput()) {
            dialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            dialog.show();
            return true;
        }
        return false;
    }

    public boolean hasUnsavedInput() {
        String title = titleInput.getText().toString().trim();
        String detail = detailInput.getText().toString().trim();
        // Only a blank title, blank detail and no selection at all counts as nothing to lose; text
        // is trimmed first, so input of only spaces counts as empty.
        if (StringUtils.isEmpty(title)&&StringUtils.isEmpty(detail)&&role == null&&clothing == null&&person == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only replies to request id 1026 are handled here; a failed one returns early and skips
        // the base class, while a successful one still reaches it below.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoading();
            MessageListResp mMessageListResp = (MessageListResp)response.getData();
            if ((mMessageListResp == null) || (mMessageListResp.getCode() != 1)) {
                showResponseError(response);
                return;
            }
            // Closes with an empty result Intent, so the caller learns of success but receives no
            // data.
            finishWithResult(new Intent());
        }
        super.handleResponse(response);
    }

    @Override
    protected void onRightImageButtonClick(View v, int messageType) {
        super.onRightImageButtonClick(v, messageType);
        String title = titleInput.getText().toString().trim();
        // Checks run in a fixed order (title, recipients, rules, clothing, detail) and stop at the
        // first gap, so one tap shows at most one prompt.
        if (StringUtils.isEmpty(title)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.dormitory_publish_title)));
            return;
        }
        if (person == null){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_articles_reserve_person)));
            return;
        }
        if (role == null){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_role_title)));
            return;
        }
        if (clothing == null){
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_articles_reserve_list)));
            return;
        }
        String detail = detailInput.getText().toString().trim();
        if (StringUtils.isEmpty(detail)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.publish_input_detail_hint)));
            return;
        }
        Message message = new Message();
        // message type of the clothing notice
        message.setType("1358");
        Utility.fillMessageSender(message);
        String groupNumber = GroupSession.getGroupNumber();
        message.setGroupId(GroupSession.getGroupNumber());
        message.setRefId(MessageManager.getMessage());
        // Sender name and avatar come from the latest local member record for the current user in
        // this group; when none is found they are not set here.
        ContentQueries.Member memberInfo = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (memberInfo != null) {
            message.setFromUserName(memberInfo.getName());
            message.setFromUserAvatar(memberInfo.getAvatar());
        }
        message.setFromUserId(Long.valueOf(getCurrentUserId()));
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        // Without a remote id the publish stops with no prompt, before any progress indicator is
        // shown.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        PublishDetail mPublishForm = new PublishDetail();
        mPublishForm.setTitle(title);
        mPublishForm.setUpdatable(role.getUpdatable());
        mPublishForm.setFinishable(role.getFinishable());
        String flag = role.getFinishMethod();
        mPublishForm.setFinishMethod(role.getFinishMethod());
        mPublishForm.setEndTime(role.getEndTime());
        mPublishForm.setGroupIds(person.getGroupIds());
        mPublishForm.setClothingIds(clothing.getClothingIds());

        // When the finish method is anything but the string form of the enabled state, each
        // relation info of the rule becomes one recipient with status "1" and type "to", so two
        // relation infos yield two entries; article ids are copied only in this case.
        if (!String.valueOf(Constants.EnableState.enabled).equals(flag)){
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
            mPublishForm.setArticleIds(role.getArticleIds());
            message.setToUsers(praiseInfos);
        }
        message.setContent(detail);
        message.setTitle(title);
        // The form travels as JSON in the message body, while content and title carry the plain
        // text.
        message.setMsgJson(Utility.toJsonString(mPublishForm));
        // The progress indicator stays up until handleResponse dismisses it for request id 1026.
        showProgress(R.string.submitting_data);
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data go to the base class and leave the current
        // selections untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:{
                String mText = data.getStringExtra("text");
                // A missing or empty "text" extra keeps the earlier selection and label.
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
                // The parsed value is stored before it is checked, so a result without clothing
                // ids replaces the earlier selection while the label keeps its old text.
                clothing = Utility.fromJsonString(mText, PublishDetail.class);
                if (clothing == null ||clothing.getClothingIds() == null) {
                    return;
                }
                clothingView.setText(R.string.select_count_title);
                break;
            }
            case 3:{
                String mText = data.getStringExtra("text");
                if (StringUtils.isEmpty(mText)) {
                    return;
                }
                // Stored before the check as well, so a null parse result clears role and
                // submission will then ask for rules again.
                role = Utility.fromJsonString(mText, PublishDetail.class);
                if (role == null) {
                    return;
                }
                roleView.setText(R.string.content_config);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A picker receives the empty string when nothing has been chosen yet, otherwise the
        // current selection as JSON to start from; request codes 1, 2 and 3 must match the cases
        // in onActivityResult.
        String data = "";
        if (id == R.id.person_item) {
            startActivityForResult(SelectAdmissionNoticePersonFragment.newIntent(getActivity(),
                    (person != null) ? Utility.toJsonString(person) : data), 1);
        } else if (id == R.id.clothing_item){
            startActivityForResult(SelectClothingFragment.newIntent(getActivity(),
                    (clothing != null) ? Utility.toJsonString(clothing) : data), 2);
        } else if (id == R.id.publish_role_item) {
            startActivityForResult(PublishClothingRuleFragment.newIntent(getActivity(),
                    (role != null) ? Utility.toJsonString(role) : data), 3);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_clothing;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound here before hasUnsavedInput or the submit handler run, since both
        // read titleInput and detailInput directly.
        titleInput = UIAction.setEditItem(view, R.id.title_item, R.string.clothing_title, false, false);
        personView = UIAction.setOptionalItem(view, R.id.person_item, R.string.clothing_person, this, false);
        clothingView = UIAction.setOptionalItem(view, R.id.clothing_item, R.string.clothing_select, this, false);
        roleView = UIAction.setOptionalItem(view, R.id.publish_role_item, R.string.publish_role_title, this, false);
        View contentWrapper = view.findViewById(R.id.text_wrapper);
        detailInput = (FaceEditText) contentWrapper.findViewById(R.id.text);
        detailInput.setHint(R.string.publish_input_detail_hint);
        UIAction.setTitleText(this, R.string.publish_clothing_title);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Any click delivered by the cancel-edit dialog closes the screen without sending,
        // whatever its position.
        if (dialog == this.dialog){
            finishSelf();
        }
    }
}
