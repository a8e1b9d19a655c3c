/*
 * Binds picture messages in the chat list to their row views, covering both the sender layout and
 * the receiver layout. The constructor looks up every child view once. `applyStyle` then sets the
 * display name visibility, and `onBind` reads that visibility, so the style must be applied before
 * binding for names to be filled in. `onBind` sets listeners and visibility on each call because
 * rows are recycled. It splits into a sender branch for delivery status and a receiver branch for
 * burn-after-reading pictures and audit state. State that outlives a row is kept in the shared
 * `ViewHolderController`: countdown timers, countdown views and selected session ids.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

public class PictureViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Shared singleton that keeps snapchat countdown timers, the countdown view for each session
     * id and the set of selected session ids across recycled rows.
     */
    private final ViewHolderController vhController;

    /**
     * Fixed at construction; it chooses which display name view is used and which branch of
     * `onBind` runs.
     */
    private final boolean mIsSender;

    private final RoundImageView mPictureIv;

    private final RoundImageView mAvatarIv;
    private final ImageButton mResendIb;
    private final ProgressBar mSendingPb;
    private final TextView mDisplayNameTv;
    private final RoundTextView mDateTv;
    private final TextView tvArrived;
    private final CheckBox checkBox;
    private final ChildClickableLinearLayout llMsgContainer;

    private final ImageView ivFire;
    private final TextView tvCountdown;
    private final TextView tvClickCheck;
    private final TextView tvAuditState;
    private final CheckBox cbSel;

    public PictureViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        vhController = ViewHolderController.getInstance();

        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        // Sender and receiver layouts use different ids for the display name, so the id is chosen
        // by side.
        if (isSender) {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        } else {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
        mPictureIv = itemView.findViewById(R.id.iv_picture);
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        tvArrived = itemView.findViewById(R.id.tv_has_arrived);
        checkBox = itemView.findViewById(R.id.checkBox);
        ivFire = itemView.findViewById(R.id.iv_fire);
        tvCountdown = itemView.findViewById(R.id.tv_countdown);
        tvClickCheck = itemView.findViewById(R.id.tv_click_to_check);
        tvAuditState = itemView.findViewById(R.id.tv_audit_state);
        cbSel = itemView.findViewById(R.id.cb_sel);
    }

    private void onClickSnapchatMessage(MESSAGE message) {
        int timeRemaining = 5;
        vhController.startSnapchatCountdownTimer(message, tvCountdown, timeRemaining);
        message.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // Hidden names use `INVISIBLE` rather than `GONE`, so they still take up space. `onBind`
        // later fills the name only when this leaves it `VISIBLE`.
        if (mIsSender) {
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        } else {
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
        mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(), style.getDatePaddingRight(),
                style.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());

        // The existing layout params object is edited and then reassigned so the new avatar size
        // takes effect.
        ViewGroup.LayoutParams avatarLp = mAvatarIv.getLayoutParams();
        avatarLp.width = style.getAvatarWidth();
        avatarLp.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarLp);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }

    @Override
    public void onBind(final MESSAGE message) {
        // In checkbox or audit mode the children stop taking clicks, so taps reach the container's
        // own click listener set further down.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox() && !mAdapter.isAuditMessage());

        String date = message.getTimeString();
        // Visibility is reset first because a recycled row may have hidden the date for an earlier
        // message; a null or empty time string hides it again.
        mDateTv.setVisibility(View.VISIBLE);
        if (date != null && !TextUtils.isEmpty(date)) {
            mDateTv.setText(date);
        } else
            mDateTv.setVisibility(View.GONE);

        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }
        // Without an image loader the avatar falls back to the bundled default header image.
        if (mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv,
                    message.getFromUser().getAvatarFilePath());
        } else {
            mAvatarIv.setImageResource(R.drawable.user_header_default);
        }
        // Returning true consumes the long press, so the short click listener does not also fire.
        mPictureIv.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
            }
            return true;
        });
        mPictureIv.setOnClickListener(v -> {
            if (mMsgClickListener != null) {
                // The remaining preview time defaults to 5. If the countdown view shows "3", the
                // value 3 is passed on; empty or non-numeric text makes parsing throw and leaves
                // 5.
                int timeRemaining = 5;
                try {
                    timeRemaining = Integer.parseInt(tvCountdown.getText().toString());
                } catch (Exception e) {

                }
                // A new extras map replaces the message's extras on every click. It carries the
                // picture view, the remaining time, the session id and a mime type of 1 to the
                // click listener.
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("picture_view", mPictureIv);
                extras.put("picture_preview_time_remaining", timeRemaining);  // 预览剩余时间
                extras.put("session_id", message.getSessionId());
                extras.put("mime_type", 1);

                message.setExtras(extras);
                mMsgClickListener.onMessageClick(message);
            }
        });
        mAvatarIv.setOnClickListener(v -> {
            if (mAvatarClickListener != null) {
                mAvatarClickListener.onAvatarClick(message);
            }
        });
        // Tags are set on the view before `loadImage` receives it. The `ic_fire` key holds whether
        // this is a received snapchat picture, and the `iv_picture` key holds 1.
        if (mImageLoader != null) {
            mPictureIv.setTag(R.drawable.ic_fire, message.isSnapchat() && !mIsSender);
            mPictureIv.setTag(R.id.iv_picture, 1);
            mImageLoader.loadImage(mPictureIv, message.getSessionId(), message.getText());
        }

        if (mIsSender) {
            // Statuses not listed here leave the progress bar, resend button and arrival label as
            // a previous bind left them.
            switch (message.getMessageStatus()) {
                case SEND_GOING: {
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                }
                case SEND_FAILED: {
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    // The resend listener is only attached in the failed state; tapping it passes
                    // the message to the status view listener.
                    mResendIb.setOnClickListener(v -> {
                        if (mMsgStatusViewClickListener != null) {
                            mMsgStatusViewClickListener.onStatusViewClick(message);
                        }
                    });
                    break;
                }
                case SEND_SUCCEED: {
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                }
                case SEND_ARRIVED: {
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                }
                case SEND_LISTENED: {
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_read);
                    break;
                }
            }
            // target type 2: no arrival state is shown
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }

            // On the sender side the fire icon only marks a snapchat picture; the countdown and
            // "click to check" hint never show.
            ivFire.setVisibility(message.isSnapchat() ? View.VISIBLE : View.GONE);
            tvCountdown.setVisibility(View.GONE);
            tvClickCheck.setVisibility(View.GONE);
        } else {
            if (message.isSnapchat()) {
                // A received snapchat picture shows a placeholder in a fixed 100dp square. On a
                // display density of 2.0 that makes `width` 200 pixels. This placeholder is set
                // after the load request above.
                mPictureIv.setImageResource(R.drawable.ic_placeholder);
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams lp = mPictureIv.getLayoutParams();
                lp.width = width;
                lp.height = width;

                ivFire.setVisibility(View.VISIBLE);

                // Registering this view under the session id lets the controller's timer update
                // whichever row currently shows the message.
                vhController.putSnapchatCountdownTv(message.getSessionId(), tvCountdown);
                // The countdown shows only if a timer for this session is already running, for
                // example when a row is rebound in the middle of a countdown.
                if (vhController.hasSnapchatCountdownTimer(message.getSessionId())) {
                    tvCountdown.setVisibility(View.VISIBLE);
                } else {
                    tvCountdown.setVisibility(View.GONE);
                }
                tvClickCheck.setVisibility(View.VISIBLE);
            } else {
                ivFire.setVisibility(View.GONE);
                tvCountdown.setVisibility(View.GONE);
                tvClickCheck.setVisibility(View.GONE);
            }

            tvAuditState.setVisibility(View.VISIBLE);
            // Unaudited and shielded messages can be selected in audit mode; displayed messages
            // cannot. Any other status hides the audit label.
            boolean showCb;
            switch (message.getAuditStatus()) {
                case UNAUDITED: {
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    tvAuditState.setTextColor(Color.rgb(238, 0, 0));
                    showCb = true;
                    break;
                }
                case DISPLAYED: {
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.rgb(0, 0, 0));
                    showCb = false;
                    break;
                }
                case SHIELDED: {
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(181, 181, 181));
                    showCb = true;
                    break;
                }
                default: {
                    tvAuditState.setVisibility(View.GONE);
                    showCb = false;
                }
            }

            if (mAdapter.isAuditMessage()) {
                // Unselectable rows use `INVISIBLE` so the checkbox column keeps its width and
                // rows stay aligned.
                cbSel.setVisibility(showCb ? View.VISIBLE : View.INVISIBLE);
                if (showCb) {
                    // A tap on the container toggles the checkbox, records or drops the session id
                    // in the controller's selection, then reports the new checked state to the
                    // listener.
                    llMsgContainer.setOnClickListener(v -> {
                        cbSel.toggle();
                        if (cbSel.isChecked()) {
                            vhController.addMessageSessionId(message.getSessionId());
                        } else {
                            vhController.removeMessageSessionId(message.getSessionId());
                        }
                        if (onSelectedMessageListener != null) {
                            onSelectedMessageListener.onSelected(message, cbSel.isChecked());
                        }
                    });
                    // The checked state comes from the controller rather than the recycled view,
                    // so selections survive scrolling.
                    cbSel.setChecked(vhController.isSelected(message.getSessionId()));
                } else {
                    // Clearing the listener stops a recycled row from keeping a selection handler
                    // from an earlier selectable message.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {
                cbSel.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // In voice-only mode picture rows collapse to zero height and are hidden instead of being
        // removed from the adapter. Otherwise the height is restored because a recycled row may
        // have been collapsed.
        if (mAdapter.isOnlyShowVoiceMessage()) {
            layoutParams.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }
        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        // This listener is set last, so when checkbox mode and audit mode are both on, a container
        // tap toggles this checkbox instead of the audit one.
        if (mAdapter.isShowCheckBox()) {
            llMsgContainer.setOnClickListener(v -> checkBox.toggle());
        }
    }
}
