/*
 * Collects incoming voice message packets per session and plays them through one VoicePlayer per
 * session ID. Players sit in a static map that keeps them in arrival order, so the oldest
 * unstarted player is started next. Live packets go to pushVoiceMessage, which creates the player
 * on the first part and feeds it later parts. Offline packets are buffered by
 * pushOfflineVoiceMessage until the final part arrives, then either replayed through
 * pushVoiceMessage or written to an encrypted file. Player start and finish events come back
 * through onPlayerFinishAction, are posted to mHandler and are forwarded to the
 * VoicePlayerQueueListener.
 */
package com.solrerel.voice.audio;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.network.Payload.EvdenexMsg;
import com.solrerel.voice.network.Payload.EvdenexMsg.TargetType;
import com.solrerel.voice.util.AESCipher;
import com.solrerel.voice.util.DeviceUtil;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放队列
 * 
 */
public class VoicePlayerQueue {

	private static final String tag = VoicePlayerQueue.class.getSimpleName();
	/**
	 * Keyed by session ID; the LinkedHashMap keeps arrival order, so playNext and pushVoiceMessage
	 * scan the oldest sessions first. Being static, it is shared by every queue instance.
	 */
	private static final Map<String, VoicePlayer> playerMap = Collections.synchronizedMap(new LinkedHashMap<String, VoicePlayer>());
	/**
	 * Offline parts buffered per session ID until the final part decides how they are played;
	 * static and not synchronized.
	 */
	private static final Map<String, List<EvdenexMsg>> offlineVoiceMap = new HashMap<String, List<EvdenexMsg>>();
	/**
	 * Session IDs whose offline parts have nearly all arrived; repeat parts for these sessions are
	 * ignored until onFinished or the file-writing branch removes the ID.
	 */
	private static final ArrayList<String> completeCanPlayOfflineMsgSession = new ArrayList<>();
	private NetWorkerService mService;
	/**
	 * Set true as soon as a player reports starting and cleared only by playNext; pushVoiceMessage
	 * will not auto-start a new player while it is true.
	 */
	private boolean isPlaying; // 是否正在播放的标志
	private VoicePlayer mCurrentPlayer;

	/**
	 * Last announcement time in milliseconds per source ID, so a sender's name is announced at
	 * most once per 30 minutes.
	 */
	private final HashMap<Long, Long> ttsBroadcastTimeMap = new HashMap<>();

	/**
	 * Created on the constructing thread, so posted player-event handling runs on that thread's
	 * Looper.
	 */
	private final Handler mHandler = new Handler();
	private VoicePlayerQueueListener mPlayerListener;

	public interface VoicePlayerQueueListener {
		void onPlayerStarting(int playMode, EvdenexMsg msg, String filePath);

		void onPlayerFinished(int playMode, EvdenexMsg msg, String filePath, long duration, boolean complete);

		void onOpusBytes(byte[] pcmBytes);

		void onVoiceMsgReceivedFinished(boolean issuccess, String sessionId);
	}

	public void setVoicePlayerQueueLisenter(VoicePlayerQueueListener listener) {
		this.mPlayerListener = listener;
	}

	public VoicePlayerQueue(NetWorkerService service) {
		mService = service;
		Log.v(tag, "OpusCodec lib ver = " + OpusCodec.getVersion());
		Log.v(tag, "Opus_VAD lib ver = " + VAD.get_opus_vad_ver());
		Log.v(tag, "WebRtc_VAD lib ver = " + VAD.get_webrtc_vad_ver());
	}

	/**
	 * Skips players of skip type 1; any other player still in the map, started or not, counts as
	 * playing, since onFinished removes finished non-type-1 players.
	 */
	public boolean isPlaying() {
		for (VoicePlayer vp : playerMap.values()) {
			// 对TTS 类型的播放器屏蔽(兼容预置消息,实时播报消息无法处理的问题)
			if (vp.getSkipType() == 1)
				continue;
			return true;
		}
		return false;
	}

	public void setSpeakerMode(boolean usespeaker) {
		if (mCurrentPlayer != null) {
			mCurrentPlayer.setSpeakerMode(usespeaker);
		}
	}

	/**
	 * Bridges VoicePlayer events to the queue listener; start and finish handling is posted to
	 * mHandler, while Opus bytes are forwarded directly on the calling thread.
	 */
	private final VoicePlayer.OnPlayerEventListener onPlayerFinishAction = new VoicePlayer.OnPlayerEventListener() {

		@Override
		public void onStarting(final VoicePlayer player) {
			isPlaying = true;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.e(tag, player.getSessionID() + " : 开始播放");
					if (player.isCanPlay()) {
						int playMode = player.getPlayMode();
						EvdenexMsg msg = player.getMsg();
						String filePath = player.getFilePath();
						// 切片锁机制
						if (!msg.isWriteToBle() && EvdenexIMApp.getInstance().isForeground()) {
							mService.registerSensor();
						}
						if (mPlayerListener != null) {
							mPlayerListener.onPlayerStarting(playMode, msg, filePath);
						}
					} else {
						// 切片锁机制
						mService.unregisterSensor();
					}
				}
			});
		}

		@Override
		public void onFinished(final VoicePlayer player, final long duration) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.e(tag, player.getSessionID() + " : 结束播放 =>" + player.getSkipType());
					int playMode = player.getPlayMode();
					EvdenexMsg msg = player.getMsg();
					String filePath = player.getFilePath();
					// 残留的已经停止的播放器，无需进行以下赋值操作
					if (player.getSkipType() != 2) {
						mCurrentPlayer = null;
					}
					// Removal happens before the listener runs so that isPlaying and playNext no
					// longer see this session; skip-type-1 players are never removed here.
					if (player.getSkipType() != 1) {
						playerMap.remove(player.getSessionID()); // 必须先做此操作
					}
					if (mPlayerListener != null) {
						// Skip-type-1 players are always reported as incomplete, whatever
						// isComplete returns.
						mPlayerListener.onPlayerFinished(playMode, msg, filePath, duration, ((player.getSkipType() == 1) ? false : player.isComplete()));
						LogUtils.i(player.getSessionID() + " : 播放结束 -> " + (player.getSkipType() == 1 ? false : player.isComplete()));
					}
					// 非TTS类型的播放器结束后必须清理
					if (player.getSkipType() != 1) {
						if (mPlayerListener != null) {
							mPlayerListener.onVoiceMsgReceivedFinished(player.isComplete(), player.getSessionID());
						}
						completeCanPlayOfflineMsgSession.remove(player.getSessionID());
					}
					if (player.getSkipType() == 2) {
						return;
					}
					LogUtils.e("-----END----->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				}
			});
		}

		@Override
		public void onOpusBytes(byte[] bytes) {
			if (mPlayerListener != null) {
				mPlayerListener.onOpusBytes(bytes);
			}
		}
	};

	// 尝试寻找播放器队列中未开始解码的播放器，无论当前状态，都开始解码
	public boolean playNext() {
		boolean isplayed = false;
		if (!playerMap.isEmpty()) {
			for (VoicePlayer vp : playerMap.values()) {
				// 如果播放器未开始解码
				if (!vp.isStarted()) {
					EvdenexMsg msg = vp.getMsg();
					// Whether the audio may be heard is decided by the service per message; the
					// second start argument is the negation of the service's isNearSensor flag.
					boolean canplay = mService.isVoiceCanPlay(msg);
					PreferencesUtils.getBoolean(mService, "keySpeakerMode", true);
					vp.start(canplay, !mService.isNearSensor);
					isplayed = true;
					mCurrentPlayer = vp;
					break;
				}
			}
			if (!isplayed) {
				mService.unregisterSensor();
			}
		} else {
			mService.unregisterSensor();
		}
		// Cleared even when a player was just started; that player's onStarting sets it again.
		isPlaying = false;
		return isplayed;
	}

	// 新接收语音包后，辅助用户可尽快听到语音
	public void pushVoiceMessage(EvdenexMsg msg) {
		if (msg == null)
			return;
		String sessionid = msg.getSessionId();
		int partnumber = msg.getPartNumber();
		// A top nibble of 0xF marks the final packet, whose low 28 bits give the total part count,
		// e.g. 0xF0000014 means 20 parts; stripping the nibble lets it compare against earlier
		// part numbers.
		boolean isSingleData = ((partnumber >> 28) & 0x0F) == 0x0F;
		if (isSingleData) {
			partnumber = (partnumber & 0x0FFFFFFF);
		}
		int orig_partnums = msg.getPartNumber() & 0x0FFFFFFF;
		VoicePlayer player;
		// Only the first part of an unknown session creates a player; other parts for unknown
		// sessions are dropped here.
		if (orig_partnums == 1 && !playerMap.containsKey(sessionid)) {
			player = new VoicePlayer(msg);
			Long ttsSpeakerId = ttsBroadcastTimeMap.get(msg.getSourceId());
			// Announces the sender by TTS when the preference is on and this source has no
			// announcement in the last 1,800,000 ms.
			if ((ttsSpeakerId == null || System.currentTimeMillis() - ttsSpeakerId >= 1000 * 60 * 30)
					&& PreferencesUtils.getBoolean(mService, "ttsBroadcastSenderName")) {
				ttsBroadcastTimeMap.put(msg.getSourceId(), System.currentTimeMillis());
				player.ttsBroadcast();
			}
			player.setOnEventListener(onPlayerFinishAction);
			playerMap.put(sessionid, player);
			playerMap.size();
			// 队列中没有已开始的播放器且当前未在播放时，开始播放新的播放器
			for (VoicePlayer vp : playerMap.values()) {
				// 对TTS 类型的播放器屏蔽(兼容预置消息,实时播报消息无法处理的问题)
				if (vp.getSkipType() == 1)
					continue;
				// Only the oldest non-type-1 player is checked: if it has started, the new player
				// waits for playNext; otherwise it starts now with both flags true, unless a
				// player is already playing.
				if (vp.isStarted()) {
					break;
				} else {
					if (!isPlaying) {
						PreferencesUtils.getBoolean(mService, "keySpeakerMode", true);
						vp.start(true, true);
						mCurrentPlayer = vp;
					} else {
						LogUtils.e("⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
					}
					break;
				}
			}
		} else {
			player = playerMap.get(sessionid);
		}
		if (player != null) {
			// Accepts only part numbers above the last accepted one, so duplicates and late
			// out-of-order parts are dropped, and nothing is added once the player is complete.
			if (partnumber > player.getPartNumber() && !player.isComplete()) {
				player.setPartNumber(partnumber);
				byte[] data = msg.getPayloadBytes().toByteArray();
				player.addPartCount();
				if (msg.getPayloadLen() > 0 && data != null && data.length > 0) {
					player.pushPartVoiceData(data);
				}
				// On the final packet the message is complete when at least 85% of its parts
				// arrived, e.g. 17 of 20.
				if (isSingleData) {
					if (mPlayerListener != null) {
						LogUtils.d(sessionid + "\n收到语音切片数量:" + player.getPartCount() + "\n实际语音切片数量:" + (msg.getPartNumber() & 0x0FFFFFFF));
						// 增加接收包完整性判定
						player.setComplete((player.getPartCount() >= (msg.getPartNumber() & 0x0FFFFFFF) * 0.85));
					}
					// 唤醒包前的所有包已经成功入栈,可以通知结束了
					player.stop();
				}
			}
		} else if (isSingleData && mPlayerListener != null) {
			// 唤醒包前的所有包接收错误，无其他包通知完成
			mPlayerListener.onVoiceMsgReceivedFinished(false, sessionid);
		}
	}

	// 收到离线包后，所有离线包到齐后处理
	public void pushOfflineVoiceMessage(EvdenexMsg msg) {
		if (msg == null) {
			return;
		}
		String sessionId = msg.getSessionId();
		// Rejects repeats both for sessions already handled here and for sessions already playing
		// live.
		if (completeCanPlayOfflineMsgSession.contains(sessionId)) {
			LogUtils.e("重复消息，不做处理：" + sessionId);
			return;
		}
		if (playerMap.containsKey(sessionId)) {
			LogUtils.e("重复消息，不做处理：" + sessionId);
			// 该条信息在线时正在播放
			return;
		}
		// A raw part number of exactly 1 starts a fresh buffer, replacing any earlier one for the
		// session.
		if (msg.getPartNumber() == 1) {
			List<EvdenexMsg> parts = new ArrayList<>();
			parts.add(msg);
			offlineVoiceMap.put(sessionId, parts);
		} else {
			boolean isSingleData;
			boolean containKey = offlineVoiceMap.containsKey(sessionId);
			List<EvdenexMsg> parts = null;
			if (containKey) {
				parts = offlineVoiceMap.get(sessionId);
				parts.add(msg);
				offlineVoiceMap.put(sessionId, parts);
			}
			// A message whose only part is also its final packet, e.g. 0xF0000001, gets a one-item
			// list so it can be finished at once.
			if ((msg.getPartNumber() & 0x0FFFFFFF) == 1) {
				parts = new ArrayList<>();
				parts.add(msg);
				containKey = true;
			}
			isSingleData = ((msg.getPartNumber() >> 28) & 0x0F) == 0x0F;
			// On the final packet, no buffer or fewer than 90% of parts (e.g. under 18 of 20)
			// reports failure, except for ToOwnOther messages or those whose source equals target.
			if (isSingleData && (!containKey || parts.size() < (msg.getPartNumber() & 0x0FFFFFFF) * 0.9) && mPlayerListener != null) {
				//这里过滤广播离线消息
				boolean isBroadCastMsg = msg.getTargetType() == TargetType.ToOwnOther ||  msg.getSourceId() == msg.getTargetId();
				if(!isBroadCastMsg){
					mPlayerListener.onVoiceMsgReceivedFinished(false, sessionId);
				}
			}
			// At 90% or more, e.g. 18 of 20, the session is marked so that later repeats are
			// ignored.
			if (isSingleData && containKey && parts.size() >= (msg.getPartNumber() & 0x0FFFFFFF) * 0.9) {
				// 包基本到齐，按照流式播放处理
				if (!completeCanPlayOfflineMsgSession.contains(sessionId)) {
					completeCanPlayOfflineMsgSession.add(sessionId);
				}
				boolean useStream = msg.getIsNRT(); // 实时
				boolean withinDuration = System.currentTimeMillis() - msg.getTimeStamp() < 1000 * 60 * 30; // 指定时间内有效
				boolean isOfflineMsg = msg.getTargetType() == TargetType.ToOwnOther || msg.getSourceId() == msg.getTargetId();
				// Recent real-time messages not sent to self are replayed part by part through
				// pushVoiceMessage as if live; playability is checked on the first part only.
				if (useStream && withinDuration && !isOfflineMsg) {
					boolean canPlay = true;
					for (int i = 0; i < parts.size(); i++) {
						EvdenexMsg part = parts.get(i);
						if (i == 0) {
							canPlay = mService.isVoiceCanPlay(part);
							if (!canPlay) {
								// 不能播放则退出
								break;
							}
						}
						pushVoiceMessage(part);
					}
					// If the first part cannot play, nothing was pushed and the buffered parts
					// fall through to file output.
					if (canPlay) {
						offlineVoiceMap.remove(sessionId);
						return;
					}
				}
				// 否则为文件方式处理
				FileOutputStream outputStream = null;
				try {
					String deviceId = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance());
					// 文件形式播放
					String filepath = getRecFilePath(sessionId);
					// Each payload is written as 40-byte frames, each encrypted by AESCipher with
					// the device UUID bytes; bytes after the last whole 40-byte frame are not
					// written.
					outputStream = new FileOutputStream(filepath);
					long weight = 0;
					for (EvdenexMsg part : parts) {
						byte[] data = part.getPayloadBytes().toByteArray();
						if (data == null || data.length == 0) {
							continue;
						}
						for (int i = 0; i < data.length / 40; i++) {
							byte[] frame = new byte[40];
							System.arraycopy(data, i * 40, frame, 0, 40);
							byte[] frame_aes = AESCipher.aesEncryptBytes(frame, deviceId.getBytes());
							// 加密后写入
							outputStream.write(frame_aes);
						}
						// Adds half the payload byte count per part, e.g. 400 bytes adds 200; the
						// total is reported as the duration.
						weight += (data.length / 2); // 累计时长
					}
					outputStream.close();
					offlineVoiceMap.remove(sessionId);
					if (mPlayerListener != null) {
						long duration = weight;
						// Play mode 3 reports the saved file as finished and complete.
						mPlayerListener.onPlayerFinished(3, msg, filepath, duration, true);
						if(msg.getTargetType() != TargetType.ToOwnOther){
							// 通知该条离线语音接收完毕
							mPlayerListener.onVoiceMsgReceivedFinished(true, sessionId);
						}
						completeCanPlayOfflineMsgSession.remove(sessionId);
					}

				} catch (Exception e) {
					// Any failure, including an IllegalArgumentException from getRecFilePath,
					// drops the buffered parts and the session mark.
					e.printStackTrace();
					offlineVoiceMap.remove(sessionId);
					completeCanPlayOfflineMsgSession.remove(sessionId);
					if (mPlayerListener != null && !isOfflineMsg) {
						mPlayerListener.onVoiceMsgReceivedFinished(false, sessionId);
					}
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException ignored) {
						}
					}
				}

			}
		}
	}

	/**
	 * Builds <external storage>/weifeng/voice/<sessionId>.ptt, creating the folder if needed, and
	 * throws for session IDs whose canonical path leaves that folder, such as ones containing
	 * "../".
	 */
	private String getRecFilePath(String sessionId) {
		String mainDirectory = Environment.getExternalStorageDirectory().getPath() + "/weifeng/voice";
		File saveDirectory = new File(mainDirectory);
		if (!saveDirectory.exists()) {
			saveDirectory.mkdirs();
		}
		// 播放文件名
		String recVoiFile = sessionId + ".ptt";
		File recFile = new File(saveDirectory, recVoiFile);
		try {
			String basePath = saveDirectory.getCanonicalPath() + File.separator;
			if (!recFile.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid session id: " + sessionId);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return saveDirectory.getPath() + "/" + recVoiFile;
	}
}
