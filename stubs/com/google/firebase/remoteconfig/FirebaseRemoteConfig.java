package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig: fetch brings in the values its
 * "server" holds (none unless putServerValue added some), activateFetched makes them active, and
 * getString reads the active value, else the default, else "".
 */
public class FirebaseRemoteConfig {
    private static final Map<String, String> serverValues = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetchedValues;
    private final Map<String, String> activeValues = new HashMap<>();

    /** Puts a value on the stand-in's server; the next fetch brings it in. */
    public static void putServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /** Every fetch reaches the server; the cache expiration is not applied. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetchedValues = new HashMap<>(serverValues);
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; false when nothing was fetched since the last activation. */
    public boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        fetchedValues = null;
        return true;
    }

    public String getString(String key) {
        if (activeValues.containsKey(key)) {
            return activeValues.get(key);
        }
        if (defaults.containsKey(key)) {
            return String.valueOf(defaults.get(key));
        }
        return "";
    }
}
