/*
 * Keeps per-chat playback settings in tb_chat_set, with one row per (_id, type) pair. getChatSet
 * reads that row into a ChatSet. insertChatSet adds a bare row only after isExist finds none. The
 * update methods each rewrite columns of a row that must already exist, since an UPDATE that
 * matches no row changes nothing. updateProhibitAutoPlay is the only updater that calls
 * insertChatSet first. Phone auto play is stored inverted, so 0 in its column means enabled.
 */
package com.solrerel.voice.model.dao;

import android.database.Cursor;
import com.tencent.wcdb.compat.SQLiteDatabase;

import com.solrerel.voice.entity.ChatSet;
import unnamed.EvdenexDbHelper;

public class ChatSetDao {
    private EvdenexDbHelper mDBHelper;

    public ChatSetDao(EvdenexDbHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    /**
     * Columns are read by position, with 2 to 6 holding the ble, phone and prohibit flags and then
     * the begin and end times. If no row matches, the caller gets a ChatSet with its default field
     * values, not null. The phone flag is true when the stored int is 0, which mirrors the
     * inversion in updatePhoneAutoPlay.
     */
    public ChatSet getChatSet(long id, int type) {
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        Cursor cursor = cursorFactory.rawQuery("select * from tb_chat_set where _id=" + id + " and type=" + type, null);
        ChatSet chatSet = new ChatSet();
        if (cursor.moveToNext()) {
            chatSet.setBleAutoPlay(cursor.getInt(2) == 1);
            chatSet.setPhoneAutoPlay(cursor.getInt(3) == 0);
            chatSet.setProhibitAutoPlay(cursor.getInt(4) == 1);
            chatSet.setProhibitAutoPlayBeginTime(cursor.getInt(5));
            chatSet.setProhibitAutoPlayEndTime(cursor.getInt(6));
        }
        cursor.close();
        return chatSet;
    }

    /**
     * The existence check means repeated calls for the same pair add no second row. Columns other
     * than _id and type take whatever defaults the table gives them.
     */
    public void insertChatSet(long id, int type) {
        if (isExist(id, type)) {
            return;
        }
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        cursorFactory.execSQL("INSERT INTO tb_chat_set(_id,type) VALUES(" + id + "," + type + ")");
    }

    public void deleteChatSet(long id, int type) {
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        cursorFactory.execSQL("delete from tb_chat_set where _id=" + id + " and type=" + type);
    }

    /**
     * Returns true when the query yields at least one row. Any exception is printed and reported
     * as false, so insertChatSet would then go on to attempt the insert.
     */
    private boolean isExist(long id, int type) {
        SQLiteDatabase db = this.mDBHelper.getReadableDatabase();
        boolean exist = false;
        try {
            Cursor cursor = db.rawQuery("select * from tb_chat_set where _id=" + id + " and type=" + type, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    public void updateBleAutoPlay(long id, int type, int bleAutoPlay) {
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        cursorFactory.execSQL("update tb_chat_set set ble_auto_play=" + bleAutoPlay + " where _id=" + id + " and type=" + type);
    }

    public void updatePhoneAutoPlay(long id, int type, int phoneAutoPlay) {
        // stored inverted: 0 means auto play enabled
        int playState;
        // For example, 1 is written as 0, while 0 or any other value is written as 1.
        if (phoneAutoPlay == 1) {
            playState = 0;
        } else {
            playState = 1;
        }
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        cursorFactory.execSQL("update tb_chat_set set phone_auto_play=" + playState + " where _id=" + id + " and type=" + type);
    }

    /**
     * The row is created first so that the UPDATE has something to change. Begin and end times are
     * written only when prohibitAutoPlay is 1, so turning it off leaves the earlier times in the
     * row. For example, (5, 1, 1, 480, 1320) builds "update tb_chat_set set
     * prohibit_auto_play=1,prohibit_auto_play_begin_time=480,prohibit_auto_play_end_time=1320
     * where _id=5 and type=1".
     */
    public void updateProhibitAutoPlay(long id, int type, int prohibitAutoPlay, int beginTime, int endTime) {
        insertChatSet(id, type);
        SQLiteDatabase cursorFactory = this.mDBHelper.getReadableDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("update tb_chat_set set ").append("prohibit_auto_play").append("=").append(prohibitAutoPlay);
        if (prohibitAutoPlay == 1) {
            stringBuilder.append(",").append("prohibit_auto_play_begin_time").append("=" + beginTime);
            stringBuilder.append(",").append("prohibit_auto_play_end_time").append("=" + endTime);
        }
        stringBuilder.append(" where ").append("_id").append("=").append(id);
        stringBuilder.append(" and ").append("type").append("=").append(type);
        cursorFactory.execSQL(stringBuilder.toString());
    }

}
