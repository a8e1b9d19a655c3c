package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * The full-screen view of a burn-after-reading picture or video: it shows the media with a
 * seconds countdown and closes when the time left runs out (or on a tap). The message is then
 * marked as looked at.
 */
public class SnapchatPreview {

    public static Dialog show(Context context, ImageView from, IMessage message, MediaItem media,
                              int totalSeconds, int remainingSeconds) {
        int seconds = remainingSeconds > 0 ? Math.min(remainingSeconds, totalSeconds) : totalSeconds;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams full = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (media.isVideo()) {
            VideoView video = new VideoView(context);
            video.setVideoPath(media.getPath());
            video.setOnPreparedListener(mp -> video.start());
            root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(media.getPath()).into(image);
            root.addView(image, full);
        }
        TextView countdown = new TextView(context);
        countdown.setTextColor(Color.WHITE);
        countdown.setTextSize(18);
        countdown.setPadding(24, 24, 24, 24);
        countdown.setText(String.valueOf(seconds));
        root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        CountDownTimer timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        };
        root.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            timer.cancel();
            message.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
        });
        dialog.show();
        timer.start();
        return dialog;
    }
}
