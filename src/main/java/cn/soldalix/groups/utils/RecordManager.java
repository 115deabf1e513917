/*
 * Records microphone audio to an AMR-NB file and reports its life cycle through a RecordCallback:
 * start, per-second ticks, stop with duration, cancel and failure. One MediaRecorder is held at a
 * time; start releases any earlier one, and stop, cancel and the optional time limit all end
 * through releaseRecorder. When an amplitude listener is set before start, a Timer samples the
 * input level every 100 ms. The public entry points and the helpers that touch the recorder are
 * synchronized so timer threads and callers do not overlap.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class RecordManager implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	private AmplitudeListener amplitudeListener;
	private RecordCallback callback;
	private MediaRecorder recorder;
	private CountdownTimer countdownTimer;
	private Timer amplitudeTimer;
	private int tickCount;
	private String outputPath;
	private long startTime;

	public interface RecordCallback extends StopCallback {
		void onRecordStart(RecordManager recorder);

		void onRecordCancel(RecordManager recorder, String outputPath);

		void onRecordTick(RecordManager recorder, int count);

		void onFail(RecordManager recorder, String outputPath, boolean retry);
	}

	public interface StopCallback {
		void onRecordStop(RecordManager recorder, String outputPath, long duration, boolean save);
	}

	/** A StopCallback under the name some callers use for it. */
	public interface Callback extends StopCallback {
		/**
		 * Lets an implementer handle stop under the name onRecordFinished; the default
		 * onRecordStop forwards every call to it unchanged.
		 */
		void onRecordFinished(RecordManager recorder, String outputPath, long duration, boolean save);

		@Override
		default void onRecordStop(RecordManager recorder, String outputPath, long duration, boolean save) {
			onRecordFinished(recorder, outputPath, duration, save);
		}
	}

	public interface AmplitudeListener {
		void onAmplitude(int level);
	}

	public RecordManager(Context context, RecordCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		FileLogger.warn("RecordManager", String.format("onError(%d,%d)", what, extra));
		// Errors during recording report retry as true, unlike prepare and start failures in
		// start, which pass false.
		callback.onFail(this, this.outputPath, true);
	}

	private synchronized void sampleAmplitude() {
		MediaRecorder recorder = this.recorder;
		AmplitudeListener l = this.amplitudeListener;
		if (recorder == null || l == null) {
			return;
		}
		// Scales the peak amplitude, 0 to 32767, into a level from 0 to 9; a peak of 16384 gives
		// 16384 * 10 / 32768 = 5.
		int amplitude = recorder.getMaxAmplitude() * 10 / 0x8000;
		l.onAmplitude(amplitude);
	}

	private synchronized void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			this.recorder = null;
		}

		if (amplitudeTimer != null) {
			amplitudeTimer.cancel();
			this.amplitudeTimer = null;
		}

		if (countdownTimer != null) {
			countdownTimer.cancel();
			this.countdownTimer = null;
		}
	}

	public void setAmplitudeListener(AmplitudeListener amplitudeListener) {
		this.amplitudeListener = amplitudeListener;
	}

	/**
	 * 开始语音录制
	 *
	 * @param outputPath 输出文件路径
	 * @param maxTime    最大录音时长
	 * @param tick       是否回调进度
	 */
	public synchronized void start(String outputPath, int maxTime, boolean tick) {
		// Tears down any recording in progress without firing the stop or cancel callbacks.
		releaseRecorder();

		this.startTime = SystemClock.uptimeMillis();
		recorder = new MediaRecorder();
		recorder.setOnInfoListener(this);
		recorder.setOnErrorListener(this);

		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputPath);
			recorder.getMaxAmplitude();

			recorder.prepare();
		} catch (Exception e) {
			FileLogger.errorWithThrowable("RecordManager", "prepare error", e);
			releaseRecorder();
			callback.onFail(this, outputPath, false);
			return;
		}

		this.outputPath = outputPath;

		try {
			recorder.start();
			// The start time is taken again after recorder.start so the reported duration leaves
			// out prepare time.
			this.startTime = SystemClock.uptimeMillis();
		} catch (Exception e) {
			FileLogger.errorWithThrowable("RecordManager", "start error", e);
			releaseRecorder();
			callback.onFail(this, outputPath, false);
			return;
		}

		callback.onRecordStart(this);

		// maxTime is in seconds; with 60 the countdown lasts 60000 ms, ticks every second and
		// calls stop(true) when it ends, so the recording is kept.
		if (maxTime > 0) {
			this.tickCount = 0;
			this.countdownTimer = new CountdownTimer(maxTime * 1000, 1000, tick);
			countdownTimer.start();
		}

		// A listener set after start gets no samples until the next start, because the timer is
		// only created here.
		if (amplitudeListener != null) {
			this.amplitudeTimer = new Timer();
			amplitudeTimer.schedule(new AmplitudeTask(), 100, 100);
		}
	}

	public synchronized boolean stop(boolean save) {
		// Returns false when nothing is recording, so a second stop or a stop after cancel has no
		// effect.
		if (recorder == null) {
			return false;
		}

		releaseRecorder();
		callback.onRecordStop(this, outputPath, SystemClock.uptimeMillis() - this.startTime, save);
		return true;
	}

	public synchronized void cancel() {
		if (recorder == null) {
			return;
		}
		releaseRecorder();
		callback.onRecordCancel(this, outputPath);
	}

	private class AmplitudeTask extends TimerTask {
		@Override
		public void run() {
			sampleAmplitude();
		}
	}

	private class CountdownTimer extends CountDownTimer {
		private boolean notifyTicks;

		public CountdownTimer(long millisInFuture, long countDownInterval,
				boolean notifyTicks) {
			super(millisInFuture, countDownInterval);
			this.notifyTicks = notifyTicks;
		}

		@Override
		public void onFinish() {
			stop(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (notifyTicks) {
				// tickCount is reset to 0 in start, so the first report is 1.
				callback.onRecordTick(RecordManager.this, ++RecordManager.this.tickCount);
			}
		}
	}
}
