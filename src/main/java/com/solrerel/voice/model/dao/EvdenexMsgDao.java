/*
 * Reads and writes chat message rows in tb_newminemsg through the database handle the injected
 * helper supplies, mapping rows to EvdenexMsgBean by column position 0 to 17. Conversation queries
 * match one user id against either sourceid or targetid, together with targettype. Single-message
 * lookups, status updates, existence checks and deletes are keyed by sessionid. Saves go through
 * replace, so a row that conflicts on a unique key is overwritten rather than duplicated. The
 * helper is the only state kept, and methods fetch a new handle from it on every call.
 */
package com.solrerel.voice.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;
import android.text.TextUtils;

import com.solrerel.voice.entity.EvdenexMsgBean;
import unnamed.EvdenexDbHelper;
import com.solrerel.voice.network.Payload;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.commons.models.IMessage;

public class EvdenexMsgDao {

    /**
     * Source of the database handle; no handle or cursor is cached between calls, and all writes
     * also go through getReadableDatabase.
     */
    private EvdenexDbHelper mDBHelper;
    public EvdenexMsgDao(EvdenexDbHelper dbHelper) {
        mDBHelper = dbHelper;
    }
    /**
     * 获取会话消息（分页，按时间降序）
     */
    public List<EvdenexMsgBean> getEvdenexMsgBeans(long selfuserid, int sessiontype, int pageno, int pagesize, int sizeFix) {
        // Pages newest first within one conversation; page numbers start at 1.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // Page numbers below 1 are clamped to 1, so pageno alone never yields a negative offset.
        if (pageno <= 0) {
            pageno = 1;
        }
        int curpage = pageno - 1;
        // The offset is (pageno-1)*pagesize + sizeFix. With pageno 3, pagesize 20 and sizeFix 5,
        // this gives limit 45,20: rows 45 to 64 of the descending order. selfuserid is bound twice
        // so that rows where it is the sender or the receiver both match.
        String sql = "select * from tb_newminemsg where ( sourceid=? or targetid=? ) and targettype=? "
                + " and payloadtype!=16"
                + " order by timestamp desc limit " + (curpage * pagesize + sizeFix) + "," + pagesize;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(selfuserid), String.valueOf(selfuserid),
                String.valueOf(sessiontype)});
        List<EvdenexMsgBean> list = new ArrayList<>();
        // Columns are read by index, so this mapping depends on the table's column order. Index 17
        // is stored as 0 or 1 and becomes the offline flag. The isComplete and isSnapchat columns
        // written by saveEvdenexMsgBean are not read back.
        while (cursor.moveToNext()) {
            EvdenexMsgBean msg = new EvdenexMsgBean();
            msg.setMsgId(cursor.getLong(0));
            msg.setTargetid(cursor.getLong(1));
            msg.setSourceid(cursor.getLong(2));
            msg.setTargettype(cursor.getInt(3));
            msg.setSessionid(cursor.getString(4));
            msg.setTimestamp(cursor.getLong(5));
            msg.setPayloadtype(cursor.getInt(6));
            msg.setSourcegroupid(cursor.getLong(7));
            msg.setMessagetype(cursor.getInt(8));
            msg.setText(cursor.getString(9));
            msg.setMediaFilePath(cursor.getString(10));
            msg.setDuration(cursor.getLong(11));
            msg.setMessagestatus(cursor.getInt(12));
            msg.setTimestring(cursor.getLong(13));
            msg.setIuser_id(cursor.getLong(14));
            msg.setIuser_displayname(cursor.getString(15));
            msg.setIuser_avatarfilepath(cursor.getString(16));
            msg.setOffline(cursor.getInt(17)==1);
            list.add(msg);
        }
        // No match gives an empty list, never null.
        cursor.close();
        return list;
    }


    /**
     * 获取空组消息并查找相关组消息
     */
    public List<EvdenexMsgBean> getBlankGroupMsgBeans(long sourceid, int sessiontype, long savedTimestamp) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // Returns the BlankMsgOnlySessionId rows of this conversation in oldest-first order. Only
        // rows strictly newer than savedTimestamp qualify, so a row stamped exactly at
        // savedTimestamp is left out.
        String sql = "select * from tb_newminemsg where ( sourceid=? or targetid=? ) and targettype=? "
                + " and payloadtype=" + Payload.EvdenexMsg.PayloadType.BlankMsgOnlySessionId
                + " and timestamp>" + savedTimestamp
                + " order by timestamp asc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(sourceid), String.valueOf(sourceid),
                String.valueOf(sessiontype)});
        List<EvdenexMsgBean> list = new ArrayList<>();
        // Only the first eight columns are mapped; text, media, status and sender fields keep the
        // bean's defaults.
        while (cursor.moveToNext()) {
            EvdenexMsgBean msg = new EvdenexMsgBean();
            msg.setMsgId(cursor.getLong(0));
            msg.setTargetid(cursor.getLong(1));
            msg.setSourceid(cursor.getLong(2));
            msg.setTargettype(cursor.getInt(3));
            msg.setSessionid(cursor.getString(4));
            msg.setTimestamp(cursor.getLong(5));
            msg.setPayloadtype(cursor.getInt(6));
            msg.setSourcegroupid(cursor.getLong(7));
            list.add(msg);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取未读语音消息
     */
    public EvdenexMsgBean getUnreadVoiceMsgBean(int sessionType, long sessionId, long selfuid, long timeMinLimit) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // When sessionType is 1, rows sent by sessionId to selfuid match; any other value matches
        // on sourcegroupid. The query also requires payloadtype 6, the RECEIVE_GOING ordinal, and
        // a timestamp at or after timeMinLimit. It takes the oldest such row. Status is stored as
        // an enum ordinal, so reordering MessageStatus would change what stored rows mean.
        String sql = "select * from tb_newminemsg where "
                + (sessionType == 1?("sourceid=" + sessionId + " and " + "targetid" + "=" + selfuid)
                    :("sourcegroupid=" + sessionId))
                + " and " + "payloadtype" + "=" + 6
                + " and " + "messagestatus" + "=" + IMessage.MessageStatus.RECEIVE_GOING.ordinal()
                + " and " + "timestamp" + ">=" + timeMinLimit
                + " order by " + "timestamp" + " asc limit 0,1";
        Cursor cursor = database.rawQuery(sql, null);
        // Stays null when nothing matches; because of limit 0,1 the loop runs at most once.
        EvdenexMsgBean msg = null;
        while (cursor.moveToNext()) {
            msg = new EvdenexMsgBean();
            msg.setMsgId(cursor.getLong(0));
            msg.setTargetid(cursor.getLong(1));
            msg.setSourceid(cursor.getLong(2));
            msg.setTargettype(cursor.getInt(3));
            msg.setSessionid(cursor.getString(4));
            msg.setTimestamp(cursor.getLong(5));
            msg.setPayloadtype(cursor.getInt(6));
            msg.setSourcegroupid(cursor.getLong(7));
            msg.setMessagetype(cursor.getInt(8));
            msg.setText(cursor.getString(9));
            msg.setMediaFilePath(cursor.getString(10));
            msg.setDuration(cursor.getLong(11));
            msg.setMessagestatus(cursor.getInt(12));
            msg.setTimestring(cursor.getLong(13));
            msg.setIuser_id(cursor.getLong(14));
            msg.setIuser_displayname(cursor.getString(15));
            msg.setIuser_avatarfilepath(cursor.getString(16));
            msg.setOffline(cursor.getInt(17)==1);

        }
        cursor.close();
        return msg;
    }

    /**
     * 获取指定时间前的最近一个消息时间
     */
    public long getPreviousMsgTime(long targetid, int sessiontype, long timestamp) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // Gives the latest timestamp strictly earlier than the given one in this conversation. For
        // example, messages at 100, 200 and 300 with timestamp 300 give 200.
        String sql = "select " + "timestamp" + " from tb_newminemsg where (sourceid =? or targetid =? ) "
                + "and targettype = " + sessiontype + " and " + "timestamp" + " <? "
                + "order by " + "timestamp" + " desc limit 0,1";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(targetid),
                String.valueOf(targetid), String.valueOf(timestamp)});
        // Returns 0 when no earlier message exists, including when the given time precedes every
        // row.
        long preTime = 0;
        if (cursor.moveToNext()) {
            preTime = cursor
                    .getLong(cursor.getColumnIndex("timestamp"));
        }
        cursor.close();
        return preTime;
    }

    /**
     * 根据sessionid获取消息
     */
    public EvdenexMsgBean getEvdenexMsgBean(long selfId, String sessionid) {
        // A null or empty sessionid returns null without opening the database.
        if (TextUtils.isEmpty(sessionid)) {
            return null;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_newminemsg where (sourceid=? or targetid=? ) "
                + " and sessionid=? ";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(selfId), String.valueOf(selfId),sessionid});
        EvdenexMsgBean msg = null;
        // If several rows for this user share the sessionid, each pass overwrites msg, so the last
        // row the cursor yields wins.
        while (cursor.moveToNext()) {
            msg = new EvdenexMsgBean();
            msg.setMsgId(cursor.getLong(0));
            msg.setTargetid(cursor.getLong(1));
            msg.setSourceid(cursor.getLong(2));
            msg.setTargettype(cursor.getInt(3));
            msg.setSessionid(cursor.getString(4));
            msg.setTimestamp(cursor.getLong(5));
            msg.setPayloadtype(cursor.getInt(6));
            msg.setSourcegroupid(cursor.getLong(7));
            msg.setMessagetype(cursor.getInt(8));
            msg.setText(cursor.getString(9));
            msg.setMediaFilePath(cursor.getString(10));
            msg.setDuration(cursor.getLong(11));
            msg.setMessagestatus(cursor.getInt(12));
            msg.setTimestring(cursor.getLong(13));
            msg.setIuser_id(cursor.getLong(14));
            msg.setIuser_displayname(cursor.getString(15));
            msg.setIuser_avatarfilepath(cursor.getString(16));
            msg.setOffline(cursor.getInt(17)==1);
        }
        cursor.close();
        return msg;
    }

    /**
     * 保存数据
     */
    public void saveEvdenexMsgBean(EvdenexMsgBean msg) {
        // replace removes any row that conflicts on a unique key and then inserts this one, so
        // saving an existing message rewrites every listed column.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgId", msg.getMsgId());
        values.put("targetid", msg.getTargetid());
        values.put("sourceid", msg.getSourceid());
        values.put("targettype", msg.getTargettype());
        values.put("sessionid", msg.getSessionid());
        values.put("timestamp", msg.getTimestamp());
        values.put("payloadtype", msg.getPayloadtype());
        values.put("sourcegroupid", msg.getSourcegroupid());
        values.put("messagetype", msg.getMessagetype());
        values.put("text", msg.getText());
        values.put("mediaFilePath", msg.getMediaFilePath());
        values.put("duration", msg.getDuration());
        values.put("messagestatus", msg.getMessagestatus());
        values.put("timestring", msg.getTimestring());
        values.put("iuser_id", msg.getIuser_id());
        values.put("iuser_displayname", msg.getIuser_displayname());
        values.put("iuser_avatarfilepath", msg.getIuser_avatarfilepath());
        // Booleans are stored as 1 or 0. This matches the ==1 checks in the read methods and the
        // isComplete=1 filter in msgIsExistAndComplete.
        values.put("isOffline", msg.isOffline()?1:0);
        values.put("isComplete", msg.isComplete()?1:0);
        values.put("isSnapchat", msg.isSnapchat()?1:0);
        database.replace("tb_newminemsg", null, values);
    }

    /**
     * 更改消息发送状态
     */
    public void updateMessageStatus(String sessionid, int messagestatus) {
        if (TextUtils.isEmpty(sessionid)) {
            return;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // Updates every row carrying this sessionid, regardless of sourceid or targetid; an empty
        // key is skipped above.
        String updateStatement = "UPDATE tb_newminemsg SET "
                + "messagestatus" + "="
                + messagestatus + " where "
                + "sessionid" + "=?";
        database.execSQL(updateStatement, new Object[]{sessionid});
    }

    /**
     * Returns the status of the first row with this sessionid. It returns 0 when sessionid is
     * empty or no row exists, so callers cannot tell that case from a stored status whose ordinal
     * is 0.
     */
    public int getMessageStatus(String sessionid) {
        if (TextUtils.isEmpty(sessionid)) {
            return 0;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String sql = "SELECT " + "messagestatus" + " FROM tb_newminemsg where "
                + "sessionid" + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{sessionid});
        int state = 0;
        if (cursor.moveToNext()) {
            state = cursor
                    .getInt(cursor.getColumnIndex("messagestatus"));
        }
        cursor.close();
        return state;
    }

    /**
     * True when at least one row has this sessionid. Any exception while querying is printed and
     * reported as false.
     */
    public boolean msgIsExist(String sessionid) {
        if (TextUtils.isEmpty(sessionid)) {
            return false;
        }
        try {
            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            String sql = "SELECT * FROM tb_newminemsg WHERE " + "sessionid" + "=?";
            Cursor cursor = database.rawQuery(sql, new String[]{sessionid});
            int count = cursor.getCount();
            cursor.close();
            return count>0;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as msgIsExist, but only counts rows saved with isComplete set to 1.
     */
    public boolean msgIsExistAndComplete(String sessionid) {
        if (TextUtils.isEmpty(sessionid)) {
            return false;
        }
        try {
            SQLiteDatabase database = mDBHelper.getReadableDatabase();
            String sql = "SELECT * FROM tb_newminemsg WHERE " + "sessionid" + "=? AND "
                    + "isComplete" + "=1";
            Cursor cursor = database.rawQuery(sql, new String[]{sessionid});
            int count = cursor.getCount();
            cursor.close();
            return count>0;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据人员或者群组ID删除聊天记录
     */
    public void deleteByUid(long uid, int tagetType) {
        // Removes a whole conversation: every row of the given targettype where uid is the sender
        // or the receiver.
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String temp = ("delete from tb_newminemsg where (sourceid" + "=" + uid
                + " or targetid" + "=" + uid + ")" + " and " + "targettype" + "=" + tagetType);
        database.execSQL(temp);
    }

    /**
     * An empty sessionid returns early, so it never reaches the delete.
     */
    public void deleteBySessionId(String sessionid) {
        if (TextUtils.isEmpty(sessionid)) {
            return;
        }
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String temp = ("delete from tb_newminemsg where " + "sessionid" + "=?");
        database.execSQL(temp, new Object[]{sessionid});
    }

    /**
     * Clears every message row for all conversations.
     */
    public void deleteAll() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String temp = ("delete from tb_newminemsg");
        database.execSQL(temp);
    }

    /**
     * Reads the most recent row whose messagetype is the RECEIVE_VOICE ordinal, copying only the
     * media path, target type, sender and group id. When nothing matches, a new empty bean is
     * returned instead of null.
     */
    public EvdenexMsgBean getLastVoiceMessage() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_newminemsg where "
                + "messagetype" + "=" + IMessage.MessageType.RECEIVE_VOICE.ordinal()
                + " order by " + "timestamp" + " desc limit 0,1";
        Cursor cursor = database.rawQuery(sql, null);
        EvdenexMsgBean msg =new EvdenexMsgBean();
        while (cursor.moveToNext()) {
            msg.setMediaFilePath(cursor.getString(10));
            msg.setTargettype(cursor.getInt(3));
            msg.setSourceid(cursor.getLong(2));
            msg.setSourcegroupid(cursor.getLong(7));
        }
        cursor.close();
        return msg;
    }

    public List<EvdenexMsgBean> getSendFailedMessage() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        // 只取最近一小时内发送失败的消息
        long timimit = System.currentTimeMillis() - 3600000L;
        // 3600000 ms is one hour, so only failures newer than now minus one hour are listed,
        // oldest first.
        String sql = "select * from tb_newminemsg where "
                + "messagestatus" + "=" + IMessage.MessageStatus.SEND_FAILED.ordinal()
                + " and " + "timestamp" + ">" + timimit
                + " order by "+ "timestamp" + " asc";
        Cursor cursor = database.rawQuery(sql, null);
        List<EvdenexMsgBean> messageBeens = new ArrayList<>();

        while (cursor.moveToNext()) {
            EvdenexMsgBean msg = new EvdenexMsgBean();
            msg.setMsgId(cursor.getLong(0));
            msg.setTargetid(cursor.getLong(1));
            msg.setSourceid(cursor.getLong(2));
            msg.setTargettype(cursor.getInt(3));
            msg.setSessionid(cursor.getString(4));
            msg.setTimestamp(cursor.getLong(5));
            msg.setPayloadtype(cursor.getInt(6));
            msg.setSourcegroupid(cursor.getLong(7));
            msg.setMessagetype(cursor.getInt(8));
            msg.setText(cursor.getString(9));
            msg.setMediaFilePath(cursor.getString(10));
            msg.setDuration(cursor.getLong(11));
            msg.setMessagestatus(cursor.getInt(12));
            msg.setTimestring(cursor.getLong(13));
            msg.setIuser_id(cursor.getLong(14));
            msg.setIuser_displayname(cursor.getString(15));
            msg.setIuser_avatarfilepath(cursor.getString(16));
            msg.setOffline(cursor.getInt(17)==1);
            messageBeens.add(msg);
        }
        cursor.close();

        return messageBeens;
    }

    /**
     * Moves every SEND_GOING row to SEND_FAILED in one statement. The ones stamped within the last
     * hour then appear in getSendFailedMessage.
     */
    public void updateGoingMsg2Failed() {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        String updateStatement = "UPDATE tb_newminemsg SET "
                + "messagestatus" + "=" + IMessage.MessageStatus.SEND_FAILED.ordinal()
                + " where "
                + "messagestatus" + "=" + IMessage.MessageStatus.SEND_GOING.ordinal();
        database.execSQL(updateStatement);
    }
}
