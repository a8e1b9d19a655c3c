/*
 * Binds one voice chat message into a list row for either the sending or the receiving side,
 * chosen once at construction. The constructor finds the row's views, applyStyle copies drawables
 * and sizes from a MessageListStyle, and onBind fills the row for each message, so applyStyle has
 * to run before onBind. Playback state lives in the controller from
 * ViewHolderController.getInstance(): taps record the playing session id there and register the
 * icon, length text, play-state image and seek bar under it. The controller also holds snapchat
 * countdown views and the selected session ids that checkbox and audit selection read and write.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

/**
 * 封装语音消息的ViewHolder
 *
 * @param <MESSAGE> 消息对象 must implement IMessage interface.
 */
public class VoiceViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed per holder; it picks which role-specific views exist and which branch applyStyle and
     * onBind take.
     */
    private final boolean mIsSender;
    private final CheckBox checkBox;
    private final TextView mMsgTv;
    private final ImageView mVoiceIv;
    private final TextView mLengthTv;
    private final RoundTextView mDateTv;
    private final RoundImageView mAvatarIv;
    private final ImageView mPlayStateIv;
    private final SeekBar mVoiceSeekBar;
    /**
     * Found only for sender rows and left null for receivers, so only sender code may touch it.
     */
    private ProgressBar mSendingPb;
    private final TextView mDisplayNameTv;
    /**
     * Found only for receiver rows and null for senders, which is why the play-state code checks
     * it for null.
     */
    private ImageView mUnreadStatusIv;
    private final ImageButton mResendIb;
    private final ViewHolderController mController;
    private final ImageView ivFire;
    private final TextView tvCountdown;
    private final TextView tvArrived;
    /**
     * Filled by applyStyle from the style; only the set for this holder's side is assigned, and
     * onBind picks one per message.
     */
    private Drawable onlineBackground, receiveOfflineBackground, receiveLeaveMessageBackground;
    private Drawable sendDefaultBackground, sendOfflineBackground, sendLeaveMessageBackground;

    //判断是否选择
    private final CheckBox cbSel;
    private final TextView tvAuditState;
    private final ChildClickableLinearLayout llMsgContainer;

    /**
     * Kept between binds so a receiver row can stop the animation it started on an earlier bind.
     */
    private AnimationDrawable mVoiceAnimation;

    /**
     * Drawable resource ids from the style: the idle voice icon and the playing animation for each
     * side.
     */
    private int mSendDrawable, mPlaySendAnim, mReceiveDrawable, mPlayReceiveAnim;

    /**
     * Play and stop icon ids for the play-state image, set by applyStyle to the send or receive
     * variants.
     */
    private int mVoicePlayImg, mVoiceStopImg;

    /**
     * The sender and receiver layouts share most view ids; only the unread icon, progress bar and
     * the display-name id differ by side.
     */
    public VoiceViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;
        this.mMsgTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message);
        this.mDateTv = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        this.mAvatarIv = (RoundImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        this.mVoiceIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_voice_anim);
        this.mLengthTv = (TextView) itemView.findViewById(R.id.aurora_tv_voice_length);
        if (!isSender) {
            this.mUnreadStatusIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_read_status);
            this.mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        } else {
            this.mSendingPb = (ProgressBar) itemView.findViewById(R.id.aurora_pb_msgitem_sending);
            this.mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        }
        this.mResendIb = (ImageButton) itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        this.mVoiceSeekBar = (SeekBar) itemView.findViewById(R.id.voice_seek_bar);
        this.mPlayStateIv = (ImageView) itemView.findViewById(R.id.iv_play_state);
        this.tvArrived = (TextView) itemView.findViewById(R.id.tv_has_arrived);
        checkBox = itemView.findViewById(R.id.checkBox);

        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);
        ivFire = itemView.findViewById(R.id.iv_fire);
        tvCountdown = itemView.findViewById(R.id.tv_countdown);

        tvAuditState = itemView.findViewById(R.id.tv_audit_state);
        cbSel = itemView.findViewById(R.id.cb_sel);

        // Obtained here instead of being passed in; all playback registration and selection state
        // goes through it.
        mController = ViewHolderController.getInstance();
    }

    /**
     * Must run before onBind, because onBind reads the bubble backgrounds and play and stop icons
     * that are assigned only here.
     */
    @Override
    public void applyStyle(MessageListStyle style) {
        this.mDateTv.setTextSize(style.getDateTextSize());
        this.mDateTv.setTextColor(style.getDateTextColor());
        this.mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(),
                style.getDatePaddingRight(), style.getDatePaddingBottom());
        this.mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        this.mDateTv.setBgColor(style.getDateBgColor());
        mSendDrawable = style.getSendVoiceDrawable();
        mReceiveDrawable = style.getReceiveVoiceDrawable();
        mPlaySendAnim = style.getPlaySendVoiceAnim();
        mPlayReceiveAnim = style.getPlayReceiveVoiceAnim();
        if (mIsSender) {
            sendDefaultBackground = style.getSendBubbleDrawable();
            sendOfflineBackground = style.getSendBubbleOfflineDrawable();
            sendLeaveMessageBackground = style.getSendLeaveMessageBubbleDrawable();
            mVoiceIv.setImageResource(mSendDrawable);
            // A null drawable from the style keeps whatever the progress bar already had.
            if (style.getSendingProgressDrawable() != null) {
                mSendingPb.setProgressDrawable(style.getSendingProgressDrawable());
            }
            if (style.getSendingIndeterminateDrawable() != null) {
                mSendingPb.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the name's space in the layout; onBind sets the name text only
                // when this view is VISIBLE.
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
            mVoicePlayImg = R.drawable.ic_send_voice_play;
            mVoiceStopImg = R.drawable.ic_send_voice_stop;
        } else {
            onlineBackground = style.getReceiveBubbleOnlineDrawable();
            receiveOfflineBackground = style.getReceiveBubbleOfflineDrawable();
            receiveLeaveMessageBackground = style.getReceiveBubbleLeaveMessageDrawable();
            mVoiceIv.setImageResource(mReceiveDrawable);
            if (style.getShowReceiverDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
            mVoicePlayImg = R.drawable.ic_receive_voice_play;
            mVoiceStopImg = R.drawable.ic_receive_voice_stop;
        }
        this.mDisplayNameTv.setTextSize(style.getDisplayNameTextSize());
        this.mDisplayNameTv.setTextColor(style.getDisplayNameTextColor());
        this.mDisplayNameTv.setPadding(style.getDisplayNamePaddingLeft(), style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(), style.getDisplayNamePaddingBottom());
        // The existing layout params are changed in place and set back so the new avatar size is
        // applied.
        ViewGroup.LayoutParams params = this.mAvatarIv.getLayoutParams();
        params.width = style.getAvatarWidth();
        params.height = style.getAvatarHeight();
        this.mAvatarIv.setLayoutParams(params);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());

        // Gives the shared controller the idle icon ids for both sides.
        mController.setDrawable(mSendDrawable, mReceiveDrawable);
    }

    @Override
    public void onBind(final MESSAGE message) {
        // Child views get their own clicks only when neither checkbox mode nor audit mode is on;
        // otherwise the container listeners set below handle taps.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox() && !mAdapter.isAuditMessage());
        String timeString = message.getTimeString();
        // Made visible first so a recycled row whose date was hidden shows again; it is hidden
        // only for a null or empty time string.
        this.mDateTv.setVisibility(View.VISIBLE);
        if (timeString == null || TextUtils.isEmpty(timeString)) {
            this.mDateTv.setVisibility(View.GONE);
        } else {
            this.mDateTv.setText(timeString);
        }
        if (this.mImageLoader != null) {
            this.mImageLoader.loadAvatarImage(this.mAvatarIv, message.getFromUser().getAvatarFilePath());
        } else {
            this.mAvatarIv.setImageResource(R.drawable.user_header_default);
        }
        long duration = message.getDuration();
        // For a duration of 12 the text is "12" followed by the seconds symbol from resources.
        String content = duration + mContext.getString(R.string.aurora_symbol_second);

        // 气泡宽度随时长非线性增长，最大不超过屏幕宽度的0.7
        float padding75 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
        // Worked example with duration 10 and a density of 2: the padding is 10 dip, or 20 px; -4
        // + 45.26 + 75.214 + 20 = 136.474. That truncates to 136, and 136 × 2 = 272 px.
        int msgUIWidth = (int) ((int) (-0.04 * duration * duration + duration * 4.526 + 75.214 + padding75) * mDensity);
        // Capped at 70% of the screen width; on a 1080 px wide screen no bubble is wider than 756
        // px.
        if(msgUIWidth>mContext.getResources().getDisplayMetrics().widthPixels* 0.7)
            msgUIWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels* 0.7);

        mMsgTv.setWidth(msgUIWidth);

        String voicePath = message.getMediaFilePath();
        // A media path equal to the literal "ready_voice" shows no length text; the same value
        // starts the animation further down.
        if (voicePath != null && voicePath.equals("ready_voice")) {
            content = "";
        }
        mLengthTv.setText(content);
        // The name is only filled when applyStyle left the view visible.
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }
        if (mIsSender) {
            // Voice-mail type takes the leave-message bubble first, then offline, then the
            // default; the receiver branch uses the same order.
            mMsgTv.setBackground(
                    message.getType() == IMessage.MessageType.SEND_VOICE_MAIL.ordinal()
                            ? sendLeaveMessageBackground : message.isOffline() ? sendOfflineBackground : sendDefaultBackground);
            // Each case sets all three status views, so a recycled row keeps nothing from its last
            // message; the default case leaves them unchanged.
            switch (message.getMessageStatus()) {
                case SEND_GOING: {
                    mResendIb.setVisibility(View.GONE);
                    mSendingPb.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                }
                case SEND_FAILED: {
                    mResendIb.setVisibility(View.VISIBLE);
                    mSendingPb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    // A new listener is created per bind so the click reports the message now
                    // bound, not a recycled one.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    break;
                }
                case SEND_SUCCEED: {
                    mResendIb.setVisibility(View.GONE);
                    mSendingPb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                }
                case SEND_ARRIVED: {
                    mResendIb.setVisibility(View.GONE);
                    mSendingPb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                }
                case SEND_LISTENED: {
                    mResendIb.setVisibility(View.GONE);
                    mSendingPb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    // Only voice-mail or offline messages show the listened label; other listened
                    // messages still show the arrived label.
                    if (message.getType() == IMessage.MessageType.SEND_VOICE_MAIL.ordinal()||message.isOffline()) {
                        tvArrived.setText(R.string.has_been_listened);
                    } else {
                        tvArrived.setText(R.string.has_been_arrived);
                    }
                    break;
                }
                default:
                    break;
            }
            // A target type of 2 hides the delivery label whatever status case ran above.
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }

            ivFire.setVisibility(message.isSnapchat() ? View.VISIBLE : View.GONE);
            // Senders never show the countdown; only receiver rows register one with the
            // controller.
            tvCountdown.setVisibility(View.GONE);

        } else {
            mResendIb.setVisibility(View.GONE);
            // Hidden first and shown again below only for messages not yet listened to, so
            // recycled rows don't keep the icon.
            mUnreadStatusIv.setVisibility(View.GONE);
            this.mMsgTv.setBackground(
                    message.getType() == IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal()
                            ? receiveLeaveMessageBackground : message.isOffline() ? receiveOfflineBackground : onlineBackground);
            // Both RECEIVE_LISTENED and RECEIVE_LISTENED_AND_UNREAD count as heard and leave the
            // unread icon hidden.
            if (message.getMessageStatus() != IMessage.MessageStatus.RECEIVE_LISTENED && message.getMessageStatus() != IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD) {
                mUnreadStatusIv.setVisibility(View.VISIBLE);
            }

            if (message.isSnapchat()) {
                ivFire.setVisibility(View.VISIBLE);
                // The countdown view is registered under the session id on every bind, so the
                // controller holds the view now showing that message.
                mController.putSnapchatCountdownTv(message.getSessionId(), tvCountdown);
                // The countdown is shown only while the controller reports a timer for this
                // session.
                if (mController.hasSnapchatCountdownTimer(message.getSessionId())) {
                    tvCountdown.setVisibility(View.VISIBLE);
                } else {
                    tvCountdown.setVisibility(View.GONE);
                }
            } else {
                ivFire.setVisibility(View.GONE);
                tvCountdown.setVisibility(View.GONE);
            }

            tvAuditState.setVisibility(View.VISIBLE);
            boolean hasSelectVisible;
            // UNAUDITED and SHIELDED messages can be selected in audit mode; DISPLAYED cannot, and
            // any other status hides the audit label.
            switch (message.getAuditStatus()) {
                case UNAUDITED:
                    hasSelectVisible = true;
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    tvAuditState.setTextColor(Color.rgb(238, 0, 0));
                    break;
                case DISPLAYED:
                    hasSelectVisible = false;
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.BLACK);
                    break;
                case SHIELDED:
                    hasSelectVisible = true;
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(181, 181, 181));
                    break;
                default:
                    hasSelectVisible = false;
                    tvAuditState.setVisibility(View.GONE);
                    break;
            }
            if (mAdapter.isAuditMessage()) {
                // INVISIBLE rather than GONE keeps the row the same width whether or not the
                // message can be selected.
                cbSel.setVisibility(hasSelectVisible ? View.VISIBLE : View.INVISIBLE);
                if (hasSelectVisible) {
                    // Selection is stored by session id in the controller, so it survives the row
                    // being recycled and rebound.
                    llMsgContainer.setOnClickListener(v -> {
                        cbSel.toggle();
                        if (cbSel.isChecked()) {
                            mController.addMessageSessionId(message.getSessionId());
                        } else {
                            mController.removeMessageSessionId(message.getSessionId());
                        }
                        if (onSelectedMessageListener != null)
                            onSelectedMessageListener.onSelected(message, cbSel.isChecked());
                    });
                    // Restores the checkbox from the controller for the message now bound.
                    cbSel.setChecked(mController.isSelected(message.getSessionId()));
                } else {
                    // Clears the listener left by an earlier selectable message that used this
                    // recycled row.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {
                cbSel.setVisibility(View.GONE);
            }
        }

        // Compares the base class's playing-message id with this message's session id; that id
        // must not be null for this equals call.
        if (curPlayVoiceMsgId.equals(message.getSessionId())) {
            // Runs before the views are registered, so the previous playing views are reset before
            // this row is added.
            mController.notifyAnimStop();
            // The length text, play-state image and seek bar are attached to the voice icon as
            // tags, so the controller can reach them from the one registered view.
            mVoiceIv.setTag(R.id.aurora_tv_voice_length, mLengthTv);
            mVoiceIv.setTag(R.id.iv_play_state, mPlayStateIv);
            mVoiceIv.setTag(R.id.voice_seek_bar, mVoiceSeekBar);
            mController.addView(message.getSessionId(), mVoiceIv);

            // Shows the playing layout: icon and length hidden, stop image and seek bar shown.
            mVoiceIv.setVisibility(View.GONE);
            mLengthTv.setVisibility(View.GONE);
            mPlayStateIv.setImageResource(mVoiceStopImg);
            mVoiceSeekBar.setVisibility(View.VISIBLE);
            if (mUnreadStatusIv != null) {
                mUnreadStatusIv.setVisibility(View.GONE);
            }
            if (!mIsSender) {
                // Binding the playing row of a received message marks it listened in the message
                // model.
                message.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
            }
        } else {
            // Puts back the idle icon, which may still show an animation from an earlier bind of
            // this recycled row.
            if (mIsSender) {
                mVoiceIv.setImageResource(mSendDrawable);
            } else {
                mVoiceIv.setImageResource(mReceiveDrawable);
            }
            mVoiceIv.setVisibility(View.VISIBLE);
            mLengthTv.setVisibility(View.VISIBLE);
            mPlayStateIv.setImageResource(mVoicePlayImg);
            mVoiceSeekBar.setVisibility(View.GONE);
        }

        // Same literal path as above; the row starts the playing animation without waiting for a
        // tap.
        if (message.getMediaFilePath() != null && message.getMediaFilePath().equals("ready_voice")) {
            mController.notifyAnimStop();
            mController.addView(message.getSessionId(), mVoiceIv);
            if (mIsSender) {
                mVoiceIv.setImageResource(mPlaySendAnim);
            } else {
                mVoiceIv.setImageResource(mPlayReceiveAnim);
            }
            // The cast only holds if the play animation resources are animation lists.
            mVoiceAnimation = (AnimationDrawable) mVoiceIv.getDrawable();
            // The started animation is kept in mVoiceAnimation so a later receiver bind can stop
            // it.
            mVoiceAnimation.start();
        } else {
            // Only receiver rows stop and drop the animation kept from an earlier bind.
            if (!mIsSender) {
                if (mVoiceAnimation != null) {
                    mVoiceAnimation.stop();
                    mVoiceAnimation = null;
                }
            }
            mMsgTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or one that returns true, the tap toggles playback; a
                    // listener that returns false stops it here.
                    if (mMsgClickListener == null || mMsgClickListener.onMessageClick(message)) {
                        mController.notifyAnimStop();
                        // Tapping the message the controller last recorded stops it: the id is
                        // reset to an empty string and the idle layout comes back.
                        if (mController.getLastMsgId().equals(message.getSessionId())) {
                            mController.setLastMsgId("", mIsSender);
                            if (mIsSender) {
                                mVoiceIv.setImageResource(mSendDrawable);
                            } else {
                                mVoiceIv.setImageResource(mReceiveDrawable);
                            }
                            mVoiceIv.setVisibility(View.VISIBLE);
                            mLengthTv.setVisibility(View.VISIBLE);
                            mPlayStateIv.setImageResource(mVoicePlayImg);
                            mVoiceSeekBar.setVisibility(View.GONE);
                        } else {
                            // Otherwise this message is recorded as playing and its views are
                            // tagged and registered, as for an already playing row when bound.
                            mController.setLastMsgId(message.getSessionId(), mIsSender);

                            mVoiceIv.setTag(R.id.aurora_tv_voice_length, mLengthTv);
                            mVoiceIv.setTag(R.id.iv_play_state, mPlayStateIv);
                            mVoiceIv.setTag(R.id.voice_seek_bar, mVoiceSeekBar);
                            mController.addView(message.getSessionId(), mVoiceIv);
                            if (message.isSnapchat()) {
                                mController.putSnapchatCountdownTv(message.getSessionId(), tvCountdown);
                            }

                            mVoiceIv.setVisibility(View.GONE);
                            mLengthTv.setVisibility(View.GONE);
                            mPlayStateIv.setImageResource(mVoiceStopImg);
                            // The seek bar starts from 0 each time playback starts from a tap.
                            mVoiceSeekBar.setProgress(0);
                            mVoiceSeekBar.setVisibility(View.VISIBLE);
                        }
                        // A tap on a received message hides its unread icon and marks it listened,
                        // whether the tap started or stopped playback.
                        if (!mIsSender) {
                            mUnreadStatusIv.setVisibility(View.GONE);
                            message.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
                        }
                    }
                }
            });
        }
        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        if (mAdapter.isShowCheckBox()) {
            // Set after the audit listener, so when both modes are on this checkbox listener
            // replaces it on the same container.
            llMsgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                    if (checkBox.isChecked()) {
                        mController.addMessageSessionId(message.getSessionId());
                    } else {
                        mController.removeMessageSessionId(message.getSessionId());
                    }
                    if (onSelectedMessageListener != null)
                        onSelectedMessageListener.onSelected(message, checkBox.isChecked());
                }
            });
            // The checked state comes from the controller's saved selection, so scrolling does not
            // lose which messages are picked.
            checkBox.setChecked(mController.isSelected(message.getSessionId()));
        } else {
            // Outside checkbox mode the box is cleared so a recycled row shows no stale check.
            checkBox.setChecked(false);
        }
        this.mMsgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getAdapterPosition is read at click time, so it gives the row's position at that
                // moment rather than at bind time.
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
                }
                // Returns true even with no listener, so the long press is always consumed and
                // never reaches the short-click handler.
                return true;
            }
        });
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on an avatar tap when no listener is set.
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            }
        });
    }
    
}
