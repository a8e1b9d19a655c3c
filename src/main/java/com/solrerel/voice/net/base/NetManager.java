/*
 * Sends form-encoded POST requests through one shared OkHttp client and delivers each outcome to a
 * NetCallback on the main thread. post turns the parameter map into form fields and moves any
 * "token" entry into a header, falling back to the app-wide token. It then logs the request with
 * the token masked and enqueues it. The response text is parsed with fastjson twice: once into
 * BaseResultBean for code, message and server time, and once as a raw object so that "data" can be
 * handed over as text. Any exception during setup, transport or parsing ends in fail through
 * postFail.
 */
package com.solrerel.voice.net.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.base.BaseResultBean;
import com.solrerel.voice.util.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetManager {

    public static final String TAG = NetManager.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NetManager instance;
    public static final int Code_Success = 100;
    public static final int Code_Token_Error = 102;

    private OkHttpClient okHttpClient;
    /**
     * This handler is bound to the main looper, so success and fail run on the UI thread whatever
     * thread OkHttp used.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    private NetManager() {
        // Only the connect timeout is set, to ten seconds. The read and write timeouts keep
        // OkHttp's defaults.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).build();
    }

    public void post(String token, final String url,
            Map<String, String> paksMap, final NetCallback callback) {
        try {
            // This builder is used only for the log line. Each non-token field is appended in
            // plain text followed by "&", and the token is masked, giving for example
            // url?friendUserId=7&token=***.
            StringBuilder logUrl = new StringBuilder(url + "?");
            String rToken = "";
            FormBody.Builder builder = new FormBody.Builder();
            if (paksMap != null && !paksMap.isEmpty()) {
                for (Map.Entry<String, String> entry : paksMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // the token goes into the header, not the form body
                    if ("token".equals(key)) {
                        rToken = value;
                        continue;
                    }
                    // A null value throws here. The outer catch reports it as fail, and the
                    // request is never sent.
                    builder.add(key, value);
                    logUrl.append(key);
                    logUrl.append("=");
                    logUrl.append(paksMap.get(key));
                    logUrl.append("&");
                }
            }
            Request.Builder requestBuilder = new Request.Builder().url(url)
                    .post(builder.build());
            // A token entry that is absent, null or empty falls back to the token held by
            // EvdenexIMApp. If that is empty too, no token header is sent.
            if (TextUtils.isEmpty(rToken)) {
                rToken = EvdenexIMApp.getInstance().token;
            }
            if (!TextUtils.isEmpty(rToken)) {
                requestBuilder.addHeader("token", rToken);
                logUrl.append("token");
                logUrl.append("=");
                logUrl.append("***");
            }

            LogUtils.i("http post request url is :" + logUrl.toString());

            // rToken is reassigned above, so the anonymous callback needs a final copy. success
            // receives it as the token actually sent, or "" when none was sent.
            final String rToken1 = rToken;
            okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // This runs on an OkHttp worker thread for connection errors, timeouts
                            // and cancellation. postFail moves the report to the main thread.
                            LogUtils.e("onFailure" + e.getMessage());
                            postFail(callback);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                ResponseBody responseBody = response.body();
                                String responseStr = "";
                                if (null != responseBody) {
                                    // string() reads the whole body into memory and can be called
                                    // only once per response.
                                    responseStr = response.body().string();
                                }
                                LogUtils.i(url+" ->\n"+responseStr);
                                // The HTTP status is not checked, and any body is parsed.
                                // Malformed JSON throws into the catch below, which reports it
                                // as fail.
                                final JSONObject json = JSONObject.parseObject(responseStr);
                                // The same text is parsed a second time into the typed bean. json
                                // keeps the raw tree, so "data" is passed on as a string whatever
                                // its JSON type.
                                final BaseResultBean result = JSONObject.parseObject(responseStr, BaseResultBean.class);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != callback) {
                                            // When parsing yields no bean, fail is reported
                                            // instead of success.
                                            if (result == null) {
                                                callback.fail();
                                            } else {
                                                callback.success(result.getRescode(),
                                                        result.getMsg(),
                                                        rToken1,
                                                        result.getSysTime(),
                                                        json.getString("data"),
                                                        result);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                postFail(callback);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postFail(callback);
        }
    }

    /** Reports a failed request to the callback on the main thread. */
    private void postFail(final NetCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This null check lets post be called without a callback. In that case a failure
                // is simply dropped.
                if (null != callback) {
                    callback.fail();
                }
            }
        });
    }
}
