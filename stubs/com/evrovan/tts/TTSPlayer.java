// Stand-in for the vendor text-to-speech SDK (com.evrovan.tts), which is not served here. The speech
// server is outside: speak() asks no server and reports the synthesis as failed (onError), the way
// the SDK reports an unreachable service, so the app goes on without the spoken part.
package com.evrovan.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.tts.listener.TTSPlayerListener;

public class TTSPlayer {
    /** The SDK's code for "speech service not reachable". */
    public static final int ERROR_NETWORK = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSPlayerListener listener;
    private boolean shutdown;

    public static void initZhiyinInfo(Context context, ZhiyinInitInfo info) {
    }

    public void init(Context context, TTSPlayerListener listener) {
        this.listener = listener;
    }

    public void speak(String text, String utteranceId, boolean play) {
        TTSPlayerListener l = listener;
        if (l == null || shutdown) {
            return;
        }
        handler.post(() -> l.onError(utteranceId, ERROR_NETWORK));
    }

    public void shutdown() {
        shutdown = true;
    }
}
