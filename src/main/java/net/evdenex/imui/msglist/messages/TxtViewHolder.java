/*
 * Binds one text message to a chat list row, for either the sending or the receiving side chosen
 * at construction. applyStyle sizes and colors the bubble, name, date and avatar from a
 * MessageListStyle, and onBind then fills in the text, time, avatar and status views; it reads the
 * display name only if applyStyle left that view visible. Notice messages get a blue span built by
 * handleCustomMessage. Messages flagged isSnapchat show a placeholder until clicked, and
 * onClickSnapchatMessage then reveals the text and starts a countdown whose length comes from
 * getTextLength. Countdown timers and audit selections live in the shared ViewHolderController,
 * keyed by session id, so they outlast view recycling.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.ControlClickSpanTextView;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

public class TxtViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> implements
        MsgListAdapter.DefaultMessageViewHolder {
    /**
     * Process-wide controller from getInstance; it holds the countdown timers and the selected
     * session ids that every holder reads and writes.
     */
    private final ViewHolderController vhController;
    /**
     * Fixed at construction; it picks the display-name view id and which of the two branches
     * applyStyle and onBind take.
     */
    private final boolean mIsSender;
    private final ControlClickSpanTextView mMsgTv;
    private final RoundTextView mDateTv;
    private final RoundImageView mAvatarIv;
    private final TextView mDisplayNameTv;
    private final ImageButton mResendIb;
    private final ProgressBar mSendingPb;
    private final TextView tvArrived;
    private final TextView tvCountdown;
    private final TextView tvAuditState;
    /**
     * Row checkbox for the adapter's multi-select mode; it is toggled by a click on the container.
     */
    private final CheckBox checkBox;
    private final ChildClickableLinearLayout llMsgContainer;
    private final ImageView ivFire;
    /**
     * Separate checkbox used only in audit mode; its checked state is restored from the controller
     * on each bind.
     */
    private final CheckBox cbSel;

    public TxtViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.vhController = ViewHolderController.getInstance();
        mIsSender = isSender;
        mMsgTv = itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        // Sender and receiver layouts use different ids for the name view, so the id is picked by
        // side.
        if (isSender) {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        } else {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        tvArrived = itemView.findViewById(R.id.tv_has_arrived);
        checkBox = itemView.findViewById(R.id.checkBox);
        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);
        ivFire = itemView.findViewById(R.id.iv_fire);
        tvCountdown = itemView.findViewById(R.id.tv_countdown);
        tvAuditState = itemView.findViewById(R.id.tv_audit_state);
        cbSel = itemView.findViewById(R.id.cb_sel);
    }

    /**
     * 处理自定义提示消息
     */
    private void handleCustomMessage(MESSAGE message) {
        String jumpDevicePromptText = "";
        String jumpDeviceLinkText = "";
        // The texts "1", "2" and "3" select a built prompt. Any other text falls to default and is
        // shown unchanged.
        switch (message.getText()) {
            case "3":
                jumpDeviceLinkText = mContext.getString(R.string.jump_to_my_wifi_device2);
                // The link text is formatted into the prompt. The span code after the switch then
                // locates it by counting from the end of the prompt.
                jumpDevicePromptText = mContext.getString(R.string.jump_to_my_wifi_device1, jumpDeviceLinkText);
                break;
            case "2":
                jumpDeviceLinkText = mContext.getString(R.string.jump_to_my_ble_device2);
                jumpDevicePromptText = mContext.getString(R.string.jump_to_my_ble_device1, jumpDeviceLinkText);
                break;
            case "1":
                String guideText = "";
                String clickGuideText = mContext.getString(R.string.click_watch_demo_video);
                // The lowercased Build.BRAND picks the guide text. An unmatched brand leaves
                // guideText empty, so only the click text is shown and colored.
                switch (Build.BRAND.toLowerCase()) {
                    case "huawei":
                    case "honor":
                        // Devices below API 26 (Build.VERSION_CODES.O) get a different guide
                        // string.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            guideText = mContext.getString(R.string.huawei_api_lt_26_setup_guide_text);
                        } else {
                            guideText = mContext.getString(R.string.huawei_setup_guide_text);
                        }
                        break;
                    case "xiaomi":
                    case "redmi":
                        guideText = mContext.getString(R.string.xiaomi_setup_guide_text);
                        break;
                    case "realme":
                        guideText = mContext.getString(R.string.realme_setup_guide_text);
                        // With the click text cleared, the span below starts and ends at
                        // guideText.length(), so nothing turns blue.
                        clickGuideText = "";
                        break;
                    case "oppo":
                        guideText = mContext.getString(R.string.oppo_setup_guide_text);
                        break;
                    case "vivo":
                        guideText = mContext.getString(R.string.vivo_setup_guide_text);
                        break;
                    case "smartisan":
                        guideText = mContext.getString(R.string.smartisan_setup_guide_text);
                        break;
                    case "meizu":
                        guideText = mContext.getString(R.string.meizu_setup_guide_text);
                        clickGuideText = "";
                        break;
                    case "samsung":
                        guideText = mContext.getString(R.string.samsung_setup_guide_text);
                        break;
                    default:
                        break;
                }
                // The span runs from the end of guideText to the end of the string, covering just
                // the click text. Its onClick is empty, so the span only recolors that text.
                SpannableString sp = new SpannableString(guideText + clickGuideText);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                    }
                }, guideText.length(), sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mMsgTv.setText(sp);
                // Returning here skips the shared prompt-span code after the switch, which cases
                // "2" and "3" reach through break.
                return;
            default:
                mMsgTv.setText(message.getText());
                return;
        }

        // The span runs from promptLength - linkLength - 1 to promptLength - 1. For example, a
        // 20-char prompt with a 5-char link colors chars 14 through 18, the five chars that end
        // one char before the end.
        SpannableString sp = new SpannableString(jumpDevicePromptText);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.BLUE);
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        }, jumpDevicePromptText.length() - jumpDeviceLinkText.length() - 1, sp.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMsgTv.setText(sp);
    }

    /**
     * Called from the bubble click for an unread receiver message. It swaps the placeholder for
     * the real text and starts the countdown shown in tvCountdown.
     */
    private void onClickSnapchatMessage(MESSAGE msg) {
        String sessionId = msg.getSessionId();
        String msgText = msg.getText();
        mMsgTv.setText(msgText);
        // Up to 9 counted chars give 3 seconds. Past that, the excess over 9 adds one second per
        // started group of 3. Length 10 gives excess 1 and 0 + 4 = 4 s; length 15 gives excess 6
        // and 2 + 3 = 5 s; length 16 gives excess 7 and 2 + 4 = 6 s.
        int textLength = getTextLength(msgText), delaySeconds = 3;
        if (textLength > 9) {
            textLength -= 9;
            int mod = textLength % 3;
            if (mod > 0) {
                delaySeconds = textLength / 3 + 4;
            } else {
                delaySeconds = textLength / 3 + 3;
            }
        }
        vhController.startSnapchatCountdownTimer(msg, tvCountdown, delaySeconds);
        // Marking the message RECEIVE_LISTENED makes later binds show the text instead of the
        // placeholder, and it stops later clicks from starting the countdown again.
        msg.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // The bubble width is capped at a fraction of the window width, truncated by the int cast.
        // For example, 1080 × 0.8 gives 864 px.
        mMsgTv.setMaxWidth((int) (style.getWindowWidth() * style.getBubbleMaxWidth()));
        mMsgTv.setLineSpacing(style.getLineSpacingExtra(), style.getLineSpacingMultiplier());
        if (mIsSender) {
            mMsgTv.setBackground(style.getSendLeaveMessageBubbleDrawable());
            mMsgTv.setTextColor(Color.BLACK);
            mMsgTv.setTextSize(style.getSendBubbleTextSize());
            if (style.getSendingProgressDrawable() != null) {
                mSendingPb.setProgressDrawable(style.getSendingProgressDrawable());
            }
            if (style.getSendingIndeterminateDrawable() != null) {
                mSendingPb.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
            // INVISIBLE keeps the name's space in the layout. onBind fills the name only when it
            // is VISIBLE, so this choice decides whether the name is ever set.
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        } else {
            mMsgTv.setBackground(style.getReceiveBubbleOnlineDrawable());
            mMsgTv.setTextColor(Color.BLACK);
            mMsgTv.setTextSize(style.getReceiveBubbleTextSize());
            if (style.getShowReceiverDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        }
        mDisplayNameTv.setTextSize(style.getDisplayNameTextSize());
        mDisplayNameTv.setTextColor(style.getDisplayNameTextColor());
        mDisplayNameTv.setPadding(style.getDisplayNamePaddingLeft(), style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(), style.getDisplayNamePaddingBottom());
        mDateTv.setTextSize(style.getDateTextSize());
        mDateTv.setTextColor(style.getDateTextColor());
        mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(),
                style.getDatePaddingRight(), style.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());
        // The existing layout params are edited in place and set back, so the avatar takes the
        // width and height from the style.
        ViewGroup.LayoutParams avatarParams = mAvatarIv.getLayoutParams();
        avatarParams.width = style.getAvatarWidth();
        avatarParams.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarParams);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }
    
    public ImageView getAvatar() {
        return mAvatarIv;
    }

    public TextView getMsgTextView() {
        return mMsgTv;
    }

    /**
     * Counts characters for the countdown, treating each surrogate pair as one. For example, "ab"
     * followed by one emoji is 2 plain chars and 2 surrogates, giving 2 + 2/2 = 3. An empty or
     * null string gives 0.
     */
    public int getTextLength(String message) {
        if (TextUtils.isEmpty(message)) {
            return 0;
        }
        char[] chars = message.toCharArray();
        int singleCount = 0, wideCount = 0;
        for (char c : chars) {
            int t = Character.getType(c);
            // Character.getType reports SURROGATE for each half of a pair, so the halves are
            // counted apart and the total is halved. A lone surrogate rounds down.
            if (t == Character.SURROGATE) {
                ++wideCount;
            } else {
                ++singleCount;
            }
        }
        return singleCount + wideCount / 2;
    }

    @Override
    public void onBind(MESSAGE msg) {
        // In checkbox or audit mode the bubble's children stop taking clicks, so the container's
        // own click listener receives them.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox() && !mAdapter.isAuditMessage());

        // Only RECEIVE_NOTICE messages go through the prompt builder. Their text is a selector
        // code, not text meant for display.
        if (msg.getType() == IMessage.MessageType.RECEIVE_NOTICE.ordinal()) {
            handleCustomMessage(msg);
        } else {
            mMsgTv.setText(msg.getText());
        }

        String timeString = msg.getTimeString();
        if (timeString == null || TextUtils.isEmpty(timeString)) {
            mDateTv.setVisibility(View.GONE);
        } else {
            mDateTv.setVisibility(View.VISIBLE);
            mDateTv.setText(timeString);
        }
        // With no image loader set, the row falls back to the bundled default avatar and skips the
        // sender's avatar file path.
        if (mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv, msg.getFromUser().getAvatarFilePath());
        } else {
            mAvatarIv.setImageResource(R.drawable.user_header_default);
        }
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(msg.getFromUser().getDisplayName());
        }
        if (mIsSender) {
            // Each send status sets all three indicators, the progress bar, the resend button and
            // the arrived label, so a recycled row keeps nothing from its last message. A status
            // outside these cases leaves them as they were.
            switch (msg.getMessageStatus()) {
                case SEND_GOING:
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    // The listener captures this bind's message, so a resend click reports the
                    // message now shown in the row.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(msg);
                            }
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_read);
                    break;
                default:
                    break;
            }

            // For target type 2 the arrived or read label is hidden whatever the status set above.
            if (msg.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }

            ivFire.setVisibility(msg.isSnapchat() ? View.VISIBLE : View.GONE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            boolean showChecked = true;
            if (msg.isSnapchat()) {
                // While a timer for this session is still running, the new countdown view is
                // passed to the controller, so a recycled row keeps showing the remaining time.
                if (vhController.hasSnapchatCountdownTimer(msg.getSessionId())) {
                    vhController.putSnapchatCountdownTv(msg.getSessionId(), tvCountdown);
                    ivFire.setVisibility(View.GONE);
                    tvCountdown.setVisibility(View.VISIBLE);
                } else {
                    ivFire.setVisibility(View.VISIBLE);
                    tvCountdown.setVisibility(View.GONE);
                }

                // Until the message has been clicked once, the real text stays hidden behind a
                // click-to-check placeholder.
                boolean isClickedSnapchatMsg = msg.getMessageStatus() == IMessage.MessageStatus.RECEIVE_LISTENED;
                if (isClickedSnapchatMsg) {
                    mMsgTv.setText(msg.getText());
                } else {
                    mMsgTv.setText(mContext.getString(R.string.click_to_check));
                }
            } else {
                ivFire.setVisibility(View.GONE);
                tvCountdown.setVisibility(View.GONE);
            }

            tvAuditState.setVisibility(View.VISIBLE);
            // Only UNAUDITED and SHIELDED messages can be selected in audit mode. DISPLAYED and
            // unknown statuses clear showChecked, and unknown statuses also hide the label.
            switch (msg.getAuditStatus()) {
                case UNAUDITED:
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    tvAuditState.setTextColor(Color.rgb(0xEE, 0x00, 0x00));
                    break;
                case DISPLAYED:
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.BLACK);
                    showChecked = false;
                    break;
                case SHIELDED:
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(0xB5, 0xB5, 0xB5));
                    break;
                default:
                    tvAuditState.setVisibility(View.GONE);
                    showChecked = false;
                    break;
            }

            if (mAdapter.isAuditMessage()) {
                // INVISIBLE keeps alignment for rows that cannot be selected, while GONE outside
                // audit mode drops the box's space.
                cbSel.setVisibility(showChecked ? View.VISIBLE : View.INVISIBLE);

                if (showChecked) {
                    // Each click toggles the box and records or drops the session id in the shared
                    // controller, so the choice outlasts recycling. The listener is then told the
                    // new checked state.
                    llMsgContainer.setOnClickListener(v -> {
                        cbSel.toggle();
                        if (cbSel.isChecked()) {
                            // 选中
                            vhController.addMessageSessionId(msg.getSessionId());
                        } else {
                            // 取消选中
                            vhController.removeMessageSessionId(msg.getSessionId());
                        }
                        if (onSelectedMessageListener != null) {
                            onSelectedMessageListener.onSelected(msg, cbSel.isChecked());
                        }
                    });

                    // setChecked here restores the stored state without going through the click
                    // listener, so nothing is recorded again.
                    cbSel.setChecked(vhController.isSelected(msg.getSessionId()));
                } else {
                    // A row that cannot be selected clears any listener left from an earlier bind
                    // of this recycled view.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {
                cbSel.setVisibility(View.GONE);
            }
        }

        // 是否只显示语音消息
        ViewGroup.LayoutParams itemViewLp = itemView.getLayoutParams();
        // A zero height together with GONE collapses text rows while the adapter shows only voice
        // messages. WRAP_CONTENT and VISIBLE restore them otherwise.
        if (mAdapter.isOnlyShowVoiceMessage()) {
            itemViewLp.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            itemViewLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        if (mAdapter.isShowCheckBox()) {
            // Set after the audit listener, so when both modes are on, this toggle replaces the
            // audit one on the container.
            llMsgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        }

        // All click listeners are rebuilt on each bind so they act on the message now in the row,
        // not one from before recycling.
        mMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a receiver's snapchat message not yet opened is revealed. The general click
                // listener is called in every case.
                if (!mIsSender && msg.isSnapchat()) {
                    boolean isClickedSnapchatMsg = msg.getMessageStatus() == IMessage.MessageStatus.RECEIVE_LISTENED;
                    if (!isClickedSnapchatMsg) {
                        onClickSnapchatMessage(msg);
                    }
                }
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(msg);
                }
            }
        });
        mMsgTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, msg, getAdapterPosition());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        // Links found in the text go to the link listener, which may be unset; the link is dropped
        // in that case.
        mMsgTv.setOnUrlLinkClickListener(link -> {
            if (onLinkClickListener != null) {
                onLinkClickListener.onUrlLinkClick(link);
            }
        });
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(msg);
                }
            }
        });
    }

}
