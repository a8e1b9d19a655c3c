/*
 * Captures microphone audio on a background thread, encodes it to Opus in 20 ms frames and passes
 * each encoded frame to an OnRecordingListener. start launches a new ThreadRecording, and stop
 * clears the volatile mRecording flag, which the thread checks once per 40 ms read. The thread
 * reports start, error, maximum-length and stop states through onRecordState and vibrates once two
 * seconds before the 60 s limit. The AudioRecord is released on every exit path.
 */
package com.solrerel.voice.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.util.Log;

import com.solrerel.voice.EvdenexIMApp;

import java.util.Arrays;

public class VoiceRecorder {

	private static final String tag = VoiceRecorder.class.getSimpleName();

	private final static int MAX_TIME = 60 * 1000;// 最长录制时间，单位毫秒
	/**
	 * 58,000 ms, reached after 2900 encoded frames.
	 */
	private final static int VIBRATION_REMIND_TIME = MAX_TIME - 2000; // 提前2秒提醒录音时长

	public static final int STATE_RECORDING_ERROR = -1; // 录音错误
	public static final int STATE_RECORDING_START = 0; // 开始录音
	public static final int STATE_ARRIVE_MAX_TIME = 1; // 达到最大录音时间，自动终止录音
	public static final int STATE_RECORDING_STOP = 2; // 停止录音
	/**
	 * Written by start and stop on the caller's thread and read by the recording thread, hence
	 * volatile.
	 */
	private volatile boolean mRecording;
	private OnRecordingListener mListener = null;

	public static interface OnRecordingListener {
		void onRecording(byte[] data);

		void onRecordState(int state);
	}

	public boolean isRecording() {
		return mRecording;
	}

	public void setOnRecordingListener(OnRecordingListener listener) {
		this.mListener = listener;
	}

	public void start() {
		mRecording = true;
		new ThreadRecording().start();
	}

	public void stop() {
		mRecording = false;
	}

	//启动震动
	private void startVibrator() {
		Vibrator vibrator = (Vibrator) EvdenexIMApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// No delay, 100 ms on, 50 ms off, 100 ms on; -1 means the pattern does not repeat.
		vibrator.vibrate(new long[] { 0, 100, 50, 100 }, -1);
	}

	private class ThreadRecording extends Thread {
		private AudioRecord recorder = null;
		private boolean vibrator;
		private long duration = 0; // 音频累计录制时长(毫秒)

		@Override
		public void run() {
			Log.i(tag, "voice record thread begin...");
			try {
				final int sampleRate = 16000;
				final int channel = AudioFormat.CHANNEL_IN_MONO;
				final int format = AudioFormat.ENCODING_PCM_16BIT;
				// 640 samples at 16 kHz is 40 ms, split below into two 320-sample halves of 20 ms,
				// each encoded separately.
				final int rawsize = 640;
				int size = AudioRecord.getMinBufferSize(sampleRate, channel, format);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, format, size);
				Log.i(tag, "audio record state: " + (recorder.getState() == AudioRecord.STATE_INITIALIZED ? "STATE_INITIALIZED" : "STATE_UNINITIALIZED"));
				if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					if (mListener != null) {
						mListener.onRecordState(STATE_RECORDING_ERROR);
					}
					return;
				}
				final short[] shortbuf = new short[rawsize];
				final short[] subbuf = new short[320];
				final byte[] encodedbuf = new byte[40];
				if (mListener != null) {
					mListener.onRecordState(STATE_RECORDING_START);
				}
				while (mRecording) {
					// startRecording is called on every pass; if the recorder is not recording, an
					// error state is reported and the thread exits.
					recorder.startRecording();
					if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						if (mListener != null) {
							mListener.onRecordState(STATE_RECORDING_ERROR);
						}
						return;
					}
					// Clearing the buffer first means a short read leaves zeros in the unread
					// tail, not old samples.
					Arrays.fill(shortbuf, (short) 0);
					int rs = recorder.read(shortbuf, 0, rawsize);
					if (rs > 0) {
						// 前半帧
						System.arraycopy(shortbuf, 0, subbuf, 0, subbuf.length);
						{
							long start = System.currentTimeMillis();
							// The VAD result is only logged; silent frames are still encoded and
							// delivered.
							int rc = VAD.check_webrtc_vad(subbuf);
							long end = System.currentTimeMillis() - start;
							if (rc == 0) {
								Log.w(tag, "采样数据中没有语音");
							}
							Log.v(tag, "opus tick = " + end);	
							Arrays.fill(encodedbuf, (byte) 0);
							// Only the rc bytes the encoder reports are copied out; a frame with
							// rc <= 0 is skipped and adds no time.
							rc = OpusCodec.encodeBytes(subbuf, encodedbuf);
							if (rc > 0) {
								byte[] opusdata = Arrays.copyOf(encodedbuf, rc);
								if (mListener != null) {
									mListener.onRecording(opusdata);
								}
								// Each encoded frame adds 20, one 20 ms half frame, so 60,000 is
								// reached after 3000 frames.
								duration += 20;// 增加半帧时长
								if (duration >= MAX_TIME) {
									if (mListener != null) {
										mListener.onRecordState(STATE_ARRIVE_MAX_TIME);
									}
									return;
								} else if (duration >= VIBRATION_REMIND_TIME && !vibrator) {
									vibrator = true;
									startVibrator();
								}
							}
						}
						// 后半帧
						System.arraycopy(shortbuf, subbuf.length, subbuf, 0, subbuf.length);
						{
							long start = System.currentTimeMillis();
							int rc = VAD.check_webrtc_vad(subbuf);
							long end = System.currentTimeMillis() - start;
							if (rc == 0) {
								Log.w(tag, "采样数据中没有语音");
							}
							Log.v(tag, "webrtc tick = " + end);	
							Arrays.fill(encodedbuf, (byte) 0);
							rc = OpusCodec.encodeBytes(subbuf, encodedbuf);
							if (rc > 0) {
								byte[] opusdata = Arrays.copyOf(encodedbuf, rc);
								if (mListener != null) {
									mListener.onRecording(opusdata);
								}
								duration += 20;// 增加半帧时长
								if (duration >= MAX_TIME) {
									if (mListener != null) {
										mListener.onRecordState(STATE_ARRIVE_MAX_TIME);
									}
									return;
								} else if (duration >= VIBRATION_REMIND_TIME && !vibrator) {
									vibrator = true;
									startVibrator();
								}
							}
						}
					}
				}
				// stop() ended the loop: the take is whole, the last of it delivered above.
				if (mListener != null) {
					mListener.onRecordState(STATE_RECORDING_STOP);
				}
			} catch (Exception e) {
				// An exception only prints the stack trace; no state callback follows.
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the error and maximum-time returns.
				if (recorder != null) {
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
						recorder.stop();
					}
					recorder.release();
				}
			}
			Log.i(tag, "voice record thread end.");
		}
	}

}
