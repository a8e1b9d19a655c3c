// Stand-in for the vendor text-to-speech SDK (com.evrovan.tts), which is not served here. The speech
// server is outside: speak() asks no server and reports the synthesis as failed (onError), the way
// the SDK reports an unreachable service, so the app goes on without the spoken part. What was asked
// is kept (requested), as the service would see it.
package com.evrovan.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.tts.listener.TTSPlayerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTSPlayer {
    /** The SDK's code for "speech service not reachable". */
    public static final int ERROR_NETWORK = 1001;
    /** The texts asked to be spoken, in order. */
    public static final List<String> requested = new CopyOnWriteArrayList<>();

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
        requested.add(text);
        handler.post(() -> l.onError(utteranceId, ERROR_NETWORK));
    }

    public void shutdown() {
        shutdown = true;
    }
}
