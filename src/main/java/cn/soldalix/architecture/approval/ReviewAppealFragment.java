package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.ReviewAppeal;

/**
 * The name the message cards use for ApprovalReviewFragment, the screen that reviews one appeal.
 */
public class ReviewAppealFragment {

    public static Intent newIntent(Context context, ReviewAppeal appeal, String messageType) {
        return ApprovalReviewFragment.newIntent(context, appeal, messageType);
    }
}
