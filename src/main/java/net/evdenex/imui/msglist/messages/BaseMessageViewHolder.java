package net.evdenex.imui.msglist.messages;

import android.content.Context;
import android.view.View;

import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.ViewHolder;
import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * Row base of the message list: the adapter fills in these fields before it binds a message.
 */
public abstract class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {

    protected Context mContext;
    protected float mDensity;
    protected int mPosition;
    protected boolean mIsSelected;
    protected ImageLoader mImageLoader;
    protected MsgListAdapter<MESSAGE> mAdapter;
    protected String curPlayVoiceMsgId = "";
    protected MsgListAdapter.OnMsgClickListener<MESSAGE> mMsgClickListener;
    protected MsgListAdapter.OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    protected MsgListAdapter.OnAvatarClickListener<MESSAGE> mAvatarClickListener;
    protected MsgListAdapter.OnMsgStatusViewClickListener<MESSAGE> mMsgStatusViewClickListener;
    protected MsgListAdapter.OnSelectedMessageListener<MESSAGE> onSelectedMessageListener;
    protected MsgListAdapter.OnLinkClickListener onLinkClickListener;
    protected MsgListAdapter.OnItemTouchListener onItemTouchListener;
    protected MsgListAdapter.OnViewChangeToWindowListener onViewChangeToWindowListener;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    public MsgListAdapter.OnViewChangeToWindowListener getOnViewChangeToWindowListener() {
        return onViewChangeToWindowListener;
    }
}
