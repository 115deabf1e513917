/*
 * Captures a handwritten signature for a message and submits it in two requests. Tapping the right
 * title button saves the drawn canvas as a PNG and uploads it. The upload is handled as response
 * 768, and on success the returned file id is sent through addSignFile together with the user,
 * message and group ids. A code of 1 on response 1102 then closes the host activity. The message
 * and group ids come from the arguments set by createIntent, and a separate button clears the
 * canvas.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SignResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BitmapFileSaver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CanvasView;

import java.io.File;

/**
 * 签名反馈
 */
@FragmentName("SignatureFeedbackFragment")
public class SignatureFeedbackFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated. Its bitmap is recycled in onDestroyView.
     */
    private CanvasView canvasView;

    /**
     * Parsed as a long in submitSignature, so it must be a numeric string when a signature is
     * submitted.
     */
    private String msgId;
    private String groupId;

    /**
     * 创建Intent
     *
     * @param context   context
     * @param groupId   群Id
     * @param msgId     消息id
     */
    public static Intent createIntent(Context context, String groupId, String msgId) {
        Intent intent = BaseFragment.createIntent(context, SignatureFeedbackFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    /**
     * 上传文件成功
     */
    private void submitSignature(String fileId) {
        SignResp info = new SignResp();
        info.setSignFileId(fileId);
        // Both the current user id and msgId must parse as longs, otherwise parseLong throws. The
        // group URI is built from GroupSession's group number, while the groupId field goes into
        // the request body.
        info.setUserId(Long.parseLong(getCurrentUserId()));
        info.setMsgId(Long.parseLong(msgId));
        info.setGroupId(groupId);

        MessageManager.getInstance(getAppContext()).addSignFile(info, getCurrentUserId(), MessageManager.buildGroupUri(GroupSession.getGroupNumber()), this);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only code 1 closes the activity. Any other outcome leaves the screen open, with no
            // message shown here.
            case 1102:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && 1 == resp.getCode()) {
                    Activity activity = getActivity();
                    if (null != activity) {
                        activity.finish();
                    }
                }
                break;
            // A failed upload, or a file with no id, shows a failure toast and does not submit
            // anything.
            case 768:
                FileResp fileResp = (FileResp) response.getData();
                if (fileResp != null && 1 == fileResp.getCode()) {
                    FileResp.FileInfo info = fileResp.getFile();
                    if (info != null && !StringUtils.isEmpty(info.getId())) {
                        submitSignature(info.getId());
                    } else {
                        showToastText(R.string.action_failed);
                    }
                } else {
                    showToastText(R.string.action_failed);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.school_notice_signature_feedback;
    }

    @Override
    protected void onRightImageButtonClick(View v, int action) {
        // Nothing happens when the canvas is blank. The millisecond timestamp gives each saved
        // file a distinct name.
        if (canvasView.isDrawn()) {
            String fileName = System.currentTimeMillis() + ".png";
            File file = BitmapFileSaver.saveToFile(canvasView.getBitmap(), fileName);
            // If saving fails, nothing happens and no loading indicator is shown. Otherwise
            // loading is shown and initHandler runs before the upload, whose response is handled
            // in the 768 branch.
            if (file != null && file.exists()) {
                showLoadingRes(R.string.submitting_data, true);
                initHandler();
                FileManager.getInstance(getAppContext()).upload(file.getPath(), fileName, fileName, null, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the clear button is handled here; all other clicks go to the parent.
        if (id == R.id.clear_canvas) {
            canvasView.clear();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupId = args.getString("group_id");
        }
    }

    @Override
    public void onDestroyView() {
        // The bitmap is freed before the view is torn down. A new canvas comes with the next
        // onViewCreated.
        canvasView.recycleBitmap();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.signature_feedback);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // The clear control is a TextView whose clicks are sent to onClick.
        canvasView = (CanvasView) view.findViewById(R.id.canvas_view);
        ((TextView) view.findViewById(R.id.clear_canvas)).setOnClickListener(this);
    }
}
