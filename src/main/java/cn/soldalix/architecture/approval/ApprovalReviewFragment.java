/*
 * Handles the approval screen for a review appeal, built on ApprovalCommendFragment. onCreate
 * reads a ReviewAppeal from the arguments that newIntent supplies and copies its group, message
 * and approver-filter fields into the inherited state. The right button checks one rule: if the
 * chosen category has status "6", an approver must first be picked through the member picker.
 * submitApproval then marks the message status locally and sends one of two requests, chosen by
 * the message type "1005" or "1190". A reply to request 1114 or 1116 with code 1 closes the
 * activity.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("ApprovalReviewFragment")
public class ApprovalReviewFragment extends ApprovalCommendFragment {

    /**
     * Comes from the "review_appeal" argument. onViewCreated reads its name without a null check,
     * so the argument must be present.
     */
    private ReviewAppeal reviewAppeal;

    /**
     * Set only by the member picker callback; it must be non-null before a status "6" category can
     * be submitted.
     */
    private GroupRelationInfo approver;

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    /**
     * First read from "message_type", then replaced by the appeal's own type whenever an appeal is
     * present.
     */
    private String messageType;

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // Loading is dismissed for either id, but the activity finishes only when the data is
        // non-null with code 1; otherwise the screen stays open.
        if (1114 == request.getRequestId() || 1116 == request.getRequestId()) {
            dismissLoading();
            BaseResponse r = (BaseResponse) response.getData();
            if (r != null && r.getCode() == 1) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, final int payStatus) {
        // For example, with status "6" and no approver picked yet, a toast is shown and nothing is
        // submitted.
        if ("6".equals(mCurrentCategory.getStatus()) && approver == null) {
            showToastText(R.string.please_selected_approval_person);
        } else {
            submitApproval();
        }
    }

    @Override
    protected void openMemberPicker() {
        // The current user is disabled in the picker, so users cannot choose themselves as
        // approver.
        ArrayList<String> disableIds = new ArrayList<>();
        disableIds.add(getCurrentUserId());
        Intent i = GroupMembers.createMultiSelectIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, false, null, disableIds);
        startActivityWithCallback(i, 222, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // The picker hands back one member as JSON under "text". An empty string or a
                // failed parse returns early and keeps the previous approver.
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                GroupRelationInfo entity = GroupRelationInfo.fromJson(json);
                if (entity == null) {
                    return;
                }

                approver = entity;
                // selectedPersonName is inherited; notifying the adapter redraws the row that
                // shows it.
                selectedPersonName = entity.getName();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void submitApproval() {
        initHandler();

        showLoadingRes(R.string.submitting_data, true);

        String groupNumber = mGroupNumber;
        String msgId = mMsgId;

        // The local message status is updated before the request is sent, whatever the reply turns
        // out to be.
        ContentQueries.MessageStatusUpdater.updateMessageStatus(getActivity(), MessageManager.buildTopicUri(groupNumber),
                groupNumber, msgId, getCurrentUserId());
        String status = mCurrentCategory.getStatus();
        ReviewAppeal appeal = new ReviewAppeal();
        appeal.setMsgId(msgId);
        appeal.setStatus(status);

        // Type "1005" copies the id and reply id from the original appeal. Type "1190" instead
        // attaches the trimmed input text as approver content when it is not empty.
        if ("1005".equals(messageType)) {
            appeal.setId(reviewAppeal.getId());
            appeal.setReplyId(reviewAppeal.getReplyId());
            MessageManager.getInstance(getAppContext()).approveAppeal2(appeal, getCurrentUserId(),
                    MessageManager.buildGroupUri(GroupSession.getGroupNumber()), createWeakResponseListener());
        } else if ("1190".equals(messageType)) {
            String text = mMessageInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(text)) {
                appeal.setApproverContent(text);
            }
            MessageManager.getInstance(getAppContext()).requestApproveAppeal(appeal, getCurrentUserId(),
                    MessageManager.buildGroupUri(GroupSession.getGroupNumber()), createWeakResponseListener());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageType = bundle.getString("message_type");
            // When an appeal is present, its fields replace the inherited group and message state,
            // and its type overrides the "message_type" argument.
            reviewAppeal = (ReviewAppeal) bundle.getSerializable("review_appeal");
            if (reviewAppeal != null) {
                mGroupNumber = reviewAppeal.getGroupNumber();
                mMsgId = reviewAppeal.getMsgId();
                messageType = reviewAppeal.getMsgType();
                // filterIds is inherited and takes the appeal's approval person ids.
                filterIds = reviewAppeal.getApprovalPersonIds();
                mGroupId = reviewAppeal.getGroupId();
                mGroupName = reviewAppeal.getGroupName();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, reviewAppeal.getName());
    }

    /**
     * The extra keys match the ones read in onCreate.
     */
    public static Intent newIntent(Context context, ReviewAppeal reviewAppeal, String messageType) {
        Intent intent = BaseFragment.createIntent(context, ApprovalReviewFragment.class);
        intent.putExtra("review_appeal", reviewAppeal);
        intent.putExtra("message_type", messageType);
        return intent;
    }
}
