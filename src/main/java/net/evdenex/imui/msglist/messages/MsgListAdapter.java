package net.evdenex.imui.msglist.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.ImageLoader;
import net.evdenex.imui.msglist.commons.ViewHolder;
import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * The message list's adapter. Items are kept oldest first, top to bottom, so the newest message is
 * at getItemCount() - 1. A message's getType() ordinal picks the row layout and holder from the
 * HoldersConfig.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {

    private final String mSenderId;
    private final HoldersConfig mHolders;
    private final ImageLoader mImageLoader;
    private final List<MESSAGE> mItems = new ArrayList<>();
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private MessageListStyle mStyle;
    private String curPlayVoiceMsgId = "";
    private boolean showCheckBox;
    private boolean onlyShowVoiceMessage;
    private boolean auditMessage;
    private final List<ViewHolder> attachedHolders = new ArrayList<>();

    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    private OnAvatarClickListener<MESSAGE> mAvatarClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> mMsgStatusViewClickListener;
    private OnSelectedMessageListener<MESSAGE> onSelectedMessageListener;
    private OnLinkClickListener onLinkClickListener;
    private OnItemTouchListener onItemTouchListener;

    public MsgListAdapter(String senderId, ImageLoader imageLoader) {
        this(senderId, new HoldersConfig(), imageLoader);
    }

    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        mSenderId = senderId;
        mHolders = holders;
        mImageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        if (mStyle == null) {
            mStyle = MessageListStyle.parse(parent.getContext(), null);
        }
        HoldersConfig.Entry entry = mHolders.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(entry.layout, parent, false);
        try {
            Constructor<? extends BaseMessageViewHolder> constructor =
                    entry.holder.getDeclaredConstructor(View.class, boolean.class);
            BaseMessageViewHolder holder = constructor.newInstance(view, entry.isSender);
            if (holder instanceof DefaultMessageViewHolder) {
                ((DefaultMessageViewHolder) holder).applyStyle(mStyle);
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no holder for view type " + viewType, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MESSAGE message = mItems.get(position);
        if (holder instanceof BaseMessageViewHolder) {
            BaseMessageViewHolder<MESSAGE> h = (BaseMessageViewHolder<MESSAGE>) holder;
            h.mContext = mContext != null ? mContext : holder.itemView.getContext();
            h.mDensity = h.mContext.getResources().getDisplayMetrics().density;
            h.mPosition = position;
            h.mAdapter = this;
            h.mImageLoader = mImageLoader;
            h.curPlayVoiceMsgId = curPlayVoiceMsgId;
            h.mMsgClickListener = mMsgClickListener;
            h.mMsgLongClickListener = mMsgLongClickListener;
            h.mAvatarClickListener = mAvatarClickListener;
            h.mMsgStatusViewClickListener = mMsgStatusViewClickListener;
            h.onSelectedMessageListener = onSelectedMessageListener;
            h.onLinkClickListener = onLinkClickListener;
            h.onItemTouchListener = onItemTouchListener;
        }
        holder.onBind(message);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        attachedHolders.add(holder);
        OnViewChangeToWindowListener l = windowListener(holder);
        if (l != null) {
            l.onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        attachedHolders.remove(holder);
        OnViewChangeToWindowListener l = windowListener(holder);
        if (l != null) {
            l.onViewDetachedFromWindow();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (ViewHolder holder : attachedHolders) {
            OnViewChangeToWindowListener l = windowListener(holder);
            if (l != null) {
                l.onDetachedFromRecyclerView();
            }
        }
        attachedHolders.clear();
    }

    private static OnViewChangeToWindowListener windowListener(ViewHolder holder) {
        return holder instanceof BaseMessageViewHolder
                ? ((BaseMessageViewHolder<?>) holder).getOnViewChangeToWindowListener() : null;
    }

    public void setStyle(Context context, MessageListStyle style) {
        mContext = context;
        mStyle = style;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public String getSenderId() {
        return mSenderId;
    }

    /** Adds the newest message below the others, at the bottom of the list. */
    public void addToStart(MESSAGE message, boolean scroll) {
        mItems.add(message);
        notifyItemInserted(mItems.size() - 1);
        if (scroll && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(mItems.size() - 1);
        }
    }

    /** Adds older messages, given oldest first, above the ones shown. */
    public void addToEnd(List<MESSAGE> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        mItems.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    /** Adds older messages, given newest first (as a history page comes), above the ones shown. */
    public void addToEndChronologically(List<MESSAGE> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<MESSAGE> reversed = new ArrayList<>(messages);
        java.util.Collections.reverse(reversed);
        addToEnd(reversed);
    }

    public void updateData(List<MESSAGE> messages) {
        mItems.clear();
        if (messages != null) {
            mItems.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public int getMessagePositionById(String id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getSessionId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public List<MESSAGE> getMessageList() {
        return mItems;
    }

    public void updateMessage(MESSAGE message) {
        updateMessage(message.getSessionId(), message);
    }

    public void updateMessage(String oldId, MESSAGE newMessage) {
        int position = getMessagePositionById(oldId);
        if (position >= 0) {
            mItems.set(position, newMessage);
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the message with this id, or adds it as the newest one. Returns true when it was
     * added.
     */
    public boolean updateOrAddMessage(String oldId, MESSAGE newMessage, boolean scroll) {
        int position = getMessagePositionById(oldId);
        if (position >= 0) {
            mItems.set(position, newMessage);
            notifyItemChanged(position);
            return false;
        }
        addToStart(newMessage, scroll);
        return true;
    }

    public void updateMessageStatus(String id, IMessage.MessageStatus status) {
        int position = getMessagePositionById(id);
        if (position >= 0) {
            mItems.get(position).setMessageStatus(status);
            notifyItemChanged(position);
        }
    }

    public void updateAuditStatus(String id, IMessage.AuditStatus status) {
        int position = getMessagePositionById(id);
        if (position >= 0) {
            MESSAGE message = mItems.get(position);
            message.setAuditStatus(status);
            ViewHolderController.getInstance().removeMessageSessionId(id);
            notifyItemChanged(position);
        }
    }

    public void delete(MESSAGE message) {
        deleteById(message.getSessionId());
    }

    public void deleteById(String id) {
        int position = getMessagePositionById(id);
        if (position >= 0) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /** Ticks (or unticks) every message in the controller's selection. */
    public void selectAll(boolean selected) {
        ViewHolderController controller = ViewHolderController.getInstance();
        controller.clearSelectedMessage();
        if (selected) {
            for (MESSAGE message : mItems) {
                controller.addMessageSessionId(message.getSessionId());
            }
        }
        notifyDataSetChanged();
    }

    /** Ticks (or unticks) the messages that wait for an audit decision. */
    public void selectAllAudit(boolean selected) {
        ViewHolderController controller = ViewHolderController.getInstance();
        controller.clearSelectedMessage();
        if (selected) {
            for (MESSAGE message : mItems) {
                IMessage.AuditStatus status = message.getAuditStatus();
                if (status == IMessage.AuditStatus.UNAUDITED || status == IMessage.AuditStatus.SHIELDED) {
                    controller.addMessageSessionId(message.getSessionId());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setCurPlayVoiceMsgId(String id) {
        curPlayVoiceMsgId = id == null ? "" : id;
    }

    public String getCurPlayVoiceMsgId() {
        return curPlayVoiceMsgId;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean show) {
        showCheckBox = show;
        notifyDataSetChanged();
    }

    public boolean isOnlyShowVoiceMessage() {
        return onlyShowVoiceMessage;
    }

    public void setOnlyShowVoiceMessage(boolean onlyVoice) {
        onlyShowVoiceMessage = onlyVoice;
        notifyDataSetChanged();
    }

    public boolean isAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(boolean audit) {
        auditMessage = audit;
        if (!audit) {
            ViewHolderController.getInstance().clearSelectedMessage();
        }
        notifyDataSetChanged();
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        mAvatarClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        mMsgStatusViewClickListener = listener;
    }

    public void setOnSelectedMessageListener(OnSelectedMessageListener<MESSAGE> listener) {
        onSelectedMessageListener = listener;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        onLinkClickListener = listener;
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        onItemTouchListener = listener;
    }

    public interface DefaultMessageViewHolder {
        void applyStyle(MessageListStyle style);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        boolean onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message, int position);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    public interface OnSelectedMessageListener<MESSAGE extends IMessage> {
        void onSelected(MESSAGE message, boolean selected);
    }

    public interface OnLinkClickListener {
        void onUrlLinkClick(String url);

        /** The join-audit link of an anonymous group's notice. */
        default void onAnonymousGroupJoinAuditClick() {
        }
    }

    public interface OnItemTouchListener {
        boolean onTouch(View view, MotionEvent event);
    }

    public interface OnViewChangeToWindowListener {
        void onDetachedFromRecyclerView();

        void onViewAttachedToWindow();

        void onViewDetachedFromWindow();
    }

    /**
     * Which layout and holder each message type uses; the key is the MessageType ordinal.
     */
    public static class HoldersConfig {

        static class Entry {
            final Class<? extends BaseMessageViewHolder> holder;
            final int layout;
            final boolean isSender;

            Entry(Class<? extends BaseMessageViewHolder> holder, int layout, boolean isSender) {
                this.holder = holder;
                this.layout = layout;
                this.isSender = isSender;
            }
        }

        private final java.util.HashMap<Integer, Entry> entries = new java.util.HashMap<>();

        public HoldersConfig() {
            put(IMessage.MessageType.SEND_TEXT, TxtViewHolder.class, R.layout.item_send_text, true);
            put(IMessage.MessageType.RECEIVE_TEXT, TxtViewHolder.class, R.layout.item_receive_txt, false);
            put(IMessage.MessageType.SEND_AT_TEXT, TxtViewHolder.class, R.layout.item_send_text, true);
            put(IMessage.MessageType.RECEIVE_AT_TEXT, TxtViewHolder.class, R.layout.item_receive_txt, false);
            put(IMessage.MessageType.SEND_NOTICE, TxtViewHolder.class, R.layout.item_send_text, true);
            put(IMessage.MessageType.RECEIVE_NOTICE, TxtViewHolder.class, R.layout.item_receive_txt, false);
            put(IMessage.MessageType.EVENT, EventViewHolder.class, R.layout.item_event_message, false);
            put(IMessage.MessageType.SEND_IMAGE, PictureViewHolder.class, R.layout.item_send_picture, true);
            put(IMessage.MessageType.RECEIVE_IMAGE, PictureViewHolder.class, R.layout.item_receive_picture, false);
            put(IMessage.MessageType.SEND_VOICE, VoiceViewHolder.class, R.layout.item_send_voice, true);
            put(IMessage.MessageType.RECEIVE_VOICE, VoiceViewHolder.class, R.layout.item_receive_voice, false);
            put(IMessage.MessageType.SEND_VOICE_MAIL, VoiceViewHolder.class, R.layout.item_send_voice, true);
            put(IMessage.MessageType.RECEIVE_VOICE_MAIL, VoiceViewHolder.class, R.layout.item_receive_voice, false);
            put(IMessage.MessageType.SEND_VIDEO, VideoViewHolder.class, R.layout.item_send_video, true);
            put(IMessage.MessageType.RECEIVE_VIDEO, VideoViewHolder.class, R.layout.item_receive_video, false);
            put(IMessage.MessageType.SEND_LOCATION, LocationViewHolder.class, R.layout.item_send_location, true);
            put(IMessage.MessageType.RECEIVE_LOCATION, LocationViewHolder.class, R.layout.item_receive_location, false);
            put(IMessage.MessageType.SEND_NAME_CARD, NameCardViewHolder.class, R.layout.item_send_name_card, true);
            put(IMessage.MessageType.RECEIVE_NAME_CARD, NameCardViewHolder.class, R.layout.item_receive_name_card, false);
            put(IMessage.MessageType.SEND_WEBPAGE, WebpageViewHolder.class, R.layout.item_send_webpage, true);
            put(IMessage.MessageType.RECEIVE_WEBPAGE, WebpageViewHolder.class, R.layout.item_receive_webpage, false);
            put(IMessage.MessageType.SEND_HYPERTEXT_LINK, HypertextViewHolder.class, R.layout.item_send_hypertext, true);
            put(IMessage.MessageType.RECEIVE_HYPERTEXT_LINK, HypertextViewHolder.class, R.layout.item_receive_hypertext, false);
        }

        private void put(IMessage.MessageType type, Class<? extends BaseMessageViewHolder> holder, int layout,
                         boolean isSender) {
            entries.put(type.ordinal(), new Entry(holder, layout, isSender));
        }

        Entry get(int viewType) {
            Entry entry = entries.get(viewType);
            return entry != null ? entry : entries.get(IMessage.MessageType.RECEIVE_TEXT.ordinal());
        }
    }
}
