/*
 * Keeps the app's key-value settings in Android SharedPreferences at three scopes: one global
 * file, one file per numeric user id, and one shortcut file per owner string. The static caches
 * hand out one UserPrefs per uid and one ShortcutPrefs per owner key, created on first request.
 * The "current" lookups read the id from the running app instance on every call, so they follow
 * whichever account is active. Every read or write resolves the backing file afresh through
 * getPrefs, which also copies data from an older file name to a newer one on first access. Logout
 * removes login keys from the global file and empties both files of the active account.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solrerel.voice.EvdenexIMApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.JsonUtil;
import unnamed.Logger3;

public abstract class AppPrefs {

    /**
     * Holds no state; every call on it opens the same "newmineapp" file, so one shared instance is
     * enough.
     */
    public static final GlobalPrefs globalPrefs = new GlobalPrefs();
    /**
     * One UserPrefs per uid, filled lazily by computeIfAbsent; nothing here removes entries.
     */
    public static final HashMap<Long, UserPrefs> userCache = new HashMap<>();
    /**
     * Keyed by the owner as a string, so getShortcutPrefs(long) and getCurrentShortcutPrefs share
     * an entry whenever the number's decimal form equals the app's uid string.
     */
    public static final HashMap<String, ShortcutPrefs> shortcutCache = new HashMap<>();


    /**
     * Writing null through putString removes each key, so the stored credentials and the
     * email-login flag disappear from the global file. The per-user and shortcut files are then
     * cleared for the account active at call time, so this must run before the active account
     * changes.
     */
    public static void logout(final Context context) {
        AppPrefs.getGlobalPrefs().putString("account", null);
        AppPrefs.getGlobalPrefs().putString("phone", null);
        AppPrefs.getGlobalPrefs().putString("pwd", null);
        AppPrefs.getGlobalPrefs().putString("loginEmail", null);
        AppPrefs.getGlobalPrefs().putString("loginEmailPassword", null);
        AppPrefs.getGlobalPrefs().putString("useEmailLogin", null);
        AppPrefs.getCurrentUserPrefs().clearAll();
        AppPrefs.getCurrentShortcutPrefs().clearAll();
    }

    /**
     * Stored in the active account's own file, so each account keeps a separate value; null
     * removes the key.
     */
    public static void setLockedUser(final Context context, String uid) {
        AppPrefs.getCurrentUserPrefs().putString("lockUser", uid);
    }

    /**
     * Returns null when nothing has been stored for the active account.
     */
    public static String getLockedUser(final Context context) {
        return AppPrefs.getCurrentUserPrefs().getString("lockUser");
    }

    /**
     * The uid comes from EvdenexIMApp's account lookup on every call, so the result follows
     * account switches while the handle itself is cached per uid.
     */
    public static UserPrefs getCurrentUserPrefs() {
        long uid = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
        return userCache.computeIfAbsent(uid, UserPrefs::new);
    }

    /**
     * Same cache as getCurrentUserPrefs, for an explicit uid.
     */
    public static UserPrefs getUserPrefs(long uid) {
        return userCache.computeIfAbsent(uid, UserPrefs::new);
    }

    public static GlobalPrefs getGlobalPrefs() {
        return globalPrefs;
    }

    /**
     * Keyed by the app's uid string field, not by the account lookup that getCurrentUserPrefs
     * uses.
     */
    public static ShortcutPrefs getCurrentShortcutPrefs() {
        String uid = EvdenexIMApp.getInstance().uid;
        return shortcutCache.computeIfAbsent(uid, ShortcutPrefs::new);
    }

    public static ShortcutPrefs getShortcutPrefs(long ownerId) {
        return getShortcutPrefs(String.valueOf(ownerId));
    }

    /** The chat on screen ("type,id"), or null. */
    public static String getCurrentChat(final Context context) {
        return AppPrefs.getCurrentUserPrefs().getString("currentChat");
    }

    /**
     * Kept per user; passing null removes the key, and getCurrentChat then returns null.
     */
    public static void setCurrentChat(final Context context, String chat) {
        AppPrefs.getCurrentUserPrefs().putString("currentChat", chat);
    }

    public static ShortcutPrefs getShortcutPrefs(String ownerSerial) {
        return shortcutCache.computeIfAbsent(ownerSerial, ShortcutPrefs::new);
    }

    /**
     * Handle to one uid's preferences file; it holds only the uid, and every accessor reopens the
     * file through getPrefs.
     */
    public static class UserPrefs {
        public final long uid;

        public UserPrefs(long uid) {
            this.uid = uid;
        }

        /**
         * Builds two names: the legacy "newmineapp_<uid><region>" and the newer "<domain without
         * dots>_vf_<uid><region>". For example, domain "api.example.com", uid 42 and region "eu"
         * give "apiexamplecom_vf_42eu". If only the legacy XML exists, its bytes are copied to the
         * new name, which is used from then on; the legacy file stays on disk. The copy is
         * attempted on each call until the new file exists.
         */
        public final SharedPreferences getPrefs() {
            Context context = EvdenexIMApp.getInstance().getAppContext();
            String account = ApiConfig.domain.replace(".", "");
            String prefsName = "newmineapp_" + uid + EvdenexIMApp.getInstance().region;
            String newPrefsName = account + "_vf_" + uid + EvdenexIMApp.getInstance().region;
            // The XML files that getSharedPreferences keeps under the app's data directory;
            // migration reads and writes them directly as plain files.
            File dataDir = new File(context.getDataDir(), "shared_prefs");
            File prefsFile = new File(dataDir + "/" + prefsName + ".xml");
            File newPrefsFile = new File(dataDir + "/" + newPrefsName + ".xml");
            // Migration runs only when the new file is missing and the old one is present; in
            // every other case the new name is used, which also gives a new user a fresh file.
            if (!newPrefsFile.exists() && prefsFile.exists()) {
                //migrate
                if (prefsFile.exists() && !newPrefsFile.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(prefsFile);
                        try {
                            FileOutputStream fos = new FileOutputStream(newPrefsFile);
                            try {
                                // Copies in 1 KB chunks until read returns -1 at end of file.
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, bytesRead);
                                }
                                // Both streams are closed here on success; the catch blocks below
                                // close them on failure.
                                fis.close();
                                fos.flush();
                                fos.close();
                            } catch (Throwable th) {
                                try {
                                    fos.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                        } catch (Throwable th) {
                            try {
                                fis.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    } catch (Exception e) {
                        Logger3.error(e.toString());
                        newPrefsFile.delete();
                        // copy failed, keep using the old file
                        newPrefsName = prefsName;
                    }
                } else {
                    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
            // newPrefsName now holds either the new name or, after a failed copy, the old one.
            prefsName = newPrefsName;
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }


        /**
         * Reads a JSON array written by putList; a missing key is read as an empty string. A parse
         * failure is logged and returns null, so callers must handle null.
         */
        public List getObjectList(final String paramString, Class aClass) {
            List list = null;
            String object = getPrefs().getString(paramString, "");
            try {
                list = JsonUtil.parseList(object, aClass);
            } catch (Exception localException) {
                Logger3.error(localException.toString());
            }
            return list;
        }

        /**
         * A missing key yields 0; use getIntOr when 0 is a meaningful stored value.
         */
        public int getInt(String paramString) {
            return getIntOr(paramString, 0);
        }

        public int getIntOr(String paramString, int defaultValue) {
            return getPrefs().getInt(paramString, defaultValue);
        }

        /**
         * A missing key yields 0L; getLongOr takes another default.
         */
        public long getLong(String paramString) {
            return getLongOr(paramString, 0L);
        }

        public long getLongOr(String paramString, long defaultValue) {
            return getPrefs().getLong(paramString, defaultValue);
        }

        /**
         * A missing key yields null.
         */
        public String getString(String paramString) {
            return getStringOr(paramString, null);
        }

        /**
         * A missing key yields false.
         */
        public boolean getBoolean(String paramString) {
            return getBooleanOr(paramString, false);
        }

        public boolean getBooleanOr(String paramString, boolean defaultValue) {
            return getPrefs().getBoolean(paramString, defaultValue);
        }

        public String getStringOr(String paramString1, String defaultValue) {
            return getPrefs().getString(paramString1, defaultValue);
        }

        /**
         * The cast is unchecked; the elements are whatever JsonUtil.parseList built for aClass.
         */
        @SuppressWarnings("unchecked")
        public <T> List<T> getList(String key, Class<T> aClass) {
            return getObjectList(key, aClass);
        }

        /**
         * A null list or a failed serialisation stores an empty string rather than removing the
         * key, so getObjectList later parses "".
         */
        public void putList(final String paramString, List list) {
            SharedPreferences.Editor editor = getPrefs().edit();
            if (list == null) {
                editor.putString(paramString, "");
            } else {
                try {
                    editor.putString(paramString, JsonUtil.toJson(list));
                } catch (Exception localException) {
                    Logger3.error(localException.toString());
                    editor.putString(paramString, "");
                }
            }
            editor.apply();
        }

        /**
         * apply updates the in-memory copy at once and writes the file in the background; the
         * other put methods here behave the same way.
         */
        public void putLong(String paramString, long paramLong) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(paramString, paramLong);
            editor.apply();
        }

        public void putString(String paramString1, String paramString2) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(paramString1, paramString2);
            editor.apply();
        }

        public void putBoolean(String paramString, boolean paramBoolean) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(paramString, paramBoolean);
            editor.apply();
        }

        public void putInt(String paramString, int paramInt) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(paramString, paramInt);
            editor.apply();
        }

        /**
         * Empties this uid's file but keeps the cached handle, so later reads return defaults.
         */
        public void clearAll() {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.clear();
            editor.apply();
        }

    }

    /**
     * Settings shared by all accounts in one file named "newmineapp"; each getter takes its
     * default explicitly.
     */
    public static class GlobalPrefs {

        public final SharedPreferences getPrefs() {
            Context application = EvdenexIMApp.getInstance().getAppContext();
            return application.getSharedPreferences("newmineapp", Context.MODE_PRIVATE);
        }

        public int getInt(String key, int defaultValue) {
            return getPrefs().getInt(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return getPrefs().getBoolean(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return getPrefs().getString(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return getPrefs().getLong(key, defaultValue);
        }

        public void putString(String key, String value) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            editor.apply();
        }

        public void putBoolean(String key, boolean value) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        public void putInt(String key, int value) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            editor.apply();
        }

        public void putLong(String key, long value) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Handle to one owner's shortcut file; slots are the keys "SHORTCUT_KEY_1" upwards, and each
     * holds a string of the form "type,id".
     */
    public static class ShortcutPrefs {

        public final String ownerKey;

        public ShortcutPrefs(String ownerSerial) {
            this.ownerKey = ownerSerial;
        }

        /**
         * Same migration scheme as UserPrefs.getPrefs, here from "nm_<owner><region>" to "<domain
         * without dots>_vfshortcut_<owner><region>"; owner "42" with region "eu" gives the old
         * name "nm_42eu".
         */
        public final SharedPreferences getPrefs() {
            Context context = EvdenexIMApp.getInstance().getAppContext();
            String account = ApiConfig.domain.replace(".", "");
            String prefsName = "nm_" + ownerKey + EvdenexIMApp.getInstance().region;
            String newPrefsName = account + "_vfshortcut_" + ownerKey + EvdenexIMApp.getInstance().region;
            File dataDir = new File(context.getDataDir(), "shared_prefs");
            File prefsFile = new File(dataDir + "/" + prefsName + ".xml");
            File newPrefsFile = new File(dataDir + "/" + newPrefsName + ".xml");
            if (!newPrefsFile.exists() && prefsFile.exists()) {
                //migrate
                if (prefsFile.exists() && !newPrefsFile.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(prefsFile);
                        try {
                            FileOutputStream fos = new FileOutputStream(newPrefsFile);
                            try {
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, bytesRead);
                                }
                                fis.close();
                                fos.flush();
                                fos.close();
                            } catch (Throwable th) {
                                try {
                                    fos.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                        } catch (Throwable th) {
                            try {
                                fis.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    } catch (Exception e) {
                        Logger3.error(e.toString());
                        newPrefsFile.delete();
                        // copy failed, keep using the old file
                        newPrefsName = prefsName;
                    }
                } else {
                    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
            prefsName = newPrefsName;
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        /**
         * Uses commit, so the write reaches disk before returning and the boolean reports success;
         * a null value removes the slot.
         */
        public boolean putShortcut(String key, String value) {
            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }

        public String getShortcut(String key) {
            return getPrefs().getString(key, null);
        }

        /**
         * Removes slots 1 through shortcutLimit; a limit of 0 or less does nothing.
         */
        public void clearShortcuts(int shortcutLimit) {
            for (int i = 1; i <= shortcutLimit; i++) {
                putShortcut("SHORTCUT_KEY_" + i, null);
            }
        }

        /**
         * Scans the fixed 18 slots in order and clears only the first one equal to item; returns
         * false when no slot matches. item must not be null, because equals is called on it.
         */
        public boolean removeShortcut(String item) {
            for (int i = 1; i <= 18; i++) {
                String key = "SHORTCUT_KEY_" + i;
                String shortcut = getShortcut(key);
                if (item.equals(shortcut)) {
                    return putShortcut(key, null);
                }
            }
            return false;
        }

        /**
         * Returns the 1-based slot that holds item, or 0 when none of the 18 match; item stored
         * only in SHORTCUT_KEY_3 gives 3.
         */
        public int findShortcutSlot(String item) {
            for (int i = 1; i <= 18; i++) {
                String key = "SHORTCUT_KEY_" + i;
                String shortcut = getShortcut(key);
                if (item.equals(shortcut)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Splits each non-empty slot up to shortcutLimit at the comma: type 1 goes to the list
         * under key 1, and every other type goes to the list under key 2. For "1,42" and "2,7",
         * key 1 holds [42] and key 2 holds [7]. Both keys are always present, possibly with empty
         * lists. A slot without a comma or with non-numeric parts throws out of the method.
         */
        public SparseArray getShortcutMap(int shortcutLimit) {
            SparseArray map = new SparseArray();
            List<Long> accList = new ArrayList<>();
            List<Long> groupList = new ArrayList<>();
            for (int i = 1; i <= shortcutLimit; i++) {
                String shortcut = getShortcut("SHORTCUT_KEY_" + i);
                if (!TextUtils.isEmpty(shortcut)) {
                    String[] splits = shortcut.split(",");
                    int type = Integer.parseInt(splits[0]);
                    long id = Long.parseLong(splits[1]);
                    if (type == 1) {
                        accList.add(id);
                    } else {
                        groupList.add(id);
                    }
                }
            }
            map.put(1, accList);
            map.put(2, groupList);
            return map;
        }

        /**
         * Non-empty values of the 18 slots in slot order; gaps are skipped, so list indexes do not
         * match slot numbers.
         */
        public List getShortcutList() {
            List<String> items = new ArrayList<>();
            for (int i = 1; i <= 18; i++) {
                String shortcut = getShortcut("SHORTCUT_KEY_" + i);
                if (!TextUtils.isEmpty(shortcut)) {
                    items.add(shortcut);
                }
            }
            return items;
        }

        /**
         * Maps Integer slot numbers to non-empty values, keeping the slot positions that
         * getShortcutList drops.
         */
        public HashMap getShortcutHashMap() {
            HashMap shortcuts = new HashMap();
            for (int i = 1; i <= 18; i++) {
                String shortcut = getShortcut("SHORTCUT_KEY_" + i);
                if (!TextUtils.isEmpty(shortcut)) {
                    shortcuts.put(i, shortcut);
                }
            }
            return shortcuts;
        }

        /**
         * Clears the whole file with apply, including any keys other than the slots.
         */
        public void clearAll() {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.clear();
            editor.apply();
        }
    }

}
