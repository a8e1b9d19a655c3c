/*
 * Stores, updates, queries and deletes chat message rows in the tb_newminemsg table through the
 * shared EvdenexDbHelper, one SQL statement or ORM call per method. The status writers move rows
 * between IMessage.MessageStatus ordinals, and the readers find them again by those same ordinals,
 * so a writer and its matching reader must keep identical filters (markSentMessagesListened with
 * getSentSessionIds, deleteExpiredSnapchatMessages with getSnapchatListenedMessages). Per-chat
 * queries share the owner clause from getOwnerCondition, whose two placeholders always come first
 * in the bind arguments. The readers read columns by position (0 msgId, 2 sourceid, 4 sessionid, 6
 * payloadtype, 8 messagetype, 9 text, 10 mediaFilePath, 12 messagestatus, 19 snapchat flag, 22
 * auditState), so every reader depends on the table's column order. Most methods swallow or log
 * database errors and return 0, null, false or an empty list instead, while getSessionSummary
 * rethrows its errors as RuntimeException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Expression;
import com.tencent.wcdb.winq.ExpressionOperable;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.DBEvdenexMsgBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.HypertextLink;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.evdenex.imui.msglist.commons.models.IMessage;

/**
 * Keeps no database handle of its own: each method asks db for a readable or writable database on
 * every call.
 */
public class MessageDao {
    /**
     * The anonymous Runnable in updateOfflineFlag also reaches this helper, through getDb.
     */
    public final EvdenexDbHelper db;

    public MessageDao(EvdenexDbHelper db) {
        this.db = db;
    }

    /**
     * Static accessor that the background task in updateOfflineFlag uses to reach the instance's
     * helper.
     */
    public static EvdenexDbHelper getDb(MessageDao messageDao) {
        return messageDao.db;
    }

    /**
     * Sets auditState on every row of the session. countUnauditedMessages reads this column as
     * IMessage.AuditStatus ordinals. Any failure is ignored, so a missing row and a database error
     * look the same to the caller.
     */
    public void updateAuditState(String sessionId, int auditState) {
        try {
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET auditState=? WHERE sessionid=?",
                new Object[]{auditState, sessionId});
        } catch (Exception unused) {
        }
    }

    /**
     * Returns at once and does the work on the disk-IO executor: it waits for the row, writes the
     * offline flag, then broadcasts net.evdenex.im.update_msg_status with the sessionId extra so
     * that listeners can refresh. An empty id does nothing.
     */
    public void updateOfflineFlag(final String sessionId, final boolean offline) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        AppExecutors.getInstance().diskIo().execute(new Runnable() {
            @Override
            public void run() {
                // Wait up to about one second for the message row to be stored
                int i = 0;
                // Polling hasSession on this background thread keeps the sleeps off the caller.
                // After ten misses, about 1000 ms, the loop gives up, the update still runs and
                // then matches no row.
                while (!hasSession(sessionId) && i < 10) {
                    i++;
                    SystemClock.sleep(100L);
                }
                try {
                    // The flag is written into the SQL text as 1 or 0, and only the session id is
                    // bound. Errors here are swallowed.
                    getDb(MessageDao.this).getWritableDatabase().execSQL("UPDATE tb_newminemsg SET isOffline=" + (offline ? 1 : 0) + " where sessionid=?", new String[]{sessionId});
                } catch (Exception unused) {
                }
                // The broadcast goes out even when the row never appeared or the update failed, so
                // a receiver has to re-read the row rather than assume the flag changed.
                Intent intent = new Intent("net.evdenex.im.update_msg_status");
                intent.putExtra("sessionId", sessionId);
                EvdenexIMApp.getInstance().getAppContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Writes only the messagestatus column of rows with this sessionId. It returns false for an
     * empty id or a database error, and true otherwise, even when no row matched the condition.
     */
    public boolean updateMessageStatus(String sessionId, int status) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        try {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
            evdenexMsgBean.setSessionid(sessionId);
            evdenexMsgBean.setMessagestatus(status);
            Expression condition = DBEvdenexMsgBean.sessionid.eq(sessionId);
            // A sending state must not overwrite an arrived or listened one
            if (status == IMessage.MessageStatus.SEND_GOING.ordinal() || status == IMessage.MessageStatus.SEND_FAILED.ordinal() || status == IMessage.MessageStatus.SEND_SUCCEED.ordinal()) {
                // Example: a row already at SEND_ARRIVED receives a late SEND_SUCCEED. The two
                // notEq terms exclude that row, so it stays SEND_ARRIVED. Any other status value,
                // receive-side ones included, is written without this guard.
                ExpressionOperable statusColumn = DBEvdenexMsgBean.messagestatus;
                condition = condition.and(statusColumn.notEq(IMessage.MessageStatus.SEND_ARRIVED.ordinal())).and(statusColumn.notEq(IMessage.MessageStatus.SEND_LISTENED.ordinal()));
            }
            writableDatabase.getInnerDB().updateObject(evdenexMsgBean, DBEvdenexMsgBean.messagestatus, "tb_newminemsg", condition);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Rewrites mediaFilePath for the session. Empty ids are skipped and failures are ignored.
     */
    public void updateMediaFilePath(String sessionId, String path) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET mediaFilePath=? where sessionid=?", new String[]{path, sessionId});
        } catch (Exception unused) {
        }
    }

    /**
     * Follows the pattern of updateMediaFilePath, but for the text column. Some payloads keep JSON
     * there (see getSessionSummary), and payloads 7 and 51 keep a file path there (see
     * deleteOldestMessagesWithFiles).
     */
    public void updateText(String sessionId, String text) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET text=? where sessionid=?", new String[]{text, sessionId});
        } catch (Exception unused) {
        }
    }

    /**
     * Marks one chat's incoming messages as read, then records the chat in the recent list through
     * the group DAO. The recent-chat insert sits outside the try, so it runs even when the update
     * failed, and its own exceptions reach the caller.
     */
    public void updateReceivedMessagesRead(long targetId, int targetType) {
        try {
            // The CASE maps RECEIVE_GOING to RECEIVE_SUCCEED and RECEIVE_LISTENED_AND_UNREAD to
            // RECEIVE_LISTENED. The WHERE clause admits only those two statuses, so every updated
            // row takes one of the first two branches.
            String format = String.format(Locale.getDefault(),
                "(CASE WHEN tb_newminemsg.messagestatus=%d THEN %d WHEN tb_newminemsg.messagestatus=%d THEN %d ELSE %d END)",
                new Object[]{
                    IMessage.MessageStatus.RECEIVE_GOING.ordinal(),
                    IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal(),
                    IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD.ordinal(),
                    IMessage.MessageStatus.RECEIVE_LISTENED.ordinal(),
                    IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()
                });
            // The values are bound in placeholder order: targetId and targetId for the owner
            // clause, then targetType. Everything else, the ChatSqlClauses.typeClause text
            // included, is spliced in as literal SQL. The type list holds the RECEIVE_* kinds plus
            // EVENT.
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + format + " where " + getOwnerCondition(targetId, targetType) + " and targettype=? and (messagestatus=" + IMessage.MessageStatus.RECEIVE_GOING.ordinal() + " or messagestatus=" + IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD.ordinal() + ")" + ChatSqlClauses.typeClause(targetType) + " and (messagetype=" + IMessage.MessageType.RECEIVE_VOICE.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_TEXT.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_AT_TEXT.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_IMAGE.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_VIDEO.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_LOCATION.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_NAME_CARD.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_WEBPAGE.ordinal() + " or messagetype=" + IMessage.MessageType.RECEIVE_HYPERTEXT_LINK.ordinal() + " or messagetype=" + IMessage.MessageType.EVENT.ordinal() + ")", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
        } catch (Exception unused) {
        }
        new DBManager(db.getContext()).getGroupDao().insertRecentChat(new RecentChatBean(targetId, targetType));
    }

    /**
     * Uses the same status mapping as updateReceivedMessagesRead but only for RECEIVE_VOICE rows,
     * and it leaves the recent-chat list alone. Example: a voice row at
     * RECEIVE_LISTENED_AND_UNREAD becomes RECEIVE_LISTENED, while a text row in the same chat
     * keeps its status.
     */
    public void updateReceivedVoiceStatus(long targetId, int targetType) {
        try {
            String format = String.format(Locale.getDefault(),
                "(CASE WHEN tb_newminemsg.messagestatus=%d THEN %d WHEN tb_newminemsg.messagestatus=%d THEN %d ELSE %d END)",
                new Object[]{
                    IMessage.MessageStatus.RECEIVE_GOING.ordinal(),
                    IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal(),
                    IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD.ordinal(),
                    IMessage.MessageStatus.RECEIVE_LISTENED.ordinal(),
                    IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()
                });
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + format + " where " + getOwnerCondition(targetId, targetType) + " and targettype=? and (messagestatus=" + IMessage.MessageStatus.RECEIVE_GOING.ordinal() + " or messagestatus=" + IMessage.MessageStatus.RECEIVE_LISTENED_AND_UNREAD.ordinal() + ")" + ChatSqlClauses.typeClause(targetType) + " and (messagetype=" + IMessage.MessageType.RECEIVE_VOICE.ordinal() + ")", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
        } catch (Exception unused) {
        }
    }

    /**
     * Moves non-snapchat one-to-one (targettype=1) messages sent from the current uid to this
     * target from SEND_SUCCEED or SEND_ARRIVED to SEND_LISTENED, limited to payload types 4, 14,
     * 30, 51, 7 and 31. getSentSessionIds uses the identical filter, so call it first to learn
     * which sessions will change, because afterwards those rows no longer match. The ids are
     * concatenated into the SQL rather than bound.
     */
    public void markSentMessagesListened(long targetId) {
        try {
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + IMessage.MessageStatus.SEND_LISTENED.ordinal() + " where sourceid=" + EvdenexIMApp.getInstance().uid + " and isSnapchat!=1 and targetid=" + targetId + " and targettype=1 and (messagestatus=" + IMessage.MessageStatus.SEND_SUCCEED.ordinal() + " or messagestatus=" + IMessage.MessageStatus.SEND_ARRIVED.ordinal() + ") and (payloadtype=4 or payloadtype=14 or payloadtype=30 or payloadtype=51 or payloadtype=7 or payloadtype=31)");
        } catch (Exception unused) {
        }
    }

    /**
     * Writes messagestatus, snapchatClickMs and snapchatDurationS together in one update on the
     * session's rows. deleteExpiredSnapchatMessages later compares these values, treating clickMs
     * as a time in milliseconds and durationS as seconds.
     */
    public void updateSnapchatInfo(String sessionId, int status, long clickMs, int durationS) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
            evdenexMsgBean.setSessionid(sessionId);
            evdenexMsgBean.setMessagestatus(status);
            evdenexMsgBean.setSnapchatClickMs(clickMs);
            evdenexMsgBean.setSnapchatDurationS(durationS);
            writableDatabase.getInnerDB().updateObject(evdenexMsgBean, new Field[]{DBEvdenexMsgBean.messagestatus, DBEvdenexMsgBean.snapchatClickMs, DBEvdenexMsgBean.snapchatDurationS}, "tb_newminemsg", DBEvdenexMsgBean.sessionid.eq(sessionId));
        } catch (Exception unused) {
        }
    }

    public void deleteExpiredSnapchatMessages() {
        try {
            // A listened snapchat row is deleted once now minus snapchatClickMs reaches
            // snapchatDurationS*1000. Example: clickMs 10000 and durationS 5 give a cutoff of
            // 15000, so the row goes at any now of 15000 or later. Rows with any status other than
            // RECEIVE_LISTENED are never touched here.
            db.getWritableDatabase().execSQL("DELETE FROM tb_newminemsg WHERE isSnapchat=1 AND messagestatus=" + IMessage.MessageStatus.RECEIVE_LISTENED.ordinal() + " AND (?-`snapchatClickMs`>=`snapchatDurationS`*1000)", new String[]{String.valueOf(System.currentTimeMillis())});
        } catch (Exception unused) {
        }
    }

    /**
     * Takes the oldest fifth of all rows by timestamp and deletes the files on disk that those
     * rows point to. It sends no DELETE to the table, so the rows stay. Errors are only logged.
     */
    public void deleteOldestMessagesWithFiles() {
        int limit;
        try {
            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("select count(msgId) from tb_newminemsg", null);
            // The oldest fifth of all messages
            if (rawQuery.moveToNext()) {
                // Example: 11 rows give ceil(2.2) = 3 and 4 rows give ceil(0.8) = 1. An empty
                // table gives 0, and the second query then returns nothing.
                limit = (int) Math.ceil(((double) rawQuery.getInt(0)) * 0.2d);
            } else {
                limit = 0;
            }
            rawQuery.close();
            Cursor rawQuery2 = readableDatabase.rawQuery("select * from tb_newminemsg order by timestamp asc limit 0," + limit, null);
            while (rawQuery2.moveToNext()) {
                // Columns are read by position: 6 is payloadtype, 9 is text and 10 is
                // mediaFilePath, as in getMessagesInTimeRange. Payload 6 keeps its path in
                // mediaFilePath, and payloads 7 and 51 keep it in text. Every other payload type
                // has no file removed.
                int payloadType = rawQuery2.getInt(6);
                if (payloadType != 6) {
                    if (payloadType == 7 || payloadType == 51) {
                        String textPath = rawQuery2.getString(9);
                        if (!TextUtils.isEmpty(textPath)) {
                            StorageUtils.deleteRecursively(new File(textPath));
                        }
                    }
                } else {
                    String mediaPath = rawQuery2.getString(10);
                    if (!TextUtils.isEmpty(mediaPath)) {
                        StorageUtils.deleteRecursively(new File(mediaPath));
                    }
                }
            }
            rawQuery2.close();
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * Deletes every row with this session id. Empty ids are ignored and errors are logged.
     */
    public void deleteBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            db.getWritableDatabase().execSQL("delete from tb_newminemsg where sessionid=?", new String[]{sessionId});
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * Deletes the whole chat with this target except any row whose msgId is 1000. targetType is
     * written directly into the SQL, so only the two owner placeholders are bound.
     */
    public void deleteByTarget(long targetId, int targetType) {
        try {
            db.getWritableDatabase().execSQL("delete from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + " and targettype=" + targetType + " and msgId!=1000", new String[]{String.valueOf(targetId), String.valueOf(targetId)});
        } catch (Exception unused) {
        }
    }

    /**
     * Deletes the session's rows only when they are flagged snapchat, so a normal message with the
     * same id survives.
     */
    public void deleteSnapchatBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            db.getWritableDatabase().execSQL("DELETE FROM tb_newminemsg WHERE sessionid=? AND isSnapchat=1", new String[]{sessionId});
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * Returns the oldest timestamp in the chat, skipping payload type 16 and SEND_NOTICE rows. A
     * result of 0 means no such row or a failed query. The values are bound as targetId, targetId,
     * targetType in placeholder order.
     */
    public long getEarliestTimestamp(long targetId, int targetType) {
        long timestamp = 0;
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select timestamp from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + ChatSqlClauses.typeClause(targetType) + " and targettype=?  and payloadtype!=16 and messagetype!=" + IMessage.MessageType.SEND_NOTICE.ordinal() + " order by timestamp asc limit 0,1", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
            if (rawQuery.moveToNext()) {
                timestamp = rawQuery.getLong(0);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return timestamp;
    }

    /**
     * Works like getEarliestTimestamp but sorts descending, so it yields the newest matching
     * timestamp, or 0.
     */
    public long getLatestTimestamp(long targetId, int targetType) {
        long timestamp = 0;
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select timestamp from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + ChatSqlClauses.typeClause(targetType) + " and targettype=?  and payloadtype!=16 and messagetype!=" + IMessage.MessageType.SEND_NOTICE.ordinal() + " order by timestamp desc limit 0,1", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
            if (rawQuery.moveToNext()) {
                timestamp = rawQuery.getLong(0);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return timestamp;
    }

    /**
     * Searches every chat for the newest RECEIVE_VOICE row and copies four columns from it: 10
     * mediaFilePath, 3 targettype, 2 sourceid and 7 sourcegroupid. It never returns null. With no
     * match or on error the caller gets a fresh bean with default fields, so check a field such as
     * the path rather than the reference. typeClause is given 0 here instead of a chat's type.
     */
    public EvdenexMsgBean getLatestVoiceMessage() {
        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select * from tb_newminemsg where messagetype=" + IMessage.MessageType.RECEIVE_VOICE.ordinal() + ChatSqlClauses.typeClause(0) + " order by timestamp desc limit 0,1", null);
            if (rawQuery.moveToNext()) {
                evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
                evdenexMsgBean.setTargettype(rawQuery.getInt(3));
                evdenexMsgBean.setSourceid(rawQuery.getLong(2));
                evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return evdenexMsgBean;
    }

    /**
     * Builds a message's one-line preview from an optional sender prefix and a body chosen by
     * payload type. It returns an empty string when no row matches, and rethrows any failure in
     * the outer block as RuntimeException.
     */
    public String getSessionSummary(long targetId, int targetType, String sessionId) {
        try {
            Context appContext = EvdenexIMApp.getInstance().getAppContext();
            long uidLong = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            // The self-chat test is written inline here rather than through getOwnerCondition. The
            // values are bound as targetId, targetId, targetType, sessionId. Columns read: 2
            // sourceid, 6 payloadtype, 8 messagetype and 19 the snapchat flag.
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select * from tb_newminemsg where " + (targetId == uidLong ? " (sourceid=? AND targetid=?) " : " (sourceid=? OR targetid=?) ") + " and targettype=? and sessionid=?", new Object[]{Long.valueOf(targetId), Long.valueOf(targetId), Integer.valueOf(targetType), sessionId});
            String summary = "";
            if (rawQuery.moveToNext()) {
                long sourceId = rawQuery.getLong(2);
                int payloadType = rawQuery.getInt(6);
                int messageType = rawQuery.getInt(8);
                boolean snapchat = rawQuery.getInt(19) == 1;
                // Sender prefix
                if (sourceId == uidLong && payloadType != 3) {
                    // Payload 3 never gets a prefix. Messages from the current account get the
                    // localized "me" string and a colon; in a group (targetType 2) the prefix
                    // comes from the member record instead.
                    summary = appContext.getString(R.string.str_me_txt) + ":";
                } else if (targetType == 2 && payloadType != 3) {
                    // If getMember returns null the group preview has no prefix. The result of
                    // isAnonymous(targetId) is passed to getDisplayName to pick the name to show.
                    DBManager dBManager = new DBManager(appContext);
                    boolean anonymous = dBManager.getMessageDao().isAnonymous(targetId);
                    GroupMemberBean findMember = dBManager.getDeviceDao().getMember(targetId, sourceId);
                    if (findMember != null) {
                        String displayName = findMember.getDisplayName(anonymous);
                        // A name longer than eight characters is cut to eight plus an ellipsis.
                        // Example: "Alexandrina" (11 characters) becomes "Alexandr…", giving the
                        // prefix "Alexandr…:".
                        if (displayName.length() > 8) {
                            displayName = displayName.substring(0, 8) + "…";
                        }
                        summary = displayName + ":";
                    }
                }
                // The snapchat flag replaces the body with the bracketed snapchat label, so the
                // message content never appears in the preview.
                if (snapchat) {
                    summary = summary + "[" + appContext.getString(R.string.snapchat) + "]";
                } else {
                    switch (payloadType) {
                        case 4:
                            // Only sourceId 1000 with messageType 21 gets the welcome string.
                            // Every other payload-4 row falls through into the case 3 handling
                            // below.
                            if (sourceId == 1000L && messageType == 21) {
                                summary = summary + appContext.getString(R.string.welcome_use_solrerel);
                                break;
                            }
                            // otherwise summarized like a text message
                        case 3:
                            boolean parsed = false;
                            // For messageType 0 the text column is parsed as JSON and its content
                            // field is used. If parsing fails, or for any other message type, the
                            // raw text is appended. Example: {"content":"hi"} yields "hi", and
                            // unparsable text is shown as it is.
                            if (messageType == 0) {
                                try {
                                    summary = summary + JsonUtil.parseObject(rawQuery.getString(9)).getString("content");
                                    parsed = true;
                                } catch (Exception unused) {
                                }
                            }
                            if (!parsed) {
                                summary = summary + rawQuery.getString(9);
                            }
                            break;
                        case 6:
                            summary = summary + appContext.getString(R.string.str_voice_txt);
                            break;
                        case 7:
                            summary = summary + "[" + appContext.getString(R.string.str_video) + "]";
                            break;
                        case 14:
                            summary = summary + "[" + appContext.getString(R.string.str_location_txt) + "]";
                            break;
                        case 51:
                            summary = summary + "[" + appContext.getString(R.string.str_picture) + "]";
                            break;
                        case 81:
                            summary = summary + appContext.getString(R.string.str_leave_message_txt);
                            break;
                        case 30:
                            summary = summary + "[" + appContext.getString(R.string.str_name_card) + "]";
                            break;
                        case 31:
                            try {
                                // The text column holds a HypertextLink as JSON. linkType 0 shows
                                // the sign-in string, and 2, 3 or -102 to -100 show the link title
                                // in brackets. Any other linkType adds nothing, and a parse error
                                // is logged; in both cases only the prefix remains.
                                HypertextLink hypertextLink = (HypertextLink) JsonUtil.fromJson(rawQuery.getString(9), HypertextLink.class);
                                int linkType = hypertextLink.getLinkType();
                                if (linkType == 0) {
                                    summary = summary + appContext.getString(R.string.str_recent_chat_sign_in);
                                } else if (linkType == 2 || linkType == 3 || (linkType >= -102 && linkType <= -100)) {
                                    summary = summary + "[" + hypertextLink.getLinkTitle() + "]";
                                }
                            } catch (Exception e) {
                                McsLogger.log(e.toString());
                            }
                            break;
                        // Any payload type not listed above shows the raw text column.
                        default:
                            summary = summary + rawQuery.getString(9);
                            break;
                    }
                }
            }
            rawQuery.close();
            return summary;
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
    }

    /**
     * Returns messagestatus of the first row with this session id. It returns 0 for an empty id, a
     * missing row or an error, and a caller cannot tell these apart from a stored status whose
     * ordinal is 0.
     */
    public int getMessageStatus(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        int status = 0;
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("SELECT messagestatus FROM tb_newminemsg where sessionid=?", new String[]{sessionId});
            if (rawQuery.moveToNext()) {
                status = rawQuery.getInt(rawQuery.getColumnIndex("messagestatus"));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return status;
    }

    /**
     * Returns one chat's messages with timestamps in the closed range [startTime, endTime], oldest
     * first, skipping payload 16, SEND_NOTICE and snapchat rows. The beans are filled from columns
     * 0 to 17 only, so the snapchat flag and auditState keep their defaults. Values are bound in
     * this order: targetId, targetId, targetType, startTime, endTime.
     */
    public List getMessagesInTimeRange(long targetId, int targetType, long startTime, long endTime) {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select * from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + ChatSqlClauses.typeClause(targetType) + " and targettype=?  and payloadtype!=16 and messagetype!=" + IMessage.MessageType.SEND_NOTICE.ordinal() + " and isSnapchat!=1 and timestamp>=? and timestamp<=? order by timestamp asc", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType), String.valueOf(startTime), String.valueOf(endTime)});
            while (rawQuery.moveToNext()) {
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(rawQuery.getLong(0));
                evdenexMsgBean.setTargetid(rawQuery.getLong(1));
                evdenexMsgBean.setSourceid(rawQuery.getLong(2));
                evdenexMsgBean.setTargettype(rawQuery.getInt(3));
                evdenexMsgBean.setSessionid(rawQuery.getString(4));
                evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
                evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
                evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
                evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
                evdenexMsgBean.setText(rawQuery.getString(9));
                evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
                evdenexMsgBean.setDuration(rawQuery.getLong(11));
                evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
                evdenexMsgBean.setTimestring(rawQuery.getLong(13));
                evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
                evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
                evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
                // Column 17 counts as offline only when it is exactly 1. Any other value maps to
                // false.
                boolean offline = true;
                if (rawQuery.getInt(17) != 1) {
                    offline = false;
                }
                evdenexMsgBean.setOffline(offline);
                arrayList.add(evdenexMsgBean);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns mediaFilePath of the first row for the session, or null when there is no row or the
     * query fails. Unlike most lookups here, it sends an empty id to the query instead of
     * returning early.
     */
    public String getMediaFilePath(String sessionId) {
        String path = null;
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("SELECT mediaFilePath FROM tb_newminemsg WHERE sessionid=?", new String[]{sessionId});
            if (rawQuery.moveToNext()) {
                path = rawQuery.getString(0);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return path;
    }

    /**
     * Finds the message with this sessionId where targetId is the sender or the receiver, using
     * the OR form even for a self-chat. If several rows match, each pass of the loop replaces the
     * bean, so the last row wins. It returns null for an empty id, no match or an error. Besides
     * columns 0 to 17 it also fills the snapchat flag (19) and auditState (22).
     */
    public EvdenexMsgBean getMessageBySessionId(long targetId, String sessionId) {
        EvdenexMsgBean evdenexMsgBean = null;
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select * from tb_newminemsg where (sourceid=? or targetid=? )  and sessionid=? ", new String[]{String.valueOf(targetId), String.valueOf(targetId), sessionId});
            while (rawQuery.moveToNext()) {
                evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(rawQuery.getLong(0));
                evdenexMsgBean.setTargetid(rawQuery.getLong(1));
                evdenexMsgBean.setSourceid(rawQuery.getLong(2));
                evdenexMsgBean.setTargettype(rawQuery.getInt(3));
                evdenexMsgBean.setSessionid(rawQuery.getString(4));
                evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
                evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
                evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
                evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
                evdenexMsgBean.setText(rawQuery.getString(9));
                evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
                evdenexMsgBean.setDuration(rawQuery.getLong(11));
                evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
                evdenexMsgBean.setTimestring(rawQuery.getLong(13));
                evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
                evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
                evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
                evdenexMsgBean.setOffline(rawQuery.getInt(17) == 1);
                boolean snapchat = false;
                if (rawQuery.getInt(19) == 1) {
                    snapchat = true;
                }
                evdenexMsgBean.setSnapchat(snapchat);
                evdenexMsgBean.setAuditState(rawQuery.getInt(22));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return evdenexMsgBean;
    }

    /**
     * Pages through one chat newest first. A page of 0 or less counts as page 1, and offset moves
     * the window further back in time.
     */
    public List getMessagePage(long targetId, int targetType, int page, int pageSize, int offset) {
        int pageIndex;
        ArrayList arrayList = new ArrayList();
        try {
            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            if (page <= 0) {
                pageIndex = 1;
            } else {
                pageIndex = page;
            }
            // The LIMIT start is (pageIndex-1)*pageSize+offset. Example: page 3 with pageSize 20
            // and offset 5 skips 45 rows and returns the next 20, while page 0 with offset 0
            // starts at row 0.
            Cursor rawQuery = readableDatabase.rawQuery("select * from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + " and targettype=?  and payloadtype!=16 and messagetype!=" + IMessage.MessageType.SEND_NOTICE.ordinal() + ChatSqlClauses.typeClause(targetType) + " order by timestamp desc limit " + (((pageIndex - 1) * pageSize) + offset) + "," + pageSize, new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
            while (rawQuery.moveToNext()) {
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(rawQuery.getLong(0));
                evdenexMsgBean.setTargetid(rawQuery.getLong(1));
                evdenexMsgBean.setSourceid(rawQuery.getLong(2));
                evdenexMsgBean.setTargettype(rawQuery.getInt(3));
                evdenexMsgBean.setSessionid(rawQuery.getString(4));
                evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
                evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
                evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
                evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
                evdenexMsgBean.setText(rawQuery.getString(9));
                evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
                evdenexMsgBean.setDuration(rawQuery.getLong(11));
                evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
                evdenexMsgBean.setTimestring(rawQuery.getLong(13));
                evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
                evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
                evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
                evdenexMsgBean.setOffline(rawQuery.getInt(17) == 1);
                boolean snapchat = false;
                if (rawQuery.getInt(19) == 1) {
                    snapchat = true;
                }
                evdenexMsgBean.setSnapchat(snapchat);
                evdenexMsgBean.setAuditState(rawQuery.getInt(22));
                arrayList.add(evdenexMsgBean);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns the newest timestamp strictly earlier than `before` in the chat, or 0 when there is
     * none. Unlike getLatestTimestamp it applies no payload or notice filter. The values are bound
     * as targetId, targetId, before, and targetType goes straight into the SQL text.
     */
    public long getPreviousTimestamp(long targetId, int targetType, long before) {
        long timestamp = 0;
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select timestamp from tb_newminemsg where " + getOwnerCondition(targetId, targetType) + ChatSqlClauses.typeClause(targetType) + " and targettype = " + targetType + " and timestamp <? order by timestamp desc limit 0,1", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(before)});
            if (rawQuery.moveToNext()) {
                timestamp = rawQuery.getLong(rawQuery.getColumnIndex("timestamp"));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return timestamp;
    }

    /**
     * Lists session ids of non-snapchat one-to-one (targettype=1) messages sent by sourceId to the
     * current uid that are still at RECEIVE_GOING, for the same payload types as
     * getSentSessionIds.
     */
    public List getPendingSessionIds(long sourceId) {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select sessionid from tb_newminemsg where sourceid=" + sourceId + " and targetid=" + EvdenexIMApp.getInstance().uid + " and targettype=1 and isSnapchat!=1 and messagestatus=" + IMessage.MessageStatus.RECEIVE_GOING.ordinal() + " and (payloadtype=4 or payloadtype=14 or payloadtype=30 or payloadtype=51 or payloadtype=7 or payloadtype=31)", null);
            while (rawQuery.moveToNext()) {
                arrayList.add(rawQuery.getString(0));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Loads SEND_FAILED rows from all chats, oldest first, as full beans that include the snapchat
     * flag and auditState. Rows that markSendingAsFailed moved to SEND_FAILED appear here while
     * their timestamp is inside the window.
     */
    public List getFailedRecentMessages() {
        ArrayList arrayList = new ArrayList();
        try {
            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            // Only failures from the last hour
            long currentTimeMillis = System.currentTimeMillis() - 3600000L;
            Cursor rawQuery = readableDatabase.rawQuery("select * from tb_newminemsg where messagestatus=" + IMessage.MessageStatus.SEND_FAILED.ordinal() + " and timestamp>" + currentTimeMillis + " order by timestamp asc", null);
            while (rawQuery.moveToNext()) {
                EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
                evdenexMsgBean.setMsgId(rawQuery.getLong(0));
                evdenexMsgBean.setTargetid(rawQuery.getLong(1));
                evdenexMsgBean.setSourceid(rawQuery.getLong(2));
                evdenexMsgBean.setTargettype(rawQuery.getInt(3));
                evdenexMsgBean.setSessionid(rawQuery.getString(4));
                evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
                evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
                evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
                evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
                evdenexMsgBean.setText(rawQuery.getString(9));
                evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
                evdenexMsgBean.setDuration(rawQuery.getLong(11));
                evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
                evdenexMsgBean.setTimestring(rawQuery.getLong(13));
                evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
                evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
                evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
                evdenexMsgBean.setOffline(rawQuery.getInt(17) == 1);
                evdenexMsgBean.setSnapchat(rawQuery.getInt(19) == 1);
                evdenexMsgBean.setAuditState(rawQuery.getInt(22));
                arrayList.add(evdenexMsgBean);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns the session ids that markSentMessagesListened would change for this target. The
     * filters are identical, so read these ids before marking the rows.
     */
    public List getSentSessionIds(long targetId) {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("select sessionid from tb_newminemsg where sourceid=" + EvdenexIMApp.getInstance().uid + " and isSnapchat!=1 and targetid=" + targetId + " and targettype=1 and (messagestatus=" + IMessage.MessageStatus.SEND_SUCCEED.ordinal() + " or messagestatus=" + IMessage.MessageStatus.SEND_ARRIVED.ordinal() + ") and (payloadtype=4 or payloadtype=14 or payloadtype=30 or payloadtype=51 or payloadtype=7 or payloadtype=31)", null);
            while (rawQuery.moveToNext()) {
                arrayList.add(rawQuery.getString(0));
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Loads listened snapchat rows, the same set that deleteExpiredSnapchatMessages checks. Each
     * MessageBean is built from text (9) and messagetype (8) and then given sessionid (4),
     * snapchatClickMs (20) and snapchatDurationS (21). The query runs on the writable database
     * handle.
     */
    public List getSnapchatListenedMessages() {
        ArrayList arrayList = new ArrayList();
        try {
            Cursor rawQuery = db.getWritableDatabase().rawQuery("SELECT * FROM tb_newminemsg WHERE isSnapchat=1 AND messagestatus=" + IMessage.MessageStatus.RECEIVE_LISTENED.ordinal(), null);
            while (rawQuery.moveToNext()) {
                MessageBean messageBean = new MessageBean(rawQuery.getString(9), rawQuery.getInt(8));
                messageBean.setSessionId(rawQuery.getString(4));
                messageBean.setSnapchatClickMs(rawQuery.getLong(20));
                messageBean.setSnapchatDurationS(rawQuery.getInt(21));
                arrayList.add(messageBean);
            }
            rawQuery.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    // A chat with oneself must match both ends; any other chat matches either end
    public final String getOwnerCondition(long targetId, int targetType) {
        // Both forms contain two placeholders, so every caller binds targetId twice, ahead of its
        // other arguments. Example: with the current uid 42, getOwnerCondition(42, 1) gives the
        // AND form and matches only messages from 42 to 42. getOwnerCondition(7, 1) gives the OR
        // form and matches rows where 7 is the sender or the receiver.
        return targetId == EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong() ? " (sourceid=? AND targetid=?) " : " (sourceid=? OR targetid=?) ";
    }

    /**
     * Counts incoming messages in the chat whose auditState is UNAUDITED, for the listed receive
     * types and EVENT. RECEIVE_HYPERTEXT_LINK is not in this list, although
     * updateReceivedMessagesRead includes it. The result is 0 when no count is read or an error
     * occurs, and errors are logged.
     */
    public int countUnauditedMessages(long targetId, int targetType) {
        int count = 0;
        try {
            String sql = "SELECT count(msgId) FROM tb_newminemsg WHERE " + ((targetId == EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong() ? " (sourceid=? AND targetid=?) " : " (sourceid=? OR targetid=?) ")) + " AND targettype=? AND auditState=" + IMessage.AuditStatus.UNAUDITED.ordinal() + " AND (messagetype=" + IMessage.MessageType.RECEIVE_TEXT.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_AT_TEXT.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_VOICE.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_VOICE_MAIL.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_IMAGE.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_VIDEO.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_LOCATION.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_NAME_CARD.ordinal() + " OR messagetype=" + IMessage.MessageType.RECEIVE_WEBPAGE.ordinal() + " OR messagetype=" + IMessage.MessageType.EVENT.ordinal() + ")";
            Cursor rawQuery = db.getReadableDatabase().rawQuery(sql, new Object[]{Long.valueOf(targetId), Long.valueOf(targetId), Integer.valueOf(targetType)});
            if (rawQuery.moveToNext()) {
                count = rawQuery.getInt(0);
            }
            rawQuery.close();
            return count;
        } catch (Exception e) {
            McsLogger.log(e.toString());
            return count;
        }
    }

    /**
     * Returns true when at least one row has this session id; an empty id or an error gives false.
     * updateOfflineFlag polls this method to wait until the row has been stored.
     */
    public boolean hasSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("SELECT * FROM tb_newminemsg WHERE sessionid=?", new String[]{sessionId});
            boolean exists = rawQuery.getCount() > 0;
            rawQuery.close();
            return exists;
        } catch (Exception e) {
            McsLogger.log(e.toString());
            return false;
        }
    }

    /**
     * Works like hasSession but counts only rows with isComplete=1, so a message that is stored
     * but not complete gives false.
     */
    public boolean isSessionComplete(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        try {
            Cursor rawQuery = db.getReadableDatabase().rawQuery("SELECT * FROM tb_newminemsg WHERE sessionid=? AND isComplete=1", new String[]{sessionId});
            boolean complete = rawQuery.getCount() > 0;
            rawQuery.close();
            return complete;
        } catch (Exception e) {
            McsLogger.log(e.toString());
            return false;
        }
    }

    /**
     * Inserts the bean with all mapped fields, and INSERT OR REPLACE removes any existing row that
     * clashes on a unique key. Errors are logged, not thrown.
     */
    public void saveMessage(EvdenexMsgBean evdenexMsgBean) {
        try {
            db.getWritableDatabase().getInnerDB().insertOrReplaceObject(evdenexMsgBean, DBEvdenexMsgBean.allFields(), "tb_newminemsg");
        } catch (Exception e) {
            McsLogger.log(e.toString());
        }
    }

    /**
     * Turns every SEND_GOING row in every chat into SEND_FAILED, so once this succeeds no row is
     * left SEND_GOING. A failure is ignored. The recent rows among these then show up in
     * getFailedRecentMessages.
     */
    public void markSendingAsFailed() {
        try {
            db.getWritableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + IMessage.MessageStatus.SEND_FAILED.ordinal() + " where messagestatus=" + IMessage.MessageStatus.SEND_GOING.ordinal());
        } catch (Exception unused) {
        }
    }
}
