package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Preferences kept per device (forDevice / section, by address; "" for settings of all devices)
 * or per user (withUser).
 */
public final class PreferenceProvider {
    private static volatile PreferenceProvider instance;
    private final Context context;

    private PreferenceProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PreferenceProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceProvider.class) {
                if (instance == null) {
                    instance = new PreferenceProvider(context);
                }
            }
        }
        return instance;
    }

    public Scope forDevice(String address) {
        return new Scope(context.getSharedPreferences("device_" + address.replace(":", ""), Context.MODE_PRIVATE));
    }

    public Scope section(String key) {
        return forDevice(key);
    }

    public Scope withUser(String uid) {
        return new Scope(context.getSharedPreferences("user_" + uid, Context.MODE_PRIVATE));
    }

    /** One preferences file. */
    public static final class Scope {
        private final SharedPreferences prefs;

        Scope(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void clear() {
            prefs.edit().clear().apply();
        }

        /** Package names of the apps whose notifications go to the band, saved as a JSON array. */
        public ArrayList<String> getSelectedApps() {
            ArrayList<String> apps = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs.getString("selectedRemindedApps", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    apps.add(array.getString(i));
                }
            } catch (Exception ignored) {
            }
            return apps;
        }

        public ArrayList<String> getPackageList() {
            return getSelectedApps();
        }
    }
}
