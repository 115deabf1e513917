/*
 * Implements RtcController on the Agora RtcEngine and also serves as the engine's own event
 * handler. init creates the engine with this object as its handler. Until init succeeds, most
 * control methods do nothing or return -1; leaveChannel returns 0 and getCallId returns null.
 * Selected engine events are forwarded to the RtcListener given to init. onAudioQuality counts
 * high-delay reports and resets the video profile according to audio quality.
 */
package cn.soldalix.groups.rtc.agora;

import android.content.Context;
import android.view.SurfaceView;

import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.live.RtcListener;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于声网 RtcEngine 的实现。
 */
public class AgoraRtcController extends IRtcEngineEventHandler implements RtcController {

	private RtcEngine engine;
	/**
	 * Weak reference, so this controller never keeps the listener alive; getListener yields null
	 * before init or once the listener is collected.
	 */
	private WeakReference<RtcListener> listenerRef;
	/**
	 * When true, pausing and resuming are left to the listener through onVideoMuteChanged instead
	 * of muting the engine's remote streams; it starts false.
	 */
	private boolean muteByListener;
	/**
	 * Counts audio-quality reports with a delay of 3000 or more. It is created in init and reset
	 * to 0 each time the profile is adjusted.
	 */
	private AtomicInteger delayCount;

	private RtcListener getListener() {
		return listenerRef != null ? listenerRef.get() : null;
	}

	@Override
	public boolean init(Context context, RtcListener listener, String appId) {
		listenerRef = new WeakReference<>(listener);
		try {
			// A failure from create is printed and swallowed, which leaves engine null so init
			// returns false.
			engine = RtcEngine.create(context, appId, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		delayCount = new AtomicInteger();
		delayCount.set(0);
		return engine != null;
	}

	@Override
	public void enableVideo() {
		if (this.engine != null) {
			this.engine.enableVideo();
		}
	}

	@Override
	public int leaveChannel() {
		// Without an engine this returns 0, whereas joinChannel and the view setters return -1.
		return engine != null ? engine.leaveChannel() : 0;
	}

	@Override
	public String getCallId() {
		return engine != null ? engine.getCallId() : null;
	}

	@Override
	public void switchCamera() {
		if (engine != null) {
			engine.switchCamera();
		}
	}

	@Override
	public boolean isInitialized() {
		return engine != null;
	}

	@Override
	public void onApiCallExecuted(int err, String api, String result) {
		super.onApiCallExecuted(err, api, result);
	}

	@Override
	public void onAudioQuality(int uid, int quality, short delay, short lost) {
		super.onAudioQuality(uid, quality, delay, lost);
		if (engine == null) {
			return;
		}
		// Reports at or above 3000 add one to the count; reports with lower delay do not reset it.
		if (delay >= 3000) {
			int count = delayCount.get();
			delayCount.set(count + 1);
		}

		// 多次高延迟后按音频质量调整视频配置
		if (delay > 3000) {
			// This needs a delay strictly above 3000 and more than 5 counted reports. For example,
			// six reports of 3200 bring the count to 6, and the sixth one triggers the adjustment.
			// A report of exactly 3000 is counted but never triggers it.
			if (delayCount.get() > 5) {
				// The count resets even when the quality matches no case below, in which case the
				// profile is left unchanged.
				delayCount.set(0);

				// Each quality level maps to a fixed profile number, with dual stream off.
				switch (quality) {
				case Constants.QUALITY_EXCELLENT:
					engine.setVideoProfile(54, false);
					break;
				case Constants.QUALITY_GOOD:
					engine.setVideoProfile(55, false);
					break;
				case Constants.QUALITY_POOR:
					engine.setVideoProfile(40, false);
					break;
				case Constants.QUALITY_BAD:
					engine.setVideoProfile(30, false);
					break;
				}

			}
		}
	}

	@Override
	public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
		super.onAudioVolumeIndication(speakers, totalVolume);
	}

	@Override
	public void onCameraReady() {
		super.onCameraReady();
	}

	@Override
	public void onConnectionInterrupted() {
		super.onConnectionInterrupted();
		if (getListener() != null) {
			getListener().onConnectionInterrupted();
		}
	}

	@Override
	public void onConnectionLost() {
		super.onConnectionLost();
		if (getListener() != null) {
			getListener().onConnectionLost();
		}
	}

	@Override
	public void onError(int err) {
		super.onError(err);
		if (getListener() != null) {
			getListener().onError(err);
		}
	}

	@Override
	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
		super.onFirstLocalVideoFrame(width, height, elapsed);
		if (getListener() != null) {
			getListener().onLocalVideoFirstFrame(width, height, elapsed);
		}
	}

	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
		super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
		if (getListener() != null) {
			getListener().onRemoteVideoDecoded(uid, width, height, elapsed);
		}
	}

	@Override
	public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
		super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
		if (getListener() != null) {
			getListener().onRemoteVideoFirstFrame(uid, width, height, elapsed);
		}
	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		super.onJoinChannelSuccess(channel, uid, elapsed);
		if (getListener() != null) {
			getListener().onJoinChannel(channel, uid, elapsed);
		}
	}

	@Override
	public void onLeaveChannel(RtcStats stats) {
		super.onLeaveChannel(stats);
	}

	@Override
	public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
		super.onLocalVideoStat(sentBitrate, sentFrameRate);
	}

	@Override
	public void onPause() {
		if (engine != null) {
			// Either lets the listener pause remote media or mutes all remote video and audio at
			// the engine; unmuteRemoteStreams does the reverse using the same choice.
			if (muteByListener) {
				if (getListener() != null) {
					getListener().onVideoMuteChanged(true);
				}
			} else {
				engine.muteAllRemoteVideoStreams(true);
				engine.muteAllRemoteAudioStreams(true);
			}
		}
	}

	@Override
	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
		super.onRejoinChannelSuccess(channel, uid, elapsed);
		if (getListener() != null) {
			getListener().onRejoinChannel(channel, uid, elapsed);
		}
	}

	@Override
	public void onRemoteVideoStat(int uid, int delay, int width, int height) {
		super.onRemoteVideoStat(uid, delay, width, height);
	}

	@Override
	public void onRtcStats(RtcStats stats) {
		super.onRtcStats(stats);
	}

	@Override
	public void onUserJoined(int uid, int elapsed) {
		super.onUserJoined(uid, elapsed);
		if (getListener() != null) {
			getListener().onUserJoined(uid, elapsed);
		}
	}

	@Override
	public void onUserMuteAudio(int uid, boolean muted) {
		super.onUserMuteAudio(uid, muted);
	}

	@Override
	public void onUserMuteVideo(int uid, boolean muted) {
		super.onUserMuteVideo(uid, muted);
	}

	@Override
	public void onUserOffline(int uid, int reason) {
		super.onUserOffline(uid, reason);
		if (getListener() != null) {
			getListener().onUserOffline(uid, reason);
		}
	}

	@Override
	public void onVideoStopped() {
		super.onVideoStopped();
	}

	@Override
	public void onWarning(int warn) {
		super.onWarning(warn);
	}

	@Override
	public void muteLocalAudio(boolean mute) {
		if (engine == null) {
			return;
		}
		engine.muteLocalAudioStream(mute);
	}

	@Override
	public int setLocalViewMode(SurfaceView view, int mode, int clientUid) {
		if (engine != null) {
			// Video is enabled before the canvas is bound, here and in both remote view setters.
			engine.enableVideo();
			// Places this surface above the window's regular media surface.
			view.setZOrderMediaOverlay(true);
			return engine.setupLocalVideo(new VideoCanvas(view, mode, clientUid));
		}
		return -1;
	}

	@Override
	public void unmuteRemoteStreams() {

		if (engine != null) {
			if (muteByListener) {
				if (getListener() != null) {
					getListener().onVideoMuteChanged(false);
				}
			} else {
				engine.muteAllRemoteVideoStreams(false);
				engine.muteAllRemoteAudioStreams(false);
			}
		}
	}

	@Override
	public SurfaceView createRendererView(Context context) {
		// Static factory that works without init; it uses the application context.
		return RtcEngine.CreateRendererView(context.getApplicationContext());
	}

	@Override
	public void setupLocalView(SurfaceView surfaceView) {
		if (this.engine != null) {
			// Uses the single-argument canvas, so the render mode and uid are the library
			// defaults.
			engine.setupLocalVideo(new VideoCanvas(surfaceView));
		}
	}

	@Override
	public void switchLocalMedia(boolean canVideo, boolean muteAudio) {
		if (this.engine == null) {
			return;
		}
		// With video, the profile is fixed at 54 and local audio follows muteAudio. Without video,
		// both local streams are muted and muteAudio is ignored, although video stays enabled.
		if (canVideo) {
			this.engine.enableVideo();
			this.engine.setVideoProfile(54, false);
			this.engine.muteLocalVideoStream(false);
			this.engine.muteLocalAudioStream(muteAudio);
		} else {
			this.engine.enableVideo();
			this.engine.muteLocalVideoStream(true);
			this.engine.muteLocalAudioStream(true);
		}
	}

	@Override
	public void setSpeakerphone(boolean enable) {
		if (this.engine != null) {
			this.engine.setEnableSpeakerphone(enable);
		}
	}

	@Override
	public int setRemoteView(SurfaceView view, int uid) {
		if (engine != null) {
			engine.enableVideo();
			// Always uses hidden render mode; setRemoteViewMode lets the caller choose the mode.
			return engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
		}
		return -1;
	}

	@Override
	public int joinChannel(String token, String channelName, String info, int uid) {
		if (engine != null) {
			return engine.joinChannel(token, channelName, info, uid);
		}
		return -1;
	}

	@Override
	public void joinWithOptions(boolean canVideo, boolean muteAudio, int videoProfile, boolean enableDualStream) {
		if (engine == null) {
			return;
		}
		// Video is enabled only when allowed, but the speakerphone is always switched on and
		// remote audio is always unmuted. Local and remote video are muted together when canVideo
		// is false.
		if (canVideo) {
			engine.enableVideo();
		}
		engine.setEnableSpeakerphone(true);
		engine.setVideoProfile(videoProfile, enableDualStream);
		engine.muteLocalAudioStream(muteAudio);
		engine.muteLocalVideoStream(!canVideo);
		engine.muteAllRemoteAudioStreams(false);
		engine.muteAllRemoteVideoStreams(!canVideo);
	}

	@Override
	public int setRemoteViewMode(SurfaceView view, int mode,
			int clientUid) {
		if (engine != null) {
			engine.enableVideo();
			return engine.setupRemoteVideo(new VideoCanvas(view, mode, clientUid));
		}
		return -1;
	}

	@Override
	public void startPreview() {
		if (engine != null) {
			engine.startPreview();
		}
	}

	@Override
	public void stopPreview() {
		if (engine != null) {
			engine.stopPreview();
		}
	}

	@Override
	public void muteLocalVideo(boolean mute) {
		if (engine != null) {
			engine.muteLocalVideoStream(mute);
		}
	}
}
