/*
 * Presenter variant that exchanges meeting commands as TRTC custom command messages instead of
 * MQTT. Incoming messages with cmdType 1 go to requestReplies and cmdType 2 to dispatchCommand,
 * which unwraps the MeetingCommand's inner msgJson into a MemberInfo for the view. Outgoing data
 * is sent as UTF-8 bytes through the shared TRTCCloud instance, with messageType as the command
 * id.
 */
package cn.soldalix.groups.trtc_live.util;

import android.content.Context;

import cn.soldalix.groups.live2.MeetingPresenter;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import com.tencent.trtc.TRTCCloud;

import java.io.UnsupportedEncodingException;

public class TrtcMessageHandler extends MeetingPresenter {

    public TrtcMessageHandler(Context context, cn.soldalix.groups.live2.listener.LiveEventListener liveEventListener) {
        super(context, liveEventListener);
    }

    @Override
    public void onRequestFailedWithDetail(int cmdType, String msgJson, String clientId) {
        FileLogger.debug("TRTC", StringUtils.nonNull(msgJson));
        // Any cmdType other than 1 or 2 is only logged.
        if (cmdType == 1) {
            requestReplies(msgJson);
        } else if (cmdType == 2) {
            dispatchCommand(msgJson, clientId);
        }
    }

    public void dispatchCommand(String json, String fromClientId) {
        // Commands arriving while no view is attached are dropped.
        if (view == null) return;
        VideoMeetingInfo.MeetingCommand command = VideoMeetingInfo.MeetingCommand.fromJson(json);
        VideoMeetingInfo.MemberInfo info = VideoMeetingInfo.MemberInfo.fromJson(command.msgJson);
        Integer action = command.action;
        view.onCommand(action, info, fromClientId);
    }

    /**
     * 基于trtc SDK
     */
    @Override
    public void onRequestFailed(int messageType, String data) {
        TRTCCloud instance = TRTCCloud.sharedInstance(getContext());
        try {
            byte[] bytes = data.getBytes("UTF-8");
            if (instance != null) {
                // The TRTC flags request reliable delivery without ordering, so custom commands
                // can arrive out of sequence.
                instance.sendCustomCmdMsg(messageType, bytes, true, false);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
    }

}
