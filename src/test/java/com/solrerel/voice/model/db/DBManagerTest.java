package com.solrerel.voice.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.network.Payload;

import net.evdenex.imui.msglist.commons.models.IMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private static final long ME = 10001L, FRIEND = 20002L, OTHER = 30003L;

    private static EvdenexMsgBean msg(long from, long to, String session, long time,
                                      IMessage.MessageType type, IMessage.MessageStatus status, String text) {
        EvdenexMsgBean m = new EvdenexMsgBean();
        m.setSourceid(from);
        m.setTargetid(to);
        m.setTargettype(Payload.EvdenexMsg.TargetType.ToUser.getNumber());
        m.setSessionid(session);
        m.setTimestamp(time);
        m.setPayloadtype(Payload.EvdenexMsg.PayloadType.Text.getNumber());
        m.setMessagetype(type.ordinal());
        m.setMessagestatus(status.ordinal());
        m.setText(text);
        return m;
    }

    /** A friend chat as FriendChatActivity reads it: its page of messages, the recent-chat row's unread count, then read. */
    @Test
    public void chatMessagesAndUnreadCountRoundTrip() {
        AccountBean me = new AccountBean();
        me.setUid(ME);
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.setAccount(me);
        DBManager db = new DBManager(app);

        db.getChatDao().saveMessage(msg(ME, FRIEND, "s1", 1000, IMessage.MessageType.SEND_TEXT, IMessage.MessageStatus.SEND_SUCCEED, "hi"));
        db.getChatDao().saveMessage(msg(FRIEND, ME, "s2", 2000, IMessage.MessageType.RECEIVE_TEXT, IMessage.MessageStatus.RECEIVE_GOING, "hello"));
        db.getChatDao().saveMessage(msg(FRIEND, ME, "s3", 3000, IMessage.MessageType.RECEIVE_VOICE, IMessage.MessageStatus.RECEIVE_GOING, null));
        db.getChatDao().saveMessage(msg(OTHER, ME, "s4", 4000, IMessage.MessageType.RECEIVE_TEXT, IMessage.MessageStatus.RECEIVE_GOING, "elsewhere"));
        // saved again with a new status: replaced, not added
        db.getChatDao().saveMessage(msg(FRIEND, ME, "s2", 2000, IMessage.MessageType.RECEIVE_TEXT, IMessage.MessageStatus.RECEIVE_GOING, "hello!"));

        List<EvdenexMsgBean> page = db.getChatDao().getMessagePage(FRIEND, 1, 1, 20, 0);
        assertEquals(3, page.size());
        assertEquals("s3", page.get(0).getSessionid());
        assertEquals("hello!", page.get(1).getText());
        assertEquals(ME, page.get(2).getSourceid());
        assertEquals(1, db.getChatDao().getMessagePage(FRIEND, 1, 2, 2, 0).size());

        db.getRecentChatDao().saveRecentChat(new RecentChatBean(FRIEND, 1));
        RecentChatBean row = db.getRecentChatDao().getRecentChat(FRIEND, 1);
        assertEquals(3000, row.timestamp);
        assertEquals(2, db.getRecentChatDao().getUnReadCount(FRIEND, 1));
        assertEquals(1, db.getRecentChatDao().getSessionUnreadVoiceCount(FRIEND, 1));

        db.getChatDao().updateReceivedMessagesRead(FRIEND, 1);
        assertEquals(0, db.getRecentChatDao().getUnReadCount(FRIEND, 1));
        assertEquals(IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal(),
                db.getChatDao().getMessageStatus("s2"));
        assertEquals(IMessage.MessageStatus.RECEIVE_GOING.ordinal(),
                db.getChatDao().getMessageStatus("s4"));
    }

    /** A friend saved with phone auto-play on and BLE auto-play off reads back so, through either DAO. */
    @Test
    public void savedFriendKeepsItsAutoPlayFlags() {
        AccountBean me = new AccountBean();
        me.setUid(ME);
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.setAccount(me);
        DBManager db = new DBManager(app);
        UserFriendBean uf = new UserFriendBean();
        uf.setState(1);
        uf.setPhoneAutoPlay(true);
        uf.setBleAutoPlay(false);
        UserBean user = new UserBean();
        user.setUid(FRIEND);
        user.setUserFriend(uf);

        db.getSessionDao().saveUser(user);
        UserFriendBean read = db.getSessionDao().findUserByUid(FRIEND).getUserFriend();
        assertTrue(read.isPhoneAutoPlay());
        assertFalse(read.isBleAutoPlay());

        user.setUid(OTHER);
        db.getUserDao().saveUserBean(user);
        read = db.getUserDao().getUserBean(OTHER).getUserFriend();
        assertTrue(read.isPhoneAutoPlay());
        assertFalse(read.isBleAutoPlay());
    }
}
