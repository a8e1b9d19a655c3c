package net.evdenex.imui.chatinput.listener;

/**
 * Results of the input bar's camera capture.
 */
public interface OnCameraCallbackListener {

    void onTakePictureCompleted(String photoPath);

    void onStartVideoRecord();

    void onFinishVideoRecord(String videoPath);

    void onCancelVideoRecord();
}
