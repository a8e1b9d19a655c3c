/*
 * Binds a chat message whose text carries a JSON name card into one list row, showing the sender
 * avatar, the date, either the send status or the audit status, and the card's name, id and image.
 * applyStyle sizes and decorates the views from a MessageListStyle and, for received rows, stores
 * the online and offline bubble backgrounds that onBind later picks per message, so applyStyle has
 * to run before onBind. onBind reads adapter flags for check box mode, audit mode and voice-only
 * mode to decide visibility and click handling, and passes clicks to listeners held by the base
 * holder. Audit selections live in the shared ViewHolderController keyed by session id, so they
 * survive view recycling.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed at construction; onBind uses it to choose between the send-status branch and the
     * audit-status branch.
     */
    private final boolean mIsSender;
    private final RoundTextView tvDate;
    private final FrameLayout flContainer;
    private final LinearLayout llNameCard;
    private final RoundImageView ivAvatar;
    private final TextView tvDisplayName;
    private final ImageButton ibSendFail;
    private final ProgressBar pbSending;

    private final TextView tvNCName;
    private final TextView tvNCId;
    private final RoundImageView ivNCAvatar;
    private final TextView tvArrived;

    private final CheckBox checkBox;

    /**
     * Shared singleton, so a session id selected in one holder is seen by every holder that later
     * binds a message with that id.
     */
    private final ViewHolderController vhController = ViewHolderController.getInstance();
    private final ChildClickableLinearLayout llMsgContainer;
    private final TextView tvAuditState;
    private final CheckBox cbSel;
    /**
     * Set only by applyStyle on a receiving holder; until then both are null, and onBind would
     * clear the card background.
     */
    private Drawable offlineBackground;
    private Drawable onlineBackground;

    public NameCardViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;

        flContainer = itemView.findViewById(R.id.fl_location);
        tvDate = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        llNameCard = itemView.findViewById(R.id.ll_location);
        ivAvatar = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        tvDisplayName = itemView.findViewById(R.id.aurora_tv_msgitem_display_name);
        ibSendFail = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        pbSending = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        ivNCAvatar = itemView.findViewById(R.id.iv_nc_avatar);
        tvNCName = itemView.findViewById(R.id.tv_nc_name);
        tvNCId = itemView.findViewById(R.id.tv_nc_id);

        tvArrived = itemView.findViewById(R.id.tv_has_arrived);

        checkBox = itemView.findViewById(R.id.checkBox);
        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);

        tvAuditState = itemView.findViewById(R.id.tv_audit_state);
        cbSel = itemView.findViewById(R.id.cb_sel);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // Width is the window width times the bubble width fraction, truncated to int, e.g. 1080 *
        // 0.6 gives 648 pixels.
        flContainer.getLayoutParams().width = (int) (style.getWindowWidth() * style.getBubbleMaxWidth());
        if (mIsSender) {
            llNameCard.setBackground(style.getSendNameCardBubbleDrawable());
            if (style.getShowSenderDisplayName()) {
                tvDisplayName.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the name's space in the layout; onBind checks
                // this visibility to decide whether to fill in the name.
                tvDisplayName.setVisibility(View.INVISIBLE);
            }
        } else {// 在线和离线背景将在绑定方法中根据消息再进行设置
            onlineBackground = style.getReceiveBubbleOnlineDrawable();
            offlineBackground = style.getReceiveBubbleOfflineDrawable();

            if (style.getShowReceiverDisplayName()) {
                tvDisplayName.setVisibility(View.VISIBLE);
            } else {
                tvDisplayName.setVisibility(View.INVISIBLE);
            }
        }

        tvDisplayName.setTextSize(style.getDisplayNameTextSize());
        tvDisplayName.setTextColor(style.getDisplayNameTextColor());
        tvDisplayName.setPadding(style.getDisplayNamePaddingLeft(),
                style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(),
                style.getDisplayNamePaddingBottom());

        tvDate.setTextSize(style.getDateTextSize());
        tvDate.setTextColor(style.getDateTextColor());
        tvDate.setPadding(style.getDatePaddingLeft(),
                style.getDatePaddingTop(),
                style.getDatePaddingRight(),
                style.getDatePaddingBottom());
        tvDate.setBgCornerRadius(style.getDateBgCornerRadius());
        tvDate.setBgColor(style.getDateBgColor());

        // The layout params are changed in place and set back, so the avatar takes the new size on
        // its next layout.
        ViewGroup.LayoutParams avatarLP = ivAvatar.getLayoutParams();
        avatarLP.width = style.getAvatarWidth();
        avatarLP.height = style.getAvatarHeight();
        ivAvatar.setLayoutParams(avatarLP);
        ivAvatar.setBorderRadius(style.getAvatarRadius());
    }

    @Override
    public void onBind(final MESSAGE message) {
        // Children take clicks only when neither check box mode nor audit mode is on, so in those
        // modes taps reach the container's own click listener.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox() && !mAdapter.isAuditMessage());

        String time = message.getTimeString();
        // Reset to visible first because a recycled holder may still have the date hidden from an
        // earlier message.
        tvDate.setVisibility(View.VISIBLE);
        if (time != null && !TextUtils.isEmpty(time)) {
            tvDate.setText(time);
        } else {
            tvDate.setVisibility(View.GONE);
        }

        // Without an image loader the sender avatar falls back to the default header drawable.
        if (mImageLoader != null) {
            mImageLoader.loadAvatarImage(ivAvatar, message.getFromUser().getAvatarFilePath());
        } else {
            ivAvatar.setImageResource(R.drawable.user_header_default);
        }

        // Relies on the visibility chosen in applyStyle; a hidden name keeps whatever text it had
        // before.
        if (tvDisplayName.getVisibility() == View.VISIBLE) {
            tvDisplayName.setText(message.getFromUser().getDisplayName());
        }

        // Only the receive branch can set this, and only for UNAUDITED or SHIELDED messages.
        boolean showCB = false;// 审计消息是否显示checkbox
        if (mIsSender) {
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    pbSending.setVisibility(View.VISIBLE);
                    ibSendFail.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    pbSending.setVisibility(View.GONE);
                    ibSendFail.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    // A new listener is attached on every bind so the resend callback gets the
                    // message now shown, not one from an earlier bind.
                    ibSendFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    pbSending.setVisibility(View.GONE);
                    ibSendFail.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    pbSending.setVisibility(View.GONE);
                    ibSendFail.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    // Arrived and listened share the same text view and differ only in the string
                    // shown.
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    pbSending.setVisibility(View.GONE);
                    ibSendFail.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_read);
                    break;
            }
            // 目标类型为2的消息不显示送达情况
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }
        } else {
            // 通过判断是否是离线消息设置不同背景
            llNameCard.setBackground(message.isOffline() ? this.offlineBackground : this.onlineBackground);

            // Shown by default here; the default case below hides it for any other audit status.
            tvAuditState.setVisibility(View.VISIBLE);
            switch (message.getAuditStatus()) {
                case UNAUDITED:
                    showCB = true;
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    // Unaudited text is red, shielded text grey and displayed text black.
                    tvAuditState.setTextColor(Color.rgb(238, 0, 0));
                    break;
                case DISPLAYED:
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.BLACK);
                    break;
                case SHIELDED:
                    showCB = true;
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(181, 181, 181));
                    break;
                default:
                    tvAuditState.setVisibility(View.GONE);
                    break;
            }

            // In audit mode the selection box shows only for selectable messages; INVISIBLE keeps
            // row alignment for the rest.
            if (mAdapter.isAuditMessage()) {
                cbSel.setVisibility(showCB ? View.VISIBLE : View.INVISIBLE);
                if (showCB) {// 有选择按钮的执行相关操作
                    // A tap toggles the box, then adds or removes the session id in the shared
                    // controller before telling the selection listener the new checked state.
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
                    // The checked state is restored from the controller because this recycled box
                    // may still show an earlier message's state.
                    cbSel.setChecked(vhController.isSelected(message.getSessionId()));
                } else {
                    // Clears a selection listener that an earlier bind may have left on this
                    // recycled container.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {// 非审计消息不显示CheckBox
                cbSel.setVisibility(View.GONE);
            }
        }

        // 名片内容以JSON形式保存在消息文本中
        try {
            // The text must be a JSON object with the keys nmIdStr, nameStr and imageStr; text
            // that is not JSON, or a missing key, throws JSONException and goes to the fallback
            // below.
            JSONObject json = new JSONObject(message.getText());
            String nmIdStr = json.getString("nmIdStr");
            String nameStr = json.getString("nameStr");
            String imageStr = json.getString("imageStr");
            tvNCName.setText(nameStr);
            tvNCId.setText(nmIdStr);
            if (mImageLoader != null) {
                // The card image goes through the same avatar loader as the sender avatar, with
                // the same default drawable when no loader is set.
                mImageLoader.loadAvatarImage(ivNCAvatar, imageStr);
            } else {
                ivNCAvatar.setImageResource(R.drawable.user_header_default);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the name view gets the fallback text; the id and avatar views are cleared
            // here.
            tvNCName.setText("请更新到最新版本");
            tvNCId.setText("");
            ivNCAvatar.setImageResource(R.drawable.user_header_default);
        }

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Voice-only mode collapses the row to zero height and hides it; the else branch restores
        // both because the holder may be reused after the mode changes.
        if (mAdapter.isOnlyShowVoiceMessage()) {
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        // Set after the audit branch, so when check box mode and audit mode are both on, this
        // container listener replaces the audit one.
        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        if (mAdapter.isShowCheckBox()) {
            llMsgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        }
        // Card taps go to the message click listener; container taps are handled separately above.
        llNameCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
        llNameCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    // The position is read when the long click happens, not at bind time, so it
                    // follows any later list changes.
                    mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
                }
                // Returning true consumes the long click, so no plain click fires on the card
                // after it.
                return true;
            }
        });
        // Avatar taps report the message, from which the listener can reach the sender.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            }
        });
    }
}
