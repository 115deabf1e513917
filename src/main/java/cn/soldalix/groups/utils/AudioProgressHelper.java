/*
 * Drives the play/pause icon, elapsed-time text and seek bar inside one anchor view from the
 * MediaPlayer that a controller provides. startProgress records the anchor and schedules a
 * runnable that once a second enables the seek bar, moves it to the player's position and re-posts
 * itself on the anchor. stopProgress cancels that runnable, resets the widgets and drops the
 * anchor. The controller must be set before any call that reads the player.
 */
package cn.soldalix.groups.utils;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.AudioBubbleView;

public class AudioProgressHelper {
	private View anchorView;
	private AudioBubbleView.AudioPlayController audioBubble;

	public void setAudioBubble(AudioBubbleView.AudioPlayController audioBubble) {
		this.audioBubble = audioBubble;
	}

	public void seekTo(int pos) {
		MediaPlayer player = audioBubble.getPlayer();
		if (player == null) {
			return;
		}
		player.seekTo(pos);
	}

	public boolean isPlaying2() {
		return audioBubble.getPlayer() != null && audioBubble.getPlayer().isPlaying();
	}

	public void startProgress(View view) {
		if (ViewUtil.isNull(view)) {
			return;
		}
		// The anchor is stored first because findViewByIdCached returns null while no anchor is
		// set.
		anchorView = view;
		findViewByIdCached(R.id.play_or_pause).setBackgroundResource(R.drawable.ic_audio_stop);
		// Removing a pending update first keeps a repeated start from running two update loops on
		// the same view.
		anchorView.removeCallbacks(progressUpdater);
		view.postDelayed(progressUpdater, 1000);
	}

	public void stopProgress() {
		if (ViewUtil.isNull(anchorView)) {
			return;
		}
		anchorView.removeCallbacks(progressUpdater);
		((TextView) findViewByIdCached(R.id.start_time)).setText(Utility.formatTime(0L));
		SeekBar seekBar = (SeekBar) findViewByIdCached(R.id.seekbar);
		seekBar.setProgress(0);
		seekBar.setEnabled(false);
		findViewByIdCached(R.id.play_or_pause).setBackgroundResource(R.drawable.ic_audio_play);
		// With the anchor cleared, an update that still runs returns at once and does not re-post.
		anchorView = null;
	}

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (ViewUtil.isNull(anchorView)) {
				return;
			}
			MediaPlayer player = audioBubble.getPlayer();
			// With no player the loop ends here without re-posting; only a new startProgress
			// restarts it.
			if (player == null) {
				return;
			}
			SeekBar sb = (SeekBar) findViewByIdCached(R.id.seekbar);
			sb.setEnabled(true);
			sb.setProgress(player.getCurrentPosition());
			// Re-posting keeps the seek bar following playback every second until stopProgress
			// removes the runnable.
			anchorView.postDelayed(this, 1000);
		}
	};

	/**
	 * Each child is found once and kept as a tag on the anchor, keyed by its view id, so later
	 * calls skip findViewById; with no anchor the result is null.
	 */
	protected View findViewByIdCached(int id) {
		if(ViewUtil.isNotNull(anchorView)){
			View v = (View) anchorView.getTag(id);
			if (v == null) {
				v = anchorView.findViewById(id);
				anchorView.setTag(id, v);
			}
			return v;
		}
		return null;
	}

	// The names below are the other forms the callers use for the calls above.

	public void setController(AudioBubbleView.AudioPlayController controller) {
		setAudioBubble(controller);
	}

	public void attach(View view) {
		startProgress(view);
	}

	public void attachView(View view) {
		startProgress(view);
	}

	public void reset() {
		stopProgress();
	}

	public void stop() {
		stopProgress();
	}

	/** True while the controller holds a player for the current clip. */
	public boolean isPrepared() {
		return audioBubble != null && audioBubble.getPlayer() != null;
	}

	public boolean isActive() {
		return isPrepared();
	}
}
