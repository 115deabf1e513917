package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Reviews a document sent for approval (type 1248): the document's approval page
 * (DocumentApprovalFragment, as a document's detail opens it), with its approvers' chain and its
 * reviewers, one of them added by the approver; this screen titles it as a document review.
 */
@FragmentName("ApprovalExamCommendFragment")
public class ApprovalExamCommendFragment extends DocumentApprovalFragment {

    /** The review's extras (ApprovalCommendFragment.newIntent), which the autowiring reads one class up only. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mGroupNumber = args.getString("group_number");
            mMsgId = args.getString("msg_id");
            mMessageType = args.getString("message_type");
            filterIds = args.getStringArrayList("self_appraisal");
            mGroupId = args.getString("group_id");
            mGroupName = args.getString("group_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.document_approval_title);
    }
}
