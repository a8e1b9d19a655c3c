package unnamed;

import android.database.Cursor;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DBRecentChatBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.util.PubUtil;

import net.evdenex.imui.msglist.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chat sessions in tb_recentchat, one row per (uid, type). A saved session takes its
 * time, preview text and unread counts from the messages of that chat in tb_newminemsg.
 */
public class RecentChatDao {
    private final EvdenexDbHelper dbHelper;

    public RecentChatDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Sessions newest first; offset and size page through them.
     */
    public List<RecentChatBean> getRecentChats(int offset, int size) {
        List<RecentChatBean> chats = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select uid,type,timestamp,content,unreadVoiceMessageCount,unreadLeaveMessageCount,hasAtMessage from tb_recentchat order by timestamp desc limit ? offset ?",
                new String[]{String.valueOf(size), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            chats.add(readRecentChat(cursor));
        }
        cursor.close();
        return chats;
    }

    public RecentChatBean getRecentChat(long uid, int type) {
        RecentChatBean chat = null;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select uid,type,timestamp,content,unreadVoiceMessageCount,unreadLeaveMessageCount,hasAtMessage from tb_recentchat where uid=? and type=?",
                new String[]{String.valueOf(uid), String.valueOf(type)});
        if (cursor.moveToNext()) {
            chat = readRecentChat(cursor);
        }
        cursor.close();
        return chat;
    }

    private RecentChatBean readRecentChat(Cursor cursor) {
        RecentChatBean chat = new RecentChatBean(cursor.getLong(0), cursor.getInt(1));
        chat.timestamp = cursor.getLong(2);
        chat.content = cursor.getString(3);
        chat.unreadVoiceMessageCount = cursor.getInt(4);
        chat.unreadLeaveMessageCount = cursor.getInt(5);
        chat.hasAtMessage = cursor.getInt(6) == 1;
        // Shown as the session's title: a group's name, a friend's alias or nickname, the assistant's name.
        if (chat.type == 2) {
            GroupBean group = new GroupDao(dbHelper).getGroupById(chat.uid);
            if (group != null) {
                chat.setName(group.getDisplayName());
                chat.setAvatar(PubUtil.iconJson2Url(group.getIcon()));
            }
        } else {
            UserBean user = new com.solrerel.voice.model.dao.UserDao(dbHelper).getUserBean(chat.uid);
            if (user == null) {
                // With no user row (the assistant, uid 1000), UserBean names the uid.
                user = new UserBean(chat.uid, null, null);
            }
            chat.setName(user.getName());
            chat.setAvatar(user.getAvatar());
        }
        return chat;
    }

    public boolean exists(long uid, int type) {
        return getRecentChat(uid, type) != null;
    }

    /**
     * Writes the session of chat.uid and chat.type, its fields taken from the chat's messages:
     * the latest message gives the time and preview, the unread received ones the counts. With no
     * message the session keeps the given time, or now.
     */
    public void saveRecentChat(RecentChatBean chat) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long selfUid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        String owner;
        String[] ownerArgs;
        if (chat.type == 2) {
            owner = "targetid=? and targettype=?";
            ownerArgs = new String[]{String.valueOf(chat.uid), "2"};
        } else {
            owner = (chat.uid == selfUid ? "sourceid=? and targetid=?" : "(sourceid=? or targetid=?)") + " and targettype=?";
            ownerArgs = new String[]{String.valueOf(chat.uid), String.valueOf(chat.uid), String.valueOf(chat.type)};
        }
        Cursor cursor = db.rawQuery("select sessionid,timestamp from tb_newminemsg where " + owner + " order by timestamp desc limit 1", ownerArgs);
        String lastSessionId = null;
        if (cursor.moveToNext()) {
            lastSessionId = cursor.getString(0);
            chat.timestamp = cursor.getLong(1);
        }
        cursor.close();
        if (lastSessionId != null) {
            chat.content = new MessageDao(dbHelper).getSessionSummary(chat.uid, chat.type, lastSessionId);
        } else if (chat.timestamp <= 0) {
            chat.timestamp = System.currentTimeMillis();
        }
        String unread = " and (messagestatus=" + IMessage.MessageStatus.RECEIVE_GOING.ordinal()
                + " or messagestatus=" + IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD.ordinal() + ")";
        int voice = IMessage.MessageType.RECEIVE_VOICE.ordinal();
        cursor = db.rawQuery("select sum(messagetype=" + voice + "),sum(messagetype!=" + voice + "),sum(messagetype="
                + IMessage.MessageType.RECEIVE_AT_TEXT.ordinal() + ") from tb_newminemsg where " + owner + unread, ownerArgs);
        if (cursor.moveToNext()) {
            chat.unreadVoiceMessageCount = cursor.getInt(0);
            chat.unreadLeaveMessageCount = cursor.getInt(1);
            chat.hasAtMessage = cursor.getInt(2) > 0;
        }
        cursor.close();
        db.getInnerDB().insertOrReplaceObject(chat, DBRecentChatBean.allFields(), "tb_recentchat");
    }

    /**
     * Adds or refreshes the session of chat.uid and chat.type, as saveRecentChat does.
     */
    public void insertRecentChat(RecentChatBean chat) {
        saveRecentChat(chat);
    }

    public void deleteRecentChat(long uid, int type) {
        dbHelper.getWritableDatabase().delete("tb_recentchat", "uid=? and type=?", new String[]{String.valueOf(uid), String.valueOf(type)});
    }

    public void deleteAll() {
        dbHelper.getWritableDatabase().delete("tb_recentchat", null, null);
    }

    /**
     * Unread received messages of all sessions.
     */
    public int countUnreadMessages() {
        int count = 0;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select sum(unreadVoiceMessageCount+unreadLeaveMessageCount) from tb_recentchat", null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Unread received messages of one session.
     */
    public int getUnReadCount(long uid, int type) {
        RecentChatBean chat = getRecentChat(uid, type);
        return chat == null ? 0 : chat.unreadVoiceMessageCount + chat.unreadLeaveMessageCount;
    }

    /**
     * Unread received voice messages of one session.
     */
    public int getSessionUnreadVoiceCount(long uid, int type) {
        RecentChatBean chat = getRecentChat(uid, type);
        return chat == null ? 0 : chat.unreadVoiceMessageCount;
    }

    /**
     * Unread received messages other than voice of one session.
     */
    public int getSessionUnreadLeaveCount(long uid, int type) {
        RecentChatBean chat = getRecentChat(uid, type);
        return chat == null ? 0 : chat.unreadLeaveMessageCount;
    }

    /**
     * Unread received voice messages of all sessions.
     */
    public int countUnreadVoiceMessages() {
        return sum("unreadVoiceMessageCount");
    }

    /**
     * Unread received messages other than voice of all sessions.
     */
    public int countUnreadLeaveMessages() {
        return sum("unreadLeaveMessageCount");
    }

    private int sum(String column) {
        int count = 0;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select sum(" + column + ") from tb_recentchat", null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when the session of group groupId holds an unread message that mentions the user.
     */
    public boolean isAt(long groupId) {
        RecentChatBean chat = getRecentChat(groupId, 2);
        return chat != null && chat.hasAtMessage;
    }
}
