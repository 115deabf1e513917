/*
 * Form for publishing an article-reservation message of type "1357" to the current group. Title
 * and detail are typed into the form. Recipients, role settings and the article list come from
 * separate screens under request codes 1, 3 and 2, whose JSON "text" extra is parsed into
 * personInfo, roleInfo and reserveInfo. The right title-bar button validates every field, merges
 * the selections into a PublishDetail stored as the message JSON, and sends it. A successful send
 * response finishes the screen with an empty result Intent. Pressing back with any input shows a
 * discard dialog, and a click in that dialog finishes the screen.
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
import cn.soldalix.groups.logic.transport.data.BaseResp2;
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
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishArticlesReserveFragment")
public class PublishArticlesReserveFragment extends BaseFragment implements BackPressListener, DialogInterface.OnClickListener {

    private TextView personText;
    private TextView reserveText;
    private TextView roleText;

    private FaceEditText detailEdit;
    private EditText titleEdit;

    /**
     * personInfo, roleInfo and reserveInfo stay null until their screens return parsable JSON; any
     * non-null one counts as unsaved input.
     */
    private AdmissionGroupResult personInfo;
    private PublishDetail roleInfo;
    private PublishDetail reserveInfo;

    /**
     * Kept so the dialog click handler can tell its own dialog apart from others.
     */
    private AlertDialogExt confirmDialog;

    @Override
    public boolean onBackPressed() {
        if (hasUnsavedInput()) {
            confirmDialog = UIAction.createDiscardDialog(getActivity(), (DialogInterface.OnClickListener) this);
            confirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only text counts as empty. Example: a blank title and detail with only roleInfo
     * set still returns true.
     */
    public boolean hasUnsavedInput() {
        String content = titleEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        return !(StringUtils.isEmpty(content) && StringUtils.isEmpty(detail))
                || roleInfo != null
                || reserveInfo != null || personInfo != null;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the send response is handled here; every response, including this one, also reaches
        // the base class afterwards.
        if (response.getRequestInfo().getRequestId() == 1026) {
            dismissLoading();
            BaseResp2 data = (MessageListResp) response.getData();
            if (data == null || data.getCode() != 1) {
                showResponseError(response);
                return;
            }
            finishWithResult(new Intent());
        }
        super.handleResponse(response);
    }

    @Override
    protected void onRightImageButtonClick(View v, int index) {
        super.onRightImageButtonClick(v, index);
        String content = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.dormitory_publish_title)));
            return;
        }

        if (personInfo == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_articles_reserve_person)));
            return;
        }

        if (roleInfo == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_role_title)));
            return;
        }

        if (reserveInfo == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.publish_articles_reserve_list)));
            return;
        }

        String detail = detailEdit.getText().toString().trim();
        if (StringUtils.isEmpty(detail)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.publish_input_detail_hint)));
            return;
        }

        Message message = new Message();
        message.setType("1357");
        Utility.fillMessageSender(message);
        String groupId = GroupSession.getGroupNumber();
        message.setGroupId(GroupSession.getGroupNumber());
        message.setRefId(MessageManager.getMessage());
        // If a latest member record exists for the current user in this group, its name and avatar
        // become the sender's display values.
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), groupId, getCurrentUserId(), getCurrentUserId());
        if (member != null) {
            message.setFromUserName(member.getName());
            message.setFromUserAvatar(member.getAvatar());
        }
        message.setFromUserId(Long.valueOf(getCurrentUserId()));
        // An empty school id stops silently after the progress-free checks, with no message shown.
        String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupId);
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        PublishDetail publishDetail = new PublishDetail();
        publishDetail.setTitle(content);
        // The role screen's update, finish, finish-method and end-time settings are copied; the
        // recipient groups come from personInfo and the article ids from reserveInfo.
        publishDetail.setUpdatable(roleInfo.getUpdatable());
        publishDetail.setFinishable(roleInfo.getFinishable());
        String finishMethod = roleInfo.getFinishMethod();
        publishDetail.setFinishMethod(roleInfo.getFinishMethod());
        publishDetail.setEndTime(roleInfo.getEndTime());
        publishDetail.setGroupIds(personInfo.getGroupIds());
        publishDetail.setArticleIds(reserveInfo.getArticleIds());
        // Only when the finish method differs from the enabled-state value are the address and
        // explicit recipients attached.
        if (!String.valueOf(Constants.EnableState.enabled).equals(finishMethod)) {
            publishDetail.setAddress(roleInfo.getAddress());
            List<GroupRelationInfo> relationInfos = roleInfo.getRelationInfos();
            List<PraiseInfo> tmp = new ArrayList<>();
            // Each relation becomes a "to" recipient with status "1", carrying its user id, name,
            // avatar and user type.
            for (GroupRelationInfo info : relationInfos) {
                PraiseInfo ti = new PraiseInfo();
                tmp.add(ti);
                ti.setStatus("1");
                ti.setUserId(info.getUserIdLong());
                ti.setName(info.getName());
                ti.setAvatar(info.getAvatar());
                ti.setType("to");
                ti.setUserType(info.getUserType());
            }
            message.setToUsers(tmp);
        }

        message.setContent(detail);
        message.setTitle(content);
        message.setMsgJson(Utility.toJsonString(publishDetail));
        // The progress dialog is dismissed in handleResponse when the send result arrives.
        showProgress(R.string.submitting_data);
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), createWeakResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, or has no data, is passed to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    AdmissionGroupResult tmp = Utility.fromJsonString(text, AdmissionGroupResult.class);
                    if (tmp != null) {
                        personInfo = tmp;
                        personText.setText(getString(R.string.admission_person_fmt, personInfo.getTotalCount()));
                    }
                    break;
                }
                case 2: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // A failed parse sets reserveInfo to null, dropping the previous choice. The
                    // label changes only when the parsed value has article ids.
                    reserveInfo = Utility.fromJsonString(text, PublishDetail.class);
                    if (reserveInfo != null && reserveInfo.getArticleIds() != null) {
                        reserveText.setText(R.string.select_count_title);
                    }
                    break;
                }
                case 3: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    // As with the list, a failed parse clears roleInfo, and the label is set only
                    // on success.
                    roleInfo = Utility.fromJsonString(text, PublishDetail.class);
                    if (roleInfo != null) {
                        roleText.setText(R.string.content_config);
                    }
                    break;
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row passes its current selection as JSON, or an empty string, and the request code
        // chosen here decides which branch of onActivityResult parses the reply.
        if (id == R.id.person_item) {
            startActivityForResult(SelectAdmissionNoticePersonFragment.newIntent(getActivity(), personInfo != null ? Utility.toJsonString(personInfo) : ""), 1);
        } else if (id == R.id.publish_role_item) {
            startActivityForResult(PublishArticlesReserveRoleFragment.newIntent(getActivity(), roleInfo != null ? Utility.toJsonString(roleInfo) : ""), 3);
        } else if (id == R.id.reserve_item) {
            startActivityForResult(PublishSelectArticlesReserveListFragment.newIntent(getActivity(), reserveInfo != null ? Utility.toJsonString(reserveInfo) : ""), 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_articles_reserve_title);
        // The right image button's click reaches onRightImageButtonClick, which runs the
        // validation and send.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        titleEdit = UIAction.setupEditItem(view, R.id.title_item, R.string.dormitory_publish_title, false, false);
        personText = UIAction.setupClickableItem(view, R.id.person_item, R.string.publish_articles_reserve_person, this, false);
        reserveText = UIAction.setupClickableItem(view, R.id.reserve_item, R.string.publish_articles_reserve_list, this, false);
        roleText = UIAction.setupClickableItem(view, R.id.publish_role_item, R.string.publish_role_title, this, false);

        View wrapperView = view.findViewById(R.id.text_wrapper);
        // The detail editor sits inside the text wrapper view rather than in a setup item like the
        // other rows.
        detailEdit = (FaceEditText) wrapperView.findViewById(com.huawei.hms.R.id.text);
        detailEdit.setHint(R.string.publish_input_detail_hint);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button on the discard dialog finishes the screen, without saving the input.
        if (dialog == confirmDialog) {
            finishSelf();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_articles_reserve;
    }
}
