package net.evdenex.imui.chatinput.listener;

/**
 * Clicks in the "more" panel of the input bar.
 */
public interface OnMoreClickListener {

    boolean switchToMoreMode();

    void onClickAlbum();

    void onClickCapture();

    void onClickLocation();
}
