/*
 * Hands out one cached WCDB-backed helper per database file, keyed by the built file name, and
 * copies a database from the old naming scheme to the new one before the first open. onCreate
 * builds tables at their version-31 layout and then runs onUpgrade from 31 to 58, so new installs
 * and upgraded installs pass through the same step-by-step migrations. onOpen hooks exception
 * tracing, corruption handling and automatic backup into the inner database. The schema version 58
 * appears in the constructor, in the corruption handler and in the onCreate upgrade call, so these
 * three values move together.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.tencent.wcdb.compat.SQLiteDatabase;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DBEvdenexMsgBean;
import com.solrerel.voice.entity.DBRecentChatBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EvdenexDbHelper extends BaseDbHelper
{
    /**
     * Used by migrateRecentChats to build the DBManager that supplies the recent-chat DAO.
     */
    public final Context mContext;
    //缓存所有dbhelper
    public static final HashMap sHelpers = new HashMap();

    public EvdenexDbHelper(Context context, String name) {
        // 58 is the schema version handed to the base helper, and onUpgrade steps toward it.
        super(context, name, 58);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public static void closeAll() {
        // The DataBaseDao is closed first. Each cached helper is then closed, and clearing the map
        // makes the next getDatabase call build fresh helpers.
        new DataBaseDao(EvdenexIMApp.getInstance().getApplicationContext()).close();

        EvdenexDbHelper helper;
        for (Iterator iterator = sHelpers.values().iterator(); iterator.hasNext(); ) {
            helper = (EvdenexDbHelper) iterator.next();
            if (helper != null) {
                helper.close();
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("DBName: ");
                stringbuilder.append(helper.getDatabaseName());
                stringbuilder.append(", dbHelper: ");
                stringbuilder.append(helper);
            }
        }

        sHelpers.clear();
    }

    public static void closeDatabase(String dbName){
        // Only the new-style name is looked up. A helper that getDatabase cached under the old
        // name after a failed copy stays in sHelpers.
        String realDbName = buildDbName(dbName);
        EvdenexDbHelper helper = (EvdenexDbHelper) sHelpers.remove(realDbName);
        if (helper != null) {
            helper.close();
        }
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("DBName: ");
        stringbuilder.append(realDbName);
        stringbuilder.append(", dbHelper: ");
        stringbuilder.append(helper);
    }

    public static void deleteDatabase(Context ctx, String name) {
        // Deletes only the new-style file and leaves sHelpers as it is. A helper still cached for
        // this name is neither removed nor closed here.
        String dbName = EvdenexDbHelper.buildDbName(name);
        File file = ctx.getDatabasePath(dbName);
        StorageUtils.deleteRecursively(file);
    }

    public static String buildDbName(String dbName){
        // String.replace drops every dot in the domain. For example, domain "im.host", dbName
        // "1001" and region "cn" give "imhost_vf_1001cn.db".
        return ApiConfig.domain.replace(".", "") + "_vf_" + dbName + EvdenexIMApp.getInstance().region + ".db";
    }

    /**
     * Resolves the file name, copies the old file to the new name if needed, then returns the
     * cached helper for that name or creates and caches one.
     */
    public static EvdenexDbHelper getDatabase(Context context, String dbName) {
        String oldDbName = buildOldDbName(dbName);
        String newDbName = buildDbName(dbName);
        File oldDbFile = context.getDatabasePath(oldDbName);
        File newDbFile = context.getDatabasePath(newDbName);
        // the old database stays in use if copying it fails
        String helperName = newDbName;

        // A copy happens only when the new file is missing and the old one exists. The old file is
        // left in place after a successful copy, so later calls find the new file and skip this
        // block.
        if (!newDbFile.exists() && oldDbFile.exists()) {
            if (oldDbFile.exists() && !newDbFile.exists()) {
                // Try-with-resources closes both streams even when read or write throws. The loop
                // copies 1024 bytes at a time until read returns -1.
                try (FileInputStream fis = new FileInputStream(oldDbFile);
                     FileOutputStream fos = new FileOutputStream(newDbFile)) {
                    byte[] out = new byte[1024];
                    int ln;
                    while ((ln = fis.read(out)) != -1) {
                        fos.write(out, 0, ln);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    helperName = oldDbName;
                    McsLogger.log(e.toString());
                    // The partial new file is removed, so the next call sees it missing and tries
                    // the copy again instead of opening a truncated database.
                    newDbFile.delete();
                }
            }
        }

        // The first lookup runs without the lock. The second lookup under the class lock keeps two
        // threads from each creating a helper for the same name.
        EvdenexDbHelper dbHelper = (EvdenexDbHelper) sHelpers.get(helperName);
        if (dbHelper == null) {

            synchronized (EvdenexDbHelper.class) {
                dbHelper = (EvdenexDbHelper) sHelpers.get(helperName);
                if (dbHelper == null) {
                    dbHelper = new EvdenexDbHelper(context, helperName);
                    sHelpers.put(helperName, dbHelper);
                }

                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("INIT DB NAME: ");
                stringbuilder.append(helperName);
            }
        }

        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("DBName: ");
        stringbuilder.append(helperName);
        stringbuilder.append(", dbHelper: ");
        stringbuilder.append(dbHelper);

        return dbHelper;
    }

    public static String buildOldDbName(String dbName){
        return "evdenex_" + dbName + EvdenexIMApp.getInstance().region + ".db";
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // WCDBException - Exception payload
        db.getInnerDB().traceException((wcdb) -> {
            McsLogger.log(wcdb.toString());
        });

        // Database Corruption.
        db.getInnerDB().setNotificationWhenCorrupted((wcdb) -> {
            McsLogger.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n" +
                    "x  database corruption: " + wcdb.getPath() + "\n" +
                    "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");

            // Runs when WCDB reports the file as corrupted, after the path has been logged.
            wcdb.deposit();

            // Writes the same version that the constructor declares.
            db.setVersion(58);
        });

        // Auto Backup
        db.getInnerDB().enableAutoBackup(true);

        // Custom Filter
        db.getInnerDB().filterBackup((tableName) -> {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("ShouldBeBackup tableName: ");
            stringbuilder.append(tableName);
            return true;
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("onCreate: ");
        stringbuilder.append(db.getPath());

        db.getInnerDB().createTable("tb_newminemsg", DBEvdenexMsgBean.INSTANCE);

        db.getInnerDB().createTable("tb_recentchat", DBRecentChatBean.INSTANCE);

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user (uid integer primary key," +
                "nmId text," +
                "phoneNum text," +
                "nickName text," +
                "signature text," +
                "icon text," +
                "letter text," +
                "gender integer," +
                "seachSet integer," +
                "friendSet integer," +
                "state integer," +
                "onlineState integer," +
                "regTime integer," +
                "lastLoginTime integer," +
                "avatar text," +
                "ufId integer," +
                "userId integer," +
                "friendUserId integer," +
                "aliasName text," +
                "fromType integer," +
                "fromGroupId text," +
                "applyInfo text," +
                "applyTime integer," +
                "agreeTime integer," +
                "rejectTime integer," +
                "delTime integer," +
                "friendstate integer," +
                "applyType integer," +
                "black2Friend integer," +
                "black2User integer," +
                "topSet integer," +
                "msgTipSet integer," +
                "bleAutoPlay integer default 1," +
                "phoneAutoPlay integer" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_group (gId integer primary key," +
                "userId integer," +
                "adminUserId integer," +
                "type integer," +
                "icon text," +
                "initialName text," +
                "name text," +
                "intro text," +
                "createTime integer," +
                "releaseTime integer," +
                "state integer," +
                "adminPrivilegeState integer" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_usergroup (ugId integer primary key," +
                "userId integer," +
                "groupId integer," +
                "nickName text," +
                "joinTime integer," +
                "delTime integer," +
                "autoRecState integer," +
                "topSetState integer," +
                "topSetTimestamp integer," +
                "msgTipState integer," +
                "ttsState integer," +
                "shareLocationState integer," +
                "state integer," +
                "msgVoiceState integer," +
                "privilegeState integer," +
                "addressBookState integer" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_groupmember (ugId integer," +
                "userId integer," +
                "groupId integer," +
                "nickName text," +
                "icon text," +
                "letter text," +
                "gender integer," +
                "joinTime integer," +
                "state integer," +
                "privilegeState integer," +
                "isAdmin integer," +
                "groupNickname text," +
                " PRIMARY KEY(userId,groupId)" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_devicebindmsg (msgId integer," +
                "sourceId integer," +
                "targetId integer," +
                "msgType integer," +
                "content text," +
                "timestamp integer," +
                "sosState integer," +
                "sessionId text," +
                " PRIMARY KEY(msgId)" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_location (_id integer PRIMARY KEY AUTOINCREMENT," +
                "msgId integer," +
                "latitude real," +
                "longitude real," +
                "address text," +
                "locationTime integer," +
                "receivedTime integer" +
                ");");

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS tb_chat_set (");
        builder.append("_id integer,");
        builder.append("type integer,");
        builder.append("ble_auto_play integer default 1,");
        builder.append("phone_auto_play integer,");
        builder.append("prohibit_auto_play integer,");
        builder.append("prohibit_auto_play_begin_time integer,");
        builder.append("prohibit_auto_play_end_time integer,");
        builder.append(" PRIMARY KEY(_id,type)");
        builder.append(");");
        db.execSQL(builder.toString());

        // This also runs steps 36 and 57 on a fresh database, so the brand-based running mode and
        // the background recent-chat migration happen on new installs as well.
        onUpgrade(db, 31, 58);
    }

    /**
     * Reads every recent chat in a single page (offset 0, size Integer.MAX_VALUE) from the DAO
     * that getGroupDao returns, and saves each one back through the same DAO. The loop counts from
     * 1 so that i % 10 fires after every tenth save. loadMessagesInBackground(0, 200) is called
     * after each tenth chat and once at the end; 25 chats give calls after the 10th, the 20th and
     * the final save, three in all.
     */
    public final void migrateRecentChats() {
        RecentChatDao recentChatDao = new DBManager(mContext).getGroupDao();

        int offset = 0;
        int size = Integer.MAX_VALUE;
        List<RecentChatBean> oldChats = recentChatDao.getRecentChats(offset, size);

        for (int i = 1;i <= oldChats.size(); i++) {
            recentChatDao.saveRecentChat(oldChats.get(i-1));
            if (i % 10 == 0) {
                EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200);
            }
        }
        EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("DBName:");
        stringbuilder.append(getDatabaseName());
        stringbuilder.append(", oldVersion:");
        stringbuilder.append(oldVersion);
        stringbuilder.append(", newVersion:");
        stringbuilder.append(newVersion);
        // Each pass runs the step for the current oldVersion and then increments it, so upgrading
        // from 40 to 58 runs cases 40 through 57 in order. Later steps rely on earlier ones: 34
        // alters the table made in 33, and 42 alters the table made in 35. Versions 46, 51 and 55
        // have no case and change nothing.
        for (; oldVersion < newVersion; oldVersion++) {
            switch (oldVersion){
                case 31:
                    db.execSQL("alter table tb_groupmember add administratorState INT");
                    break;
                case 32:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_favorite (targetId INTEGER,sourceId INTEGER,targetType INTEGER,sessionId TEXT,timestamp INTEGER,payloadType INTEGER,messageType INTEGER,messageStatus INTEGER,messageContent TEXT,duration INTEGER,favoriteTime INTEGER, PRIMARY KEY(targetId,sourceId,targetType,sessionId));");
                    break;
                case 33:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_mobileContacts(phoneNumber TEXT PRIMARY KEY)");
                    break;
                case 34:
                    db.execSQL("alter table tb_mobileContacts add _id TEXT");
                    break;
                case 35:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_temp_session_info (userId integer,scanTime integer,sessionDuration integer,qrCodeId text, PRIMARY KEY(userId));");
                    break;
                case 36:
                    // Not a schema change: on devices whose brand is huawei or honor, it stores
                    // running mode 3 in the global prefs and applies it to the network service if
                    // an instance is active.
                    String brand = Build.BRAND;
                    if("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)){
                        AppPrefs.getGlobalPrefs().putInt("keyRunningMode", 3);
                        NetWorkerService netService = NetWorkerService.getActiveInstance();
                        if(netService != null){
                            netService.applyRunningMode();
                        }
                    }
                    break;
                case 37:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_oneway_intercom (userId integer,receivedTime integer,onewayDuration integer, PRIMARY KEY(userId));");
                    break;
                case 38:
                    db.execSQL("alter table tb_user add labelName TEXT");
                    break;
                case 39:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_tags (tagName text,tagOrder integer, PRIMARY KEY(tagName));");
                    break;
                case 40:
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_contacts_tags (_id integer primary key autoincrement,contactsId integer,tag text);");
                    break;
                case 41 :
                    db.execSQL("alter table tb_user add deviceAccount INT");
                    break;
                case 42 :
                    db.execSQL("alter table tb_temp_session_info add codeCategory INT NOT NULL DEFAULT 0");
                    db.execSQL("alter table tb_temp_session_info add tempCode INT NOT NULL DEFAULT 0");
                    break;
                case 43 :
                    db.execSQL("ALTER TABLE tb_groupmember ADD aliasName TEXT");
                    break;
                case 44 :
                    db.execSQL("ALTER TABLE tb_group ADD anonymous INT NOT NULL DEFAULT 0");
                    break;
                case 45 :
                    db.execSQL("ALTER TABLE tb_groupmember ADD role INT NOT NULL DEFAULT 0");
                    break;
                case 47 :
                    db.execSQL("ALTER TABLE tb_user ADD isOutRegionUser INT NOT NULL DEFAULT 0");
                    break;
                case 48 :
                    db.execSQL("ALTER TABLE tb_group ADD bleOffIsNotice INT NOT NULL DEFAULT 0");
                    break;
                case 49 :
                    db.execSQL("ALTER TABLE tb_group ADD bleDeviceModel TEXT");
                    break;
                case 50:
                    db.execSQL("ALTER TABLE tb_user ADD userToFriendSnapChat INT NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE tb_user ADD friendToUserSnapChat INT NOT NULL DEFAULT 0");
                    break;
                case 52:
                    db.execSQL("ALTER TABLE tb_user ADD hideChatHistory INT NOT NULL DEFAULT 0");
                    break;
                case 53:
                    db.execSQL("ALTER TABLE tb_group ADD messageAudit INT NOT NULL DEFAULT 0");
                    break;

                case 54:
                    // Steps 54 and 56 create the same two tables that onCreate also creates before
                    // calling onUpgrade.
                    db.getInnerDB().createTable("tb_newminemsg", DBEvdenexMsgBean.INSTANCE);
                    break;

                case 56:
                    db.getInnerDB().createTable("tb_recentchat", DBRecentChatBean.INSTANCE);
                    break;

                case 57:
                    // The migration runs on a new thread, so onUpgrade returns before it finishes,
                    // and any exception it throws stays on that thread.
                    new Thread(() -> migrateRecentChats()).start();
                    break;
            }
        }
    }
}
