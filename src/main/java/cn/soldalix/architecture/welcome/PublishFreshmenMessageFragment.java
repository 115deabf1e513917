/*
 * Composes a notice to freshmen from a chosen freshmen list, a chosen group of recipients, a
 * completion flag and a free-text description, then sends it as a message. The two selections come
 * back as JSON from picker screens through onActivityResult, using request codes 1 and 2. onClick
 * starts those pickers with the same codes. The submit button checks both selections and builds a
 * NoticeBatchRequest. That request is serialized into the message's JSON body, while the
 * recipients also become the message's addressee list. handleResponse closes the screen with an OK
 * result once the send reports success. Back presses with unsaved input go through a confirm
 * dialog whose listener is this fragment.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionGroupResult;
import cn.soldalix.groups.logic.transport.data.uc.notice.NoticeBatchRequest;
import cn.soldalix.groups.logic.transport.data.uc.notice.NoticeListResponse;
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

/**
 * 发布新生通知
 */
@FragmentName("PublishFreshmenMessageFragment")
public class PublishFreshmenMessageFragment extends BaseFragment implements BackPressListener, DialogInterface.OnClickListener {


    /**
     * 是否完成
     */
    private boolean completed = true;

    /**
     * 新生名单
     */
    private TextView freshmenListView;

    /**
     * 通知人员
     */
    private TextView personView;

    /**
     * 描述
     */
    private FaceEditText contentEdit;

    /**
     * 通知人员
     */
    private AdmissionGroupResult admissionPerson;

    /**
     * 新生名单
     */
    private NoticeBatchRequest freshmenList;

    /**
     * 放弃编辑确认对话框
     */
    private AlertDialogExt cancelEditDialog;

    /**
     * 是否跟用户输入信息
     *
     * @return true, 有用户输入信息, 否则没有
     */
    private boolean hasInput() {
        // Any one of these counts as input: non-blank text, a recipient selection or a freshmen
        // selection; whitespace-only text alone does not.
        return !StringUtils.isEmpty(contentEdit.getText().toString().trim())
                || admissionPerson != null || freshmenList != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press so the dialog can decide; returning false lets
        // the default back handling close the screen at once.
        if (hasInput()) {
            // The dialog reports its button clicks to onClick(DialogInterface, int) below, which
            // finishes only for this exact dialog instance.
            cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            cancelEditDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only this request id is handled here; responses with any other id go straight to the
        // base class.
        if (requestId == 1026) {
            hideProgressDialog();
            BaseResp2 r = (MessageListResp) response.getData();
            // Success means a non-null body with code 1; the caller then receives an empty Intent
            // as the OK result.
            if (r != null && r.getCode() == 1) {
                Intent data = new Intent();
                finishWithResult(data);
            } else {
                showResponseError(response);
                // Returning here keeps the failed response from also reaching the base handler.
                return;
            }
        }
        super.handleResponse(response);
    }

    /**
     * 提交信息
     */
    @Override
    protected void onRightImageButtonClick(View v, int position) {
        super.onRightImageButtonClick(v, position);

        // The freshmen list is checked before the recipients, so when both are missing only the
        // freshmen toast is shown.
        if (freshmenList == null || freshmenList.getBatchIds() == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.select_freshmen_list_title)));
            return;
        }

        if (admissionPerson == null || admissionPerson.getGroupIds() == null) {
            showToast(getString(R.string.please_select_fmt,
                    getString(R.string.admission_notice_person)));
            return;
        }

        // The checkbox state is sent as the string form of the enabled or disabled constant, not
        // as a boolean.
        String fromTotal = String.valueOf(completed ? Constants.EnableState.enabled : Constants.EnableState.disabled);
        NoticeBatchRequest checkRequest = new NoticeBatchRequest();
        checkRequest.setFinishable(fromTotal);
        checkRequest.setGroupIds(admissionPerson.getGroupIds());
        // Only the notice ids are carried over from the chosen items, and each copy is marked
        // enabled whatever status it had when picked; an empty or null list leaves the request's
        // item list unset.
        List<NoticeListResponse.NoticeItem> itemDTOList = freshmenList.getItemDTOList();
        if (itemDTOList != null && !itemDTOList.isEmpty()) {
            List<NoticeListResponse.NoticeItem> itemList = new ArrayList<>();
            for (NoticeListResponse.NoticeItem item : itemDTOList) {
                NoticeListResponse.NoticeItem i = new NoticeListResponse.NoticeItem();
                i.setNoticeId(item.getNoticeId());
                i.setStatus(String.valueOf(Constants.EnableState.enabled));
                itemList.add(i);
            }
            checkRequest.setItemDTOList(itemList);
        }


        Message message = new Message();
        message.setType("1360");

        Utility.fillMessageSender(message);
        String schoolId = GroupSession.getGroupNumber();
        message.setGroupId(GroupSession.getGroupNumber());

        message.setRefId(MessageManager.getMessage());

        // Each chosen group becomes one "to" recipient with status "1", copying its id, name,
        // avatar and user type.
        List<GroupInfo> list = admissionPerson.getGroupInfos();
        List<PraiseInfo> toUsers = new ArrayList<>();
        for (GroupInfo groupInfo : list) {
            PraiseInfo info = new PraiseInfo();
            toUsers.add(info);
            info.setStatus("1");
            info.setGroupId(groupInfo.getGroupId());
            info.setName(groupInfo.getName());
            info.setAvatar(groupInfo.getAvatar());
            info.setType("to");
            info.setUserType(groupInfo.getUserType());
        }
        message.setToUsers(toUsers);

        // The sender's display name and avatar come from the latest stored member record for this
        // user in the current group; if none exists, only whatever fillMessageSender set remains.
        Member me = Member.queryLatest(getActivity(),
                schoolId,
                getUserId(),
                getUserId());
        if (me != null) {
            message.setFromUserName(me.getName());
            message.setFromUserAvatar(me.getAvatar());
        }

        message.setFromUserId(Long.valueOf(getUserId()));
        String schoolNumberId = Utility.getRemoteId(getActivity(), getUserId(), schoolId);
        // Without a remote school id the method returns before any progress dialog or network
        // call, so nothing is sent.
        if (StringUtils.isEmpty(schoolNumberId)) {
            return;
        }
        // The remote id must be numeric; Long.parseLong throws NumberFormatException otherwise.
        checkRequest.setSchoolId(Long.parseLong(schoolNumberId));
        message.setContent(contentEdit.getText().toString().trim());
        // The title is the trimmed description itself, so an empty description gives an empty
        // title.
        message.setTitle(message.getContent());
        message.setMsgJson(Utility.toJsonString(checkRequest));
        showProgressDialog(R.string.submitting_data);
        // The reply reaches handleResponse through the fragment's response listener, which hides
        // the progress dialog shown just above.
        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), getResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing result Intent keeps the current selections unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                // Both pickers return their selection as JSON in the "text" extra; an empty or
                // unparseable value leaves the previous selection in place.
                String response = data.getStringExtra("text");
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                AdmissionGroupResult c = Utility.fromJsonString(response, AdmissionGroupResult.class);
                if (c == null) {
                    return;
                }
                admissionPerson = c;
                personView.setText(getString(R.string.admission_person_fmt,
                        admissionPerson.getTotalCount()));
                break;
            }

            case 2: {
                String response = data.getStringExtra("text");
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                NoticeBatchRequest c = Utility.fromJsonString(response, NoticeBatchRequest.class);
                if (c == null) {
                    return;
                }
                List<NoticeListResponse.NoticeItem> itemDTOList = c.getItemDTOList();
                // An empty pick is still stored and shows the plain "select" label; submit only
                // rejects it if its batch ids are null.
                if (itemDTOList == null || itemDTOList.isEmpty()) {
                    freshmenListView.setText(R.string.select_count_title);
                } else {
                    freshmenListView.setText(getString(R.string.fresh_select_fmt, itemDTOList.size()));
                }
                freshmenList = c;
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The current selection is passed in as JSON, or an empty string when there is none, so
        // the picker can open with it preselected.
        if (id == R.id.person_item) {
            startActivityForResult(SelectAdmissionNoticePersonFragment.newIntent(
                    getActivity(),
                    admissionPerson == null ? "" : Utility.toJsonString(admissionPerson)), 1);
        } else if (id == R.id.freshmen_list_item) {
            startActivityForResult(SelectFreshmenListFragment.newIntent(
                    getActivity(),
                    freshmenList == null ? "" : Utility.toJsonString(freshmenList)), 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_freshmen_notice_title);
        // This fragment is the click target, so the OK button leads to onRightImageButtonClick.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        freshmenListView = UIAction.setOptionalItem(view, R.id.freshmen_list_item,
                R.string.select_freshmen_list_title, this, false);
        personView = UIAction.setOptionalItem(view, R.id.person_item,
                R.string.admission_notice_person, this, false);

        // Created checked, in step with the initial value of completed.
        UIAction.setCheckBoxItem(view, R.id.completed_item,
                R.string.dormitory_completed,
                true, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        completed = isChecked;
                    }
                });

        View v = view.findViewById(R.id.text_wrapper);
        contentEdit = (FaceEditText) v.findViewById(com.huawei.hms.R.id.text);
        contentEdit.setHint(R.string.publish_input_detail_hint);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button of the discard dialog that reaches this listener closes the screen; the
        // button index is not checked.
        if (dialog == cancelEditDialog) {
            finishSelf();
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_freshmen_message;
    }
}
