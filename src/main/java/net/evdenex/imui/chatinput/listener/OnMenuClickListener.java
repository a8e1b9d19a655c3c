package net.evdenex.imui.chatinput.listener;

import java.util.List;

/**
 * Clicks on the input bar's menu items. The switchTo* methods return true to let the bar switch
 * to that mode.
 */
public interface OnMenuClickListener {

    boolean onSendTextMessage(CharSequence input);

    void onSendFiles(List list);

    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();

    boolean switchToInputMode();

    void onClickLocation();
}
