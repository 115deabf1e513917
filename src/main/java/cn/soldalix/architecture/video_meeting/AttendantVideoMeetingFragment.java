/*
 * Runs the meeting screen for a participant who is not the host, reacting to meeting commands that
 * name the current user and letting them ask to speak. The base fragment builds the views and the
 * room controller. This class adds the request button and starts the local camera once the room is
 * entered. It handles commands 1, 2 and 3 after the base onCommand, which does nothing itself.
 * With the base defaults, tabs are hidden and the reply list is shown.
 */
package cn.soldalix.architecture.video_meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 视频会议成员页
 *
 */
@FragmentName("AttendantVideoMeetingFragment")
public class AttendantVideoMeetingFragment extends BaseVideoMeetingFragment {

	/**
	 * The request-to-speak button, kept as a field so the delayed task can turn it back on.
	 */
	private View declareView;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.declare_view) {
			// 4：申请发言
			sendMeetingMessage(2,
					new VideoMeetingInfo.MeetingCommand(meetingId, 4).toMessage());
			// The button stays disabled for 10 000 ms (10 * 1000), so repeated taps in that window
			// send nothing; the posted task re-enables it.
			v.setEnabled(false);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					declareView.setEnabled(true);
				}
			}, 10 * 1000);
		} else {
			super.onClick(v);
		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		declareView = view.findViewById(R.id.declare_view);
		declareView.setOnClickListener(this);
		declareView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEnterRoom() {
		super.onEnterRoom();
		// The participant's own camera starts in the small self view; the main view is filled only
		// by switchMainVideo or showMainVideo.
		meetingController.startLocalPreview2(selfVideoView, 1);
	}

	@Override
	public void onCameraReady() {
	}

	@Override
	public void onConnectionRecovered() {
	}

	@Override
	public void onUserQualityChanged(String userId, int quality) {
	}

	@Override
	public void onMemberUpdated(VideoMeetingInfo.MemberInfo2 member) {
	}

	@Override
	public void onRoomClosed() {
	}

	@Override
	public void onUserVideoAvailable(String userId, boolean available) {
	}

	@Override
	public void onUserSubStreamAvailable(String userId, boolean available) {
	}

	@Override
	public void onMicReady() {
	}

	@Override
	public void onCommand(int event, VideoMeetingInfo.MemberInfo info, String senderUserId) {
		super.onCommand(event, info, senderUserId);
		switch (event) {
			// 成员信息（静音状态）
			case 3:
				String userId = info.getUserIdString();
				// Mute updates for other members are ignored; for the current user, mute true
				// turns the mic off through updateMicState, which also records micOn.
				if (getCurrentUserId().equals(userId)) {
					updateMicState(!info.mute);
				}
				break;
			// 被踢出会议
			case 2:
				userId = info.getUserIdString();
				// A kick only acts when it names the current user, who sees a toast and leaves the
				// page.
				if (getCurrentUserId().equals(userId)) {
					showToast(R.string.video_meeting_on_kick_out);
					finishPage();
				}
				break;
			// 主画面成员变更
			case 1:
				// An id of "0" equals the marker stopMainVideo writes and selects the sender's
				// sub-stream for the main view. If that sender is already shown and active,
				// nothing changes; otherwise the current occupant is stopped (own preview sent
				// back by resetMainVideo, or a remote stream stopped), the mic is muted and the
				// sender shown.
				if ("0".equals(info.getUserIdString())) {
					final String playingUserId = mainVideoView.getUserId();
					if (senderUserId.equals(playingUserId) && isMainVideoActive()) {
						break;
					}
					if (getCurrentUserId().equals(playingUserId)) {
						resetMainVideo();
					} else {
						meetingController.stopRemoteVideo2(mainVideoView, playingUserId);
					}
					// setMicEnabled(false) mutes without touching micOn, so a later switch can
					// still restore the recorded state.
					setMicEnabled(false);
					showMainVideo(senderUserId);
					updateMainUserName(senderUserId);
				} else {
					// Any other id ends the sub-stream in the main view, which resets its id to
					// "0", then switches the main view to that member.
					stopMainVideo(mainVideoView.getUserId());
					switchMainVideo(info.getUserIdString());
				}
				break;
		}
	}
}
