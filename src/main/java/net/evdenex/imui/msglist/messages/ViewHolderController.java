/*
 * Keeps shared state for the message list in one instance. It tracks voice-message icon views
 * keyed by message id, the id and side of the voice message now playing, the selected session ids,
 * and burn-after-reading countdown animators and text views keyed by session id. A player marks
 * the playing message with setLastMsgId and holders register their icons with addView.
 * notifyAnimStop later resets that icon's tagged views and drops it from the map.
 * startSnapchatCountdownTimer registers its animator and text view when the animation starts and
 * removes both when it ends, while stopSnapchatCountdownTimer and release cancel timers without
 * letting the burn callback run.
 */
package net.evdenex.imui.msglist.messages;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;

public class ViewHolderController {

    /**
     * Built eagerly with a private constructor, so getInstance is the only way in and every holder
     * shares the maps below.
     */
    private static final ViewHolderController mInstance = new ViewHolderController();

    private boolean mIsSender;
    /**
     * Message id to voice icon view; that view's tags carry the seek bar, voice length view and
     * play-state icon read by getSeekBar and notifyAnimStop.
     */
    private final HashMap<String, ImageView> mData = new HashMap<>();
    /**
     * Stays empty until setLastMsgId is called, and while it is empty getSeekBar and
     * notifyAnimStop return without doing anything.
     */
    private String mLastMsgId = "";
    private int mReceiveDrawable;
    private int mSendDrawable;
    private OnAddedViewListener onAddedViewListener;
    /**
     * addMessageSessionId keeps this list free of duplicates, so the single removal in
     * removeMessageSessionId clears an id completely.
     */
    private final ArrayList<String> selectedMessageSessionIds = new ArrayList<>();
    private OnSnapchatListener onSnapchatListener;
    private final HashMap<String, TextView> snapchatCountdownTvMap = new HashMap<>();
    private final HashMap<String, ValueAnimator> snapchatCountdownTimerMap = new HashMap<>();
    public static final int SNAPCHAT_BURN_DELAY_TIME = 5; // 阅后即焚时间

    private ViewHolderController() { }

    public static ViewHolderController getInstance() {
        return mInstance;
    }

    public void addMessageSessionId(String sessionId) {
        if (!selectedMessageSessionIds.contains(sessionId)) {
            selectedMessageSessionIds.add(sessionId);
        }
    }

    public void addView(String msgId, ImageView iv) {
        mData.put(msgId, iv);
        // The listener fires on every registration, including one that replaces the view already
        // stored for the same id.
        if (onAddedViewListener != null) {
            onAddedViewListener.onAddedView();
        }
    }

    public void clearSelectedMessage() {
        selectedMessageSessionIds.clear();
    }

    public String getLastMsgId() {
        return mLastMsgId;
    }

    public SeekBar getSeekBar() {
        if (mData == null || mData.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(mLastMsgId)) {
            return null;
        }
        // A message id with no registered view, or a tag that is not a SeekBar (the cast throws
        // and is caught), yields null.
        ImageView imageView = mData.get(mLastMsgId);
        try {
            if (imageView != null) {
                return (SeekBar) imageView.getTag(R.id.voice_seek_bar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<String> getSelectedMessageSessionIds() {
        // Returns the live list rather than a copy, so changes made by callers alter the selection
        // directly.
        return selectedMessageSessionIds;
    }

    public TextView getSnapchatCountdownTv(String sessionId) {
        return snapchatCountdownTvMap.get(sessionId);
    }

    public boolean hasSnapchatCountdownTimer(String sessionId) {
        return snapchatCountdownTimerMap.containsKey(sessionId);
    }

    public boolean hasSnapchatCountdownTv(String sessionId) {
        return snapchatCountdownTvMap.containsKey(sessionId);
    }

    public boolean isSelected(String sessionId) {
        return selectedMessageSessionIds.contains(sessionId);
    }

    public void notifyAnimStop() {
        if (mData == null || mData.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(mLastMsgId)) {
            return;
        }
        ImageView imageView = mData.get(mLastMsgId);
        try {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                // mIsSender was set together with mLastMsgId, so the idle icon matches the side of
                // the message that was playing.
                if (mIsSender) {
                    imageView.setImageResource(mSendDrawable);
                }
                else {
                    imageView.setImageResource(mReceiveDrawable);
                }

                imageView.setVisibility(View.VISIBLE);
                View voiceLengthView = (View) imageView.getTag(R.id.aurora_tv_voice_length);
                if (voiceLengthView != null) {
                    voiceLengthView.setVisibility(View.VISIBLE);
                }
                ImageView playStateTV = (ImageView) imageView.getTag(R.id.iv_play_state);
                if (playStateTV != null) {
                    playStateTV.setImageResource(mIsSender ?
                            R.drawable.ic_send_voice_play : R.drawable.ic_receive_voice_play);
                }
                SeekBar seekBar = (SeekBar) imageView.getTag(R.id.voice_seek_bar);
                if (seekBar != null) {
                    seekBar.setVisibility(View.GONE);
                }
                // Dropping the entry means a second call for the same id finds no view and returns
                // without touching the icon again.
                remove(mLastMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putSnapchatCountdownTimer(String sessionId, ValueAnimator timer) {
        this.snapchatCountdownTimerMap.put(sessionId, timer);
    }

    public void putSnapchatCountdownTv(String sessionId, TextView tv) {
        snapchatCountdownTvMap.put(sessionId, tv);
    }

    public void release() {
        mData.clear();
        // Listeners are removed before cancel because cancel also reports the end to listeners,
        // which would otherwise fire onSnapchatBurn for every pending message.
        for (ValueAnimator timer : snapchatCountdownTimerMap.values()) {
            timer.removeAllListeners();
            timer.cancel();
        }
        snapchatCountdownTimerMap.clear();
        snapchatCountdownTvMap.clear();
    }

    public void remove(String msgId) {
        if (mData != null && mData.size() > 0) {
            mData.remove(msgId);
        }
    }

    public void removeMessageSessionId(String sessionId) {
        selectedMessageSessionIds.remove(sessionId);
    }

    public void removeSnapchatCountdownTimer(String sessionId) {
        snapchatCountdownTimerMap.remove(sessionId);
    }

    public void removeSnapchatCountdownTv(String sessionId) {
        snapchatCountdownTvMap.remove(sessionId);
    }

    public void setDrawable(int sendDrawable, int receiveDrawable) {
        mSendDrawable = sendDrawable;
        mReceiveDrawable = receiveDrawable;
    }

    public void setLastMsgId(String msgId, boolean isSender) {
        mLastMsgId = msgId;
        mIsSender = isSender;
    }

    public void setOnAddedViewListener(OnAddedViewListener listener) {
        this.onAddedViewListener = listener;
    }

    public void setOnSnapchatListener(OnSnapchatListener onSnapchatListener) {
        this.onSnapchatListener = onSnapchatListener;
    }

    public void startSnapchatCountdownTimer(IMessage msg, TextView tvCountdown, int time) {
        if (onSnapchatListener != null) {
            // The start time handed to the listener is taken when this method is called, before
            // the animator is built or started.
            onSnapchatListener.onSnapchatStart(msg, System.currentTimeMillis(), time);
        }
        String sessionId = msg.getSessionId();

        // 定义一个属性动画，从 time 到 0，时间为 time 秒
        ValueAnimator animator = ValueAnimator.ofInt(time, 0);
        // 设置插值器为线性插值器
        animator.setInterpolator(new LinearInterpolator());
        // 设置动画执行时间
        animator.setDuration(time * 1000L);
        // 设置动画更新时的回调函数
        animator.addUpdateListener(animation -> {
            // With time 5 the int evaluator truncates 5 - 5 * fraction, so 1.5 s in (fraction 0.3)
            // shows 3, and 5 appears only at the very start.
            int seconds = (int) animation.getAnimatedValue();
            // 改变正在运行动画View的状态
            TextView tvCdTime = getSnapchatCountdownTv(sessionId);
            // The view is fetched from the map on each frame, so a text view registered later for
            // the same session still receives the count.
            if (tvCdTime != null) {
                tvCdTime.setText(String.valueOf(seconds));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                ViewHolderController.getInstance().putSnapchatCountdownTimer(sessionId, animator);
                // With no view passed, the session's already registered view is reused and shown;
                // otherwise the passed view replaces it in the map.
                if (tvCountdown == null) {
                    TextView tvCdTime = getSnapchatCountdownTv(sessionId);
                    if (tvCdTime != null) {
                        tvCdTime.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    ViewHolderController.getInstance().putSnapchatCountdownTv(sessionId, tvCountdown);
                    tvCountdown.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Both entries are cleared before the burn callback, so the callback sees no timer
                // or text view for this session.
                ViewHolderController.getInstance().removeSnapchatCountdownTv(sessionId);
                ViewHolderController.getInstance().removeSnapchatCountdownTimer(sessionId);
                if (onSnapchatListener != null) {
                    // 指定时间之后，执行阅后即焚操作
                    onSnapchatListener.onSnapchatBurn(msg);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        animator.start();
    }

    public void stopSnapchatCountdownTimer(String sessionId) {
        // Removing and cancelling without listeners means no burn happens; the text view is only
        // hidden and stays registered under the session id.
        ValueAnimator timer = snapchatCountdownTimerMap.remove(sessionId);
        if (timer != null) {
            timer.removeAllListeners();
            timer.cancel();
        }
        TextView tvCountdownTime = snapchatCountdownTvMap.get(sessionId);
        if (tvCountdownTime != null) {
            tvCountdownTime.setVisibility(View.GONE);
        }
    }

    public interface OnAddedViewListener {
        void onAddedView();
    }

    public interface OnSnapchatListener {
        // 正在阅后即焚
        void onSnapchatBurn(IMessage msg);

        // 开始阅后即焚
        void onSnapchatStart(IMessage msg, long startTime, int seconds);
    }
}
