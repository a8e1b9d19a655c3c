/*
 * Stores and reads favourited chat messages in the tb_favorite table through the injected
 * EvdenexDbHelper. saveFavorite writes a row from an EvdenexMsgBean, and the two delete methods
 * remove rows for one target. queryFavorites rebuilds MessageBean objects, resolving sender and
 * recipient from the current account, the session DAO and the device DAO. Every method catches and
 * discards all exceptions, so a failure shows up only as missing rows or a short list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.Favorite;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.MessageBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.imui.msglist.commons.models.IMessage;

public class FavoriteDao {

    /**
     * Each method asks this helper for a database handle at the start of its call.
     */
    public final EvdenexDbHelper dbHelper;

    public FavoriteDao(EvdenexDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /***
     * 删除收藏，保留列表中的会话
     *
     * @param targetId
     * @param targetType
     * @param saveFavoriteList 需保留的收藏
     */
    public void deleteFavorites(long targetId, int targetType, List<Favorite> saveFavoriteList) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<>();
            builder.append("DELETE FROM tb_favorite");
            // targetId and targetType are numbers, so they are appended directly; only session ids
            // go through bound arguments.
            builder.append(" WHERE targetId=").append(targetId);
            builder.append(" AND targetType=").append(targetType);
            // One exclusion clause is added per kept favorite, so keeping sessions a and b yields
            // "... AND sessionId!= ? AND sessionId!= ?". An empty list removes every favorite of
            // the target. A null list throws inside the try and removes nothing.
            for (Favorite favorite : saveFavoriteList) {
                builder.append(" AND sessionId!= ?");
                args.add(String.valueOf(favorite.getSessionId()));
            }
            db.execSQL(builder.toString(), args.toArray());
        } catch (Exception e) {
        }
    }

    /***
     * 删除一条收藏
     *
     * @param targetId
     * @param targetType
     * @param sessionId
     */
    public void deleteFavorite(long targetId, int targetType, String sessionId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM tb_favorite WHERE targetId=? AND targetType=? AND sessionId=?", new String[]{String.valueOf(targetId), String.valueOf(targetType), sessionId});
        } catch (Exception e) {
        }
    }

    /**
     * 查詢收藏列表
     *
     * @param targetId
     * @param targetType
     */
    public ArrayList<MessageBean> queryFavorites(long targetId, int targetType) {
        ArrayList<MessageBean> chatMessageList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Newest favorites come first. Columns are read by position below, so the reads depend
            // on the table's column order: 1 sourceId, 3 sessionId, 6 passed to the constructor, 7
            // status, 8 media path, 9 duration, 10 time.
            cursor = db.rawQuery("SELECT * FROM tb_favorite WHERE targetId=? AND targetType=? ORDER BY favoriteTime DESC", new String[]{String.valueOf(targetId), String.valueOf(targetType)});
            AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
            // One DBManager is built per query and shared by every row for user and member
            // lookups.
            DBManager dbManager = new DBManager(EvdenexIMApp.getInstance());
            while (cursor.moveToNext()) {
                String mediaFilePath = cursor.getString(8);
                MessageBean messageBean = new MessageBean(mediaFilePath, cursor.getInt(6));
                long sourceId = cursor.getLong(1);
                // A row sent by the current account shows the account as sender and the target as
                // recipient.
                if (sourceId == account.getUidLong()) {
                    messageBean.setUserInfo(new UserBean(account.getUidLong(), account.getNickName(), account.getIcon()));
                    messageBean.setToUser(new UserBean(targetId, "", ""));
                } else {
                    // A missing one-to-one user keeps only the target id, with an empty name and
                    // icon.
                    if (targetType == 1) {
                        UserBean user = dbManager.getSessionDao().findUserByUid(targetId);
                        if (user == null) {
                            messageBean.setUserInfo(new UserBean(targetId, "", ""));
                        } else {
                            messageBean.setUserInfo(new UserBean(user.getUid(), user.getName(), user.getAvatar()));
                        }
                        messageBean.setToUser(new UserBean(account.getUidLong(), "", ""));
                    } else {
                        // Otherwise the sender is looked up as a member under targetId by
                        // sourceId; an unknown member keeps only the sourceId.
                        GroupMemberBean member = dbManager.getDeviceDao().getMember(targetId, sourceId);
                        if (member == null) {
                            messageBean.setUserInfo(new UserBean(sourceId, "", ""));
                        } else {
                            // 先查询好友列表 中有没有此人
                            UserBean user = dbManager.getSessionDao().findUserByUidAndFriendFlag(sourceId, true);
                            String friendName = "";
                            if (user != null) {
                                friendName = user.getUserFriend().getAliasName();
                            }

                            // Name precedence: the friend alias if the sender is a friend with a
                            // non-empty alias, otherwise the member nickname.
                            if (TextUtils.isEmpty(friendName)) {
                                friendName = member.getNickName();
                            }
                            messageBean.setUserInfo(new UserBean(member.getUserId(), friendName, IconResolver.resolve(member.getIcon())));
                        }
                        messageBean.setToUser(new UserBean(targetId, "", ""));
                    }
                }
                int messageStatus = cursor.getInt(7);
                // The stored integer is used as a MessageStatus ordinal. An out-of-range value
                // throws, which ends the loop and returns the rows read so far.
                messageBean.setMessageStatus(IMessage.MessageStatus.values()[messageStatus]);
                long duration = cursor.getLong(9);
                messageBean.setDuration(duration);
                String sessionId = cursor.getString(3);
                messageBean.setSessionId(sessionId);

                long nowTime = cursor.getLong(10);
                messageBean.setTimestamp(nowTime);
                String nowtimestring = DateUtils.format(nowTime, "yyyy-MM-dd HH:mm:ss");
                messageBean.setTimeString(nowtimestring);

                messageBean.setMediaFilePath(mediaFilePath);
                chatMessageList.add(messageBean);
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including after a swallowed exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessageList;
    }

    /***
     * 保存收藏
     *
     * @param t
     */
    public void saveFavorite(EvdenexMsgBean t) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("targetId", t.getTargetid());
            cv.put("sourceId", t.getSourceid());
            cv.put("targetType", t.getTargettype());
            cv.put("sessionId", t.getSessionid());
            cv.put("timestamp", t.getTimestamp());
            cv.put("payloadType", t.getPayloadtype());
            cv.put("messageType", t.getMessagetype());
            cv.put("messageStatus", t.getMessagestatus());
            cv.put("messageContent", t.getText());
            cv.put("duration", t.getDuration());

            // 收藏时间保存为 t.getTimestring()*1000L
            cv.put("favoriteTime", t.getTimestring() * 1000L);
            // SQLite REPLACE deletes any row that conflicts on the table's unique constraints
            // before inserting, so saving a matching favorite again overwrites it. favoriteTime
            // written here is the sort key used by queryFavorites.
            db.replace("tb_favorite", null, cv);
        } catch (Exception e) {

        }
    }
}
