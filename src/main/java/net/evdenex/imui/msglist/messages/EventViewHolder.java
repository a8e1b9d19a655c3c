package net.evdenex.imui.msglist.messages;

import android.view.View;
import android.widget.TextView;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * Binds an event row: a centred line of text such as a group notice.
 */
public class EventViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
    private final TextView mEventTv;

    public EventViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mEventTv = itemView.findViewById(R.id.tv_event);
    }

    @Override
    public void onBind(MESSAGE message) {
        mEventTv.setText(message.getText());
    }
}
