/*
 * Keeps string settings in a two-level in-memory map (preference file name, then key) in front of
 * Android SharedPreferences, shared through one lazily built instance. putString updates the map
 * at once and posts the disk write to the main looper. getString answers from the map when it
 * holds a non-empty value and otherwise reads the preference file. Mode 4 is
 * Context.MODE_MULTI_PROCESS.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    public static volatile ConfigStore instance;
    public Context mContext;
    public Handler mHandler;
    public Map<String,Map<String,String>> mCache;

    public ConfigStore(Context context){
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mCache = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile field builds the instance once. The Context passed on
     * that first call is kept, and contexts passed on later calls are ignored.
     */
    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null)
                    instance = new ConfigStore(context);
            }
        }
        return instance;
    }

    public final synchronized String getMemoryValue(String prefName, String key){
        // A null or empty file name or key returns "" before the map is touched.
        if(mCache == null || TextUtils.isEmpty(prefName) || TextUtils.isEmpty(key)) return "";
        try {
            Map<String,String> map = mCache.get(prefName);
            // A missing key returns null rather than "", and getString treats both as absent.
            return map != null ? map.get(key) : "";
        }catch (Throwable ignore){
            return "";
        }
    }

    public final synchronized void putMemoryValue(String prefName, String key, String value){
        if(mCache == null){
            mCache = new HashMap<>();
        }
        // A new inner map is stored back under prefName below, so the first write for a file
        // creates its entry.
        Map<String,String> map = mCache.get(prefName);
        if(map == null){
            map = new HashMap<>();
        }
        map.put(key, value);
        mCache.put(prefName, map);
    }

    public synchronized void putString(String prefName, String key, String value){
        // The map is updated before the post, so a getString made before the queued write runs
        // already sees the new value.
        putMemoryValue(prefName, key, value);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = mContext.getSharedPreferences(prefName, 4);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        });
    }

    public synchronized String getString(String prefName, String key, String defaultValue){
        String memoryValue = getMemoryValue(prefName, key);
        // A stored empty string counts as absent, so it falls through to the preference file.
        if(!TextUtils.isEmpty(memoryValue)) return memoryValue;
        SharedPreferences preferences = mContext.getSharedPreferences(prefName, 4);
        return preferences.getString(key, defaultValue);
    }
}
