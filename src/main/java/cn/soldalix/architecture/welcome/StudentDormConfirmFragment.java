/*
 * Extends the dormitory info screen with a confirm button for the current message. onCreate parses
 * the message from "text" and sets the inherited mPublishId and mMsgId from its category and
 * message id. onViewCreated shows the confirm button, and a click sends
 * DormitoryServer.dormitoryChecked for mPublishId under REQUEST_CHECKED. handleResponse shows a
 * toast and finishes with an empty result when the reply has code 1.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

/**
 * A freshman's bed of a dormitory selection (type 1356, the message in "text"; its category is
 * the selection), which the freshman confirms (DormitoryServer.dormitoryChecked).
 */
@FragmentName("StudentDormConfirmFragment")
public class StudentDormConfirmFragment extends DormitoryInfoFragment {

    /**
     * Tags the confirm request so handleResponse can tell its reply from the replies the
     * superclass handles.
     */
    static final int REQUEST_CHECKED = 159775;

    public static Intent newIntent(Context context, String json) {
        return BaseFragment.createIntent(context, StudentDormConfirmFragment.class).putExtra("text", json);
    }

    /**
     * Same as newIntent, under another name.
     */
    public static Intent createIntent(Context context, String json) {
        return newIntent(context, json);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupMessage message = Utility.fromJsonString(getArguments().getString("text"), GroupMessage.class);
        // When the message cannot be parsed, mPublishId and mMsgId keep the values they had.
        if (message != null) {
            mPublishId = message.getCategoryId();
            mMsgId = message.getMsgId();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View confirm = view.findViewById(R.id.confirm_btn);
        // The button is looked up and shown only after super.onViewCreated has built the view.
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until handleResponse dismisses it on the reply.
                showLoadingRes(R.string.submitting_data, false);
                MessageManager manager = MessageManager.getInstance(getAppContext());
                manager.enqueueRequest(manager.createServer(DormitoryServer.class).dormitoryChecked(mPublishId),
                        REQUEST_CHECKED, null, new WeakRefResponseListener(StudentDormConfirmFragment.this));
            }
        });
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_CHECKED) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // A missing body or any code but 1 shows the error and keeps the screen open, so the user
        // can confirm again.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        showToastText(R.string.welcome_confirmed);
        // A result is set only after a code 1 reply; the intent carries no extras.
        finishWithResult(new Intent());
    }
}
