/*
 * Binds one video message row in a chat list. applyStyle sets up the display name, date and avatar
 * from the list style, and onBind fills in the row for each message. onBind sets the time and
 * avatar, wires up clicks, reads the clip's length from its file and loads the thumbnail. It then
 * shows send status for outgoing rows, or the snapshot and audit views for incoming rows. State
 * that must outlive recycled holders lives in the ViewHolderController singleton: countdown text
 * views and timers keyed by session id, and the set of selected session ids. Adapter flags for
 * checkbox, audit and voice-only modes decide clickability and whether the row is shown at all.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

/**
 * Each holder is built for one side of the conversation, and that choice drives most branches in
 * onBind.
 */
public class VideoViewHolder<Message extends IMessage> extends BaseMessageViewHolder<Message>
        implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed for the holder's lifetime, so one holder is never rebound as the other side.
     */
    private final boolean mIsSender;

    private final RoundTextView mDateTv;
    private final TextView mDisplayNameTv;
    private final RoundImageView mAvatarIv;
    private final RoundImageView mPictureIv;
    private final ImageButton mResendIb;
    private final ProgressBar mSendingPb;

    // 阅后即焚
    private final TextView tvArrived, tvCountdown, tvClickCheck;
    private final CheckBox checkBox;
    private final ImageView ivFire;

    // 视频时长
    private final TextView tvVideoDuration;

    // 管理后台
    private final TextView tvAuditState;
    private final CheckBox cbSel;

    /**
     * Shared singleton, so countdowns and selections stay tied to session ids rather than to
     * holder instances that the list reuses.
     */
    private final ViewHolderController vhController;
    /**
     * onBind toggles whether its children are clickable and may replace its own click listener for
     * audit selection or checkbox mode.
     */
    private final ChildClickableLinearLayout llMsgContainer;

    /**
     * All child views are looked up once here, because the same holder is rebound many times as
     * the list scrolls.
     */
    public VideoViewHolder(View itemView, boolean isSender) {
        super(itemView);

        this.mIsSender = isSender;
        this.vhController = ViewHolderController.getInstance();

        this.llMsgContainer = ((ChildClickableLinearLayout) itemView.findViewById(R.id.ll_msg_container));
        this.mDateTv = ((RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_date));
        this.mAvatarIv = ((RoundImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar));
        this.mDisplayNameTv = ((TextView) itemView.findViewById(R.id.tv_display_name));
        this.mPictureIv = ((RoundImageView) itemView.findViewById(R.id.iv_picture));
        this.mResendIb = ((ImageButton) itemView.findViewById(R.id.aurora_ib_msgitem_resend));
        this.mSendingPb = ((ProgressBar) itemView.findViewById(R.id.aurora_pb_msgitem_sending));
        this.tvArrived = ((TextView) itemView.findViewById(R.id.tv_has_arrived));
        this.checkBox = ((CheckBox) itemView.findViewById(R.id.checkBox));
        this.ivFire = ((ImageView) itemView.findViewById(R.id.iv_fire));
        this.tvCountdown = ((TextView) itemView.findViewById(R.id.tv_countdown));
        this.tvClickCheck = ((TextView) itemView.findViewById(R.id.tv_click_to_check));

        this.tvAuditState = ((TextView) itemView.findViewById(R.id.tv_audit_state));
        this.tvVideoDuration = ((TextView) itemView.findViewById(R.id.tv_video_duration));
        this.cbSel = ((CheckBox) itemView.findViewById(R.id.cb_sel));
    }

    private Uri getFileUri(String fileUrl) {
        Uri retVal = null;
        try {
            if (fileUrl.startsWith("content://")) {
                retVal = Uri.parse(fileUrl);
            } else {
                retVal = Uri.fromFile(new File(fileUrl));
            }
        } catch (Exception e) {
            retVal = null;
        }
        return retVal;
    }

    private void onClickSnapchatMessage(final Message message) {
        vhController.startSnapchatCountdownTimer(message, tvCountdown, 5);

        // 更新状态
        message.setMessageStatus(IMessage.MessageStatus.RECEIVE_LISTENED);
    }

    /**
     * The sender or receiver flag picks which style switch governs the name. INVISIBLE keeps the
     * name's space in the layout, while hiding it still leaves onBind's visibility check false.
     */
    @Override
    public void applyStyle(MessageListStyle style) {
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
        mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(),
                style.getDatePaddingRight(), style.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());

        // The avatar size is written into the existing layout params, and they are set again so
        // the view is measured anew.
        ViewGroup.LayoutParams avatarParams = mAvatarIv.getLayoutParams();
        avatarParams.width = style.getAvatarWidth();
        avatarParams.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarParams);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }

    @Override
    public void onBind(final Message message) {
        // In checkbox or audit mode the children stop taking taps, so a tap reaches the container
        // listener set later in onBind.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox() && !mAdapter.isAuditMessage());

        String timeString = message.getTimeString();
        // Visibility is reset first because a recycled holder may have hidden the date for an
        // earlier message.
        mDateTv.setVisibility(View.VISIBLE);
        if (timeString == null || TextUtils.isEmpty(timeString)) {
            mDateTv.setVisibility(View.GONE);
        } else {
            mDateTv.setText(timeString);
        }

        // The name is filled in only when applyStyle left it visible, so applyStyle has to run
        // before onBind for names to appear.
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }

        // Without an image loader a default avatar is shown, and the thumbnail load further down
        // is skipped as well.
        if (mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv, message.getFromUser().getAvatarFilePath());
        } else {
            mAvatarIv.setImageResource(R.drawable.user_header_default);
        }

        // Returning true consumes the long press, so the normal click listener does not also fire.
        mPictureIv.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
            }
            return true;
        });

        // The remaining snapshot time is read back from the countdown label, so "3" gives 3. If
        // the label is not a number, such as empty text, the value stays 5. The extras map
        // replaces the message's extras on every click, and mime_type 2 is the same value used for
        // the video tag below.
        mPictureIv.setOnClickListener(view -> {
            if (mMsgClickListener != null) {
                int countdownSeconds = 5;
                try {
                    countdownSeconds = Integer.parseInt(tvCountdown.getText().toString());
                } catch (Exception e) {
                    countdownSeconds = 5;
                }
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("picture_view", mPictureIv);
                extras.put("picture_preview_time_remaining", countdownSeconds);
                extras.put("session_id", message.getSessionId());
                extras.put("mime_type", 2);

                message.setExtras(extras);

                mMsgClickListener.onMessageClick(message);
            }
        });

        mAvatarIv.setOnClickListener(view -> {
            if (mAvatarClickListener != null) {
                mAvatarClickListener.onAvatarClick(message);
            }
        });

        // 视频时长
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The message text is used as the video's location. Any failure to open it or read it
        // hides the duration label rather than breaking the bind.
        try {
            retriever.setDataSource(mContext, getFileUri(message.getText()));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int seconds;
            try {
                // The duration metadata is in milliseconds and integer division drops the
                // remainder, so "125400" becomes 125 seconds, shown as "02:05". A clip under one
                // second gives 0, and the label is hidden.
                seconds = Integer.parseInt(time) / 1000;
            } catch (Exception e) {
                // extractMetadata can return null when the key is missing, and parsing that lands
                // here.
                seconds = 0;
                tvVideoDuration.setVisibility(View.GONE);
            }
            if (seconds > 0) {
                // Minutes do not wrap into hours, so 3725 seconds is shown as "62:05".
                time = String.format(Locale.getDefault(), "%02d:%02d", (seconds / 60), (seconds % 60));
                tvVideoDuration.setText(time);
                tvVideoDuration.setVisibility(View.VISIBLE);
            } else {
                tvVideoDuration.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            tvVideoDuration.setVisibility(View.GONE);
        } finally {
            // Release runs in finally so the retriever is freed on every path, and its own
            // exception is swallowed so binding continues.
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }

        // The tags are attached to the picture view before loadImage is called. The tag keyed by
        // the fire drawable is true only for an incoming snapshot message.
        if (mImageLoader != null) {
            // 阅后即焚
            mPictureIv.setTag(R.drawable.ic_fire, message.isSnapchat() && !mIsSender);
            // 视频标识
            mPictureIv.setTag(R.id.iv_picture, 2);

            // The message text serves both as the thumbnail source and as the duration source
            // above, with the session id passed alongside.
            mImageLoader.loadImage(mPictureIv, message.getSessionId(), message.getText());
        }

        if (mIsSender) {
            // Each listed status sets all three status views, so a recycled row does not keep an
            // older state; a status not listed leaves them as they were.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    // The resend listener is attached only in the failed state. Other states hide
                    // the button rather than clearing its listener.
                    mResendIb.setOnClickListener(v -> {
                        if (mMsgStatusViewClickListener != null) {
                            mMsgStatusViewClickListener.onStatusViewClick(message);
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
            }
            // Target type 2 hides the arrived or read label whatever the send status is.
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }
            // Outgoing rows show only the fire mark for snapshots, never the countdown or the
            // click-to-check hint.
            ivFire.setVisibility(message.isSnapchat() ? View.VISIBLE : View.GONE);
            tvCountdown.setVisibility(View.GONE);
            tvClickCheck.setVisibility(View.GONE);
        } else {
            if (message.isSnapchat()) {
                // An incoming snapshot shows a solid color instead of its thumbnail, in a fixed
                // square.
                mPictureIv.setImageResource(R.color.aurora_msg_receive_bubble_pressed_color_1);

                // 100 dp is converted using the display density, so a density of 3 gives 300 px on
                // each side.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        mContext.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        mContext.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = mPictureIv.getLayoutParams();
                params.width = width;
                params.height = height;

                ivFire.setVisibility(View.VISIBLE);
                // Registering this label under the session id lets a running timer write to
                // whichever holder now shows the message. The label is visible only while a timer
                // exists for that id.
                vhController.putSnapchatCountdownTv(message.getSessionId(), tvCountdown);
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

            // Unaudited rows are red, displayed rows black and shielded rows grey. Only unaudited
            // and shielded rows can be selected, and any other status hides both the label and the
            // selection box.
            tvAuditState.setVisibility(View.VISIBLE);
            boolean showSel = true;
            switch (message.getAuditStatus()) {
                case UNAUDITED:
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    tvAuditState.setTextColor(Color.rgb(0xee, 0x00, 0x00));
                    break;
                case DISPLAYED:
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.rgb(0x00, 0x00, 0x00));
                    showSel = false;
                    break;
                case SHIELDED:
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(0xb5, 0xb5, 0xb5));
                    break;
                default:
                    tvAuditState.setVisibility(View.GONE);
                    showSel = false;
                    break;
            }
            if (mAdapter.isAuditMessage()) {
                // INVISIBLE keeps the box's space, so selectable and non-selectable rows stay
                // aligned.
                cbSel.setVisibility(showSel ? View.VISIBLE : View.INVISIBLE);
                if (showSel) {
                    // A tap toggles the box, mirrors the new state into the controller's set keyed
                    // by session id, and then notifies the listener with the checked state.
                    llMsgContainer.setOnClickListener(view -> {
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
                    // The checked state is restored from the controller, because the holder may
                    // last have shown another message.
                    cbSel.setChecked(vhController.isSelected(message.getSessionId()));
                } else {
                    // Clearing the listener stops a reused row from keeping the selection handler
                    // of an earlier message.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {
                cbSel.setVisibility(View.GONE);
            }
        }

        // In voice-only mode the row collapses to zero height and is hidden, so video rows take no
        // space in the list.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (mAdapter.isOnlyShowVoiceMessage()) {
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        // In checkbox mode a tap on the container toggles the box. This runs after the audit
        // listener and replaces it if both modes are on.
        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        if (mAdapter.isShowCheckBox()) {
            llMsgContainer.setOnClickListener(view -> {
                checkBox.toggle();
            });
        }
    }
}
