/*
 * Shows ApprovalExecuteFragment's execute screen for borrow messages, with "130501" as its default
 * message type and its own title. newIntent builds the intent through the base class's
 * createIntent and putArgs.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;

import app.module.ui.approval.ApprovalExecuteFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Hands out the assets that an approved borrow message (type 130501) asks for.
 */
@FragmentName("ExecuteAssestsBorrowFragment")
public class ExecuteAssestsBorrowFragment extends ApprovalExecuteFragment {

    /**
     * Passes msgId before groupNumber to putArgs, in the same order as this method's own
     * parameters.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        return putArgs(createIntent(context, ExecuteAssestsBorrowFragment.class), msgId, groupNumber);
    }

    /**
     * Gives the same intent as newIntent, so callers may use either name.
     */
    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        return newIntent(context, msgId, groupNumber);
    }

    @Override
    protected String getDefaultMessageType() {
        return "130501";
    }

    @Override
    protected int getTitleResId() {
        return R.string.assets_borrow_execute_title;
    }
}
