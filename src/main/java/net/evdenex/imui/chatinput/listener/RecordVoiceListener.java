package net.evdenex.imui.chatinput.listener;

import java.io.File;

/**
 * Push-to-talk events of a RecordVoiceButton. onPreRecord decides whether a press starts a take.
 */
public interface RecordVoiceListener {

    boolean onPreRecord();

    void onStartRecord();

    void onStartSending();

    /** voiceFile is null when the take was streamed rather than written to a file. */
    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();
}
