/*
 * Read-only access to the "settings" preference file. Each getter fetches the SharedPreferences
 * through AppContext at call time, so it works only after MyApp.onCreate. A key that was never
 * stored reads as 0.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class SettingsStore {
    private static final String PREFERENCES = "settings";
    private static final String CHARGE_MODE = "charge_mode";
    private static final String LAST_OPTIMIZE_TIME = "last_optimize_time";
    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call; the platform returns the same SharedPreferences object for a given
     * name within a process.
     */
    private SharedPreferences preferences() {
        return AppContext.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getChargeMode() {
        return preferences().getInt(CHARGE_MODE, 0);
    }

    public long getLastOptimizeTime() {
        return preferences().getLong(LAST_OPTIMIZE_TIME, 0L);
    }
}
