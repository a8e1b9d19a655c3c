/*
 * Renders a chat message whose text is a JSON object as a link card, either as a sender or as a
 * receiver item. applyStyle copies sizes, colours and the bubble drawable from MessageListStyle
 * onto the views, and onBind fills them for one message. onBind parses "linkType" to choose
 * between two alternative card layouts and a bubble tint, then sets the date, avatar, send status,
 * multi-select and click listeners. Each branch resets every view it touches, because a recycled
 * holder keeps the state of the message it showed before. onBind shows the display name only if
 * applyStyle has already made it visible, so applyStyle has to run first.
 */
package net.evdenex.imui.msglist.messages;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超链接消息布局
 */
public class HypertextViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {

    /**
     * Fixed at construction; it selects the display-name view, the bubble drawable, the padding
     * side and whether send-status views are updated.
     */
    private final boolean mIsSender;

    /**
     * Bubble container: its background comes from applyStyle, its tint and padding from onBind,
     * and it takes the message click and long-click.
     */
    private final LinearLayout llCustom;
    /**
     * Card layout for link types 0, 3 and any unknown type; onBind keeps exactly one of this and
     * llMsgStyle2 visible.
     */
    private final LinearLayout llMsgStyle1;
    /**
     * Card layout for link types -100, -101 and -102, showing a title strip above the link text.
     */
    private final LinearLayout llMsgStyle2;
    private final RoundTextView mDateTv;
    private final RoundImageView mAvatarIv;
    private final TextView mDisplayNameTv;
    private final ImageButton mResendIb;
    private final ProgressBar mSendingPb;
    private final TextView tvTitle;
    private final ImageView ivThumbnail;
    // 已收到消息
    private final TextView tvArrived;
    /**
     * Shown only in multi-select mode, where a tap on llMsgContainer toggles it.
     */
    private final CheckBox checkBox;
    private final ChildClickableLinearLayout llMsgContainer;

    /**
     * Title and content views of the second layout, filled only when that layout is visible.
     */
    private final TextView tvTitle2;
    private final TextView tvContent2;

    public HypertextViewHolder(View itemView, boolean isSender) {
        super(itemView);
        this.mIsSender = isSender;

        llCustom = (LinearLayout) itemView.findViewById(R.id.ll_custom);
        llMsgStyle1 = (LinearLayout) itemView.findViewById(R.id.ll_msg_style1);
        llMsgStyle2 = (LinearLayout) itemView.findViewById(R.id.ll_msg_style2);
        mDateTv = (RoundTextView) itemView.findViewById(R.id.aurora_tv_msgitem_date);
        mAvatarIv = (RoundImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);

        // Sender and receiver item layouts put the name in different views, so the id depends on
        // the side.
        if (isSender) {
            mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        } else {
            mDisplayNameTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }

        mResendIb = (ImageButton) itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingPb = (ProgressBar) itemView.findViewById(R.id.aurora_pb_msgitem_sending);

        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ivThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        tvArrived = (TextView) itemView.findViewById(R.id.tv_has_arrived);

        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        llMsgContainer = (ChildClickableLinearLayout) itemView.findViewById(R.id.ll_msg_container);

        tvTitle2 = (TextView) itemView.findViewById(R.id.tv_title2);
        tvContent2 = (TextView) itemView.findViewById(R.id.tv_content2);
    }

    @Override
    public void applyStyle(MessageListStyle messageListStyle) {
        if (mIsSender) {
            this.llCustom.setBackground(messageListStyle.getSendLeaveMessageBubbleDrawable());
            // INVISIBLE rather than GONE keeps the name's space in the layout, so item height does
            // not change with the setting.
            if (messageListStyle.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        } else {
            this.llCustom.setBackground(messageListStyle.getReceiveBubbleLeaveMessageDrawable());
            if (messageListStyle.getShowReceiverDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            } else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        }

        mDisplayNameTv.setTextSize(messageListStyle.getDisplayNameTextSize());
        mDisplayNameTv.setTextColor(messageListStyle.getDisplayNameTextColor());
        mDisplayNameTv.setPadding(messageListStyle.getDisplayNamePaddingLeft(),
                messageListStyle.getDisplayNamePaddingTop(),
                messageListStyle.getDisplayNamePaddingRight(),
                messageListStyle.getDisplayNamePaddingBottom());

        mDateTv.setTextSize(messageListStyle.getDateTextSize());
        mDateTv.setTextColor(messageListStyle.getDateTextColor());
        mDateTv.setPadding(messageListStyle.getDatePaddingLeft(),
                messageListStyle.getDatePaddingTop(),
                messageListStyle.getDatePaddingRight(),
                messageListStyle.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(messageListStyle.getDateBgCornerRadius());
        mDateTv.setBgColor(messageListStyle.getDateBgColor());

        // Width and height are written into the existing LayoutParams and reassigned so the new
        // avatar size takes effect.
        ViewGroup.LayoutParams avatarParams = mAvatarIv.getLayoutParams();
        avatarParams.width = messageListStyle.getAvatarWidth();
        avatarParams.height = messageListStyle.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarParams);
        mAvatarIv.setBorderRadius(messageListStyle.getAvatarRadius());

        // The cap is a fraction of the window width: for example, a window width of 1080 and a
        // bubble fraction of 0.8 give a maximum of 864 px.
        tvContent2.setMaxWidth((int) (messageListStyle.getWindowWidth() * messageListStyle.getBubbleMaxWidth()));

        tvContent2.setLineSpacing(messageListStyle.getLineSpacingExtra(),
                messageListStyle.getLineSpacingMultiplier());
    }

    @Override
    public void onBind(final MESSAGE message) {
        String date = message.getTimeString();
        // Visibility is set again here because a recycled item may have hidden the date for an
        // earlier message.
        this.mDateTv.setVisibility(View.VISIBLE);
        if (date != null && !TextUtils.isEmpty(date)) {
            this.mDateTv.setText(date);
        } else {
            this.mDateTv.setVisibility(View.GONE);
        }
        // Without an image loader, every avatar falls back to the default drawable.
        if (mImageLoader != null) {
            this.mImageLoader.loadAvatarImage(this.mAvatarIv, message.getFromUser().getAvatarFilePath());
        } else {
            this.mAvatarIv.setImageResource(R.drawable.user_header_default);
        }
        // The name is filled only when applyStyle has already made this view visible.
        if (this.mDisplayNameTv.getVisibility() == View.VISIBLE) {
            this.mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }

        // 消息内容为 JSON，按 linkType 选择布局
        try {
            // Malformed text, a missing "linkType", or a missing "linkTitle" in a chosen case all
            // throw JSONException and end in the catch block.
            JSONObject resObj = new JSONObject(message.getText());
            final int linkType = resObj.getInt("linkType");
            switch (linkType) {
                case 0:
                    llMsgStyle1.setVisibility(View.VISIBLE);
                    llMsgStyle2.setVisibility(View.GONE);
                    tvTitle.setText(resObj.getString("linkTitle"));
                    ivThumbnail.setImageResource(R.drawable.ic_sign_in);
                    // ColorStateList takes the first state set that matches, so the empty set,
                    // which matches every state, has to stay last or it would hide the selected
                    // and pressed colours.
                    llCustom.setBackgroundTintList(new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{android.R.attr.state_pressed},
                                    new int[]{}
                            },
                            new int[]{
                                    ContextCompat.getColor(mContext, R.color.aurora_msg_receive_bubble_selected_color_2),
                                    ContextCompat.getColor(mContext, R.color.aurora_msg_receive_bubble_pressed_color_2),
                                    ContextCompat.getColor(mContext, R.color.aurora_msg_receive_bubble_default_color_2),
                            }
                    ));
                    // Clears the fixed width left by the -100 to -102 cases when this holder is
                    // reused.
                    tvContent2.setMinWidth(0);
                    break;
                case 3:
                    llMsgStyle1.setVisibility(View.VISIBLE);
                    llMsgStyle2.setVisibility(View.GONE);
                    tvTitle.setText(resObj.getString("linkTitle"));
                    ivThumbnail.setImageResource(R.drawable.ic_sign_in_verify);
                    // A list with one empty state set gives the same tint in every state, so
                    // pressing does not change the colour.
                    llCustom.setBackgroundTintList(new ColorStateList(
                            new int[][]{new int[]{}},
                            new int[]{0xFF4381F0}
                    ));
                    tvContent2.setMinWidth(0);
                    break;
                // These three types share the second layout and differ only in the colour of the
                // title strip.
                case -100:
                case -101:
                case -102:
                    llMsgStyle1.setVisibility(View.GONE);
                    llMsgStyle2.setVisibility(View.VISIBLE);
                    tvTitle2.setText(resObj.getString("linkTitle"));
                    tvContent2.setText(resObj.getString("link"));
                    if (linkType == -101) {
                        tvTitle2.setBackgroundColor(0xFFF4511E);
                    } else {
                        tvTitle2.setBackgroundColor(0xFFB71C1C);
                    }
                    llCustom.setBackgroundTintList(new ColorStateList(
                            new int[][]{new int[]{}},
                            new int[]{Color.WHITE}
                    ));
                    // Making the minimum equal to the maximum fixes the content width: in the 864
                    // px example, the link text is always 864 px wide however short it is.
                    tvContent2.setMinWidth(tvContent2.getMaxWidth());
                    break;
                // Unknown link types show a prompt asking the user to update to the latest
                // version, with no thumbnail and no tint.
                default:
                    llMsgStyle1.setVisibility(View.VISIBLE);
                    llMsgStyle2.setVisibility(View.GONE);
                    tvTitle.setText("请更新到最新版本");
                    ivThumbnail.setImageDrawable(null);
                    llCustom.setBackgroundTintList(null);
                    tvContent2.setMinWidth(0);
                    break;
            }
        } catch (JSONException e) {
            // A parse failure shows the same update prompt in the first layout.
            e.printStackTrace();
            llMsgStyle1.setVisibility(View.VISIBLE);
            llMsgStyle2.setVisibility(View.GONE);
            tvTitle.setText("请更新到最新版本");
        }

        // 气泡中间间距
        int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mContext.getResources().getDisplayMetrics());
        // The 6 dp gap is turned into pixels for the screen's density (18 px at density 3) and
        // goes on the side that faces the avatar.
        if (mIsSender) {
            llCustom.setPadding(0, 0, textPadding, 0);
        } else {
            llCustom.setPadding(textPadding, 0, 0, 0);
        }

        // Each status case sets all three status views, so nothing shown for an earlier status
        // stays visible after reuse.
        if (mIsSender) {
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    this.mSendingPb.setVisibility(View.VISIBLE);
                    this.mResendIb.setVisibility(View.GONE);
                    this.tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    this.mSendingPb.setVisibility(View.GONE);
                    this.mResendIb.setVisibility(View.VISIBLE);
                    this.tvArrived.setVisibility(View.GONE);
                    // The resend listener is attached only here; for other statuses the button is
                    // hidden, so its older listener cannot be reached.
                    this.mResendIb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMsgStatusViewClickListener != null) {
                                mMsgStatusViewClickListener.onStatusViewClick(message);
                            }
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    this.mSendingPb.setVisibility(View.GONE);
                    this.mResendIb.setVisibility(View.GONE);
                    this.tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    this.mSendingPb.setVisibility(View.GONE);
                    this.mResendIb.setVisibility(View.GONE);
                    this.tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    this.mSendingPb.setVisibility(View.GONE);
                    this.mResendIb.setVisibility(View.GONE);
                    this.tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_read);
                    break;
                default:
                    break;
            }

            // For target type 2, the arrived or read label is hidden whatever the status.
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }
        }


        // Voice-only mode hides this item completely: height 0 plus GONE. The else branch restores
        // both for reused holders.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (mAdapter.isOnlyShowVoiceMessage()) {
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        // multi select
        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        // In multi-select mode, child views stop taking clicks and a tap anywhere in the container
        // toggles the checkbox. Otherwise, child clicks are restored and the container listener is
        // removed.
        if (mAdapter.isShowCheckBox()) {
            llMsgContainer.setChildClickable(false);
            llMsgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        } else {
            llMsgContainer.setChildClickable(true);
            llMsgContainer.setOnClickListener(null);
        }

        // Listeners are looked up when the click happens, so a listener set after binding still
        // gets the event.
        llCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
        // Returning true consumes the long press, so no ordinary click fires after it.
        llCustom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(v, message, getAdapterPosition());
                }
                return true;
            }
        });

        // A click listener makes tvContent2 clickable and keeps its taps from reaching llCustom,
        // so it forwards the same message-click callback.
        tvContent2.setOnClickListener(v -> {
            if (this.mMsgClickListener != null) {
                this.mMsgClickListener.onMessageClick(message);
            }
        });

        // The avatar click reports the whole message, and the receiver reads the sender from it.
        this.mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAvatarClickListener != null) {
                    mAvatarClickListener.onAvatarClick(message);
                }
            }
        });
    }
}
