/*
 * Turns text into a speech file and a stream of encoded frames through a chain of three steps:
 * createToken fetches a short-lived token, ttsSynthetic posts the text with that token and
 * receives raw audio, and writeTtsSynthetic2File cuts the audio into fixed-size frames, encodes
 * each one, writes it to a file keyed by the text and hands it to the listener. Each step starts
 * the next from inside an OkHttp callback, so all listener calls happen on OkHttp's worker
 * threads. The shared OkHttp client is the only state.
 */
package com.solrerel.voice.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Outside this class, instances come only from init(), and each one builds its own OkHttp client.
 */
public class TtsManager {
    private OkHttpClient okHttpClient;

    public static TtsManager init() {
        return new TtsManager();
    }

    private TtsManager() {
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public void tts(String synthetic, OnTtsSyntheticListener listener) {
        // Returns at once; success or failure arrives later through the listener.
        createToken(synthetic, listener);
    }

    private void createToken(final String text, final OnTtsSyntheticListener listener) {
        // Null or empty text returns here without calling the listener at all.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", "YOUR_APP_ID");
        jsonObject.put("appkey", "YOUR_APP_KEY");
        jsonObject.put("exp", "60s");
        // The same device UUID is sent again as the Uuid header of the synthesize request.
        jsonObject.put("uuid", DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance()));
        // The JSON text is sent as UTF-8 bytes in the request body.
        RequestBody body = FormBody.create(jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url("https://api.zhiyin.evrovan.com/apis/auth/v1/create_token")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("创建TTS Token失败：" + e.getMessage());
                if (listener != null) {
                    listener.onSyntheticError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        // A missing body returns without any listener callback.
                        return;
                    }
                    String json = responseBody.string();
                    LogUtils.i("token:" + response.code());
                    // Only HTTP 200 goes on, and the synthesize call is started from this callback
                    // thread.
                    if (response.code() == 200) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        String token = jsonObject.getString("token");
                        ttsSynthetic(text, token, listener);
                    } else {
                        if (listener != null) {
                            listener.onSyntheticError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSyntheticError();
                    }
                }
            }
        });
    }

    private void ttsSynthetic(final String text, String token, final OnTtsSyntheticListener listener) {
        // A response with no "token" field gives an empty token, and the method returns without
        // any listener callback.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Fixed synthesis settings. LINEAR16 output is what the frame loop below reads as 16-bit
        // samples.
        String configStr = "{\"audio_config\": {\"audio_encoding\": \"LINEAR16\",\"pitch\": 1.0,\"volume\": 1.2,\"speaking_rate\": 1.0},\"voice_config\": {\"language_code\": \"zh-cmn-Hans-CN\",\"speaker\": \"female\"}}";
        JSONObject config = JSONObject.parseObject(configStr);
        JSONObject input = new JSONObject();
        input.put("text", text);
        jsonObject.put("config", config);
        jsonObject.put("input", input);
        RequestBody body = FormBody.create(jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url("https://api.zhiyin.evrovan.com/apis/tts/v1/synthesize")
                .addHeader("Appid", "YOUR_APP_ID")
                .addHeader("Uuid", DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance()))
                .addHeader("Authorization", "Bearer " + token)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("TTS语音合成失败：" + e.getMessage());
                if (listener != null) {
                    listener.onSyntheticError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        return;
                    }
                    if (response.code() == 200) {
                        // The whole audio body is read into memory before any encoding starts.
                        byte[] ttsData = responseBody.bytes();
                        LogUtils.i("tts:" + Arrays.toString(ttsData));
                        writeTtsSynthetic2File(text, ttsData, listener);
                    } else {
                        LogUtils.i("tts:" + responseBody.string());
                        if (listener != null) {
                            listener.onSyntheticError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSyntheticError();
                    }
                }
            }
        });
    }

    /**
     * onSyntheticBegin fires before any file I/O, and onSyntheticEnd fires even after an
     * IOException, which is only printed. A runtime exception thrown here, including one from a
     * listener, reaches the response handler's catch, so onSyntheticError can come after
     * onSyntheticBegin.
     */
    private void writeTtsSynthetic2File(String text, byte[] ttsData, OnTtsSyntheticListener listener) {
        if (listener != null) {
            listener.onSyntheticBegin();
        }
        try {
            // The file name is the MD5 hex of the text, so synthesizing the same text again
            // overwrites the same file.
            String md5Path = Utils.md5Encrypt(text);
            File opusFile = new File(FileUtil.getTtsFilePath(md5Path));
            FileOutputStream opusFileOutputStream = new FileOutputStream(opusFile);
            try {
            short[] shortArray = ByteUtil.byteArray2ShortArray(ttsData);
            // Short audio is padded with zero samples to 16000. For example, 5000 samples become
            // 16000, which gives 50 frames.
            if (shortArray.length < 16000) {
                shortArray = Arrays.copyOf(shortArray, 16000);
            }
            short[] buffer = new short[320];
            byte[] opuBuffer = new byte[40];
            // Integer division drops the tail. For example, 16100 samples give 50 frames, and the
            // last 100 samples are never encoded.
            int packCount = shortArray.length / 320;
            for (int i = 0; i < packCount; i++) {
                Arrays.fill(buffer, (short) 0);
                // Each frame is written as a full 40-byte record whatever encode returns, so
                // zeroing keeps the bytes past the encoded length at zero.
                Arrays.fill(opuBuffer, (byte) 0);
                System.arraycopy(shortArray, i * 320, buffer, 0, 320);
                //编码
                int encode = OpusCodec.encodeBytes(buffer, opuBuffer);
                // Frames whose encode result is zero or negative are neither written nor passed to
                // the listener.
                if (encode > 0) {
                    opusFileOutputStream.write(opuBuffer);
                    if (listener != null) {
                        // A copy is passed because opuBuffer is reused and overwritten on the next
                        // frame.
                        listener.onSyntheticData(opuBuffer.clone());
                    }
                }
            }
            } finally {
                opusFileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onSyntheticEnd();
        }
    }

    public interface OnTtsSyntheticListener {
        void onSyntheticBegin();  //回调的是在子线程

        void onSyntheticData(byte[] data);  //回调的是在子线程

        void onSyntheticError();  //回调的是在子线程

        void onSyntheticEnd();  //回调的是在子线程
    }
}
