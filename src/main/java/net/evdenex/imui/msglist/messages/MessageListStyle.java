package net.evdenex.imui.msglist.messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.Style;

/**
 * The look of the message rows, read from the MessageList attributes with the library's
 * defaults. Bubble drawables come from the attributes or the library's bubble art.
 */
public class MessageListStyle extends Style {

    private int windowWidth;
    private float bubbleMaxWidth;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier;
    private int sendBubbleTextSize;
    private int receiveBubbleTextSize;
    private Drawable sendingProgressDrawable;
    private Drawable sendingIndeterminateDrawable;
    private boolean showSenderDisplayName;
    private boolean showReceiverDisplayName;
    private int displayNameTextSize;
    private int displayNameTextColor;
    private int displayNamePadding;
    private int dateTextSize;
    private int dateTextColor;
    private int datePaddingLeft;
    private int datePaddingTop;
    private int datePaddingRight;
    private int datePaddingBottom;
    private int dateBgCornerRadius;
    private int dateBgColor;
    private int avatarWidth;
    private int avatarHeight;
    private int avatarRadius;
    private int sendVoiceDrawable;
    private int receiveVoiceDrawable;
    private int playSendVoiceAnim;
    private int playReceiveVoiceAnim;
    private Drawable sendBubbleDrawable;
    private Drawable receiveBubbleDrawable;

    public MessageListStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MessageListStyle parse(Context context, AttributeSet attrs) {
        MessageListStyle style = new MessageListStyle(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageList);
        style.windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        style.bubbleMaxWidth = a.getFloat(R.styleable.MessageList_bubbleMaxWidth, 0.7f);
        style.lineSpacingExtra = a.getDimensionPixelSize(R.styleable.MessageList_lineSpacingExtra,
                style.getDimension(R.dimen.aurora_line_spacing_extra_default));
        style.lineSpacingMultiplier = a.getFloat(R.styleable.MessageList_lineSpacingMultiplier, 1.0f);
        style.sendBubbleTextSize = a.getDimensionPixelSize(R.styleable.MessageList_sendTextSize,
                style.getDimension(R.dimen.aurora_size_send_text));
        style.receiveBubbleTextSize = a.getDimensionPixelSize(R.styleable.MessageList_receiveTextSize,
                style.getDimension(R.dimen.aurora_size_receive_text));
        style.sendingProgressDrawable = a.getDrawable(R.styleable.MessageList_sendingProgressDrawable);
        style.sendingIndeterminateDrawable = a.getDrawable(R.styleable.MessageList_sendingIndeterminateDrawable);
        style.showSenderDisplayName = a.getBoolean(R.styleable.MessageList_showSenderDisplayName, false);
        style.showReceiverDisplayName = a.getBoolean(R.styleable.MessageList_showReceiverDisplayName, false);
        style.displayNameTextSize = a.getDimensionPixelSize(R.styleable.MessageList_displayNameTextSize,
                style.getDimension(R.dimen.aurora_size_display_name_text));
        style.displayNameTextColor = a.getColor(R.styleable.MessageList_displayNameTextColor,
                style.getColor(R.color.aurora_display_name_text_color));
        style.displayNamePadding = a.getDimensionPixelSize(R.styleable.MessageList_displayNamePadding, 0);
        style.dateTextSize = a.getDimensionPixelSize(R.styleable.MessageList_dateTextSize,
                style.getDimension(R.dimen.aurora_size_date_text));
        style.dateTextColor = a.getColor(R.styleable.MessageList_dateTextColor,
                style.getColor(R.color.aurora_msg_date_text_color));
        style.datePaddingLeft = a.getDimensionPixelSize(R.styleable.MessageList_datePaddingLeft,
                style.getDimension(R.dimen.aurora_padding_left_date_text));
        style.datePaddingTop = a.getDimensionPixelSize(R.styleable.MessageList_datePaddingTop,
                style.getDimension(R.dimen.aurora_padding_top_date_text));
        style.datePaddingRight = a.getDimensionPixelSize(R.styleable.MessageList_datePaddingRight,
                style.getDimension(R.dimen.aurora_padding_right_date_text));
        style.datePaddingBottom = a.getDimensionPixelSize(R.styleable.MessageList_datePaddingBottom,
                style.getDimension(R.dimen.aurora_padding_bottom_date_text));
        style.dateBgCornerRadius = a.getDimensionPixelSize(R.styleable.MessageList_dateCornerRadius,
                style.getDimension(R.dimen.aurora_size_date_bg_radius));
        style.dateBgColor = a.getColor(R.styleable.MessageList_dateBackgroundColor,
                style.getColor(R.color.aurora_msg_date_bg_color));
        style.avatarWidth = a.getDimensionPixelSize(R.styleable.MessageList_avatarWidth,
                style.getDimension(R.dimen.aurora_width_msg_avatar));
        style.avatarHeight = a.getDimensionPixelSize(R.styleable.MessageList_avatarHeight,
                style.getDimension(R.dimen.aurora_height_msg_avatar));
        style.avatarRadius = a.getDimensionPixelSize(R.styleable.MessageList_avatarRadius,
                style.getDimension(R.dimen.aurora_radius_avatar_default));
        style.sendVoiceDrawable = a.getResourceId(R.styleable.MessageList_sendVoiceDrawable,
                R.drawable.aurora_sendvoice_send_3);
        style.receiveVoiceDrawable = a.getResourceId(R.styleable.MessageList_receiveVoiceDrawable,
                R.drawable.aurora_receivevoice_receive_3);
        style.playSendVoiceAnim = a.getResourceId(R.styleable.MessageList_playSendVoiceAnim,
                R.drawable.aurora_anim_send_voice);
        style.playReceiveVoiceAnim = a.getResourceId(R.styleable.MessageList_playReceiveVoiceAnim,
                R.drawable.aurora_anim_receive_voice);
        style.sendBubbleDrawable = a.getDrawable(R.styleable.MessageList_sendBubbleDrawable);
        style.receiveBubbleDrawable = a.getDrawable(R.styleable.MessageList_receiveBubbleDrawable);
        a.recycle();
        return style;
    }

    public int getWindowWidth() { return windowWidth; }

    public float getBubbleMaxWidth() { return bubbleMaxWidth; }

    public float getLineSpacingExtra() { return lineSpacingExtra; }

    public float getLineSpacingMultiplier() { return lineSpacingMultiplier; }

    public float getSendBubbleTextSize() { return toSp(sendBubbleTextSize); }

    public float getReceiveBubbleTextSize() { return toSp(receiveBubbleTextSize); }

    public Drawable getSendingProgressDrawable() { return sendingProgressDrawable; }

    public Drawable getSendingIndeterminateDrawable() { return sendingIndeterminateDrawable; }

    public void setShowSenderDisplayName(boolean show) { showSenderDisplayName = show; }

    public void setShowReceiverDisplayName(boolean show) { showReceiverDisplayName = show; }

    public boolean getShowSenderDisplayName() { return showSenderDisplayName; }

    public boolean getShowReceiverDisplayName() { return showReceiverDisplayName; }

    public float getDisplayNameTextSize() { return toSp(displayNameTextSize); }

    public int getDisplayNameTextColor() { return displayNameTextColor; }

    public int getDisplayNamePaddingLeft() { return displayNamePadding; }

    public int getDisplayNamePaddingTop() { return displayNamePadding; }

    public int getDisplayNamePaddingRight() { return displayNamePadding; }

    public int getDisplayNamePaddingBottom() { return displayNamePadding; }

    public float getDateTextSize() { return toSp(dateTextSize); }

    public int getDateTextColor() { return dateTextColor; }

    public int getDatePaddingLeft() { return datePaddingLeft; }

    public int getDatePaddingTop() { return datePaddingTop; }

    public int getDatePaddingRight() { return datePaddingRight; }

    public int getDatePaddingBottom() { return datePaddingBottom; }

    public int getDateBgCornerRadius() { return dateBgCornerRadius; }

    public int getDateBgColor() { return dateBgColor; }

    public int getAvatarWidth() { return avatarWidth; }

    public int getAvatarHeight() { return avatarHeight; }

    public int getAvatarRadius() { return avatarRadius; }

    public int getSendVoiceDrawable() { return sendVoiceDrawable; }

    public int getReceiveVoiceDrawable() { return receiveVoiceDrawable; }

    public int getPlaySendVoiceAnim() { return playSendVoiceAnim; }

    public int getPlayReceiveVoiceAnim() { return playReceiveVoiceAnim; }

    public Drawable getSendBubbleDrawable() {
        return sendBubbleDrawable != null ? sendBubbleDrawable.getConstantState().newDrawable().mutate()
                : getDrawable(R.drawable.bg_send_chat);
    }

    public Drawable getSendBubbleOfflineDrawable() { return getDrawable(R.drawable.bg_send_chat_offline); }

    public Drawable getSendLeaveMessageBubbleDrawable() { return getDrawable(R.drawable.bg_send_chat_leave_message); }

    public Drawable getSendNameCardBubbleDrawable() { return getDrawable(R.drawable.bg_send_chat_name_card); }

    public Drawable getReceiveBubbleOnlineDrawable() {
        return receiveBubbleDrawable != null ? receiveBubbleDrawable.getConstantState().newDrawable().mutate()
                : getDrawable(R.drawable.bg_receive_chat);
    }

    public Drawable getReceiveBubbleOfflineDrawable() { return getDrawable(R.drawable.bg_receive_chat_offline); }

    public Drawable getReceiveBubbleLeaveMessageDrawable() { return getDrawable(R.drawable.bg_receive_chat_leave_message); }
}
