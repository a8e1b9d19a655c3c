package net.evdenex.imui.chatinput.emoji;

/**
 * Keys the input bar keeps in the app's preferences.
 */
public class Constants {

    /** Last measured soft keyboard height in pixels; the menu panel takes the same height. */
    public static final String SOFT_KEYBOARD_HEIGHT = "SOFT_KEYBOARD_HEIGHT";

    private Constants() {
    }
}
