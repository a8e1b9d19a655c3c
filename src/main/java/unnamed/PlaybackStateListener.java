/*
 * Callback contract reporting a playback position and playback state as integers.
 */
package unnamed;

public interface PlaybackStateListener {
    void onPositionChanged(int position);
    void onStateChanged(int state);
}
