/*
 * Runs AirKiss Wi-Fi provisioning: UDP broadcasts whose packet lengths carry the encoded SSID and
 * password, repeated in timed rounds. A background thread listens on the same port for device
 * replies. The sender and receiver share the volatile isSend, isReceive and mDone flags to stop
 * each other. Progress, success and timeout are posted to a main-looper Handler, which calls the
 * callback on the UI thread. startSend must be called once per attempt; stopSend ends both loops
 * and closes the receive socket.
 */
package com.solrerel.voice.smartconfig;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SmartConfig {

    /**
     * 输出日志标记
     */
    private static final String TAG = "SmartConfig";
    /**
     * 是否发送
     */
    private volatile boolean isSend = false;
    /**
     * 是否接收
     */
    private volatile boolean isReceive = false;
    /**
     * 接收回复的 UDP 套接字
     */
    private DatagramSocket udpServerSocket;
    /**
     * 发送前
     */
    private static final int HANDLE_WHAT_SMART_CONFIG_SEND_BEFORE = 1001;
    /**
     * 发送次数统计
     */
    private static final int HANDLE_WHAT_SMART_CONFIG_SEND_COUNT = 1002;
    /**
     * 配网成功
     */
    private static final int HANDLE_WHAT_SMART_CONFIG_SUCCESS = 1003;
    /**
     * 配网超时
     */
    private static final int HANDLE_WHAT_SMART_CONFIG_TIMEOUT = 1004;
    /**
     * 端口
     */
    private int port;
    /**
     * Because the Handler is bound to the main looper, every callback method runs on the UI
     * thread. msg.obj is an Integer round count for the send-count message and the reply's
     * InetAddress for the success message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_WHAT_SMART_CONFIG_SEND_BEFORE: {
                    smartConfigCallBack.SmartConfigSendBefore();
                    break;
                }
                case HANDLE_WHAT_SMART_CONFIG_SEND_COUNT: {
                    smartConfigCallBack.SmartConfigSendFinish((Integer) msg.obj);
                    break;
                }
                case HANDLE_WHAT_SMART_CONFIG_SUCCESS: {
                    smartConfigCallBack.SmartConfigResult(true, (InetAddress) msg.obj);
                    break;
                }
                case HANDLE_WHAT_SMART_CONFIG_TIMEOUT: {
                    smartConfigCallBack.SmartConfigResult(false, null);
                    break;
                }
            }
        }
    };
    /**
     * 配网任务
     */
    private AirKissTask airKissTask;
    /**
     * 配网回调
     */
    private SmartConfigCallBack smartConfigCallBack;

    /**
     * The same port is used both to bind the reply socket and as the broadcast destination.
     */
    public SmartConfig(int port, SmartConfigCallBack smartConfigCallBack) {
        this.port = port;
        this.smartConfigCallBack = smartConfigCallBack;
    }

    /**
     * 开始 AirKiss 配网
     */
    public void startSend(String ssid, String password) {
        // A new task is built on each call, because an AsyncTask instance can run execute() only
        // once.
        airKissTask = new AirKissTask(new AirKissEncoder(ssid, password));
        airKissTask.execute();
    }

    /**
     * 主动停止SmartConfig任务
     */
    public void stopSend() {
        if (airKissTask != null && airKissTask.getStatus() == AsyncTask.Status.RUNNING) {
            airKissTask.cancel(true);
        }
        // Clearing both flags ends the send loop at its next check and the receive loop after its
        // current receive.
        isSend = false;
        isReceive = false;

        if (udpServerSocket != null) {
            // Closing the socket makes a blocked receive() throw. That exception is caught inside
            // the loop, which then sees isReceive false and exits.
            udpServerSocket.close();
        }
    }

    /**
     * SmartConfig 回调 <br/>
     */
    public interface SmartConfigCallBack {
        void SmartConfigSendBefore();

        void SmartConfigSendFinish(int time);

        void SmartConfigResult(boolean result, InetAddress inetAddress);
    }

    /////////// 配网异步类 /////////////

    /**
     * AirKiss 配网
     */
    private class AirKissTask extends AsyncTask<Void, Void, Void> {

        /**
         * A reply counts as a confirmation only when its first byte matches this value, which is
         * taken from the encoder.
         */
        private char mRandomChar;
        private AirKissEncoder mAirKissEncoder;
        private DatagramSocket mSocket;

        /**
         * 确认报文次数
         */
        private static final int REPLY_BYTE_CONFIRM_TIMES = 5;
        /**
         * Only the length of each packet carries data, so this zero-filled buffer just has to be
         * as long as the largest encoded value.
         */
        private final byte[] DUMMY_DATA = new byte[1500];
        /**
         * Written by the receiver thread and read by the sending loop, so it is volatile.
         */
        private volatile boolean mDone = false;

        AirKissTask(AirKissEncoder airKissEncoder) {
            mRandomChar = airKissEncoder.getRandomChar();
            mAirKissEncoder = airKissEncoder;
        }

        @Override
        protected void onPreExecute() {
            // 准备前
            mHandler.sendEmptyMessage(HANDLE_WHAT_SMART_CONFIG_SEND_BEFORE);
            // Both flags are set before the receiver thread starts, so its loop and the send loop
            // in doInBackground both run.
            isSend = true;
            isReceive = true;
            // 开始数据接收 - DatagramSocket
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[15000];
                    try {
                        udpServerSocket = new DatagramSocket(port);
                        DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                        int confirm = 0;
                        while (isReceive) {
                            try {
                                udpServerSocket.receive(dp);
                                byte[] data = dp.getData();
                                InetAddress inetAddress = dp.getAddress();
                                if (data[0] == mRandomChar && data.length >= 40) {
                                    confirm += 1;
                                }
                                // On the fifth match, mDone stops the current packet burst and
                                // isSend stops further rounds. Success is then reported with the
                                // address of the last reply.
                                if (confirm >= REPLY_BYTE_CONFIRM_TIMES) {
                                    mDone = true;
                                    isSend = false;
                                    mHandler.obtainMessage(HANDLE_WHAT_SMART_CONFIG_SUCCESS, inetAddress)
                                            .sendToTarget();
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        udpServerSocket.close();
                        udpServerSocket = null;
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        private void sendPacket(int len) {
            try {
                // The packet length is the encoded value itself; for example, a value of 73 sends
                // 73 bytes of the dummy buffer to the broadcast address.
                DatagramPacket p = new DatagramPacket(DUMMY_DATA, len, InetAddress.getByName("255.255.255.255"), port);
                mSocket.send(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... dummy) {
            try {
                mSocket = new DatagramSocket();
                mSocket.setBroadcast(true);
                int count = 0;
                // A successful reply ends this loop only after the current sleep finishes, because
                // isSend is checked at the top of each round.
                while (isSend) {
                    // Worked timing: rounds 3, 6, 9, 12 and 15 are followed by 15 s pauses and the
                    // other ten rounds by 5 s pauses. Together that is 125 s of sleep before the
                    // check after round 15 triggers the timeout.
                    if (count >= 15) {
                        stopSend();
                        // 发送超时
                        mHandler.sendEmptyMessage(HANDLE_WHAT_SMART_CONFIG_TIMEOUT);
                        break;
                    }
                    // Each round resends the full encoded sequence from the start.
                    int[] datas = mAirKissEncoder.getEncodedData();
                    for (int i = 0; i < datas.length; i++) {
                        try {
                            if (mDone) {
                                break;
                            }
                            // 发送数据包
                            sendPacket(datas[i]);
                            // Packets 0, 8, 16 and so on are each followed by a 4 ms pause, which
                            // paces the broadcast.
                            if (i % 8 == 0) {
                                Thread.sleep(4); //every 8 packets wait 4 ms
                            }
                            // Cancellation is polled only at packets 0, 200, 400 and so on, while
                            // mDone is checked before every packet.
                            if (i % 200 == 0) //every 200 packets check for cancel or done
                            {
                                if (isCancelled() || mDone) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                    // 发送次数
                    mHandler.obtainMessage(HANDLE_WHAT_SMART_CONFIG_SEND_COUNT, count).sendToTarget();
                    if (count % 3 == 0) {
                        Thread.sleep(15000);
                    } else {
                        Thread.sleep(5000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The broadcast socket is closed however the loop ends.
                if (mSocket != null) {
                    mSocket.close();
                }
            }
            return null;
        }
    }
}
