/*
 * Callbacks a video player fires for pause and resume, completion, buffering percent, seeking,
 * errors, info events and size changes.
 */
package unnamed;

public interface VideoPlayerListener {
    void onVideoResume();
    void onCompletion();
    void onBufferingUpdate(int percent);
    void onSeekComplete();
    void onError(int what, int extra);
    void onInfo(int what, int extra);//播放信息，【what】播放信息的类型
    void onVideoSizeChanged();
    void onAutoCompletion();
    void onBackFullscreen();
    void onVideoPause();
    void onPrepared();
}
