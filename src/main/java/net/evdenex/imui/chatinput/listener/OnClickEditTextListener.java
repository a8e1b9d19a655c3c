package net.evdenex.imui.chatinput.listener;

/**
 * A touch on the input bar's text field.
 */
public interface OnClickEditTextListener {

    void onTouchEditText();
}
