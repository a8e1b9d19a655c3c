package com.solrerel.voice.network;

import android.app.Service;
import android.os.Message;
import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.VoicePlayerQueue;
import com.solrerel.voice.util.LogUtils;
import com.solrerel.voice.util.PreferencesUtils;
import com.solrerel.voice.util.VoiceWindowUtil;
import java.util.ArrayList;
import java.util.Arrays;
import net.evdenex.app.telphone.core.BleController;

public class NetWorkerService extends Service {

    private BleController bleController;//连接与控制设备

    private boolean bleDeviceOpusBufferIsFull;//BLE设备的Opus缓存区状态
    private boolean blePlayEnd;//蓝牙设备播放音频完成
    private boolean blePreparePlayIsOk;//设备完成发送准备命令后的回应
    private long firstFrameSendTime;//第一包的发送时间
    public boolean isSendingVoice;
    private boolean playingLastVoice;
    private boolean resetBleIndex;
    private boolean shutdownWriteToBle;
    private boolean skipWriteToBle;

    private MHandler mHandler = new MHandler(this);

    //播放队列
    private final VoicePlayerQueue mPlayerQueue = new VoicePlayerQueue(this);

    private boolean canWriteToBle = true;//当次任务可以往BLE发送数据

    //发送Opus音频到BLE蓝牙设备
    private class RunnableWriteToBLE implements Runnable {

        private final ArrayList<byte[]> mOpusCache = new ArrayList<>();//播放缓存队列

        private int oncePacks = 4;//每次聚合的数据包数量

        private int oneFrameTime = 80;//一帧音频用时

        /**
         * Stays true while more audio is expected. false means no more data is coming and the end
         * packet may be sent.
         */
        private boolean flag = true;

        private int type;
        private long uId;

        private int cacheCount;

        @Override
        public void run() {

            try {

                //初始化各项状态
                blePreparePlayIsOk = false;
                canWriteToBle = true;
                bleDeviceOpusBufferIsFull = false;
                skipWriteToBle = false;//是否跳过本次任务
                blePlayEnd = false;
                firstFrameSendTime = 0;

                // The shortcut key is looked up by "type,uId".
                int shortcutKey = PreferencesUtils.getShortcutKeyIndex(NetWorkerService.this, type + "," + uId);

                //起始填充数据
                while (flag) {
                    // 40 packs are buffered before playback starts. If flag turns false first,
                    // playback goes ahead with whatever is cached.
                    if (mOpusCache.size() >= 40){//预先缓存40包
                        break;
                    }
                    Thread.sleep(20);//暂停一下，等待数据填充完成
                }

                long index = 0;
                int resetTime = 0;
                int flushTime = 0;
                int commEveyTime = 0;
                int fillTime = 0;

                while (true) {//真正播放

                    // Streaming ends only once no more data is expected and fewer than one batch
                    // remains. Those leftover packs, under 4, are never sent. A pending skip is
                    // checked first so that a skipped task sends no end packet.
                    if (!flag && mOpusCache.size() < oncePacks) {//全部数据发送完成
                        if (skipWriteToBle) {
                            skipWriteToBle = false;
                            LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        //结束包：包序号高字节置最高位
                        byte[] endData = {(byte) (index & 0xFF), (byte) (((index >> 8) & 0xFF) | 0x80)};
                        // The end packet reuses command 61 with the top bit of the high index byte
                        // set. Data indices of 32768 and above would carry that same bit.
                        LogUtils.e("\u53d1\u9001\u97f3\u9891\u6570\u636e\u7ed3\u675f\uff1a" + bleController.sendData(61, endData) + " > " + Arrays.toString(endData));
                        LogUtils.e("\u84dd\u7259\u8bbe\u5907\u64ad\u653e\u7ed3\u675f");
                        return;
                    }

                    if (shutdownWriteToBle) {//中断连续任务
                        return;
                    } else if (skipWriteToBle) {//跳过本次任务
                        skipWriteToBle = false;
                        LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        return;
                    }

                    if (resetBleIndex) {//数据续传
                        LogUtils.e("\u6570\u636e\u7eed\u4f20...");
                        appendLog(0, "BLE -> \u6570\u636e\u7eed\u4f20...");

                        resetBleIndex = false;
                        blePreparePlayIsOk = false;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false;
                        blePlayEnd = false;
                        firstFrameSendTime = 0;

                        index = 0;
                        resetTime = 0;
                        flushTime = 0;
                        commEveyTime = 0;
                        fillTime = 0;
                        continue;
                    }

                    // Playback end on the device is treated as a resume. The next pass resets all
                    // counters and starts again from the prepare command.
                    if (blePlayEnd) {//音频播放结束，看是否需要继续
                        resetBleIndex = true;
                        continue;
                    }

                    if (!canWriteToBle) {
                        // 40 waits of 50 ms give a 2 s limit. The count only grows while
                        // isSendingVoice is false, so the wait has no limit while voice is being
                        // sent.
                        if (flushTime == 40) {
                            LogUtils.e("\u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        if (!isSendingVoice) {
                            flushTime++;
                        }
                        LogUtils.e("\u4e0d\u80fd\u5199\u5165\u6570\u636e\uff0c\u7b49\u5f85...");
                        Thread.sleep(50);
                        continue;
                    }

                    if (bleDeviceOpusBufferIsFull) {
                        LogUtils.w("BLE\u8bbe\u5907\u7f13\u5b58\u533a\u5df2\u6ee1\uff0c\u7b49\u5f85...");
                        Thread.sleep(20);
                        continue;
                    } else if (index == 0) {
                        // Index 0 means the prepare command 62 has not gone out yet. It carries
                        // the shortcut key truncated to a byte and the connection flag. Success
                        // moves index to 1, so data packets start at 1.
                        boolean result = bleController.sendData(62, (byte) shortcutKey, (byte) (nativeIsConnected() ? 1 : 0));
                        LogUtils.i("\u53d1\u9001\u51c6\u5907\u547d\u4ee4 >> 62 ->" + result);
                        appendLog(0, "BLE -> \u53d1\u9001\u51c6\u5907\u547d\u4ee4 >> 62 ->" + result);
                        if (result) {
                            index++;
                            commEveyTime = 0;
                        }
                        if (!result) {
                            // Sending the prepare command gives up only when no more data is
                            // coming and after 19 failures. While flag is true it retries without
                            // limit, pausing 5 s after every fifth failure.
                            if (!flag && commEveyTime == 19) {
                                LogUtils.e("\u51c6\u5907\u547d\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                appendLog(0, "BLE -> \u591a\u6b21\u5c1d\u8bd5\u51c6\u5907\u547d\u4ee4\u53d1\u9001\u5931\u8d25\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                return;
                            }
                            commEveyTime++;
                            if (commEveyTime % 5 == 0) {
                                Thread.sleep(5000);//每发送5次停一下
                            } else {
                                Thread.sleep(50);
                            }
                            continue;
                        }
                    }

                    if (!blePreparePlayIsOk) {//等待回应信号
                        resetTime++;
                        // Each miss otherwise waits 50 ms, so every 20th pass, about 1 s, resets
                        // index to 0 to resend the prepare command. The 60th pass, about 3 s, ends
                        // the task.
                        if (resetTime % 20 == 0) {
                            if (resetTime == 60) {
                                LogUtils.e("\u7b49\u5f85\u51c6\u5907\u64ad\u653e\u56de\u5e94\u8d85\u65f63\u79d2\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                appendLog(0, "BLE -> \u7b49\u5f85\u51c6\u5907\u64ad\u653e\u56de\u5e94\u8d85\u65f63\u79d2\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                                return;
                            }
                            LogUtils.e("\u8d85\u65f61\u79d2\u672a\u6536\u5230\u51c6\u5907\u64ad\u653e\u56de\u5e94\uff0c\u5c1d\u8bd5\u91cd\u65b0\u53d1\u9001\u51c6\u5907\u547d\u4ee4");
                            appendLog(0, "BLE -> \u8d85\u65f61\u79d2\u672a\u6536\u5230\u51c6\u5907\u64ad\u653e\u56de\u5e94\uff0c\u5c1d\u8bd5\u91cd\u65b0\u53d1\u9001\u51c6\u5907\u547d\u4ee4");
                            index = 0;
                        } else {
                            LogUtils.i("\u7b49\u5f85\u51c6\u5907\u64ad\u653e\u8bed\u97f3\u56de\u5e94");
                            Thread.sleep(50);
                        }
                        continue;
                    } else if (!playingLastVoice) {
                        //2秒后通知Handler
                        JSONObject json = new JSONObject();
                        json.put("id", uId);
                        json.put("type", type);
                        // This is posted again on every pass that gets here, not once per task.
                        Message msg = mHandler.obtainMessage(208, json);
                        mHandler.sendMessageDelayed(msg, 2000);
                    }

                    //等待填充数据
                    if (mOpusCache.size() < oncePacks) {
                        // Up to 10 waits of 800 ms, about 8 s, for the cache to refill. The count
                        // is cleared after every pass that gets past this check.
                        if (fillTime == 10) {
                            LogUtils.e("\u7b49\u5f85\u586b\u5145\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            appendLog(0, "BLE -> \u7b49\u5f85\u586b\u5145\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        fillTime++;
                        Thread.sleep(800);
                        LogUtils.i("\u7b49\u5f85\u586b\u5145\u6570\u636e");
                        continue;
                    }

                    // The flags are checked again because the waits above may have changed them
                    // before this batch is sent.
                    if (shutdownWriteToBle) {//中断连续任务
                        return;
                    } else if (skipWriteToBle) {//跳过本次任务
                        skipWriteToBle = false;
                        LogUtils.e("\u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        appendLog(0, "BLE -> \u8df3\u8fc7\u672c\u6b21\u4efb\u52a1");
                        return;
                    }

                    if (resetBleIndex) {//数据续传
                        LogUtils.e("\u6570\u636e\u7eed\u4f20...");
                        appendLog(0, "BLE -> \u6570\u636e\u7eed\u4f20...");

                        resetBleIndex = false;
                        blePreparePlayIsOk = false;
                        canWriteToBle = true;
                        bleDeviceOpusBufferIsFull = false;
                        blePlayEnd = false;
                        firstFrameSendTime = 0;

                        index = 0;
                        resetTime = 0;
                        flushTime = 0;
                        commEveyTime = 0;
                        fillTime = 0;
                        continue;
                    }

                    if (blePlayEnd) {//音频播放结束，看是否需要继续
                        resetBleIndex = true;
                    } else if (!canWriteToBle) {
                        if (flushTime == 40) {
                            LogUtils.e("\u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");//当前任务超时
                            appendLog(0, "BLE -> \u7b49\u5f85\u5199\u5165\u6570\u636e\u8d85\u65f6\uff0c\u505c\u6b62\u672c\u6b21\u4efb\u52a1");
                            return;
                        }
                        if (!isSendingVoice) {
                            flushTime++;
                        }
                        LogUtils.e("\u4e0d\u80fd\u5199\u5165\u6570\u636e\uff0c\u7b49\u5f85...");
                        Thread.sleep(50);
                    } else if (bleDeviceOpusBufferIsFull) {
                        LogUtils.w("BLE\u8bbe\u5907\u7f13\u5b58\u533a\u5df2\u6ee1\uff0c\u7b49\u5f85...");
                        Thread.sleep(20);
                    } else {
                        // Each cached entry supplies exactly 40 bytes, so 4 packs make 160 bytes
                        // plus a 2-byte index, 162 in all. A null or empty entry leaves its slot
                        // zero-filled. A non-empty entry shorter than 40 bytes makes arraycopy
                        // throw, which ends the task through the catch below.
                        int realLen = (oncePacks) * 40;
                        byte[] writeData = new byte[realLen];
                        for (int i = 0; i < oncePacks; i++) {
                            byte bs[] = mOpusCache.remove(0);
                            if (bs != null && bs.length != 0) {
                                System.arraycopy(bs, 0, writeData, i * 40, 40);
                            }
                        }

                        //包序号，低字节在前
                        byte[] indexByte = new byte[2];
                        Arrays.fill(indexByte, (byte) 0);
                        indexByte[0] = (byte) (index & 0xFF);
                        indexByte[1] = (byte) ((index >> 8) & 0xFF);

                        byte[] sendData = new byte[realLen + 2];
                        Arrays.fill(sendData, (byte) 0);
                        System.arraycopy(indexByte, 0, sendData, 0, 2);
                        System.arraycopy(writeData, 0, sendData, 2, realLen);

                        // The timing base is taken only once per task, when index reaches
                        // cacheCount. Packets before that are paced at the flat 40 ms.
                        if (firstFrameSendTime == 0 && index == cacheCount) {
                            firstFrameSendTime = System.currentTimeMillis();
                        }

                        // Up to 5 attempts, 40 ms apart. index advances even if all of them fail.
                        for (int m = 0; m < 5; m++) {
                            boolean result = bleController.sendData(61, sendData);
                            LogUtils.i("index >> " + index + " -> \u5199\u5165\u8bed\u97f3\u6570\u636e >> " + result);
                            appendLog(0, "BLE -> index >> " + index + " -> \u5199\u5165\u8bed\u97f3\u6570\u636e >> " + result);
                            if (!result) {
                                Thread.sleep(40L);
                            } else {
                                break;
                            }
                        }

                        //按帧时长控制发送节奏
                        long jg = (index - (cacheCount - 1)) * oneFrameTime - (System.currentTimeMillis() - firstFrameSendTime);
                        if (jg > 0) {
                            Thread.sleep(jg);
                        } else {
                            Thread.sleep(40L);
                        }
                        index++;
                    }
                    fillTime = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stop();
                mOpusCache.clear();
                LogUtils.e("\u53d1\u751f\u5f02\u5e38\u7ed3\u675f\u53d1\u9001");
            } finally {
                // After the last-voice playback, only the wait flag is cleared. Otherwise message
                // 202 is posted after 10 s, the window is hidden and the queue moves on. The
                // window's skip is set when the task stopped while data was still expected.
                if (playingLastVoice) {
                    playingLastVoice = false;
                    EvdenexIMApp.getInstance().setVoiceMsgWaitPlay(false);
                } else {
                    mHandler.sendEmptyMessageDelayed(202, 10000);
                    if (flag) {
                        VoiceWindowUtil.getInstance().setSkip(true);
                    }
                    VoiceWindowUtil.getInstance().setNeedShowWindow(false);
                    VoiceWindowUtil.getInstance().removeVoiceWindow();
                    //开始下一个播放队列
                    mPlayerQueue.playNext();
                }
            }
        }
    }
}
