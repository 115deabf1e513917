/*
 * Reads the message JSON and a target label from the arguments when the view is built, sets up
 * back and send buttons in the title bar, and sends the message when the send button is tapped.
 * The send goes through MessageManager with the fragment's response listener. handleResponse then
 * either shows the server's message for a failed or empty reply, or closes the page with an empty
 * result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The second step of a publish page (MediaFragment's "next step", request 403): shows where the
 * built message goes ("category", the category or group name) and sends it; the publish page takes
 * RESULT_OK as sent.
 */
@FragmentName("SendToFragment")
public class SendToFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Parsed from the "message" argument in onViewCreated; while it is null, tapping send does
     * nothing.
     */
    private Message message;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.send_to, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty Bundle stands in when no arguments were set, so the getString calls below
        // return null instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        message = Message.fromJson(args.getString("message"));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.send);
        UIAction.setTitleRightButton(view, R.string.send, this);
        ((TextView) view.findViewById(R.id.send_target)).setText(
                getString(R.string.send_to_fmt, StringUtils.nullToEmpty(args.getString("category"))));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finishSelf();
        } else if (v.getId() == R.id.title_right_btn && message != null) {
            // The loading dialog stays up until handleResponse dismisses it.
            showLoadingRes(R.string.submitting_data, false);
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), getResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply that arrives after the fragment has left its activity is dropped, because the
        // dialog and the activity are no longer there to update.
        if (!isAdded()) {
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Only code 1 counts as sent. A null body or any other code keeps the page open, so the
        // user can tap send again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // The intent carries no extras; the result alone tells the caller that the send succeeded.
        finishWithResult(new Intent());
    }
}
