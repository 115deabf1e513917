package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Reviews a document sent for approval (type 1248). The review itself is ApprovalCommendFragment's,
 * which keeps the persons already picked out of the next round for this type; this screen titles
 * it as a document review.
 */
@FragmentName("ApprovalExamCommendFragment")
public class ApprovalExamCommendFragment extends ApprovalCommendFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.document_approval_title);
    }
}
