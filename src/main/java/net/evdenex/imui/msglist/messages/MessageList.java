package net.evdenex.imui.msglist.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * The message list view: a vertical RecyclerView, oldest message at the top and the newest at the
 * bottom (the last position), whose rows take their look from the MessageList attributes.
 */
public class MessageList extends RecyclerView {

    private final MessageListStyle mMsgListStyle;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMsgListStyle = MessageListStyle.parse(context, attrs);
    }

    /**
     * Sets the adapter with a vertical layout; stackFromEnd keeps a short list at the bottom
     * instead of the top.
     */
    public <MESSAGE extends IMessage> void setAdapter(MsgListAdapter<MESSAGE> adapter, boolean stackFromEnd) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(stackFromEnd);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        adapter.setStyle(getContext(), mMsgListStyle);
        super.setAdapter(adapter);
    }

    public <MESSAGE extends IMessage> void setAdapter(MsgListAdapter<MESSAGE> adapter) {
        setAdapter(adapter, false);
    }

    public MessageListStyle getStyle() {
        return mMsgListStyle;
    }

    public void setShowSenderDisplayName(boolean show) {
        mMsgListStyle.setShowSenderDisplayName(show);
    }

    public void setShowReceiverDisplayName(boolean show) {
        mMsgListStyle.setShowReceiverDisplayName(show);
    }
}
