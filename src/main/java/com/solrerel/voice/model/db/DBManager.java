/*
 * Holds one database helper per user name and hands out DAO objects built on it. The constructors
 * open the helper once and keep it in a final field. Each getter checks its own cache field and
 * builds the DAO with that helper on the first call, so later calls on the same manager return the
 * same object. Four getters near the end are second names for earlier getters and share their
 * cached objects. release passes the stored context and name back to EvdenexDbHelper.
 */
package com.solrerel.voice.model.db;

import android.content.Context;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.dao.ChatSetDao;
import com.solrerel.voice.model.dao.DeviceBindMsgDao;
import com.solrerel.voice.model.dao.EvdenexMsgDao;
import com.solrerel.voice.model.dao.UserGroupDao;

import unnamed.GroupMemberDao;
import unnamed.GroupDao;
import unnamed.MobileContactsDao;
import unnamed.RecentChatDao;
import unnamed.MessageDao;
import unnamed.FavoriteDao;
import unnamed.UserDao;
import unnamed.ContactDao;
import unnamed.CacheDao;
import unnamed.TagDao;
import unnamed.EvdenexDbHelper;
import unnamed.NoticeDao;
import unnamed.LocationDao;

/**
 * Gives access to one per-user database through the EvdenexDbHelper for dbName, and creates each
 * DAO only on first request. Every DAO shares the same helper.
 */
public class DBManager {
    /**
     * Name the helper was opened with; release hands this same value to
     * EvdenexDbHelper.deleteDatabase.
     */
    public final String dbName;
    public final Context context;
    public final EvdenexDbHelper database;

    /**
     * Cache fields start null and are filled by their getters. Several field names differ from the
     * type they hold: blacklistDao holds a ChatSetDao and messageDao holds a GroupDao, for
     * example. Look them up by type, not by name.
     */
    private ChatSetDao blacklistDao;
    private FavoriteDao draftDao;
    private DeviceBindMsgDao friendDao;
    private GroupDao messageDao;
    private GroupMemberDao deviceDao;
    private LocationDao fileDao;
    private MobileContactsDao pluginDao;
    private MessageDao chatDao;
    private TagDao tagDao;
    private ContactDao contactDao;
    private RecentChatDao groupDao;
    private CacheDao cacheDao;
    private NoticeDao noticeDao;
    private UserDao sessionDao;
    private UserGroupDao settingDao;
    /**
     * Fully qualified because unnamed.UserDao is also imported and is held in sessionDao. In the
     * same way, groupMemberDao and locationDao hold the model.dao types, while deviceDao and
     * fileDao hold the unnamed types.
     */
    private com.solrerel.voice.model.dao.UserDao userDao;
    private EvdenexMsgDao evdenexMsgDao;
    private com.solrerel.voice.model.dao.GroupMemberDao groupMemberDao;
    private com.solrerel.voice.model.dao.LocationDao locationDao;

    /**
     * Opens the database of the current app user, keyed by EvdenexIMApp's uid. The application
     * instance must already hold a uid when this runs.
     */
    public DBManager(Context context) {
        this(context, EvdenexIMApp.getInstance().uid);
    }
    /**
     * Opens the helper for the given user name. Two managers made with the same name each call
     * getDatabase and keep their own separate DAO caches.
     */
    public DBManager(Context context, String username) {
        this.context = context;
        this.dbName = username;
        this.database = EvdenexDbHelper.getDatabase(context, username);
    }

    /**
     * Lazy getter: the first call builds the ChatSetDao on the shared helper and stores it.
     * getChatSetDao returns this same instance.
     */
    public ChatSetDao getBlacklistDao() {
        if (blacklistDao == null) {
            blacklistDao = new ChatSetDao(database);
        }
        return blacklistDao;
    }

    public CacheDao getCacheDao() {
        if (cacheDao == null) {
            cacheDao = new CacheDao(database);
        }
        return cacheDao;
    }

    public DeviceBindMsgDao getFriendDao() {
        if (friendDao == null) {
            friendDao = new DeviceBindMsgDao(database);
        }
        return friendDao;
    }

    public FavoriteDao getDraftDao() {
        if (draftDao == null) {
            draftDao = new FavoriteDao(database);
        }
        return draftDao;
    }

    /**
     * Returns a GroupDao whatever the method name says; the MessageDao comes from getChatDao
     * instead.
     */
    public GroupDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new GroupDao(database);
        }
        return messageDao;
    }

    public GroupMemberDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new GroupMemberDao(database);
        }
        return deviceDao;
    }

    public LocationDao getFileDao() {
        if (fileDao == null) {
            fileDao = new LocationDao(database);
        }
        return fileDao;
    }

    public MobileContactsDao getPluginDao() {
        if (pluginDao == null) {
            pluginDao = new MobileContactsDao(database);
        }
        return pluginDao;
    }

    public MessageDao getChatDao() {
        if (chatDao == null) {
            chatDao = new MessageDao(database);
        }
        return chatDao;
    }

    public NoticeDao getNoticeDao() {
        if (noticeDao == null) {
            noticeDao = new NoticeDao(database);
        }
        return noticeDao;
    }

    /**
     * Returns the RecentChatDao, the same instance that getRecentChatDao returns.
     */
    public RecentChatDao getGroupDao() {
        if (groupDao == null) {
            groupDao = new RecentChatDao(database);
        }
        return groupDao;
    }

    public ContactDao getContactDao() {
        if (contactDao == null) {
            contactDao = new ContactDao(database);
        }
        return contactDao;
    }

    public TagDao getTagDao() {
        if (tagDao == null) {
            tagDao = new TagDao(database);
        }
        return tagDao;
    }

    /**
     * Builds the unnamed.UserDao, while getUserDao returns the other UserDao type from the
     * model.dao package.
     */
    public UserDao getSessionDao() {
        if (sessionDao == null) {
            sessionDao = new UserDao(database);
        }
        return sessionDao;
    }

    public UserGroupDao getSettingDao() {
        if (settingDao == null) {
            settingDao = new UserGroupDao(database);
        }
        return settingDao;
    }

    public com.solrerel.voice.model.dao.UserDao getUserDao() {
        if (userDao == null) {
            userDao = new com.solrerel.voice.model.dao.UserDao(database);
        }
        return userDao;
    }

    public EvdenexMsgDao getEvdenexMsgDao() {
        if (evdenexMsgDao == null) {
            evdenexMsgDao = new EvdenexMsgDao(database);
        }
        return evdenexMsgDao;
    }

    public com.solrerel.voice.model.dao.GroupMemberDao getGroupMemberDao() {
        if (groupMemberDao == null) {
            groupMemberDao = new com.solrerel.voice.model.dao.GroupMemberDao(database);
        }
        return groupMemberDao;
    }

    public com.solrerel.voice.model.dao.LocationDao getLocationDao() {
        if (locationDao == null) {
            locationDao = new com.solrerel.voice.model.dao.LocationDao(database);
        }
        return locationDao;
    }

    /**
     * Alias getters: each delegates to an earlier getter, so both names share one cached DAO and
     * neither creates a second one.
     */
    public RecentChatDao getRecentChatDao() {
        return getGroupDao();
    }

    public UserGroupDao getUserGroupDao() {
        return getSettingDao();
    }

    public ChatSetDao getChatSetDao() {
        return getBlacklistDao();
    }

    public DeviceBindMsgDao getDeviceBindMsgDao() {
        return getFriendDao();
    }

    /**
     * Passes context and dbName to EvdenexDbHelper.deleteDatabase. The database field and the
     * cached DAOs keep their values after this call.
     */
    public void release() {
        EvdenexDbHelper.deleteDatabase(context, dbName);
    }
}
