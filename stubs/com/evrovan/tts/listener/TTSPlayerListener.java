// Stand-in for the vendor text-to-speech SDK (com.evrovan.tts), which is not served here. The speech
// server is outside: speak() asks no server and reports the synthesis as failed (onError), the way
// the SDK reports an unreachable service, so the app goes on without the spoken part.
package com.evrovan.tts.listener;

public interface TTSPlayerListener {
    void onStart(String utteranceId);

    void onSynBegin(String utteranceId);

    void onSynSeg(String utteranceId, byte[] pcm);

    void onSynEnd(String utteranceId, Float progress);

    void onError(String utteranceId, int errNum);

    void onEnd(String utteranceId, String info);

    void onPause(String utteranceId);

    void onResume(String utteranceId);
}
