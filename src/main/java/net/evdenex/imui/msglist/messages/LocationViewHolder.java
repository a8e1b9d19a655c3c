/*
 * Binds a chat message whose text is a JSON location record to a list row, showing a place title,
 * address and a static map image requested at the map view's laid-out size. The constructor looks
 * up the views once, applyStyle copies bubble, name, date and avatar styling from a
 * MessageListStyle, and onBind fills the row for one message each time it is shown or recycled. On
 * the sender side onBind shows sending progress, resend and arrival or read state. On the receiver
 * side it shows the audit label and, in audit mode, a selection box whose state is kept in the
 * ViewHolderController by session id. Receiver bubbles take the background that applyStyle stored,
 * so applyStyle must run before onBind.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class LocationViewHolder<MESSAGE extends IMessage>
        extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Obtained from ViewHolderController.getInstance(). Audit selection is read from and written
     * to it by session id, so a recycled row restores the checked state of the message it now
     * shows.
     */
    private final ViewHolderController vhController = ViewHolderController.getInstance();

    private final LinearLayout llLocation;
    private final TextView tvTitle,tvAddress;
    private final ImageView ivMap;

    private final TextView tvArrived;

    /**
     * Fixed at construction. It picks the display name view here and the sender or receiver branch
     * in applyStyle and onBind.
     */
    private final boolean mIsSender;
    private final ProgressBar mSendingPb;
    private final ImageButton mResendIb;
    private final TextView mDisplayNameTv;
    private final RoundTextView mDateTv;
    private final RoundImageView mAvatarIv;

    /**
     * Multi-select box shown when the adapter is in check-box mode. A tap on the message container
     * toggles it.
     */
    private final CheckBox checkBox;

    private final ChildClickableLinearLayout llMsgContainer;

    private final TextView tvAuditState;

    /**
     * Audit selection box, shown only for receiver messages in audit mode whose audit status is
     * unaudited or shielded.
     */
    private final CheckBox cbSel;
    /**
     * Receiver bubble background saved by applyStyle and applied in every onBind. It stays null
     * until applyStyle has run.
     */
    private Drawable onlineBackground;
    private Drawable offlineBackground;

    public LocationViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;
        llLocation = (LinearLayout)itemView.findViewById(R.id.ll_location);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        // The name label is looked up under a different id for each side.
        if(isSender) {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        } else {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvAddress = itemView.findViewById(R.id.tv_address);
        ivMap = itemView.findViewById(R.id.iv_map);
        tvArrived = itemView.findViewById(R.id.tv_has_arrived);
        checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);
        tvAuditState = itemView.findViewById(R.id.tv_audit_state);
        cbSel = itemView.findViewById(R.id.cb_sel);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        if (mIsSender) {
            // The sender bubble background is set once here and is not touched in onBind, unlike
            // the receiver side.
            llLocation.setBackground(style.getSendLeaveMessageBubbleDrawable());
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the name's space in the layout, so a hidden
                // name does not shift the bubble.
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Receiver backgrounds are only stored here. onBind applies onlineBackground to the
            // bubble on each bind.
            onlineBackground = style.getReceiveBubbleLeaveMessageDrawable();
            offlineBackground = style.getReceiveBubbleOfflineDrawable();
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

        // The existing layout params are edited and set back so the avatar is measured at the
        // style's width and height.
        ViewGroup.LayoutParams avatarParams = mAvatarIv.getLayoutParams();
        avatarParams.width = style.getAvatarWidth();
        avatarParams.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarParams);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());
    }

    @Override
    public void onBind(MESSAGE message) {
        // Children take clicks only when neither check-box mode nor audit mode is on. In those
        // modes the container's own listener, set further down, handles taps.
        llMsgContainer.setChildClickable(!mAdapter.isShowCheckBox()&&!mAdapter.isAuditMessage());

        /*************** 启始位置显示时间 *****************/
        String timeString = message.getTimeString();
        mDateTv.setVisibility(View.VISIBLE);
        // A null or empty time string hides the date view, so only messages that carry a time show
        // one.
        if (timeString != null && !TextUtils.isEmpty(timeString)) {
            mDateTv.setText(timeString);
        } else {
            mDateTv.setVisibility(View.GONE);
        }

        if (mImageLoader != null) {
            // This needs the message to have a sender user. Its avatar path goes to the loader,
            // and without a loader the default header image is shown.
            mImageLoader.loadAvatarImage(mAvatarIv, message.getFromUser().getAvatarFilePath());
        } else {
            mAvatarIv.setImageResource(R.drawable.user_header_default);
        }

        // Visibility was fixed by applyStyle, so the name text is filled only when that style
        // shows it.
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }

        /*************** 发送状态 已发送/送达/正在发送***************/
        if (mIsSender) {
            // Each listed status sets all three indicators, because the row may still show another
            // message's status from before recycling.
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
                    // The listener captures this message, so a tap on resend reports the message
                    // currently bound. A later bind replaces the listener.
                    mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(message);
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
            }
            // Target type 2 hides the arrival or read label, whatever the status switch chose
            // above.
            if (message.getTargetType() == 2 ) {
                tvArrived.setVisibility(View.GONE);
            }
        } else {
            llLocation.setBackground(onlineBackground);
            tvAuditState.setVisibility(View.VISIBLE);
            // This is set true only for UNAUDITED and SHIELDED. It decides whether the audit
            // selection box is shown and whether the container becomes tappable.
            boolean visible = false;
            switch (message.getAuditStatus()) {
                case UNAUDITED:
                    tvAuditState.setText(R.string.msg_status_unaudited);
                    tvAuditState.setTextColor(Color.rgb(0xEE, 0x00, 0x00));
                    visible = true;
                    break;
                case DISPLAYED:
                    tvAuditState.setText(R.string.msg_status_displayed);
                    tvAuditState.setTextColor(Color.BLACK);
                    break;
                case SHIELDED:
                    tvAuditState.setText(R.string.msg_status_shielded);
                    tvAuditState.setTextColor(Color.rgb(0xB5, 0xB5, 0xB5));
                    visible = true;
                    break;
                default:
                    // Any other audit status hides the label that was made visible above.
                    tvAuditState.setVisibility(View.GONE);
                    break;
            }
            if (mAdapter.isAuditMessage()) {
                // INVISIBLE keeps the box's space, so selectable and non-selectable rows stay
                // aligned.
                cbSel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (visible) {
                    // A tap toggles the box, then records or drops the session id in the
                    // controller, and only then notifies the listener. The listener therefore sees
                    // the controller already updated.
                    llMsgContainer.setOnClickListener(v -> {
                        cbSel.toggle();
                        if (cbSel.isChecked()) {
                            vhController.addMessageSessionId(message.getSessionId());
                        } else {
                            vhController.removeMessageSessionId(message.getSessionId());
                        }
                        if ( onSelectedMessageListener != null ) {
                            onSelectedMessageListener.onSelected(message, cbSel.isChecked());
                        }
                    });
                    // This restores the checked state from the controller after recycling.
                    // setChecked does not trigger the container's click listener, so no selection
                    // callback fires here.
                    cbSel.setChecked(vhController.isSelected(message.getSessionId()));
                } else {
                    // This clears any listener left from a previous binding, so a non-selectable
                    // row ignores taps.
                    llMsgContainer.setOnClickListener(null);
                }
            } else {
                cbSel.setVisibility(View.GONE);
            }
        }

        // The text must hold poiname, address, latitude, longitude and zoom; if any is missing or
        // of the wrong type, the title shows the update prompt and the address and map are cleared.
        try {
            String strLocation = message.getText();
            JSONObject obj = new JSONObject(strLocation);
            String poiName = obj.getString("poiname");
            String address = obj.getString("address");
            double latitude = obj.getDouble("latitude");
            double longitude = obj.getDouble("longitude");
            // The stored zoom is lowered by one before the map request. A record with zoom 15 asks
            // for zoom 14.
            int zoom = obj.getInt("zoom") -1;

            tvTitle.setText(poiName);
            tvAddress.setText(address);

            // Wait for layout so the static map can be requested at the view's actual size
            ivMap.post(new Runnable() {
                @Override
                public void run() {
                    // Inside post the view has been laid out, so width and height are its measured
                    // pixel size.
                    int width = ivMap.getWidth();
                    int height = ivMap.getHeight();
                    // Longitude comes before latitude in the location pair. For example, longitude
                    // 116.4, latitude 39.9, zoom 14 and a 300 by 200 view give
                    // location=116.4,39.9&zoom=14&size=300*200.
                    String url = "https://restapi.amap.com/v3/staticmap?key=YOUR_AMAP_KEY&location=" + longitude + "," + latitude + "&zoom=" + zoom+"&size="+width + "*"+height;

                    if (mImageLoader != null) {
                        // Without an image loader the map view keeps whatever image it already
                        // had.
                        mImageLoader.loadMapImage(ivMap,url);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            tvTitle.setText("请更新到最新版本");
            tvAddress.setText("");
            // Clearing the map drawable keeps a recycled row from showing the previous message's
            // map.
            ivMap.setImageDrawable(null);
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // In voice-only mode the location row is collapsed to zero height and hidden, so it takes
        // no space in the list. Otherwise both are restored, since a recycled row may have been
        // collapsed.
        if (mAdapter.isOnlyShowVoiceMessage()) {
            layoutParams.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        if ( mAdapter.isShowCheckBox() ) {
            // This runs after the audit branch, so in check-box mode this listener replaces any
            // audit listener set on the container above.
            llMsgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        }

        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });

        llLocation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    // getAdapterPosition is read at press time, so it gives the row's current
                    // position rather than the one at bind.
                    mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
                }
                // Returning true consumes the long press, so a normal click is not also delivered.
                return true;
            }
        });

        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            }
        });
    }
}
